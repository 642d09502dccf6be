/*
 * Immutable pair: user and password are set once by the constructor and have no setters, so
 * changed credentials need a new object.
 */
package com.kwai.common.login;

/** The name and password of a tourist account that has been given login credentials. */
public class KwaiTouristsUserInfo {
    private String user;
    private String password;

    public KwaiTouristsUserInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
