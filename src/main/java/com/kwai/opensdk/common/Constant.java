/*
 * Static holders for page addresses; the two policy urls are built once, when the class loads,
 * from a KwaiGameConstant host, and the login url is delegated.
 */
package com.kwai.opensdk.common;

import android.content.Context;

import com.kwai.common.KwaiGameConstant;

/** The login screens' policy pages and the authorization page address. */
public class Constant {
    /** The user agreement shown from the login screen. */
    public static String KWAI_ABOUT_GMPOLICY = KwaiGameConstant.HOST_STAGING_H5_PAGE_TEST + "/policy/user-agreement";
    /** The privacy policy shown from the login screen. */
    public static String KWAI_PRIVACY_POLICY = KwaiGameConstant.HOST_STAGING_H5_PAGE_TEST + "/policy/privacy";

    /**
     * A pure pass-through to KwaiGameConstant.getWebLoginUrl, with the arguments in the same
     * order.
     */
    public static String getWebLoginUrl(String appId, String responseType, String state, String scope, Context context) {
        return KwaiGameConstant.getWebLoginUrl(appId, responseType, state, scope, context);
    }
}
