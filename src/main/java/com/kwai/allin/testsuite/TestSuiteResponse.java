/*
 * Server reply to the whitelist request; membership counts only when result equals 1 and status is
 * true.
 */
package com.kwai.allin.testsuite;

public class TestSuiteResponse {
    public int result;
    public boolean status;
    public int level;

    public boolean isSuccess() {
        return result == 1;
    }

    public boolean isInWhiteList() {
        if (isSuccess()) {
            return status;
        }
        return false;
    }
}
