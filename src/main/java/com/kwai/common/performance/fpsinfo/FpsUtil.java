/*
 * Measures frame rate with a Choreographer callback that re-posts itself every frame. It counts
 * frames in windows just over 160 ms and records the gap between consecutive frames. startFPS
 * begins the loop and quiteFPS removes the callback. All state is static, and the getters return
 * the last finished window's rate and the last gap, each rounded.
 */
package com.kwai.common.performance.fpsinfo;

import android.os.Build;
import android.view.Choreographer;

public class FpsUtil {
    private static final long MONITOR_INTERVAL = 160; //采样间隔，单位毫秒
    private static final long MONITOR_INTERVAL_NANOS = MONITOR_INTERVAL * 1000L * 1000L;
    private static final float NANOS2MILLS = 1000f * 1000f;

    private static Choreographer.FrameCallback mFrameCallback;
    private static int mFrameCount;
    private static long mLastFrameTimeNanos;
    private static long mStartFrameTIme;
    private static double mFps;
    private static float mFrameTime; //上一帧与再上一帧的时间差


    /**
     * 选取时间段内的平均帧率，不能反应实时的帧率变化，也无法统计丢帧数据
     *
     * @return 上一个时间窗口的平均帧率
     */
    public static int getFPS() {
        return (int) Math.round(mFps);
    }

    /**
     * 两帧之间时间时间差
     */
    public static float getFrameTime(){
        return (float)(Math.round(mFrameTime * 100))/ 100;
    }

    public static void quiteFPS() {
        if (null != mFrameCallback) {
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
        }
    }

    public static void startFPS() {
        if (Build.VERSION.SDK_INT < 16) {
            return;
        }

        if (null == mFrameCallback) {
            mFrameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // A zero start marks that a new window begins on this frame.
                    if (mStartFrameTIme == 0) {
                        mStartFrameTIme = frameTimeNanos;
                    }
                    float intervalTime = (frameTimeNanos - mStartFrameTIme) / NANOS2MILLS;
                    if (intervalTime > MONITOR_INTERVAL) {
                        // Example: 10 frames counted over 166.7 ms gives 10 × 1000 / 166.7 ≈ 60.
                        // The closing frame is not counted, and the next frame opens the next
                        // window.
                        mFps = mFrameCount * 1000.0 / intervalTime;
                        mFrameCount = 0;
                        mStartFrameTIme = 0;
                    } else {
                        ++mFrameCount;
                    }

                    // Skipped on the first frame, when there is no previous timestamp.
                    if (mLastFrameTimeNanos > 0){
                        mFrameTime = (frameTimeNanos - mLastFrameTimeNanos) / NANOS2MILLS;
                    }
                    mLastFrameTimeNanos = frameTimeNanos;
                    // A posted frame callback fires once, so re-posting keeps the sampling going.
                    Choreographer.getInstance().postFrameCallback(this);
                }
            };
        }

        Choreographer.getInstance().postFrameCallback(mFrameCallback);
    }
}
