/*
 * Only a failure path is defined here: a code and a message.
 */
package com.kwai.common.antiaddict;

/** Receives the outcome of a real-name registration or anti-addiction query. */
public interface AllInRealNameListener {
    void onError(int code, String msg);
}
