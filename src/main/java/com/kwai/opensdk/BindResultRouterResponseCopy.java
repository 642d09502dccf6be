/*
 * Router response handler that hands the raw response string, unparsed, straight to
 * KwaiBindManager.callbackBindResult; the client reference is only stored.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.opensdk.manager.KwaiBindManager;

class BindResultRouterResponseCopy implements KwaiRouter.RouterResponse {
    final AllInSDKClientImpl client;

    BindResultRouterResponseCopy(AllInSDKClientImpl client) {
        this.client = client;
    }

    @Override
    public void handleResponse(String response) {
        KwaiBindManager.callbackBindResult(response);
    }
}
