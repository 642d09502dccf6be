/*
 * A full-page chooser built from a fixed list of accounts. attachActivity inflates the page, adds
 * one clickable row per account and loads each picture asynchronously. Every exit goes through
 * select(), which finishes the page and then reports the chosen account. The close button and back
 * report null instead.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.BitmapUtil;

import java.util.List;

/**
 * Lists the accounts one phone number holds (name and picture each); tapping one hands it to the
 * listener and closes the page, closing hands null.
 */
public class MultiUserSelectView extends FrameView {
    private final UserSelectListener mListener;
    private final List<MultiUserInfo> mUsers;
    private View mView;

    public MultiUserSelectView(Activity activity, UserSelectListener listener, List<MultiUserInfo> users) {
        super(activity, new Bundle());
        mListener = listener;
        mUsers = users;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // The page is built on attach, not in the constructor, so getView() returns null until an
        // activity is attached, and each attach builds a fresh view.
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "view_multi_user_select"), null);
        mView.findViewById(ResourceManager.findIdByName(activity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(null);
            }
        });
        LinearLayout list = mView.findViewById(ResourceManager.findIdByName(activity, "multi_user_list"));
        // users must not be null; an empty list leaves only the close button. Rows are added in
        // list order.
        for (final MultiUserInfo user : mUsers) {
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params and is added only by addView below.
            View item = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "view_multi_user_item"), list, false);
            ((TextView) item.findViewById(ResourceManager.findIdByName(activity, "multi_user_name"))).setText(user.name);
            final ImageView head = item.findViewById(ResourceManager.findIdByName(activity, "multi_user_head"));
            // No URL means no request, and the row keeps whatever picture its layout gives.
            if (!TextUtils.isEmpty(user.headUrl)) {
                BitmapUtil.requestBitmap(user.headUrl, new BitmapUtil.BitmapListener() {
                    @Override
                    public void handleBitmap(Bitmap bitmap) {
                        // The picture may arrive after the page closed, or with no bitmap; both
                        // cases leave the view untouched.
                        if (bitmap != null && !isFinishing()) {
                            head.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(user);
                }
            });
            list.addView(item);
        }
    }

    /**
     * Finishes before calling out, so the page closes even with a null listener or one that
     * throws.
     */
    private void select(MultiUserInfo user) {
        finish();
        if (mListener != null) {
            mListener.onSelected(user);
        }
    }

    /** Back is closing: no account chosen. */
    @Override
    public void onBackPressed() {
        select(null);
    }

    @Override
    public View getView() {
        return mView;
    }

    public interface UserSelectListener {
        /** The chosen account, null when the page was closed. */
        void onSelected(MultiUserInfo userInfo);
    }

    /**
     * Plain holder for one account row; userId is not shown on screen, only passed back through
     * onSelected.
     */
    public static class MultiUserInfo {
        public final String name;
        public final String headUrl;
        public final String userId;

        public MultiUserInfo(String name, String headUrl, String userId) {
            this.name = name;
            this.headUrl = headUrl;
            this.userId = userId;
        }
    }
}
