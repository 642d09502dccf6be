/*
 * Builds OkHttp requests from the shared default request builder and runs them synchronously on a
 * client that OkHttpManager makes for the given headers. Both public methods end in execute, which
 * logs and turns any non-2xx answer, missing body or exception into null.
 */
package com.kwai.opensdk.allin.internal.utils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/** Blocking HTTP calls (not on the main thread): the body's text, or null when the call fails. */
public class NetUtil {

    private static final String TAG = "NetUtil";

    /** POSTs the parameters as a form with the given headers. */
    public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null value are skipped, so {a=1, b=null} posts only a=1; keys are
                // not checked.
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        return execute(OkHttpManager.getDefaultRequestBuild().url(url).post(form.build()).build(), headers);
    }

    /** GETs the url with the parameters in its query and the given headers. */
    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        HttpUrl parsed = HttpUrl.parse(url);
        // An unparsable url, such as one without an http or https scheme, returns null before any
        // request is made.
        if (parsed == null) {
            Flog.e(TAG, "bad url " + url);
            return null;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Parameters are appended to any query the url already has, and the builder
                // percent-encodes them; unlike postFrom, null values are not filtered here.
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return execute(OkHttpManager.getDefaultRequestBuild().url(builder.build()).get().build(), headers);
    }

    private static String execute(Request request, Map<String, String> headers) {
        // try-with-resources closes the response, releasing its connection, on every path,
        // including the early null return.
        try (Response response = OkHttpManager.getOkHttpClient(headers).newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Flog.e(TAG, request.url() + " answered " + response.code());
                return null;
            }
            // string() reads the whole body into memory and works only once; it runs before the
            // response is closed.
            return response.body().string();
        } catch (Exception e) {
            Flog.e(TAG, request.url() + " failed: " + e.getMessage());
            return null;
        }
    }
}
