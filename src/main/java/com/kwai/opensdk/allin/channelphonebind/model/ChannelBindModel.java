/*
 * A lazily created singleton that builds the phone-binding network calls. The flow is: ask for an
 * SMS code for a phone number, log in with that code, then bind the returned user token to the
 * current parasitic game. It also fetches the gift config and formats a bind result as JSON. Each
 * request method creates a request proxy through KwaiHttp and passes the reply to the caller's
 * subscriber, so results arrive asynchronously. The model keeps no state of its own.
 */
package com.kwai.opensdk.allin.channelphonebind.model;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.user.baan.UserGiftConfigBean;
import com.kwai.common.user.request.UserGiftConfigRequest;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.channelphonebind.bean.BindRequestResult;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.allin.channelphonebind.request.BlackTagSMSCodeLoginRequest;
import com.kwai.opensdk.allin.channelphonebind.request.BlackTagSMSCodeRequest;
import com.kwai.opensdk.allin.channelphonebind.request.ChannelBindRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBindModel {
    /**
     * Sent as the countryCode parameter in both the SMS-code request and the SMS-login request;
     * callers have no way to pass a different one.
     */
    private static final String COUNTRY_CODE = "+86";

    private ChannelBindModel() {

    }

    public static ChannelBindModel getInstance() {
        return ChannelBindModelHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes sure it is created only once, even across threads.
     */
    private static class ChannelBindModelHolder {
        private static final ChannelBindModel INSTANCE = new ChannelBindModel();
    }

    public void requestGifConfig(KwaiHttp.KwaiHttpSubscriber<UserGiftConfigBean> subscriber) {
        String parasiticAppId = MultiGame.getInstance().getCurrentParasiticAppId();
        KwaiHttp.ins().create(UserGiftConfigRequest.class)
                .requestUserGiftConfig(parasiticAppId, "2")
                .subscribe(subscriber);
    }

    /**
     * Produces a flat JSON string with the keys errorCode, message, channel "passport" and action
     * "bind". A null msg leaves out the message key. A JSONException is only printed, and whatever
     * was filled in so far is still returned.
     */
    public String getPhoneBindResultJSON(int result, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", result);
            jsonObject.put("message", msg);
            jsonObject.put("channel", "passport");
            jsonObject.put("action", "bind");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The device id goes as the did cookie, and the passport sid and SMS type are read from
     * ConfigTask at call time, along with the given number.
     */
    public void requestBlackTagSMSCode(String phoneNumber, KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult> subscriber) {
        KwaiHttp.ins().create(BlackTagSMSCodeRequest.class).
                requestSMSCode(
                        DataUtil.getDeviceId()
                        , ConfigTask.getPassportSID()
                        , ConfigTask.getSMSType()
                        , phoneNumber
                        , COUNTRY_CODE
                )
                .subscribe(subscriber);
    }

    /**
     * The second step after requestBlackTagSMSCode: it posts the code the user typed with the same
     * device id, sid, phone number and country code.
     */
    public void requestSMSCodeLogin(String phoneNumber,
                                    String code,
                                    KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeLogin> subscriber) {

        KwaiHttp.ins().create(BlackTagSMSCodeLoginRequest.class)
                .blackTagSMSCodeLogin(
                        DataUtil.getDeviceId()
                        , ConfigTask.getPassportSID()
                        , phoneNumber
                        , COUNTRY_CODE
                        , code
                )
                .subscribe(subscriber);
    }

    /**
     * Binds under the fixed platform "passport", the same channel value written by
     * getPhoneBindResultJSON. The app id, game id and game token come from whichever parasitic
     * game MultiGame holds at the moment of the call.
     */
    public void requestBind(String userToken, KwaiHttp.KwaiHttpSubscriber<BindRequestResult> subscriber) {
        String app_id = MultiGame.getInstance().getCurrentParasiticAppId();
        String game_id = MultiGame.getInstance().getCurrentParasiticGameId();
        String game_token = MultiGame.getInstance().getCurrentParasiticGameToken();
        KwaiHttp.ins().create(ChannelBindRequest.class)
                .requestBind(
                        "passport",
                        app_id,
                        game_id,
                        game_token,
                        userToken
                )
                .subscribe(subscriber);
    }
}
