// Stand-in for the Arya media engine (com.kwai.video.arya.Arya): offline recording to an mp4 with
// Android's MediaRecorder; the screen reaches it through the recorder's input surface, which
// AryaVideoCapturer mirrors the MediaProjection onto.
package com.kwai.video.arya;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.Surface;

import com.kwai.video.arya.GL.TextureBuffer;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaQosObserver;
import com.kwai.video.arya.observers.AryaResultObserver;

public class Arya {
    /** The Arya whose recording is running; the capturer draws onto its input surface. */
    static Arya sRecording;

    private final Context mContext;
    private AryaCallObserver mCallObserver;
    private AryaConfig mConfig = new AryaConfig();
    private MediaRecorder mRecorder;

    public static class AryaConfig {
        public int videoTargetWidth;
        public int videoTargetHeight;
        public int videoInitBitrateKbps;
        public int videoMinBitrateKbps;
        public int videoMaxBitrateKbps;
        public boolean useExternalAudioDevice;
        public boolean videoEnableHwEnc;
        public boolean videoEnableCrop;
        public String appName;
        public String appVersion;
        public boolean enableAudioPreProcess;
        public boolean useOfflineRecord;
        public String videoEncConfig;
    }

    public static class VideoFrameAttribute {
        public int format;
        public int width;
        public int height;
        public long timestamp;
        public int rotation;
        public int csp;
        public String rois;
        public int sourceType;

        public VideoFrameAttribute(int format, int width, int height, long timestamp, int rotation,
                                   int csp, String rois, int sourceType) {
            this.format = format;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            this.rotation = rotation;
            this.csp = csp;
            this.rois = rois;
            this.sourceType = sourceType;
        }
    }

    Arya(Context context) {
        mContext = context;
    }

    public void init(SignalMessageHandler handler, AryaCallObserver callObserver, AryaQosObserver qosObserver) {
        mCallObserver = callObserver;
    }

    public void updateConfig(AryaConfig config) {
        mConfig = config;
    }

    /** Prepares and starts the recorder writing to path; result 0 on success, -1 otherwise. */
    public void startLiveRecording(String path, AryaResultObserver observer) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            if (!mConfig.useExternalAudioDevice) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(path);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!mConfig.useExternalAudioDevice) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoSize(mConfig.videoTargetWidth, mConfig.videoTargetHeight);
            recorder.setVideoEncodingBitRate(mConfig.videoInitBitrateKbps * 1000);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            observer.onResult(-1, String.valueOf(e.getMessage()));
            return;
        }
        mRecorder = recorder;
        sRecording = this;
        observer.onResult(0, "");
    }

    /** Stops and closes the mp4; result 0 when the file was finished, -1 otherwise. */
    public void stopLiveRecording(AryaResultObserver observer) {
        MediaRecorder recorder = mRecorder;
        mRecorder = null;
        if (sRecording == this) {
            sRecording = null;
        }
        if (recorder == null) {
            observer.onResult(-1, "not recording");
            return;
        }
        int result = 0;
        String extra = "";
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            result = -1;
            extra = String.valueOf(e.getMessage());
        }
        recorder.release();
        observer.onResult(result, extra);
    }

    public void pause() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    public void resume() {
        if (mRecorder != null) {
            mRecorder.resume();
        }
    }

    public void uninit() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (sRecording == this) {
            sRecording = null;
        }
        mCallObserver = null;
    }

    /** Frames reach the recorder through its surface, so pushed frames are not taken: -1. */
    public int inputRawVideo(byte[] data, VideoFrameAttribute attribute) {
        return -1;
    }

    public int inputRawVideo(TextureBuffer buffer, String extra, int sourceType) {
        buffer.release();
        return -1;
    }

    /** Audio is taken from the microphone by the recorder, so pushed samples are dropped. */
    public int inputRawAudio(byte[] samples, int encodedBytes, int bytesPerSample, int sampleRate, long pts) {
        return -1;
    }

    Surface getInputSurface() {
        return mRecorder == null ? null : mRecorder.getSurface();
    }
}
