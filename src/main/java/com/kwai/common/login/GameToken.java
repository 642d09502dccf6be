/*
 * Holds one login session: seven core values are fixed by the constructor, and the rest are filled
 * through setters after the server answers. gameId, tourist and standAlone have no setter. toJSON
 * writes a subset as a flat JSON object with a nested addiction object, and fromJSON rebuilds a
 * token from that text, so a token can be kept as a string or passed as an intent extra. The
 * scope, delete flags and time, certification and tourist credentials are not written by toJSON
 * and come back from fromJSON as null, false or 0.
 */
package com.kwai.common.login;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.CertificationInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The game session the server grants at login: ids, tokens and the account's flags. */
public class GameToken {
    /**
     * No setter: only the constructor and fromJSON set it.
     */
    private String gameId;
    private String gameToken;
    private String tokenSign;
    private boolean tourist;
    private boolean standAlone;
    private boolean touristWithAccount;
    private boolean newUser;

    private String refreshToken;
    private String loginType;
    private String kwaiLoginType;
    private String scope;
    private String userName;
    /**
     * Written to JSON as a number and read back with optInt, so a missing uid becomes 0.
     */
    private int uid;
    private boolean loginByRefreshToken;
    private boolean submitDelete;
    /**
     * A long set only through setDeleteLastTime; toJSON does not include it.
     */
    private long deleteLastTime;
    private boolean saveLoginAccountInfo;
    private AddictionInfo addictionInfo;
    private CertificationInfo certificationInfo;
    /**
     * Set only through its setter; neither toJSON nor fromJSON carries it, nor certificationInfo.
     */
    private KwaiTouristsUserInfo touristsUserInfo;

    /**
     * Only these seven values are taken here; uid, the refresh token and the other flags start at
     * null, 0 or false.
     */
    public GameToken(String gameId, String gameToken, String tokenSign, boolean tourist,
                     boolean standAlone, boolean touristWithAccount, boolean newUser) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.tourist = tourist;
        this.standAlone = standAlone;
        this.touristWithAccount = touristWithAccount;
        this.newUser = newUser;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getTokenSign() {
        return tokenSign;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    public boolean isTourist() {
        return tourist;
    }

    public boolean isStandAlone() {
        return standAlone;
    }

    public boolean isTouristWithAccount() {
        return touristWithAccount;
    }

    public void setTouristWithAccount(boolean touristWithAccount) {
        this.touristWithAccount = touristWithAccount;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getKwaiLoginType() {
        return kwaiLoginType;
    }

    public void setKwaiLoginType(String kwaiLoginType) {
        this.kwaiLoginType = kwaiLoginType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isLoginByRefreshToken() {
        return loginByRefreshToken;
    }

    public void setLoginByRefreshToken(boolean loginByRefreshToken) {
        this.loginByRefreshToken = loginByRefreshToken;
    }

    public boolean isSubmitDelete() {
        return submitDelete;
    }

    public void setSubmitDelete(boolean submitDelete) {
        this.submitDelete = submitDelete;
    }

    public long getDeleteLastTime() {
        return deleteLastTime;
    }

    public void setDeleteLastTime(long deleteLastTime) {
        this.deleteLastTime = deleteLastTime;
    }

    public boolean isSaveLoginAccountInfo() {
        return saveLoginAccountInfo;
    }

    public void setSaveLoginAccountInfo(boolean saveLoginAccountInfo) {
        this.saveLoginAccountInfo = saveLoginAccountInfo;
    }

    public AddictionInfo getAddictionInfo() {
        return addictionInfo;
    }

    public void setAddictionInfo(AddictionInfo addictionInfo) {
        this.addictionInfo = addictionInfo;
    }

    public CertificationInfo getCertificationInfo() {
        return certificationInfo;
    }

    public void setCertificationInfo(CertificationInfo certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public KwaiTouristsUserInfo getTouristsUserInfo() {
        return touristsUserInfo;
    }

    public void setTouristsUserInfo(KwaiTouristsUserInfo touristsUserInfo) {
        this.touristsUserInfo = touristsUserInfo;
    }

    /** The session as a JSON object string: ids, tokens and flags. */
    public String toJSON() {
        // Android's JSONObject drops a key whose value is put as null, so null strings such as a
        // missing refresh token are left out rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", gameId);
            json.put("game_token", gameToken);
            json.put("token_sign", tokenSign);
            json.put("uid", uid);
            json.put("new_user", newUser);
            json.put("tourist", tourist);
            json.put("stand_alone", standAlone);
            json.put("login_type", loginType);
            json.put("kwai_login_type", kwaiLoginType);
            json.put("refresh_token", refreshToken);
            json.put("user_name", userName);
            json.put("tourist_with_account", touristWithAccount);
            json.put("login_by_refresh_token", loginByRefreshToken);
            json.put("save_login_account_info", saveLoginAccountInfo);
            // The nested object is written only when addiction info is set; without it the token
            // read back by fromJSON has no addiction info.
            if (addictionInfo != null) {
                json.put("addiction", new JSONObject().put("status", addictionInfo.getStatus())
                        .put("remind_status", addictionInfo.getRemindStatus()).put("message", addictionInfo.getMessage())
                        .put("can_close", addictionInfo.isCanClose()));
            }
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the text of what was put so far is
            // returned, never null.
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The session toJSON wrote; null for text that is not such an object. */
    public static GameToken fromJSON(String text) {
        try {
            // Null or malformed text, or JSON that is not an object, throws here and leads to the
            // null return below.
            JSONObject json = new JSONObject(text);
            // The core strings use optString without a fallback, so a missing key reads as an
            // empty string: a token whose gameId was null comes back with an empty gameId, not
            // null.
            GameToken token = new GameToken(json.optString("game_id"), json.optString("game_token"),
                    json.optString("token_sign"), json.optBoolean("tourist"), json.optBoolean("stand_alone"),
                    json.optBoolean("tourist_with_account"), json.optBoolean("new_user"));
            token.uid = json.optInt("uid");
            // These use a null fallback, so keys that toJSON dropped read back as null.
            token.loginType = json.optString("login_type", null);
            token.kwaiLoginType = json.optString("kwai_login_type", null);
            token.refreshToken = json.optString("refresh_token", null);
            token.userName = json.optString("user_name", null);
            token.loginByRefreshToken = json.optBoolean("login_by_refresh_token");
            token.saveLoginAccountInfo = json.optBoolean("save_login_account_info");
            // optJSONObject gives null when the key is missing or holds something other than an
            // object, so the addiction info stays null in both cases.
            JSONObject addiction = json.optJSONObject("addiction");
            if (addiction != null) {
                token.addictionInfo = new AddictionInfo();
                token.addictionInfo.setStatus(addiction.optInt("status"));
                token.addictionInfo.setRemindStatus(addiction.optInt("remind_status"));
                // Inside the nested object a missing message reads as an empty string and missing
                // numbers as 0.
                token.addictionInfo.setMessage(addiction.optString("message"));
                token.addictionInfo.setCanClose(addiction.optBoolean("can_close"));
            }
            return token;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
