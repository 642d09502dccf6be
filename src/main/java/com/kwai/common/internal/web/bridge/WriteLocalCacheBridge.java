/*
 * Stores the URL's cache_value under its cache_key through PreferenceUtil for writeLocalCache, and
 * ReadLocalCacheBridge reads the value back under the same key name. Nothing is sent back to the
 * page, not even on failure.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.utils.PreferenceUtil;

/**
 * 保存值到本地
 *
 */
public class WriteLocalCacheBridge extends BaseJSBridge {
    private static final String TAG = "WriteLocalCacheBridge";
    public static final String COMMAND = "writeLocalCache";

    private static final String KEY = "cache_key";
    private static final String VALUE = "cache_value";

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, final String url) {
        Flog.d(TAG, url);
        try {
            Uri uri = Uri.parse(url);
            String key = uri.getQueryParameter(KEY);
            // A missing cache_value comes back from getQueryParameter as null and is passed to
            // save unchanged.
            String value = uri.getQueryParameter(VALUE);
            // An absent or empty key is ignored silently, and no error is reported to the page.
            if (!TextUtils.isEmpty(key)) {
                PreferenceUtil.save(key, value);
            }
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
