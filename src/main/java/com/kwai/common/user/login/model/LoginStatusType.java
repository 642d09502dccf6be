/*
 * A two-value enum that callers use to tell whether a login is under way.
 */
package com.kwai.common.user.login.model;

/** Where the player's login stands. */
public enum LoginStatusType {
    NONE_LOGIN, LOGINING
}
