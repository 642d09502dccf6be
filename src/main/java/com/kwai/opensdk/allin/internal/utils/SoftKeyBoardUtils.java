/*
 * Thin wrappers around InputMethodManager that return silently on a null argument or a missing
 * service.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard for a text field. */
public class SoftKeyBoardUtils {

    public static void showSoftKeyBoard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the view that holds input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a non-forced request, so the system may decline to show the
            // keyboard.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so any view in the same window works; a view that is
            // not attached to a window has a null token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
