/*
 * Reports the package name and the default locale under the option's label.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

import com.kwai.common.utils.DataUtil;

import java.util.Locale;

/**
 * <br> ClassName:   PackageOpt
 */

public class PackageOpt extends IOpt {
    @Override
    public String getText() {
        return "包体信息";
    }

    @Override
    public String performClick(Context context) {
        StringBuilder infoBuilder = new StringBuilder();
        addLine(infoBuilder, getText() + ":");
        addLine(infoBuilder, "包名:" + DataUtil.getPackageName());
        // Language and country are joined by an underscore, so zh and CN give zh_CN, and an empty
        // country leaves a trailing underscore.
        addLine(infoBuilder, "语言:" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        return infoBuilder.toString();
    }
}
