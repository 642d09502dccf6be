/*
 * Receives the HTTP result of a time conversion request and passes it to a TimeConvertListener: a
 * JSON body with result 1 yields format_time and timestamp, any other result yields error_msg, and
 * a transport failure yields the exception message.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.TimeConvertBean;
import com.kwai.common.user.TimeConvertListener;

import org.json.JSONException;
import org.json.JSONObject;

class TimeConvertCallback implements KwaiHttp.KwaiHttpSubscriber<TimeConvertBean> {
    final AllInSDKClientImpl client;
    final TimeConvertListener listener;

    TimeConvertCallback(AllInSDKClientImpl client, TimeConvertListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onResponse(TimeConvertBean response) {
        // With no listener, responses are dropped without parsing.
        if (listener != null) {
            try {
                JSONObject jsonObject = new JSONObject(response.getJson());
                int result = jsonObject.optInt("result");
                // optInt returns 0 when result is absent, so such a body counts as failure;
                // {"result":1,"timestamp":5} gives onSuccess with an empty time and 5,
                // {"result":0,"error_msg":"x"} gives onFail("x").
                if (result == 1) {
                    String time = jsonObject.optString("format_time");
                    long timestamp = jsonObject.optLong("timestamp");
                    listener.onSuccess(time, timestamp);
                } else {
                    String errorMessage = jsonObject.optString("error_msg");
                    listener.onFail(errorMessage);
                }
            } catch (JSONException e) {
                // Unparsable JSON is only printed, so the listener gets neither callback.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        // With no listener, the failure is dropped.
        if (listener != null) {
            listener.onFail(e.getMessage());
        }
    }
}
