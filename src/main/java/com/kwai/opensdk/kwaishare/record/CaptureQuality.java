/*
 * Fixed presets that pair each orientation and level with a frame size, a frame rate and an
 * initial, minimum and maximum bitrate; the getters only read these constants.
 */
package com.kwai.opensdk.kwaishare.record;

/**
 * Target size, frame rate and bitrates of a screen recording, per orientation and quality level.
 */
public enum CaptureQuality {
    /**
     * Arguments are width, height and fps, then the initial, minimum and maximum bitrate in kbps.
     * Each landscape preset is its portrait twin with width and height swapped: PORTRAIT_HIGH is
     * 720x1280 and LANDSCAPE_HIGH is 1280x720, and both use 2500/1200/3000 kbps.
     */
    PORTRAIT_NORMAL(540, 960, 30, 1500, 800, 2000),
    PORTRAIT_HIGH(720, 1280, 30, 2500, 1200, 3000),
    PORTRAIT_SUPER_HIGH(1080, 1920, 30, 4000, 2000, 5000),
    LANDSCAPE_NORMAL(960, 540, 30, 1500, 800, 2000),
    LANDSCAPE_HIGH(1280, 720, 30, 2500, 1200, 3000),
    LANDSCAPE_SUPER_HIGH(1920, 1080, 30, 4000, 2000, 5000);

    private final int videoTargetWidth;
    private final int videoTargetHeight;
    private final int videoTargetFPS;
    private final int videoInitBitrateKbps;
    private final int videoMinBitrateKbps;
    private final int videoMaxBitrateKbps;

    /**
     * In every preset the minimum is below the initial value and the initial is below the maximum,
     * e.g. 800 < 1500 < 2000 at the normal level.
     */
    CaptureQuality(int width, int height, int fps, int initKbps, int minKbps, int maxKbps) {
        videoTargetWidth = width;
        videoTargetHeight = height;
        videoTargetFPS = fps;
        videoInitBitrateKbps = initKbps;
        videoMinBitrateKbps = minKbps;
        videoMaxBitrateKbps = maxKbps;
    }

    public int getVideoTargetWidth() {
        return videoTargetWidth;
    }

    public int getVideoTargetHeight() {
        return videoTargetHeight;
    }

    public int getVideoTargetFPS() {
        return videoTargetFPS;
    }

    public int getVideoInitBitrateKbps() {
        return videoInitBitrateKbps;
    }

    public int getVideoMinBitrateKbps() {
        return videoMinBitrateKbps;
    }

    public int getVideoMaxBitrateKbps() {
        return videoMaxBitrateKbps;
    }
}
