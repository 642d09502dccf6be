/*
 * Starts interface testing by calling UniapiManager.getInstance() and discarding the result. It
 * then shows a short toast, closes the test suite dialog and returns an empty string.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;
import android.widget.Toast;

import com.kwai.allin.testsuite.TestSuiteDialog;
import com.kwai.allin.testsuite.uniapi.UniapiManager;

/**
 * <br> ClassName:   UniapiOpt
 * <br> Description: 启动接口测试
 */

public class UniapiOpt extends IOpt {
    @Override
    public String getText() {
        return "接口测试";
    }

    @Override
    public String performClick(Context context) {
        UniapiManager.getInstance();
        Toast.makeText(context, "开启接口测试...", Toast.LENGTH_SHORT).show();
        TestSuiteDialog.getInstance(context).dismiss();
        return "";
    }
}
