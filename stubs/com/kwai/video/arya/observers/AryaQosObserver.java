// Stand-in for the Arya media engine's AryaQosObserver (com.kwai.video.arya.observers).
package com.kwai.video.arya.observers;

public interface AryaQosObserver {
    void onQosEventUpdated(int eventId, String extra);
}
