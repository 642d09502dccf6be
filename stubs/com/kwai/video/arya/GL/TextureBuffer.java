// Stand-in for the Arya media engine's GL TextureBuffer (com.kwai.video.arya.GL).
package com.kwai.video.arya.GL;

/** A captured frame held in a GL texture; this stand-in's capturer never produces one. */
public class TextureBuffer {
    public void release() {
    }
}
