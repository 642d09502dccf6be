/*
 * A share payload whose constructor fixes type to PIC; imageUrl starts null and is stored as
 * given, unchecked.
 */
package com.kwai.sdk.share.base.data;

/**
 * An image to share (URL, resource id or file).
 */
public class PicInfo extends ShareInfo {
    private String imageUrl;

    public PicInfo() {
        type = Type.PIC;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
