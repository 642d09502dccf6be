/*
 * Returns a value saved through PreferenceUtil to the page for readLocalCache. The lookup uses the
 * URL's cache_key parameter, the same key name under which WriteLocalCacheBridge stores values.
 * The answer goes under "result" to the URL's callback function.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.utils.PreferenceUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 读取本地数据
 *
 */
public class ReadLocalCacheBridge extends BaseJSBridge {
    private static final String TAG = "ReadLocalCacheBridge";
    public static final String COMMAND = "readLocalCache";

    private static final String KEY = "cache_key";

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, String url) {
        Flog.d(TAG, url);
        try {
            Uri uri = Uri.parse(url);
            String key = uri.getQueryParameter(KEY);
            // An absent or empty key skips the lookup and answers with an empty string. Since ""
            // is also the default for a missing entry, the page cannot tell an unknown key from an
            // empty stored value.
            String cacheValue = "";
            if (!TextUtils.isEmpty(key)) {
                cacheValue = PreferenceUtil.get(key, "");
            }
            JSONObject resultObj = new JSONObject();
            resultObj.put("result", cacheValue);
            evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), resultObj, null);
        } catch (Exception e) {
            e.printStackTrace();
            Flog.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }
}
