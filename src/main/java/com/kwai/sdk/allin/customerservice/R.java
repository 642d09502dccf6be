package com.kwai.sdk.allin.customerservice;

public final class R {
    private R() {
    }
}
