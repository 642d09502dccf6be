package com.kwai.allin.testsuite;

/**
 * 所需要定制的资源
 */
public final class R {
    private R() {
    }
}
