/*
 * Records the device screen into a file through the Arya engine, using Android MediaProjection.
 * startRecord checks the API level, free storage and runtime permissions, and defers the start
 * through mWaitingRunnable until onRequestPermissionsResult grants them. gotoRecord queues
 * initArya, marks the state as recording and opens PermissionRequestActivity.
 * startRecordingFromPermissionRequestActivity starts Arya recording to mPath and requests screen
 * capture with code 1000, and onActivityResultFromPermissionRequestActivity then either starts the
 * screencast feeding frames into Arya or cancels. A single HandlerThread runs most of the work, so
 * posted tasks run in the order they were posted, and stopRecord, pause and resume move
 * mCurentStatus among IDLE, INIT, RECODING and PAUSE.
 */
package com.kwai.opensdk.share.sysrecord;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.WindowManager;
import android.widget.Toast;

import com.kwai.common.internal.report.model.Report;
import com.kwai.opensdk.kwaishare.record.CaptureOption;
import com.kwai.opensdk.kwaishare.record.RecordStatus;
import com.kwai.opensdk.kwaishare.record.StartRecordListener;
import com.kwai.opensdk.kwaishare.record.StopRecordListener;
import com.kwai.opensdk.kwaishare.record.Utils;
import com.kwai.opensdk.livecommon.Log;
import com.kwai.video.arya.Arya;
import com.kwai.video.arya.AryaManager;
import com.kwai.video.arya.GL.TextureBuffer;
import com.kwai.video.arya.SignalMessageHandler;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaQosObserver;
import com.kwai.video.arya.observers.AryaResultObserver;
import com.kwai.video.arya.videocapture.AryaVideoCapturer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MediaProjection APIs need API 21; startRecord rejects older devices at runtime before any of
 * them is reached.
 */
@SuppressLint("NewApi")
public class SystemVideoRecord {
    private static final String TAG = "System";

    /**
     * Set only after Arya recording starts successfully and cleared on stop; a null value makes
     * onActivityResultFromPermissionRequestActivity just finish the activity.
     */
    private MediaProjectionManager mProjectionManager;

    /**
     * Eager singleton, so the constructor's HandlerThread starts with the class and is never quit.
     */
    private static SystemVideoRecord sInstance = new SystemVideoRecord();

    /**
     * Request code for the screen-capture intent; onActivityResultFromPermissionRequestActivity
     * ignores any other code.
     */
    private static final int MEDIA_PROJECTION_REQUEST_CODE = 1000;

    /**
     * Request code for the audio and storage permission request; onRequestPermissionsResult
     * ignores any other code.
     */
    private static final int MEDIA_STORE_AND_RECORD_AUDIO_PERMISSION = 1001;

    private CaptureOption mCaptureOption;

    private StartRecordListener mStartRecordListener;

    private Arya mArya;

    private String mPath;

    /**
     * Written only inside tasks on mHandler; isIdelStatus reads it from whatever thread calls it.
     */
    private RecordStatus mCurentStatus = RecordStatus.STATUS_IDLE;

    private Activity mActivity;

    /**
     * Set only when permissions had to be requested, run once on grant and then cleared; a second
     * startRecord before the answer replaces the first one.
     */
    private Runnable mWaitingRunnable;

    /**
     * Every task is posted to this single background looper, which keeps state changes and engine
     * calls in posting order.
     */
    private Handler mHandler;

    private MediaProjection mMediaProjection;

    private MediaProjectionCallback mCallback;

    private AryaVideoCapturer mCapturer;

    public static SystemVideoRecord getInstance() {
        return sInstance;
    }

    private SystemVideoRecord() {
        HandlerThread ht = new HandlerThread("SystemVideoRecord");
        ht.start();
        mHandler = new Handler(ht.getLooper());
    }

