package com.kwai.common.pay.model;

/** A gateway order as the game's server signed it: biz content, merchant, time, sign and format. */
public class PayOrder {
    public String mBizContent;
    public String mMerchantId;
    public long mTimestamp;
    public String mSign;
    public String mVersion;
    public String mFormat;
}
