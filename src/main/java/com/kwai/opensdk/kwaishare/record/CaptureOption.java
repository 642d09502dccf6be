/*
 * Holds one recording's settings. A new option starts at the landscape 960x540 preset, with both
 * encoder flags false until they are set.
 */
package com.kwai.opensdk.kwaishare.record;

/**
 * Options of one screen recording: the quality preset and the encoder choices.
 */
public class CaptureOption {
    /**
     * Defaults to LANDSCAPE_NORMAL, so a caller that sets nothing records at 960x540 and 30 fps.
     */
    private CaptureQuality captureQuality = CaptureQuality.LANDSCAPE_NORMAL;
    private boolean supportHardEncode;
    private boolean useHighProfile;

    public CaptureQuality getCaptureQuality() {
        return captureQuality;
    }

    public void setCaptureQuality(CaptureQuality captureQuality) {
        this.captureQuality = captureQuality;
    }

    public boolean isSupportHardEncode() {
        return supportHardEncode;
    }

    public void setSupportHardEncode(boolean supportHardEncode) {
        this.supportHardEncode = supportHardEncode;
    }

    public boolean isUseHighProfile() {
        return useHighProfile;
    }
}
