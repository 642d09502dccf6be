/*
 * Receives callbacks from the WeChat app. It resolves the WeChat app id and hands each incoming
 * intent to an IWXAPI built with that id, which calls back into onReq or onResp. Both callbacks
 * log the event and forward it to WxManager, which is also told about activity creation before any
 * intent is handled.
 */
package com.kwai.allin.base.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.kwaigame.internal.manager.WxManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WX_APP_ID = "wx_app_id";

    /**
     * Static, so once an id is resolved it is reused by every later instance of this activity in
     * the process.
     */
    private static String mAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Flog.e("WXEntry", "onCreate");
        // The id is looked up first in the properties under wx_app_id. If that is empty, finish()
        // is requested, but onCreate still runs to the end.
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = GlobalData.getPropertieByKey(WX_APP_ID, "");
            if (TextUtils.isEmpty(mAppId)) {
                finish();
            }
        }

        // Second source for the id: WxManager, used only when the properties gave nothing.
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = WxManager.getManager().getAppId();
        }

        WxManager.getManager().onActivityCreate(this);
        handlerIntent(getIntent());
    }

    private void handlerIntent(Intent intent) {
        try {
            // A fresh IWXAPI is created for each intent. Any exception is only printed, so a bad
            // intent does not crash the activity.
            IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), mAppId, true);
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reused instances get new WeChat intents here, and they go through the same handling path
        // as in onCreate.
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        handlerIntent(intent);
    }

    private void showMessageFromWx(ShowMessageFromWX.Req req) {
        Flog.d("WXEntry", "Show message from WX: " + req.toString());

        if (req.message != null) {
            Log.d("@", "message from WX: " + req.message);
        }
    }

    private void getMessageFromWx(GetMessageFromWX.Req req) {
        Flog.d("WXEntry", "Get message from WX: " + req.toString());

    }

    @Override
    public void onReq(BaseReq baseReq) {
        Flog.e("WXEntry", "onReq");
        // The two message commands are only logged locally. Every request type, including ones not
        // listed, is still forwarded to WxManager below.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: {
                getMessageFromWx((GetMessageFromWX.Req) baseReq);
                break;
            }
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
                showMessageFromWx((ShowMessageFromWX.Req) baseReq);
                break;
            }

            default:
                break;
        }

        WxManager.getManager().onReq(this, baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Flog.e("WXEntry", "onResp");
        WxManager.getManager().onResp(this, baseResp);
    }
}
