// Stand-in for the KSecurity SDK's KSException (com.kuaishou.android.security): an error with a code.
package com.kuaishou.android.security.base.exception;

public class KSException extends Exception {
    private final int errorCode;

    public KSException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
