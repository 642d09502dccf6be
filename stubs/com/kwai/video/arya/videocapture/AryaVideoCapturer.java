// Stand-in for the Arya media engine's AryaVideoCapturer (com.kwai.video.arya.videocapture):
// mirrors the screen from a MediaProjection onto the running recording's input surface.
package com.kwai.video.arya.videocapture;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

import com.kwai.video.arya.AryaSurfaces;
import com.kwai.video.arya.GL.TextureBuffer;

public class AryaVideoCapturer {
    private final Context mContext;
    private boolean mByteBufferOutput = true;
    private boolean mTextureToByteBuffer;
    private VirtualDisplay mVirtualDisplay;
    private AryaVideoCapturerCallback mCallback;

    public interface AryaVideoCapturerCallback {
        void onScreencastStopped();

        void onRawVideo(int format, byte[] data, int width, int height, long timestamp, int rotation, int csp, String rois);

        void onRawVideo(TextureBuffer buffer, String extra);
    }

    public AryaVideoCapturer(Context context) {
        mContext = context;
    }

    public void setByteBufferOutputFlag(boolean flag) {
        mByteBufferOutput = flag;
    }

    public void setTextureToByteBufferFlag(boolean flag) {
        mTextureToByteBuffer = flag;
    }

    public void startScreencast(AryaVideoCapturerCallback callback, MediaProjection projection, int width, int height, int fps) {
        mCallback = callback;
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        mVirtualDisplay = projection.createVirtualDisplay("AryaScreencast", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, AryaSurfaces.recordingSurface(), null, null);
    }

    public void release() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            if (mCallback != null) {
                mCallback.onScreencastStopped();
            }
        }
        mCallback = null;
    }
}
