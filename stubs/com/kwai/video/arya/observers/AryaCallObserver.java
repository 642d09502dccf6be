// Stand-in for the Arya media engine's AryaCallObserver (com.kwai.video.arya.observers).
package com.kwai.video.arya.observers;

public interface AryaCallObserver {
    void onNotify(String s, int i);

    void onMediaServerInfo(String ip, String port, int videoSentBitrateKbps, boolean connected);
}
