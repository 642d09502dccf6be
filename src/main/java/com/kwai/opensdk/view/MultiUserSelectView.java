package com.kwai.opensdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.view.FrameView;

import java.util.List;

/** Lets the player pick one of the accounts that share a phone number; null is no pick. */
public class MultiUserSelectView extends FrameView {

    public interface UserSelectListener {
        void onSelected(MultiUserInfo userInfo);
    }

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

    private final UserSelectListener mListener;
    private final List<MultiUserInfo> mUsers;
    private LinearLayout mView;

    public MultiUserSelectView(Activity activity, UserSelectListener listener, List<MultiUserInfo> users) {
        super(activity, new Bundle());
        mListener = listener;
        mUsers = users;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(0xCC000000);
        for (final MultiUserInfo user : mUsers) {
            TextView item = new TextView(activity);
            item.setText(user.name);
            item.setTextColor(0xFFFFFFFF);
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(user);
                }
            });
            mView.addView(item);
        }
    }

    @Override
    public void onBackPressed() {
        pick(null);
    }

    private void pick(MultiUserInfo user) {
        finish();
        if (mListener != null) {
            mListener.onSelected(user);
        }
    }

    @Override
    public View getView() {
        return mView;
    }
}
