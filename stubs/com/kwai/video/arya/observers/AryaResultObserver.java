// Stand-in for the Arya media engine's AryaResultObserver (com.kwai.video.arya.observers).
package com.kwai.video.arya.observers;

/** resultCode 0 is success. */
public interface AryaResultObserver {
    void onResult(int resultCode, String extra);
}
