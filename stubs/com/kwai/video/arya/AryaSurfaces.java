// Part of the Arya media engine stand-in (com.kwai.video.arya): hands the running recording's input
// surface to the capturer, which lives in another package.
package com.kwai.video.arya;

import android.view.Surface;

public class AryaSurfaces {
    public static Surface recordingSurface() {
        Arya arya = Arya.sRecording;
        return arya == null ? null : arya.getInputSurface();
    }
}
