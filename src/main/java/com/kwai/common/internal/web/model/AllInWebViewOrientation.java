/*
 * Maps the two supported page orientations to Android's ActivityInfo screen orientation constants,
 * and back again through valueInstance.
 */
package com.kwai.common.internal.web.model;

import android.content.pm.ActivityInfo;

/**
 * The orientation a game web page is shown in. Its code is the activity orientation value, as the
 * web activity reads the same "orientation" extra and the page's kwai_orientation query
 * (0 landscape, 1 portrait).
 */
public enum AllInWebViewOrientation {
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    /**
     * An ActivityInfo constant, sent as the orientation extra when WebViewToGameManager opens a
     * page.
     */
    private final int code;

    AllInWebViewOrientation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The orientation of that code; any other code is portrait, the web activity's default. */
    public static AllInWebViewOrientation valueInstance(int code) {
        return code == LANDSCAPE.code ? LANDSCAPE : PORTRAIT;
    }
}
