/*
 * Enumerates the login methods, from channel and social accounts to visitor, phone, QR code and
 * email.
 */
package com.kwai.common.user;

public interface UserType {
    public enum Login {

        CHANNEL,
        QQ,
        WEIXIN,
        VISITOR,
        PHONE,
        STAND_ALONE, KS, QRCODE, FACEBOOK, GOOGLE, TWITTER, EMAIL, TapTap
    }
}
