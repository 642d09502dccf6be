/*
 * The instance is built when the class loads, and the private constructor leaves getInstance as
 * the only way to obtain it.
 */
package com.kwai.allin.testsuite.uniapi;

/**
 * The interface-test harness the panel's "接口测试" option starts. Its callers only obtain the
 * instance; what the harness runs is not implied by any code in this tree.
 */
public class UniapiManager {
    private static final UniapiManager INSTANCE = new UniapiManager();

    private UniapiManager() {
    }

    public static UniapiManager getInstance() {
        return INSTANCE;
    }
}
