// Stand-in for the Kwai logger SDK's com.kwai.logger.utils.Optional (only of/or).
package com.kwai.logger.utils;

public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public T or(T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
