package com.kwai.common.internal.model;

/**
 * The carriers offering one-click (password-free) login: China Mobile, Unicom and Telecom.
 * Minimal copy (owned by the login area): only the members the carrier login calls.
 */
public enum PWFreeType {
    CMCC(1),
    CUCC(2),
    CTCC(3);

    private final int value;

    PWFreeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
