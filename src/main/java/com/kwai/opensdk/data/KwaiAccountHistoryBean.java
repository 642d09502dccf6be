/*
 * Mutable record of a past login. Identity is the game id alone, so two records for one account
 * with different tokens or names are equal: they collapse in a HashSet and List.contains finds
 * either. gameId has no setter, which keeps hashCode stable while the bean sits in a hash
 * collection.
 */
package com.kwai.opensdk.data;

/** One account the login screen offers again: how it logged in, its refresh token, name and game id. */
public class KwaiAccountHistoryBean {
    private String loginType;
    private String refreshToken;
    private String userName;
    private String gameId;
    /**
     * A separate string from loginType; neither is checked against KwaiLoginType codes here.
     */
    private String kwaiLoginType;
    /**
     * Stays 0 until setTimestamp is called; the constructor does not set it.
     */
    private long timestamp;
    /**
     * Starts at 1 rather than 0; callers raise it through setLoginCount.
     */
    private int loginCount = 1;
    private boolean showLabel;

    public KwaiAccountHistoryBean(String loginType, String refreshToken, String userName, String gameId, String kwaiLoginType) {
        this.loginType = loginType;
        this.refreshToken = refreshToken;
        this.userName = userName;
        this.gameId = gameId;
        this.kwaiLoginType = kwaiLoginType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getKwaiLoginType() {
        return kwaiLoginType;
    }

    public void setKwaiLoginType(String kwaiLoginType) {
        this.kwaiLoginType = kwaiLoginType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    /** One entry per game account. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KwaiAccountHistoryBean)) {
            return false;
        }
        String other = ((KwaiAccountHistoryBean) o).gameId;
        // Two null game ids are equal, so all beans without a game id count as one entry.
        return gameId != null ? gameId.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal game ids give equal hashes, and a null id hashes to 0.
        return gameId != null ? gameId.hashCode() : 0;
    }
}
