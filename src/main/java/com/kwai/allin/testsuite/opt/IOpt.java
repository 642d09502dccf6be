/*
 * Base for test suite options: each gives a label through getText and a click action through
 * performClick, and addLine helps build their multi-line text.
 */
package com.kwai.allin.testsuite.opt;

import android.content.Context;

/**
 * <br> ClassName:   IOpt
 */

public abstract class IOpt {
    public abstract String getText();

    public abstract String performClick(Context context);

    /**
     * A null builder is ignored; every call ends with a newline, so built text has a trailing
     * newline.
     */
    public void addLine(StringBuilder builder, String content) {
        if (builder != null) {
            builder.append(content);
            builder.append("\n");
        }
    }
}
