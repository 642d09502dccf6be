/*
 * Serializable share payload read from the intent by ShareBaseActivity; its type defaults to WEB.
 */
package com.kwai.sdk.share.base.data;

import com.kwai.opensdk.kwaigame.client.model.ShareModel;

import java.io.Serializable;

public class ShareInfo implements Serializable {

    public static enum Type {
        WEB,
        PIC,
    }

    protected Type type = Type.WEB;

    public boolean isWebType() {
        return type == Type.WEB;
    }

    public boolean isPicType() {
        return type == Type.PIC;
    }

    /**
     * Maps shareType 1 to a WebInfo carrying the description, title, thumbnail and link, and 3 to
     * a PicInfo holding only the image. Any other value returns null, and a null model throws
     * NullPointerException.
     */
    public static ShareInfo getInfo(ShareModel model) {
        ShareInfo info = null;
        if (model.shareType == 1) {
            info = new WebInfo();
            ((WebInfo) info).setDescription(model.des);
            ((WebInfo) info).setTitle(model.title);
            ((WebInfo) info).setImageUrl(model.thumb);
            ((WebInfo) info).setActionUrl(model.url);
        } else if (model.shareType == 3) {
            info = new PicInfo();
            ((PicInfo) info).setImageUrl(model.image);
        }

        return info;
    }
}
