/*
 * Wraps the two GatewayRequest calls. Each builds its request from DataUtil's app and device ids,
 * subscribes through KwaiHttp, and turns both a server answer and a transport failure into a
 * listener call. Zone answers always go to onResult, where the code and fallback values tell
 * success from failure. Server-list answers split into onSuccess and onFail. A failed request
 * reaches the listener as CODE_NETWORK_ERROR with the exception's message.
 */
package com.kwai.common.gateway;

import com.kwai.common.gateway.bean.GatewayServerListData;
import com.kwai.common.gateway.bean.KwaiGatewayServerListInfo;
import com.kwai.common.gateway.bean.KwaiGatewayZoneInfo;
import com.kwai.common.gateway.listener.GatewayServerListListener;
import com.kwai.common.gateway.listener.KwaiGatewayZoneListener;
import com.kwai.common.gateway.request.GatewayRequest;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;

/**
 * The game-zone and server-list lookup through the game gateway. Listeners are called on the main
 * thread.
 */
public class Gateway {
    private static final String TAG = "Gateway";
    /** The gateway's success code. */
    private static final int CODE_SUCCESS = 0;
    /** Code given to the listeners when the gateway cannot be reached or answers unreadably. */
    private static final int CODE_NETWORK_ERROR = -1;

    private static final Gateway INSTANCE = new Gateway();

    public static Gateway getInstance() {
        return INSTANCE;
    }

    /** The zone this device's player is in. */
    public void getGameZone(final KwaiGatewayZoneListener listener) {
        KwaiHttp.ins().create(GatewayRequest.class)
                .getGameZone(DataUtil.getAppId(), DataUtil.getDeviceId(), DataUtil.getAppVersionName())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<KwaiGatewayZoneInfo>() {
                    @Override
                    public void onResponse(KwaiGatewayZoneInfo info) {
                        // The raw JSON is logged before any check, so failed answers and answers
                        // without data also show in the log.
                        Flog.d(TAG, "getGameZone " + info.getOriginJSON());
                        KwaiGatewayZoneInfo.DataBean data = info.getData();
                        // A success code without a data object is handled like a failure. Example:
                        // code 0 and data null give onResult(0, 0, "", info), so callers must
                        // check the zone id as well as the code.
                        if (info.getCode() == CODE_SUCCESS && data != null) {
                            listener.onResult(info.getCode(), data.getZoneId(), data.getZoneName(), info);
                        } else {
                            listener.onResult(info.getCode(), 0, "", info);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Flog.e(TAG, "getGameZone failed: " + e.getMessage());
                        // A new info object carries the code and message, so the listener gets a
                        // non-null info on a transport failure too.
                        KwaiGatewayZoneInfo info = new KwaiGatewayZoneInfo();
                        info.setCode(CODE_NETWORK_ERROR);
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null on.
                        info.setMsg(String.valueOf(e.getMessage()));
                        listener.onResult(CODE_NETWORK_ERROR, 0, "", info);
                    }
                });
    }

    /** The servers of a zone, grouped, with the recommended one. */
    public void getServerList(long zoneId, final GatewayServerListListener listener) {
        KwaiHttp.ins().create(GatewayRequest.class)
                .getServerList(DataUtil.getAppId(), DataUtil.getDeviceId(), zoneId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<KwaiGatewayServerListInfo>() {
                    @Override
                    public void onResponse(KwaiGatewayServerListInfo info) {
                        // The answer is converted before the code is checked, so onFail also
                        // receives whatever a failing answer contained.
                        GatewayServerListData data = new GatewayServerListData();
                        data.convert(info);
                        if (info.getCode() == CODE_SUCCESS) {
                            listener.onSuccess(data);
                        } else {
                            Flog.e(TAG, "getServerList " + info.getCode() + " " + info.getMsg());
                            listener.onFail(info.getCode(), info.getMsg(), data);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Flog.e(TAG, "getServerList failed: " + e.getMessage());
                        // Only a transport failure passes null data; a server-side failure always
                        // passes the converted data.
                        listener.onFail(CODE_NETWORK_ERROR, String.valueOf(e.getMessage()), null);
                    }
                });
    }
}
