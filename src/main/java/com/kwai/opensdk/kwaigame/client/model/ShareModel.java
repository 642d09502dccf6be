/*
 * Share requests are built through createWeb or createImage, each of which sets shareType and only
 * the fields that type uses; check() then confirms the one field that type cannot do without.
 */
package com.kwai.opensdk.kwaigame.client.model;

import android.text.TextUtils;

/**
 * What to share: a web link (type 1: title, description, link and thumbnail) or an image
 * (type 3).
 */
public class ShareModel {
    public static final int TYPE_WEB = 1;
    public static final int TYPE_IMAGE = 3;

    public int shareType;
    public String title;
    public String des;
    public String url;
    public String thumb;
    public String image;

    /**
     * The summary is stored in des and the image address in thumb, while image stays null.
     */
    public static ShareModel createWeb(String title, String summary, String url, String img) {
        ShareModel model = new ShareModel();
        model.shareType = TYPE_WEB;
        model.title = title;
        model.des = summary;
        model.url = url;
        model.thumb = img;
        return model;
    }

    public static ShareModel createImage(String img) {
        ShareModel model = new ShareModel();
        model.shareType = TYPE_IMAGE;
        model.image = img;
        return model;
    }

    /** A link share needs its link, an image share its image. */
    public boolean check() {
        if (shareType == TYPE_WEB) {
            return !TextUtils.isEmpty(url);
        }
        if (shareType == TYPE_IMAGE) {
            return !TextUtils.isEmpty(image);
        }
        // Any other type fails, such as the default 0 of a model made with new.
        return false;
    }

    @Override
    public String toString() {
        // des and thumb are left out of the text.
        return "ShareModel{shareType=" + shareType + ", title=" + title + ", url=" + url + ", image=" + image + "}";
    }
}
