/*
 * Each target owns one distinct bit, so a set of targets fits in one int: WECHAT and QZONE
 * together are 1|8 = 9, and getShareView tests each bit with &.
 */
package com.kwai.common.internal.web.model;

/**
 * A share target a game web page offers; the page's share options are the sum of their flags.
 */
public enum AllInWebViewShareOption {
    /**
     * Declaration order is the order of rows in the share dialog.
     */
    WECHAT(1, "allin_web_share_wechat"),
    WECHAT_MOMENTS(1 << 1, "allin_web_share_wechat_moments"),
    QQ(1 << 2, "allin_web_share_qq"),
    QZONE(1 << 3, "allin_web_share_qzone"),
    WEIBO(1 << 4, "allin_web_share_weibo");

    private final int flag;
    private final String labelName;

    AllInWebViewShareOption(int flag, String labelName) {
        this.flag = flag;
        this.labelName = labelName;
    }

    public int getFlag() {
        return flag;
    }

    /** The name of the string resource the share dialog shows for it. */
    public String getLabelName() {
        return labelName;
    }
}
