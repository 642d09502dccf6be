/*
 * Builds a white vertical list of text rows inside a dialog with no title. getShareView turns the
 * shareOptions bitmask into the targets to show, line makes each row, and every target row
 * dismisses the dialog before handing its option to the listener. The last row is cancel, which
 * only dismisses.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets of a game web page, one line each, and a cancel line; a choice closes the
 * dialog and goes to the listener.
 */
public class WebViewShareDialog extends Dialog {

    public WebViewShareDialog(Activity activity, int shareOptions, final WebViewShareItemClickListener listener) {
        super(activity);
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Rows follow enum declaration order; with shareOptions 0 the list is empty and only the
        // cancel row appears.
        for (final AllInWebViewShareOption option : getShareView(shareOptions)) {
            list.addView(line(activity, ResourceManager.getString(activity, option.getLabelName()), Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the listener runs with the dialog
                    // already closed; with a null listener the tap just closes it.
                    dismiss();
                    if (listener != null) {
                        listener.onClick(option);
                    }
                }
            }));
        }
        list.addView(line(activity, ResourceManager.getString(activity, "allin_web_share_cancel"), Color.GRAY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView line(Activity activity, String text, int color, View.OnClickListener onClick) {
        TextView line = new TextView(activity);
        line.setText(text);
        line.setTextColor(color);
        line.setTextSize(16);
        line.setGravity(Gravity.CENTER);
        // 14 dp in pixels, truncated: density 2.0 gives 28 px, density 1.5 gives 21 px, used on
        // all four sides.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        line.setPadding(padding, padding, padding, padding);
        line.setOnClickListener(onClick);
        return line;
    }

    /** The share targets whose flags are in shareOptions, in their order. */
    public static List<AllInWebViewShareOption> getShareView(int shareOptions) {
        List<AllInWebViewShareOption> options = new ArrayList<>();
        for (AllInWebViewShareOption option : AllInWebViewShareOption.values()) {
            // Bitmask test: shareOptions 5 is 1|4, so WECHAT and QQ pass and the others fail; bits
            // that no option owns are ignored.
            if ((shareOptions & option.getFlag()) != 0) {
                options.add(option);
            }
        }
        return options;
    }
}
