/*
 * Reads coupon_info from its bundle at construction, builds and fills its layout when attached to
 * an activity, and reports the player's choice through the VIEW_COUPON_TIMELEFT router entry. The
 * time left is worked out once, at attach, and the text is never refreshed afterwards.
 */
package com.kwai.opensdk.kwaigame.client.pay.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.pay.model.CouponUsableResult;
import com.kwai.common.utils.GatewayPayUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Locale;

/**
 * Asked before a player leaves an order paid with a coupon (router VIEW_COUPON_TIMELEFT:
 * coupon_info, order_id): the coupon and how long it has left. Leaving answers "close", staying
 * answers "continue".
 */
public class CouponTimeLeftView extends FrameView {

    private View mView;
    private String mCouponInfo;

    public CouponTimeLeftView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // Kept as JSON text and parsed only in attachActivity.
        mCouponInfo = bundle.getString("coupon_info");
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "allin_coupon_timeleft_view"), null);
        // The JSON must map onto CouponsBean. Its expire time is compared with
        // System.currentTimeMillis, so it is read as epoch milliseconds.
        CouponUsableResult.CouponsBean coupon = new Gson().fromJson(mCouponInfo, CouponUsableResult.CouponsBean.class);
        // An expire time 3,725,000 ms ahead gives 3725 s; an expired coupon gives 0 rather than a
        // negative count.
        long left = Math.max(0, coupon.getExpireTime() - System.currentTimeMillis()) / 1000;
        // 3725 s gives 1 hour, 3725 / 60 % 60 = 2 minutes and 5 seconds, so "01:02:05". Hours are
        // not wrapped, so 100 hours shows as 100.
        String time = String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
        ((TextView) ResourceManager.findViewByName(activity, mView, "coupon_timeleft_text")).setText(
                String.format(ResourceManager.getString(activity, "allin_coupon_timeleft"), coupon.getName(),
                        GatewayPayUtils.getMoneyStrWithTwoDecimal(coupon.getAmount()), time));
        ResourceManager.findViewByName(activity, mView, "coupon_timeleft_leave").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                answer("close");
            }
        });
        ResourceManager.findViewByName(activity, mView, "coupon_timeleft_continue").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                answer("continue");
            }
        });
    }

    /**
     * The view closes before the router callback runs.
     */
    private void answer(String result) {
        finish();
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_COUPON_TIMELEFT).callback(result);
    }

    /**
     * Back counts as staying, not leaving.
     */
    @Override
    public void onBackPressed() {
        answer("continue");
    }

    @Override
    public View getView() {
        return mView;
    }
}
