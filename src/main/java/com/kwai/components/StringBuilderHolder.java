/*
 * Each thread gets its own builder, starting with room for 256 chars and emptied on each getLocal.
 * A caller must finish with the text before the same thread calls getLocal again, which wipes it.
 */
package com.kwai.components;

/**
 * One reusable StringBuilder per thread, handed out empty.
 */
public class StringBuilderHolder {
    private static final ThreadLocal<StringBuilder> LOCAL = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(256);
        }
    };

    public static StringBuilder getLocal() {
        StringBuilder sb = LOCAL.get();
        sb.setLength(0);
        return sb;
    }
}
