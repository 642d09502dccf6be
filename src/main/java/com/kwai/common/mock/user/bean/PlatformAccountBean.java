/*
 * Holds one bound account, read through getters only.
 */
package com.kwai.common.mock.user.bean;

/** One account bound to the player: its platform (ks, qq, wechat, ...) and its nickname there. */
public class PlatformAccountBean {
    private String platform;
    private String nickname;

    public String getPlatform() {
        return platform;
    }

    public String getNickname() {
        return nickname;
    }
}
