// Stand-in for the pay SDK's web view settings (com.kwai.sdk.pay.api.WebviewInitConfig).
package com.kwai.sdk.pay.api;

public interface WebviewInitConfig {
    boolean cookieSecure();
}
