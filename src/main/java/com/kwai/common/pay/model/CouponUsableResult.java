/*
 * Maps the usable-coupon reply: a result and the coupon list.
 */
package com.kwai.common.pay.model;

import com.kwai.common.internal.gson.annotations.SerializedName;

import java.util.List;

/** The coupons a player may use. */
public class CouponUsableResult {
    /**
     * The coupon list stays null when the reply leaves it out.
     */
    private int result;
    private List<CouponsBean> coupons;

    /** One coupon: its id, name, value in cents, expiry time (ms) and whether its time left is shown. */
    public static class CouponsBean {
        @SerializedName("coupon_id")
        private String couponId;
        private String name;
        private int amount;
        @SerializedName("expire_time")
        private long expireTime;
        @SerializedName("show_time_left")
        private boolean showTimeLeft;

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }

        public long getExpireTime() {
            return expireTime;
        }

        /**
         * Reports whether the time left should be shown; the method keeps this spelling.
         */
        public boolean isShowTimeLief() {
            return showTimeLeft;
        }
    }
}
