// Stand-in for the gateway pay SDK's init settings (com.velbeno.gateway.pay.api.PayInitConfig),
// built with newBuilder().
package com.velbeno.gateway.pay.api;

import com.kwai.middleware.azeroth.configs.DefaultInitCommonParams;
import com.kwai.sdk.pay.api.WebviewInitConfig;

public class PayInitConfig {
    final String debugHostUrl;
    final PayRetrofitInitConfig retrofitConfig;
    final DefaultInitCommonParams commonParams;
    final WebviewInitConfig webInitConfig;

    private PayInitConfig(Builder b) {
        debugHostUrl = b.debugHostUrl;
        retrofitConfig = b.retrofitConfig;
        commonParams = b.commonParams;
        webInitConfig = b.webInitConfig;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String debugHostUrl;
        private PayRetrofitInitConfig retrofitConfig;
        private DefaultInitCommonParams commonParams;
        private WebviewInitConfig webInitConfig;

        public Builder setDebugHostUrl(String url) {
            debugHostUrl = url;
            return this;
        }

        public Builder setRetrofitConfig(PayRetrofitInitConfig config) {
            retrofitConfig = config;
            return this;
        }

        public Builder setCommonParams(DefaultInitCommonParams params) {
            commonParams = params;
            return this;
        }

        public Builder setWebInitConfig(WebviewInitConfig config) {
            webInitConfig = config;
            return this;
        }

        public PayInitConfig build() {
            return new PayInitConfig(this);
        }
    }
}
