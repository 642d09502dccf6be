// Stand-in for the Azeroth middleware: how its API requests are made (hosts, https, the app's
// okhttp interceptors).
package com.kwai.middleware.azeroth.network;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public interface InitApiRequesterParams {
    BaseApiParams getApiParams();

    List<Interceptor> getCustomApiInterceptors();

    void reprocessOkHttpClientBuilder(OkHttpClient.Builder builder);

    List<String> getHosts();

    boolean useHttps();

    boolean enableSecuritySig3();

    boolean useStandardSSLSocketFactory();

    String apiTraceContext();
}
