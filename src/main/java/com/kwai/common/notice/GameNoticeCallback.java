/*
 * Receives a notice fetch result: JSON data, or code and message.
 */
package com.kwai.common.notice;

public interface GameNoticeCallback {

    void onSuccess(String message);

    void onFail(int code, String message);

}
