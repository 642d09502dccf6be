/*
 * Holds a gateway order as plain public fields. All of them are strings or a long, so default Java
 * serialization covers the whole object.
 */
package com.kwai.common.pay.model;

import java.io.Serializable;

/** A gateway order as the game's server signed it: biz content, merchant, time, sign and format. */
public class PayOrder implements Serializable {
    public String mBizContent;
    public String mMerchantId;
    /**
     * A long, unlike the request layer: PrepayRequest takes timestamp as a string, so it is
     * formatted when sent.
     */
    public long mTimestamp;
    public String mSign;
    public String mVersion;
    public String mFormat;
    /** The coupon the server applied to the order (a CouponUsableResult.CouponsBean as JSON), or empty. */
    public String mCouponInfo;
}