    /**
     * Errors are reported synchronously on the caller's thread: 103 for pre-Lollipop and 104 for
     * low storage; the listener may be null.
     */
    public void startRecord(Activity activity, String path, CaptureOption captureOption, StartRecordListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (listener != null) {
                listener.onRecordError(103, "device not support,support android 5.0+");
            }
        } else if (Utils.getFreeSpaceBytes(Environment.getExternalStorageDirectory().getAbsolutePath()) < 20 * 1024 * 1024 * 1.2) {
            if (listener != null) {
                listener.onRecordError(104, "not enough storage space");
            }

        } else if (!checkPermission(activity, MEDIA_STORE_AND_RECORD_AUDIO_PERMISSION)) {
            // run once the permissions have been granted
            mWaitingRunnable = new Runnable() {
                @Override
                public void run() {
                    gotoRecord(activity, path, captureOption, listener);
                }
            };
        } else {
            gotoRecord(activity, path, captureOption, listener);
        }
    }

    /**
     * A missing output file is created first; a failure is only logged, and the flow goes on.
     */
    private void gotoRecord(final Activity activity, final String path, final CaptureOption captureOption, final StartRecordListener listener) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                new File(path).createNewFile();
            } catch (Exception e) {
                Log.e("SystemVideoRecord", "" + e.getMessage());
            }
        }
        // initArya posts its task before the task below, so on the handler thread the engine is
        // configured before the state turns RECODING.
        initArya(activity.getApplicationContext(), captureOption);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second start while recording gets error 100 and leaves the running session
                // untouched; initArya also skips in this state.
                if (mCurentStatus == RecordStatus.STATUS_RECODING) {
                    if (listener != null) {
                        listener.onRecordError(100, "cancel record,now is recording,you need call stopRecord");
                    }
                } else {
                    mActivity = activity;
                    mStartRecordListener = listener;
                    // The state becomes RECODING here, before Arya actually records, so pause and
                    // inputRawVideo already act from this point.
                    mCurentStatus = RecordStatus.STATUS_RECODING;
                    mCaptureOption = captureOption;
                    mPath = path;
                    Intent in = new Intent(activity, PermissionRequestActivity.class);
                    activity.startActivity(in);
                }
            }
        });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MEDIA_STORE_AND_RECORD_AUDIO_PERMISSION) {
            // Only the first grant result is checked, so a denial of the second permission alone
            // still runs the waiting start.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(activity, "您未授予录音或者存储权限", Toast.LENGTH_LONG).show();
            } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mWaitingRunnable != null) {
                    // The deferred start runs on the thread delivering the result, not on
                    // mHandler; gotoRecord then posts its own work.
                    mWaitingRunnable.run();
                    mWaitingRunnable = null;
                }
            }
        }
    }

    /**
     * The only call passes (true, false), so both branches apply: byte-buffer output is turned off
     * and the texture-to-byte-buffer flag is turned on. It reads mActivity, so gotoRecord must
     * have stored it first.
     */
    private AryaVideoCapturer createAryaCapture(boolean disableByteBufferOutput,
                                                boolean useTextureToByteBuffer) {

        AryaVideoCapturer tempCapture = new AryaVideoCapturer(mActivity);
        if (disableByteBufferOutput) {
            tempCapture.setByteBufferOutputFlag(false);
        }
        if (!useTextureToByteBuffer) {
            tempCapture.setTextureToByteBufferFlag(true);
        }
        return tempCapture;
    }

    /**
     * Posted from a task already on mHandler, so it runs after the current task and any tasks
     * queued before it.
     */
    private void onGrantRecordPermission(final Intent intent, final Activity activity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStartRecordListener != null) {
                    mStartRecordListener.onRecordStart();
                }
                Map<String, String> params = new HashMap<>();
                // The trace id is just the current time in milliseconds as a string.
                params.put("traceId", System.currentTimeMillis() + "");
                Report.report("allin_sdk_start_record", params);
                // The result intent from the capture prompt must come with RESULT_OK; the caller
                // only reaches here in that case.
                mMediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
                mCallback = new MediaProjectionCallback();
                // The callback lets a system-side stop of the projection end the recording;
                // stopRecord unregisters it.
                mMediaProjection.registerCallback(mCallback, null);
                mCapturer = createAryaCapture(true, false);
                mCapturer.startScreencast(new AryaVideoCapturer.AryaVideoCapturerCallback() {
                    @Override
                    public void onScreencastStopped() {
                    }

                    @Override
                    public void onRawVideo(int format, byte[] data, int width, int height, long timestamp, int rotation, int csp, String rois) {
                        if (mArya != null) {
                            // Frames are tagged with the constant 201 on this path, on the
                            // inputRawVideo path and on the texture path alike.
                            Arya.VideoFrameAttribute vfa = new Arya.VideoFrameAttribute(format, width, height, timestamp, rotation, csp, rois, 201);
                            int ret = mArya.inputRawVideo(data, vfa);
                            if (ret != 0) {
                                Log.i(TAG, "Arya Demo video frame was not processed because:" + ret);
                            }
                        }
                    }

                    @Override
                    public void onRawVideo(TextureBuffer buffer, String extra) {
                        if (mArya != null) {
                            mArya.inputRawVideo(buffer, extra, 201);
                        } else {
                            // With no engine to hand the texture to, it is released here so the
                            // buffer is not held.
                            buffer.release();
                        }

                    }
                }, mMediaProjection, mCaptureOption.getCaptureQuality().getVideoTargetWidth(), mCaptureOption.getCaptureQuality().getVideoTargetHeight(), mCaptureOption.getCaptureQuality().getVideoTargetFPS());

                // The activity is finished once capture has started; recording then goes on
                // without it.
                activity.finish();
            }
        });

    }

    private void onRejectRecordPermission() {
        // The stop task is posted before the cancel task below, so the stop request reaches Arya
        // before onRecordCancel is delivered.
        this.stopRecord(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStartRecordListener != null) {
                    mStartRecordListener.onRecordCancel();
                }
                // Clearing the listener here keeps later stop cleanup or projection callbacks from
                // reporting to it.
                mStartRecordListener = null;
            }
        });
    }


    /**
     * Runs only from IDLE or INIT, so an engine that is recording or paused is never replaced;
     * from INIT a new engine is created and configured again.
     */
    private void initArya(final Context context, final CaptureOption captureOption) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentStatus == RecordStatus.STATUS_IDLE || mCurentStatus == RecordStatus.STATUS_INIT) {
                    Arya.AryaConfig config = new Arya.AryaConfig();
                    config.videoTargetWidth = captureOption.getCaptureQuality().getVideoTargetWidth();
                    config.videoTargetHeight = captureOption.getCaptureQuality().getVideoTargetHeight();
                    int width = 0;
                    int height = 0;
                    WindowManager winMan = (WindowManager) context.getSystemService(
                            Context.WINDOW_SERVICE);
                    // getRealSize needs API 17 and includes system bars; otherwise, or if the size
                    // came out as zero, the system display metrics are used.
                    if (winMan != null && Build.VERSION.SDK_INT >= 17) {
                        Point realSize = new Point();
                        winMan.getDefaultDisplay().getRealSize(realSize);
                        width = realSize.x;
                        height = realSize.y;
                    }
                    if (width == 0) {
                        width = Resources.getSystem().getDisplayMetrics().widthPixels;
                        height = Resources.getSystem().getDisplayMetrics().heightPixels;
                    }

                    // keep the screen aspect ratio in the target size
                    if (width > height) {
                        config.videoTargetHeight = captureOption.getCaptureQuality().getVideoTargetWidth() * height / width;
                    } else if (height > width) {
                        config.videoTargetWidth = captureOption.getCaptureQuality().getVideoTargetHeight() * width / height;
                    }

                    Log.d("record", "width:" + config.videoTargetWidth + " / height:" + config.videoTargetHeight);
                    config.videoInitBitrateKbps = captureOption.getCaptureQuality().getVideoInitBitrateKbps();
                    // Min becomes min(init, min) and max becomes max(init, max), so the initial
                    // rate always lies in range; for example init 2000 with min 2500 gives min
                    // 2000.
                    config.videoMinBitrateKbps = captureOption.getCaptureQuality().getVideoInitBitrateKbps() > captureOption.getCaptureQuality().getVideoMinBitrateKbps() ? captureOption.getCaptureQuality().getVideoMinBitrateKbps() : captureOption.getCaptureQuality().getVideoInitBitrateKbps();
                    config.videoMaxBitrateKbps = captureOption.getCaptureQuality().getVideoInitBitrateKbps() > captureOption.getCaptureQuality().getVideoMaxBitrateKbps() ? captureOption.getCaptureQuality().getVideoInitBitrateKbps() : captureOption.getCaptureQuality().getVideoMaxBitrateKbps();
                    config.useExternalAudioDevice = false;
                    config.videoEnableHwEnc = captureOption.isSupportHardEncode();
                    config.videoEnableCrop = true;
                    config.appName = context.getPackageName();
                    config.appVersion = Utils.getAppVersionName(context);
                    config.enableAudioPreProcess = false;
                    config.useOfflineRecord = true;
                    if (captureOption.isUseHighProfile()) {
                        // Passed to the encoder as a JSON string only when high profile is
                        // requested; otherwise the engine's default is kept.
                        config.videoEncConfig = "{\"mediacodec\":{\"livestream\":{\"profile\":2}}}";
                    }
                    mArya = AryaManager.getInstance().createArya(context);
                    mArya.init(new SignalMessageHandler() {
                        @Override
                        public void sendSignalMessage(byte[] bytes) {
                        }
                    }, new AryaCallObserver() {
                        @Override
                        public void onNotify(String s, int i) {
                            // Notification code 27 ends the session through stopRecord with no
                            // listener; other codes are ignored.
                            if (i == 27) {
                                stopRecord(null);
                            }
                        }

                        public void onVideoSendParamChanged(int w, int h, int fps) {
                        }

                        @Override
                        public void onMediaServerInfo(String ip, String port, int videoSentBitrateKbps, boolean connected) {
                        }
                    }, new AryaQosObserver() {
                        @Override
                        public void onQosEventUpdated(int eventId, String extra) {
                        }
                    });

                    mArya.updateConfig(config);
                    // INIT marks a configured engine that is not yet recording; stopRecord in this
                    // state only uninitialises it.
                    mCurentStatus = RecordStatus.STATUS_INIT;
                }
            }
        });

    }

    /**
     * Posted, so it runs after whatever is already queued; it always returns the state to IDLE,
     * even if no engine exists.
     */
    private void uninit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mArya != null) {
                    mArya.uninit();
                    mArya = null;
                }
                mCurentStatus = RecordStatus.STATUS_IDLE;
            }

        });
    }

    /**
     * Does nothing when IDLE, and also when mArya is null, in which case the state stays as it is.
     */
    public void stopRecord(final StopRecordListener stopListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentStatus != RecordStatus.STATUS_IDLE) {
                    if (mArya != null) {
                        if (mCurentStatus == RecordStatus.STATUS_RECODING || mCurentStatus == RecordStatus.STATUS_PAUSE) {
                            // The cleanup below runs only when Arya calls back, posted back onto
                            // mHandler; uninit is queued right after this call and does not wait
                            // for that result.
                            mArya.stopLiveRecording(new AryaResultObserver() {
                                @Override
                                public void onResult(final int resultCode, String extra) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Result code 0 means success: the end event is
                                            // reported; any other code goes to onRecordEndError
                                            // with that code.
                                            if (resultCode == 0) {
                                                if (stopListener != null) {
                                                    stopListener.onRecordEnd();
                                                }
                                                Map<String, String> params = new HashMap<>();
                                                params.put("traceId", System.currentTimeMillis() + "");
                                                Report.report("allin_sdk_end_record", params);
                                            } else {
                                                if (stopListener != null) {
                                                    if (stopListener != null) {
                                                        stopListener.onRecordEndError(resultCode, "end record faild");
                                                    }
                                                }

                                            }
                                            // Releasing the capturer and dropping the projection
                                            // stops the frame source; mProjectionManager is
                                            // cleared too, so a late capture result only finishes
                                            // its activity.
                                            if (mCapturer != null) {
                                                mCapturer.release();
                                                mCapturer = null;
                                            }
                                            if (mMediaProjection != null) {
                                                mMediaProjection.unregisterCallback(mCallback);
                                                mMediaProjection = null;
                                                mCallback = null;
                                            }
                                            mActivity = null;
                                            mCaptureOption = null;
                                            mProjectionManager = null;
                                            mStartRecordListener = null;
                                            mPath = null;
                                        }
                                    });

                                }
                            });
                        }
                        uninit();
                    }
                }
            }
        });

    }

    /**
     * Returns true only when both permissions are already held or the API is below 23; otherwise
     * it requests just the missing ones and the answer arrives later at
     * onRequestPermissionsResult.
     */
    private static boolean checkPermission(Activity activity, int requestCode) {
        Log.d("permission", "check");
        if (activity != null) {
            if (Build.VERSION.SDK_INT < 23) {
                return true;
            }

            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            List<String> unpermitted = new ArrayList<>(permissions.length);
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    unpermitted.add(permission);
                }
            }
            if (unpermitted.size() > 0) {
                Log.d("perimission", "not have:" + unpermitted.toString());
                activity.requestPermissions(unpermitted.toArray(new String[unpermitted.size()]), requestCode);
                return false;
            } else {
                return true;
            }
        } else {
            Log.d("permission", "activity is null");
            // A null activity gets false with no request made, so startRecord stays waiting with
            // nothing to trigger it.
            return false;
        }
    }

    /**
     * Frames from the caller are taken only while RECODING, so they are dropped while paused; the
     * array is used later on mHandler, so the caller must not reuse it until then.
     */
    public void inputRawVideo(final int format, final byte[] data, final int width, final int height, final long timestamp, final int rotation, final int csp, final String rois) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentStatus == RecordStatus.STATUS_RECODING) {
                    if (mArya != null) {
                        Arya.VideoFrameAttribute vfa = new Arya.VideoFrameAttribute(format, width, height, timestamp, rotation, csp, rois, 201);
                        int ret = mArya.inputRawVideo(data, vfa);
                        if (ret != 0) {
                            Log.d(TAG, "Arya Demo video frame was not processed because:" + ret);
                        }
                    }
                }
            }
        });
    }

    /**
     * Audio follows the same rule: accepted only while RECODING and handed to the engine on
     * mHandler, with the samples array read later.
     */
    public void inputRawAudio(final byte[] samples, final int encodedBytes, final int bytesPerSample, final int sampleRate, final long pts) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentStatus == RecordStatus.STATUS_RECODING) {
                    if (mArya != null) {
                        mArya.inputRawAudio(samples, encodedBytes, bytesPerSample, sampleRate, pts);
                    }

                }
            }
        });
    }

    /**
     * Reflects the last state written on mHandler, so right after startRecord it can still report
     * idle.
     */
    public boolean isIdelStatus() {
        return mCurentStatus == RecordStatus.STATUS_IDLE;
    }

    /**
     * Moves only from RECODING to PAUSE; the state changes even if no engine exists to pause.
     */
    public void pause() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentStatus == RecordStatus.STATUS_RECODING) {
                    mCurentStatus = RecordStatus.STATUS_PAUSE;
                    if (mArya != null) {
                        mArya.pause();
                    }
                }
            }
        });

    }

    /**
     * Moves only from PAUSE back to RECODING; in any other state the call is ignored.
     */
    public void resume() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurentStatus == RecordStatus.STATUS_PAUSE) {
                    mCurentStatus = RecordStatus.STATUS_RECODING;
                    if (mArya != null) {
                        mArya.resume();
                    }
                }
            }
        });


    }

    /**
     * Runs on the caller's thread, not mHandler, and does nothing without an engine; by then the
     * earlier initArya task has normally run, since it was posted before the task that opened the
     * activity.
     */
    public void startRecordingFromPermissionRequestActivity(final Activity activity) {
        if (mArya != null) {
            mArya.startLiveRecording(mPath, new AryaResultObserver() {
                @Override
                public void onResult(final int resultCode, String extra) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the start listener gets 102, the engine is uninitialised
                            // and the activity closes; the capture prompt is never shown.
                            if (resultCode != 0) {
                                if (mStartRecordListener != null) {
                                    mStartRecordListener.onRecordError(102, "record exception");
                                }
                                uninit();
                                activity.finish();
                            } else if (resultCode == 0) {
                                mProjectionManager = (MediaProjectionManager) activity.getSystemService
                                        (
                                                Context.MEDIA_PROJECTION_SERVICE);
                                Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
                                // The prompt's answer must come back through
                                // onActivityResultFromPermissionRequestActivity with this request
                                // code.
                                activity.startActivityForResult(captureIntent, MEDIA_PROJECTION_REQUEST_CODE);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Invoked when the system stops the projection: the session is stopped, and the start listener
     * gets 102 even when the stop itself succeeds, or the stop's own error code otherwise.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopRecord(new StopRecordListener() {
                        @Override
                        public void onRecordEnd() {
                            if (mStartRecordListener != null) {
                                mStartRecordListener.onRecordError(102, "record exception");
                            }
                        }

                        @Override
                        public void onRecordEndError(int i, String s) {
                            if (mStartRecordListener != null) {
                                mStartRecordListener.onRecordError(i, s);
                            }
                        }
                    });

                                                     }
                                                 }

            );
        }
    }

    /**
     * Only code 1000 is handled, and any other code leaves the activity open; a denied prompt
     * cancels the session, and a granted one starts capture, which finishes the activity itself.
     */
    public void onActivityResultFromPermissionRequestActivity(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProjectionManager == null) {
                    activity.finish();
                } else {
                    if (requestCode == MEDIA_PROJECTION_REQUEST_CODE) {
                        if (resultCode == Activity.RESULT_OK) {
                            onGrantRecordPermission(data, activity);
                        } else {
                            onRejectRecordPermission();
                            activity.finish();
                        }
                    }
                }

            }
        });

    }

}
