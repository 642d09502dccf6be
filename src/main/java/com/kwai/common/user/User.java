/*
 * Holds a user's account profile, filled in by the user-info request, and uses the bundled Gson
 * SerializedName annotations to map snake_case JSON keys onto camel-case fields. String getters
 * turn null or empty values into "", and list getters turn null into a new empty list, so their
 * results never need a null check; getGame_id is the exception. isSuccess reads the private result
 * code, and setters store values without validation.
 */
package com.kwai.common.user;

import android.text.TextUtils;

import com.kwai.common.internal.gson.annotations.SerializedName;
import com.kwai.common.mock.user.bean.PlatformAccountBean;

import java.util.ArrayList;
import java.util.List;

public class User{
    private int result;
    public int uid;
    public boolean anonymous;
    public boolean certificated;
    public boolean adult;
    public int status;
    public String unionID;
    public String tx_idcard_hash;
    public int age;
    /**
     * Starts as an empty list, but because the field is public it can still be set to null
     * directly, which getBind_channel covers.
     */
    public List<String> bind_channel = new ArrayList<>();
    /**
     * Has no initializer, so it is null until set. getPlatform_account returns a new empty list in
     * that case.
     */
    public List<PlatformAccountBean> platform_account;

    /**
     * Unannotated fields such as uid, unionID and tx_idcard_hash are matched by their own names.
     * The annotated ones take the JSON key given here.
     */
    @SerializedName("game_id")
    public String gameId = "";

    @SerializedName("user_name")
    public String userName = "";

    @SerializedName("user_head")
    public String userHeader = "";

    @SerializedName("user_gender")
    public String userGender = "";

    @SerializedName("user_city")
    public String userCity = "";

    @SerializedName("user_bighead")
    public String userBigHeader = "";

    @SerializedName("ks_openid")
    public String ksOpenId = "";

    @SerializedName("ban_status")
    public int banStatus;

    /**
     * sdkPayload and bindChannel have no getter or setter here and appear only in toString.
     * bindChannel is a single String, separate from the bind_channel list.
     */
    public String sdkPayload = "";
    public String bindChannel = "";


    public int getAge() {
        return age;
    }

    public int getBan_status() {
        return banStatus;
    }

    public List<String> getBind_channel() {
        // On null, a new empty list is returned without being stored, so items added to it are
        // lost. A non-null list is returned directly and shares state with this object.
        return bind_channel == null ? (new ArrayList<String>()) : bind_channel;
    }

    /**
     * Unlike the other string getters, this one has no emptiness guard, and setGame_id accepts
     * null, so it can return null.
     */
    public String getGame_id() {

        return gameId;
    }

    public String getKs_openid() {
        // TextUtils.isEmpty covers both null and "", so the getter never returns null.
        if (TextUtils.isEmpty(ksOpenId)) {
            return "";
        }
        return ksOpenId;
    }

    public List<PlatformAccountBean> getPlatform_account() {
        return platform_account == null ? (new ArrayList<PlatformAccountBean>()) : platform_account;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getTx_idcard_hash() {
        if (TextUtils.isEmpty(tx_idcard_hash)) {
            return "";
        }
        return tx_idcard_hash;
    }

    public int getUid() {
        return uid;
    }

    public String getUnionID() {
        if (TextUtils.isEmpty(unionID)) {
            return "";
        }
        return unionID;
    }

    public String getUser_bighead() {
        if (TextUtils.isEmpty(userBigHeader)) {
            return "";
        }
        return userBigHeader;
    }

    public String getUser_city() {
        if (TextUtils.isEmpty(userCity)) {
            return "";
        }
        return userCity;
    }

    public String getUser_gender() {
        if (TextUtils.isEmpty(userGender)) {
            return "";
        }
        return userGender;
    }

    public String getUser_head() {
        if (TextUtils.isEmpty(userHeader)) {
            return "";
        }
        return userHeader;
    }

    public String getUser_name() {
        if (TextUtils.isEmpty(userName)) {
            return "";
        }
        return userName;
    }

    public boolean isAdult() {

        return adult;
    }

    public boolean isAnonymous() {

        return anonymous;
    }

    public boolean isCertificated() {

        return certificated;
    }

    /**
     * For example, result 1 gives true, while 0, the value when the result was never set, gives
     * false.
     */
    public boolean isSuccess() {
        return result == 1;

    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setBan_status(int ban_status) {
        this.banStatus = ban_status;
    }

    public void setBind_channel(List<String> bind_channel) {
        // A null argument is ignored and the current list is kept, so this setter cannot make
        // bind_channel null.
        if (bind_channel != null) {
            this.bind_channel = bind_channel;
        }
    }

    public void setCertificated(boolean certificated) {
        this.certificated = certificated;
    }

    public void setGame_id(String game_id) {
        this.gameId = game_id;
    }

    public void setKs_openid(String ks_openid) {
        this.ksOpenId = ks_openid;
    }

    /**
     * Unlike setBind_channel, this accepts null. The getter then substitutes an empty list.
     */
    public void setPlatform_account(List<PlatformAccountBean> platform_account) {
        this.platform_account = platform_account;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTx_idcard_hash(String tx_idcard_hash) {
        this.tx_idcard_hash = tx_idcard_hash;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public void setUser_bighead(String user_bighead) {
        this.userBigHeader = user_bighead;
    }

    public void setUser_city(String user_city) {
        this.userCity = user_city;
    }

    public void setUser_gender(String user_gender) {
        this.userGender = user_gender;
    }

    public void setUser_head(String user_head) {
        this.userHeader = user_head;
    }

    public void setUser_name(String user_name) {
        this.userName = user_name;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than getter results, so a null string or a null
        // platform_account shows as null here.
        return "{" +
                "result=" + result +
                ", uid=" + uid +
                ", anonymous=" + anonymous +
                ", certificated=" + certificated +
                ", adult=" + adult +
                ", status=" + status +
                ", unionID='" + unionID + '\'' +
                ", tx_idcard_hash='" + tx_idcard_hash + '\'' +
                ", age=" + age +
                ", bind_channel=" + bind_channel +
                ", platform_account=" + platform_account +
                ", gameId='" + gameId + '\'' +
                ", userName='" + userName + '\'' +
                ", userHeader='" + userHeader + '\'' +
                ", userGender='" + userGender + '\'' +
                ", userCity='" + userCity + '\'' +
                ", userBigHeader='" + userBigHeader + '\'' +
                ", ksOpenId='" + ksOpenId + '\'' +
                ", banStatus=" + banStatus +
                ", sdkPayload='" + sdkPayload + '\'' +
                ", bindChannel='" + bindChannel + '\'' +
                '}';
    }
}
