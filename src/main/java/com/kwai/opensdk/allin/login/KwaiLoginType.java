/*
 * Enum pairing each way to log in with a fixed string code; apart from the three empty codes,
 * every code is unique.
 */
package com.kwai.opensdk.allin.login;

/**
 * The ways a player can log in. value() is the code reported in statistics and kept with a login
 * token ("kwai_login_type"); the codes shared with KwaiLoginTypeManager.LoginType are the same
 * (app "1", tourist "2", phone "3", WeChat "5", QQ "6", phone quick "7"). HISTORY, REFRESH and
 * UNKNOWN are not login channels and have an empty code. The ordinal is passed between
 * GameLoginRequest and KwaiLoginView inside one process only.
 */
public enum KwaiLoginType {
    /**
     * Codes run "1" to "16" in declaration order, so each constant from APP to TEST holds its
     * ordinal plus one as text.
     */
    APP("1"),
    VISITOR("2"),
    PHONE("3"),
    H5("4"),
    WEIXIN("5"),
    QQ("6"),
    PHONE_QUICK("7"),
    TapTap("8"),
    QRCODE("9"),
    STAND_ALONE("10"),
    BLACK_TAG("11"),
    BLACK_TAG_QUICK_LOGIN("12"),
    FACEBOOK("13"),
    GOOGLE("14"),
    TWITTER("15"),
    TEST("16"),
    HISTORY(""),
    REFRESH(""),
    UNKNOWN("");

    /**
     * Adding or reordering constants shifts ordinals but never these codes, so values that are
     * stored or reported stay stable.
     */
    private final String value;

    KwaiLoginType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
