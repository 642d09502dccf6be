/*
 * Renders one saved login account as a row: it picks an icon by login type, shows the user name
 * and last login time, and toggles a delete icon and a label. setItemBean runs on every bind and
 * sets each of these fields again each time. setInvisibleLabel changes how a hidden label is laid
 * out on later binds. getDeleteIV exposes the delete icon so that the owning list can attach its
 * own click handling.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.opensdk.data.KwaiAccountHistoryBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KwaiLoginAccountItemView extends FrameLayout {

    private ImageView mHeadIV;
    private TextView  mNameTV;
    private TextView  mLoginTimeTV;
    private TextView  mLabelTV;
    private ImageView mDeleteIV;
    private boolean mInvisibleLabel;

    public KwaiLoginAccountItemView(Context context) {
        this(context, null);
    }

    public KwaiLoginAccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, ResourceManager.findLayoutByName(context, "kwai_login_account_history_item_view"), this);

        initView();
    }

    /**
     * A null bean leaves the row exactly as it was.
     */
    public void setItemBean(KwaiAccountHistoryBean bean, boolean isDeleteMode) {
        if (bean != null) {
            String thirdType = bean.getLoginType();
            // Unknown or null login types keep this default icon. Both visitor and ks_game_cloud
            // map to the tourist icon.
            String iconName = "kwai_sdk_history_icon_default";

            if ("visitor".equals(thirdType)) {
                iconName = "kwai_sdk_tourist";
            } else if ("ks".equals(thirdType)) {
                iconName = "kwai_third_kwai";
            } else if ("ks_game_cloud".equals(thirdType)) {
                iconName = "kwai_sdk_tourist";
            } else if ("qq".equals(thirdType)) {
                iconName = "kwai_sdk_third_qq";
            } else if ("wechat".equals(thirdType)) {
                iconName = "kwai_sdk_third_wechat";
            } else if ("passport".equals(thirdType)) {
                iconName = "kwai_sdk_phone";
            } else if ("taptap".equals(thirdType)) {
                iconName = "kwai_sdk_taptap";
            }

            int drawableRes = ResourceManager.findDrawableByName(getContext(), iconName);
            // Only a nonzero resource id is applied to the image.
            if (drawableRes != 0) {
                mHeadIV.setImageResource(drawableRes);
            }

            mNameTV.setText(bean.getUserName());
            mLoginTimeTV.setText(getTimeStr(bean.getTimestamp()));

            mDeleteIV.setVisibility(isDeleteMode ? VISIBLE : GONE);

            mLabelTV.setText(ResourceManager.getString(getContext(), "kwai_opensdk_login_history_label"));
            // When mInvisibleLabel is set, a hidden label is made INVISIBLE and still takes up its
            // space; otherwise it is made GONE and the space collapses.
            if (bean.isShowLabel()) {
                mLabelTV.setVisibility(VISIBLE);
            } else {
                if (this.mInvisibleLabel) {
                    mLabelTV.setVisibility(INVISIBLE);
                } else {
                    mLabelTV.setVisibility(GONE);
                }
            }
        }
    }

    public void setInvisibleLabel(boolean invisible) {
        mInvisibleLabel = invisible;
    }

    /**
     * Formats epoch milliseconds as year.month.day hour:minute in 24-hour time, using the device's
     * default time zone. A new formatter is built on each call.
     */
    private String getTimeStr(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(date);
    }

    private void initView() {
        mHeadIV = findViewById(ResourceManager.findIdByName(getContext(), "iv_head"));
        mNameTV = findViewById(ResourceManager.findIdByName(getContext(), "tv_name"));
        mLoginTimeTV = findViewById(ResourceManager.findIdByName(getContext(), "tv_login_time"));
        mLabelTV = findViewById(ResourceManager.findIdByName(getContext(), "tv_label"));
        mDeleteIV = findViewById(ResourceManager.findIdByName(getContext(), "iv_delete"));
    }


    public ImageView getDeleteIV() {
        return mDeleteIV;
    }
}
