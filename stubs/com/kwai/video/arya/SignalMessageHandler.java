// Stand-in for the Arya media engine's SignalMessageHandler (com.kwai.video.arya).
package com.kwai.video.arya;

public interface SignalMessageHandler {
    void sendSignalMessage(byte[] bytes);
}
