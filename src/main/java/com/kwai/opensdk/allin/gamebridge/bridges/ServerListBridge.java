/*
 * Fetches gateway zone and server-list data for the game and answers the waiting request through
 * AllinBridge.sendAllinResponse. In that call the second argument carries failure data and the
 * third carries success data. getGameZone ignores its params, while getServerList reads only
 * "zoneId". Each reply is built inside the gateway callback, so the answer arrives asynchronously.
 * Any exception while building it is printed, and no reply is sent.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.gateway.Gateway;
import com.kwai.common.gateway.bean.GatewayServerListData;
import com.kwai.common.gateway.bean.KwaiGatewayZoneInfo;
import com.kwai.common.gateway.listener.GatewayServerListListener;
import com.kwai.common.gateway.listener.KwaiGatewayZoneListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.util.Map;

import org.json.JSONObject;

public class ServerListBridge extends BaseBridge {

    private final String TAG = ServerListBridge.class.getSimpleName();

    private static ServerListBridge INSTANCE = new ServerListBridge();

    private ServerListBridge() {
    }

    public static ServerListBridge getInstance() {
        return INSTANCE;
    }

    public void getGameZone(JSONObject params, final JSONObject requestJSONObject) {
        Flog.d(TAG, "getGameZone");
        Gateway.getInstance().getGameZone(new KwaiGatewayZoneListener() {
            @Override
            public void onResult(int i, long l, String s, KwaiGatewayZoneInfo kwaiGatewayZoneInfo) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", i);
                    jsonObject.put("zoneId", l);
                    jsonObject.put("zoneName", s);
                    String originJson = kwaiGatewayZoneInfo.getOriginJSON();
                    if (!TextUtils.isEmpty(originJson)) {
                        JSONObject kwaiGatewayZoneInfoJson = new JSONObject(originJson);
                        // Only the "data" member of the raw zone JSON is forwarded. When it is
                        // absent, optJSONObject gives null, and putting null removes the key, so
                        // "kwaiGatewayZoneInfo" is simply missing.
                        JSONObject dataJson = kwaiGatewayZoneInfoJson.optJSONObject("data");
                        jsonObject.put("kwaiGatewayZoneInfo", dataJson);
                    }

                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, null, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getServerList(JSONObject params, final JSONObject requestJSONObject) {
        Flog.d(TAG, "getServerList");
        // optLong without a default yields 0 when "zoneId" is missing or not numeric, and that 0
        // is passed to the gateway as is.
        long zoneId = params.optLong("zoneId");
        Gateway.getInstance().getServerList(zoneId, new GatewayServerListListener() {
            @Override
            public void onSuccess(GatewayServerListData gatewayServerListData) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    Map<String, Object> originMap = gatewayServerListData.getOriginMap();
                    if (originMap != null) {
                        // The raw map is wrapped as JSON, so nested values reach the game in the
                        // gateway's own shape. A null map produces a success reply with no
                        // "serverListData" key.
                        JSONObject originJson = new JSONObject(originMap);
                        jsonObject.put("serverListData", originJson);
                        Log.d(TAG, originJson.toString());
                    }
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, null, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int i, String s, GatewayServerListData gatewayServerListData) {
                JSONObject failJson = new JSONObject();
                try {
                    failJson.put("code", i);
                    failJson.put("msg", s);
                    if (gatewayServerListData != null) {
                        Map<String, Object> originMap = gatewayServerListData.getOriginMap();
                        if (originMap != null) {
                            JSONObject originMapJson = new JSONObject(originMap);
                            failJson.put("serverListData", originMapJson);
                        }
                    }
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, failJson, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
