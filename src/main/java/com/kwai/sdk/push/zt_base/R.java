package com.kwai.sdk.push.zt_base;

public final class R {

    private R() { }

}
