/*
 * Opens the options dialog on click and returns an empty string. Unlike DynamicCheckOpt, it leaves
 * the test suite dialog open.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.allin.testsuite.options.OptionsDialog;

/**
 * <br> ClassName:   OptionsOpt
 */

public class OptionsOpt extends IOpt {
    @Override
    public String getText() {
        return "Options接口信息";
    }

    @Override
    public String performClick(Context context) {
        OptionsDialog.getInstance(context).show();
        return "";
    }
}
