/*
 * Contract for each share target: check decides availability, getTabView supplies the chooser row,
 * and share performs the share. The int constants are the keys ShareImpl maps implementations
 * under, and DEFAULT opens the chooser instead.
 */
package com.kwai.sdk.share.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.kwai.opensdk.kwaigame.client.model.ShareModel;

/**
 * 分享的平台
 */
public interface SharePlatform {

    /* 分享到不同平台的标识 */
    public static final int DEFAULT = 0;
    public static final int WEI_BO = 1;
    public static final int WEI_XIN_SESSION = 2;
    public static final int WEI_XIN_TIMELINE = 3;
    public static final int QQ = 4;
    public static final int QQ_ZONE = 5;

    void init(Context context);

    /**
     * 检测是否可以使用
     */
    boolean check(ShareModel shareModel);

    /**
     * 默认选择弹出时的view
     */
    View getTabView();

    /**
     * 分享的具体接口
     */
    void share(Activity activity, ShareModel shareModel, int type);
}
