/*
 * Lets the game ask, for a given key, whether a quick jump is available and then perform it. Both
 * calls are asynchronous, and each one answers its own request through sendAllinResponse using the
 * requestJSON it captured.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.quickjump.QuickJumpKeyEnableListener;
import com.kwai.common.quickjump.QuickJumpListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickJumpBridge extends BaseBridge {
    private static final String TAG = "QuickJumpBridge";
    private static QuickJumpBridge INSTANCE = new QuickJumpBridge();

    public static QuickJumpBridge getInstance() {
        return INSTANCE;
    }

    private QuickJumpBridge() {
    }

    /**
     * A missing "key" is passed as "". The answer is {"enable": true or false}.
     */
    public void checkQuickJumpEnable(JSONObject data, final JSONObject requestJSON) {
        Flog.d(TAG, "checkQuickJumpEnable");
        AllInSDKClient.checkQuickJumpEnable(data.optString("key"), new QuickJumpKeyEnableListener() {
            @Override
            public void onKeyEnable(boolean enable) {
                JSONObject innerJS = new JSONObject();
                try {
                    innerJS.put("enable", enable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(requestJSON, null, innerJS);
            }
        });
    }

    /**
     * The answer is {"code", "msg"} from the SDK result. If JSON building fails, a partial object
     * is still sent as the response.
     */
    public void quickJump(JSONObject data, final JSONObject requestJSON) {
        Flog.d(TAG, "quickJump");
        AllInSDKClient.quickJump(data.optString("key"), new QuickJumpListener() {
            @Override
            public void result(int code, String msg) {
                JSONObject innerJS = new JSONObject();
                try {
                    innerJS.put("code", code);
                    innerJS.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(requestJSON, null, innerJS);
            }
        });
    }
}
