/*
 * Names the result codes that Unity3DCallback payloads carry, by name, under "code".
 */
package com.velvenia.sdo.utils;

/** Result of a call reported to the game: ERROR_FAIL_DETECT is the server's errno 3. */
public enum ErrorCode {
    SUCCESS, ERROR_FAIL, ERROR_CANCEL, ERROR_FAIL_DETECT
}
