/*
 * An option whose click takes no action and simply returns its own label text.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

/**
 * <br> ClassName:   ExtendOpt
 */

public class ExtendOpt extends IOpt {
    @Override
    public String getText() {
        return "拓展功能";
    }

    @Override
    public String performClick(Context context) {
        return getText();
    }
}
