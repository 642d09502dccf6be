// Stand-in for the Azeroth middleware: everything the app gives it at init.
package com.kwai.middleware.azeroth.configs;

import com.kwai.middleware.azeroth.network.InitApiRequesterParams;

public interface InitParams {
    InitApiRequesterParams getApiRequesterParams();

    InitCommonParams getCommonParams();

    InitCameraSdkParams getCameraSdkParams();

    long sdkConfigRequestBkgIntervalMs();
}
