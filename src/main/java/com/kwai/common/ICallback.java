/*
 * Generic two-branch result callback, where T is the type of the success value.
 */
package com.kwai.common;

/** An asynchronous result: the value on success, or an error code and message. */
public interface ICallback<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
