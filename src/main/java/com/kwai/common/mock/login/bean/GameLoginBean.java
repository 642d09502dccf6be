/*
 * Holds a game login answer as parsed from JSON. Fields keep the server's snake_case keys,
 * errorMsg takes error_msg through its annotation, and the nested CertificationBean holds the
 * real-name prompt. MockLoginPresenter reads the bean after a login to build the session token and
 * certification info. The setters for id, token, sign and passport info let code change a bean
 * after parsing. Anything absent from the answer keeps its Java default: null, false or 0.
 */
package com.kwai.common.mock.login.bean;

import com.kwai.common.internal.gson.annotations.SerializedName;

/** The server's answer to a game login: result code, the game session and its prompts. */
public class GameLoginBean {
    private int result;
    @SerializedName("error_msg")
    private String errorMsg;
    private String game_id;
    private String game_token;
    private String token_sign;
    private String refresh_token;
    private boolean new_user;
    private int uid;
    /**
     * Null when the answer carries no prompt; the presenter then attaches no certification info to
     * the token.
     */
    private CertificationBean certification;
    private PassportInfoBean passportInfoBean;

    /** Result 1 is success. */
    public boolean isSuccess() {
        // Any other value, including the default 0 of a missing result, counts as failure.
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_token() {
        return game_token;
    }

    public void setGame_token(String game_token) {
        this.game_token = game_token;
    }

    public String getToken_sign() {
        return token_sign;
    }

    public void setToken_sign(String token_sign) {
        this.token_sign = token_sign;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public int getUid() {
        return uid;
    }

    public CertificationBean getCertification() {
        return certification;
    }

    public PassportInfoBean getPassportInfoBean() {
        return passportInfoBean;
    }

    public void setPassportInfoBean(PassportInfoBean passportInfoBean) {
        this.passportInfoBean = passportInfoBean;
    }

    /** The real-name certification prompt attached to the login. */
    public static class CertificationBean {
        /**
         * The getters expose these snake_case fields under camelCase names, and the presenter
         * copies all seven into a CertificationInfo.
         */
        private boolean can_close;
        private String message;
        private String sub_message;
        private String title;
        private String sub_title;
        private boolean certificate;
        private boolean remind;

        public boolean isCanClose() {
            return can_close;
        }

        public String getMessage() {
            return message;
        }

        public String getSubMessage() {
            return sub_message;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return sub_title;
        }

        public boolean isCertificate() {
            return certificate;
        }

        public boolean isRemind() {
            return remind;
        }
    }
}
