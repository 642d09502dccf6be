/*
 * Holds global option values as a mutable bean: boolean switches, several int and double settings,
 * strings, a result code with its isSuccess check, and a nested CommunicationOperatorBean. The
 * nested bean maps its three members to the JSON keys "1", "2" and "3" through @SerializedName,
 * and each member carries app_id, app_key and passport_app_id strings. Nothing here validates or
 * combines values; getters return exactly what was set. Fields never set keep Java defaults,
 * except allin_pay_use_ks_unified, which starts at 1.
 */
package com.kwai.common.option;

import com.kwai.common.internal.gson.annotations.SerializedName;

public class GlobalOptionBean {
    /**
     * No boolean field in this class has an initializer, so each one that is never set reads false
     * through its getter.
     */
    private boolean privacy_remind;
    private boolean hardware_decoding;
    private boolean cert_required;
    private boolean cert_force;
    private boolean enable_cert_activity;
    /**
     * Reads 0.0 until set; the class puts no range on it.
     */
    private double ad_show_pay_rate;
    /**
     * The only field with a non-zero initializer: it reads 1 when never set, while the other int
     * fields read 0.
     */
    private int allin_pay_use_ks_unified = 1;
    private boolean anti_addiction;
    private boolean anti_addiction_custom_ui;
    private boolean identifier_collection;
    /**
     * Kept as an int, so any value passes through unchanged; this class does not interpret it.
     */
    private int uncer_recharge_switch;
    /**
     * May be null; the getter returns it with no default.
     */
    private String share_back_paste_url;
    private boolean enable_auto_share_back_paste;
    private boolean enable_bind_phone_activity;
    /**
     * An int like live_mode, returned as stored with no meaning assigned here.
     */
    private int apple_login;
    private boolean feedback_enable;
    private String community_provider;
    /**
     * Filled only through setJson; nothing in this class builds it from the other fields or parses
     * it.
     */
    private String json;
    /**
     * Starts at 0, which isSuccess reports as failure until a result is set.
     */
    private int result;
    private int live_mode;

    private boolean abtest_enable;

    /**
     * Null until set, and getCommunication_operator returns it with no empty fallback, so callers
     * reaching an operator bean must check it first.
     */
    private CommunicationOperatorBean communication_operator;
    private boolean create_account_for_visitor;

    public double getAd_show_pay_rate() {
        return ad_show_pay_rate;
    }

    public int getAllin_pay_use_ks_unified() {
        return allin_pay_use_ks_unified;
    }

    public int getApple_login() {
        return apple_login;
    }


    public CommunicationOperatorBean getCommunication_operator() {
        return communication_operator;
    }

    public String getCommunity_provider() {
        return community_provider;
    }

    public String getJson() {
        return json;
    }

    public int getLive_mode() {
        return live_mode;
    }

    public int getResult() {
        return result;
    }

    public String getShare_back_paste_url() {
        return share_back_paste_url;
    }

    public int getUncer_recharge_switch() {
        return uncer_recharge_switch;
    }

    public boolean isAbtest_enable() {
        return abtest_enable;
    }

    public boolean isAnti_addiction() {
        return anti_addiction;
    }

    public boolean isAnti_addiction_custom_ui() {
        return anti_addiction_custom_ui;
    }

    public boolean isCert_force() {
        return cert_force;
    }

    public boolean isCert_required() {
        return cert_required;
    }

    public boolean isCreate_account_for_visitor() {
        return create_account_for_visitor;
    }

    public boolean isEnable_auto_share_back_paste() {
        return enable_auto_share_back_paste;
    }

    public boolean isEnable_bind_phone_activity() {
        return enable_bind_phone_activity;
    }

    public boolean isEnable_cert_activity() {
        return enable_cert_activity;
    }

    public boolean isFeedback_enable() {
        return feedback_enable;
    }

    public boolean isHardware_decoding() {
        return hardware_decoding;
    }

    public boolean isIdentifier_collection() {
        return identifier_collection;
    }

    public boolean isPrivacy_remind() {
        return privacy_remind;
    }

    /**
     * True only for result == 1; 0 and any other code, such as 2, give false.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public void setAbtest_enable(boolean abtest_enable) {
        this.abtest_enable = abtest_enable;
    }

    public void setAd_show_pay_rate(double ad_show_pay_rate) {
        this.ad_show_pay_rate = ad_show_pay_rate;
    }

    /**
     * Replaces the default of 1; after passing 0 the getter returns 0 like the other int settings.
     */
    public void setAllin_pay_use_ks_unified(int allin_pay_use_ks_unified) {
        this.allin_pay_use_ks_unified = allin_pay_use_ks_unified;
    }

    public void setAnti_addiction(boolean anti_addiction) {
        this.anti_addiction = anti_addiction;
    }

    public void setAnti_addiction_custom_ui(boolean anti_addiction_custom_ui) {
        this.anti_addiction_custom_ui = anti_addiction_custom_ui;
    }

    public void setApple_login(int apple_login) {
        this.apple_login = apple_login;
    }

