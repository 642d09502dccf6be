package com.kwai.opensdk;

import com.kwai.common.internal.config.CommonConfig;

/** The business settings of the login: the scopes a phone or H5 authorization asks for. */
public class BuzConfig {

    public static String getLoginScope() {
        return CommonConfig.getInstance().getLoginScope();
    }
}
