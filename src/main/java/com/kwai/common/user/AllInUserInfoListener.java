/*
 * Callback for IUserV2.queryUserInfo; it has one method, so a lambda fits.
 */
package com.kwai.common.user;

/** Receives the logged-in user's info, or null when there is none. */
public interface AllInUserInfoListener {
    void onResult(User user);
}