    public void setCert_force(boolean cert_force) {
        this.cert_force = cert_force;
    }

    public void setCert_required(boolean cert_required) {
        this.cert_required = cert_required;
    }

    /**
     * Stores the reference as given; no copy is made.
     */
    public void setCommunication_operator(CommunicationOperatorBean communication_operator) {
        this.communication_operator = communication_operator;
    }

    public void setCommunity_provider(String community_provider) {
        this.community_provider = community_provider;
    }

    public void setCreate_account_for_visitor(boolean create_account_for_visitor) {
        this.create_account_for_visitor = create_account_for_visitor;
    }

    public void setEnable_auto_share_back_paste(boolean enable_auto_share_back_paste) {
        this.enable_auto_share_back_paste = enable_auto_share_back_paste;
    }

    public void setEnable_bind_phone_activity(boolean enable_bind_phone_activity) {
        this.enable_bind_phone_activity = enable_bind_phone_activity;
    }

    public void setEnable_cert_activity(boolean enable_cert_activity) {
        this.enable_cert_activity = enable_cert_activity;
    }

    public void setFeedback_enable(boolean feedback_enable) {
        this.feedback_enable = feedback_enable;
    }

    public void setHardware_decoding(boolean hardware_decoding) {
        this.hardware_decoding = hardware_decoding;
    }

    public void setIdentifier_collection(boolean identifier_collection) {
        this.identifier_collection = identifier_collection;
    }

    /**
     * Takes any string, including null, with no parsing.
     */
    public void setJson(String json) {
        this.json = json;
    }

    public void setLive_mode(int live_mode) {
        this.live_mode = live_mode;
    }

    public void setPrivacy_remind(boolean privacy_remind) {
        this.privacy_remind = privacy_remind;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setShare_back_paste_url(String share_back_paste_url) {
        this.share_back_paste_url = share_back_paste_url;
    }

    public void setUncer_recharge_switch(int uncer_recharge_switch) {
        this.uncer_recharge_switch = uncer_recharge_switch;
    }

    /**
     * Groups three operator entries whose JSON keys are the digits "1", "2" and "3". Each key maps
     * to its own class, though the three classes declare the same three string fields.
     */
    public static class CommunicationOperatorBean {

        /**
         * Binds this field to the key "1", so {"1":{"app_id":"a"}} fills operatorOne and leaves
         * the other two null.
         */
        @SerializedName("1")
        private OperatorOneBean operatorOne;
        /**
         * Bound to the key "2"; stays null when that key is absent.
         */
        @SerializedName("2")
        private OperatorTwoBean operatorTwo;
        /**
         * Bound to the key "3"; stays null when that key is absent.
         */
        @SerializedName("3")
        private OperatorThreeBean operatorThree;

        public OperatorOneBean getOperatorOne() {
            return operatorOne;
        }

        public OperatorTwoBean getOperatorTwo() {
            return operatorTwo;
        }

        public OperatorThreeBean getOperatorThree() {
            return operatorThree;
        }

        public void setOperatorOne(OperatorOneBean operatorOne) {
            this.operatorOne = operatorOne;
        }

        public void setOperatorTwo(OperatorTwoBean operatorTwo) {
            this.operatorTwo = operatorTwo;
        }

        public void setOperatorThree(OperatorThreeBean operatorThree) {
            this.operatorThree = operatorThree;
        }

        /**
         * Declares the same fields as the other two operator beans, but as a separate type an
         * instance cannot be passed where OperatorOneBean or OperatorTwoBean is expected.
         */
        public static class OperatorThreeBean {

            /**
             * Each string is null unless set, and the getters return it with no fallback.
             */
            private String app_id;
            private String app_key;
            private String passport_app_id;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_key() {
                return app_key;
            }

            public String getPassport_app_id() {
                return passport_app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_key(String app_key) {
                this.app_key = app_key;
            }

            public void setPassport_app_id(String passport_app_id) {
                this.passport_app_id = passport_app_id;
            }
        }

        /**
         * Entry for the key "2", with the same fields and null defaults as the other operator
         * beans.
         */
        public static class OperatorTwoBean {

            private String app_id;
            private String app_key;
            private String passport_app_id;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_key() {
                return app_key;
            }

            public String getPassport_app_id() {
                return passport_app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_key(String app_key) {
                this.app_key = app_key;
            }

            public void setPassport_app_id(String passport_app_id) {
                this.passport_app_id = passport_app_id;
            }
        }

        /**
         * Entry for the key "1"; its strings are null until their setters run.
         */
        public static class OperatorOneBean {

            private String app_id;
            private String app_key;
            private String passport_app_id;

            public String getApp_id() {
                return app_id;
            }

            public String getApp_key() {
                return app_key;
            }

            public String getPassport_app_id() {
                return passport_app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_key(String app_key) {
                this.app_key = app_key;
            }

            public void setPassport_app_id(String passport_app_id) {
                this.passport_app_id = passport_app_id;
            }
        }
    }
}
