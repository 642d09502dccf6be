/*
 * Holds constants shared by the test suite: a string key for whether dynamic checking is on,
 * colors parsed once at class load, and three distinct integer result codes.
 */
package com.kwai.allin.testsuite;

import android.graphics.Color;

public class TestSuiteConstant {

    //是否开启了动态检查检查
    public static final String SP_TEST_SUITE_IS_CHECKING = "test_suite_is_checking";

    //颜色设置
    public final static int COLOR_BUTTON_BG = Color.parseColor("#FF9C12");
    public final static int COLOR_CONTAINER_BG = Color.parseColor("#FFE3C5");
    /**
     * Color.parseColor accepts both #RRGGBB and #AARRGGBB, so this eight-digit value carries an
     * explicit alpha byte.
     */
    public final static int COLOR_DIVIDER_BG = Color.parseColor("#FFEBEBEB");
    public final static int COLOR_LOG_SUCCESS = Color.parseColor("#48B119");
    public final static int COLOR_LOG_FAIL = Color.parseColor("#FF0014");

    //日志结果
    public static final int RESULT_EMPTY=100;
    public static final int RESULT_SUCCESS=101;
    public static final int RESULT_FAIL =102;
}
