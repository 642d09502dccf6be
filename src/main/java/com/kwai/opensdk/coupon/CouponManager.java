/*
 * Eager singleton for coupon calls. releaseCoupon fires an asynchronous POST built from the app
 * id, the current game id and token, and the order id, and reports nothing to its caller;
 * showCouponHint runs its callback synchronously.
 */
package com.kwai.opensdk.coupon;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayOrderResponse;

/** The player's coupons on the pay server. */
public class CouponManager {

    private static final String TAG = "CouponManager";
    private static final CouponManager INSTANCE = new CouponManager();

    public static CouponManager getInstance() {
        return INSTANCE;
    }

    /** Releases the coupon held by an order the player gave up; the outcome is only logged. */
    public void releaseCoupon(final String orderId) {
        // The game id and token are read when the call is made, so a release after an account
        // switch uses the current account's credentials.
        KwaiHttp.ins().create(CouponReleaseRequest.class)
                .releaseCoupon(DataUtil.getAppId(), AllInSDKClient.getGameId(), AllInSDKClient.getGameToken(), orderId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<GatewayOrderResponse>() {
                    @Override
                    public void onResponse(GatewayOrderResponse response) {
                        // result and errorMsg are logged as they are; a refused release is not
                        // retried.
                        Flog.d(TAG, "releaseCoupon " + orderId + ": " + response.result + " " + response.errorMsg);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Failures are only logged; orderId is final, so both callbacks can name
                        // it.
                        Flog.e(TAG, "releaseCoupon " + orderId + " failed: " + e.getMessage());
                    }
                });
    }

    /**
     * Minimal copy (the pay area owns coupons): refreshes the coupon hint after the player's
     * bindings changed; here it only logs, then calls back.
     */
    public void showCouponHint(com.kwai.common.user.User user, boolean force, Runnable callback) {
        // A null user is accepted and logs null for both fields.
        Flog.d(TAG, "coupon hint for " + (user == null ? null : user.getGame_id()) + ", bound " + (user == null ? null : user.getBind_channel()));
        if (callback != null) {
            // Runs on the caller's thread before showCouponHint returns, so code after the call
            // sees the callback already done.
            callback.run();
        }
    }
}
