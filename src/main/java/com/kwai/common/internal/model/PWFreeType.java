/*
 * Maps each carrier to a fixed report value from 1 to 3, independent of its ordinal 0 to 2.
 */
package com.kwai.common.internal.model;

/** The carriers of one-click (password-free) phone login; the value is what reports carry. */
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
