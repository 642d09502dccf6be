/*
 * Single-method interface, usable as a lambda for one share's result.
 */
package com.kwai.common.share;

/**
 * Result of a share: code 0 is success, anything else an error with its message.
 */
public interface AllInShareListener {
    void onResult(int code, String msg);
}
