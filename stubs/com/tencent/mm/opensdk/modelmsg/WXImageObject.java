// Stand-in for the WeChat open SDK: an image (bytes, or a path or content URI) as a message's content.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
