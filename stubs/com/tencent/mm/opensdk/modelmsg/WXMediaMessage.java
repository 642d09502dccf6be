// Stand-in for the WeChat open SDK: a shared message (title, description, thumbnail, and a web page or image).
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** The message's content: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return "WXMediaMessage{title=" + title + ", mediaObject=" + mediaObject + "}";
    }
}
