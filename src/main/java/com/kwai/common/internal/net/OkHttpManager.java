/*
 * Builds OkHttp clients and requests for the SDK's plain calls. getOkHttpClient derives each
 * client from the shared KwaiOKHttpManager client and adds an interceptor that, on every request,
 * writes the process-wide default headers and then the caller's extra headers. OkHttpCallBack
 * wraps a caller's callback so that each result is logged first.
 */
package com.kwai.common.internal.net;

import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builders for the SDK's plain OkHttp calls. Every client from getOkHttpClient adds the default
 * headers (a shared map that callers may add to) and the caller's extra headers to each request.
 */
public class OkHttpManager {

    /**
     * The map is synchronized, but iterating it still needs a lock on the map itself, which the
     * interceptor takes.
     */
    private static final Map<String, String> sDefaultHeaders = Collections.synchronizedMap(new HashMap<String, String>());

    /** A request builder carrying the system user agent. */
    public static Request.Builder getDefaultRequestBuild() {
        Request.Builder builder = new Request.Builder();
        String ua = System.getProperty("http.agent");
        // A null or empty agent leaves the header off rather than sending an empty value.
        if (!TextUtils.isEmpty(ua)) {
            builder.header("user-agent", ua);
        }
        return builder;
    }

    /** The shared default headers; what a caller puts here goes with every later request. */
    public static Map<String, String> getDefaultHeaders() {
        return sDefaultHeaders;
    }

    /**
     * The extra headers map is kept by reference and read at each request, so a later change to it
     * shows in later calls; null sends only the defaults.
     */
    public static OkHttpClient getOkHttpClient(final Map<String, String> extraHeaders) {
        return KwaiOKHttpManager.ins().getDefaultOKHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        // Defaults are written first, then extras, and header replaces an earlier
                        // value of the same name, so an extra wins: default X-A: 1 with extra X-A:
                        // 2 sends 2.
                        synchronized (sDefaultHeaders) {
                            addHeaders(builder, sDefaultHeaders);
                        }
                        addHeaders(builder, extraHeaders);
                        return chain.proceed(builder.build());
                    }
                }).build();
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with a null name or value are skipped.
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Logs the outcome of a call under the caller's tag, then hands it to the caller's callback
     * (on OkHttp's thread).
     */
    public static class OkHttpCallBack implements Callback {
        private final String mTag;
        private final Callback mCallback;

        public OkHttpCallBack(String tag, Callback callback) {
            mTag = tag;
            mCallback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Flog.e(mTag, "request " + call.request().url() + " failed: " + e.getMessage());
            if (mCallback != null) {
                mCallback.onFailure(call, e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Flog.d(mTag, "request " + call.request().url() + " answered " + response.code());
            if (mCallback != null) {
                mCallback.onResponse(call, response);
            }
        }
    }
}
