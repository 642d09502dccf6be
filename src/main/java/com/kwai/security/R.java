package com.kwai.security;

public final class R {
    private R() {
    }
}
