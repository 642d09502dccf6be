/*
 * Mutable holder built by a login and handed to AllInUserListener.onSuccess or onSwitchAccount;
 * its fields stay null or false until set.
 */
package com.kwai.common.user.account;

/** The account a login hands to the game: SDK user id, token, its sign and the new-user flag. */
public class AccountModel {
    private String sdkUserId;
    private String sdkToken;
    /**
     * The sign travels beside the token, and nothing in this class checks it against the token.
     */
    private String sdkTokenSign;
    /**
     * False until set, so a model that was never given the flag reads as a returning user.
     */
    private boolean newUser;
    private String extension;

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getSdkTokenSign() {
        return sdkTokenSign;
    }

    public void setSdkTokenSign(String sdkTokenSign) {
        this.sdkTokenSign = sdkTokenSign;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Writes the token and its sign in full, so logging a model exposes both.
        return "AccountModel{sdkUserId='" + sdkUserId + "', sdkToken='" + sdkToken
                + "', sdkTokenSign='" + sdkTokenSign + "', newUser=" + newUser
                + ", extension='" + extension + "'}";
    }
}
