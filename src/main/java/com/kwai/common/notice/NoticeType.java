/*
 * Lists the two notice kinds with fixed numbers. Send getType(), not ordinal(): the two agree now,
 * but only getType is tied to the server's values.
 */
package com.kwai.common.notice;

/**
 * The notice kinds; getType() is the number sent to the notice server and the notice page.
 */
public enum NoticeType {
    LoginNoticeType(0),
    GameNoticeType(1);

    private final int type;

    NoticeType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
