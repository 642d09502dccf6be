/*
 * Declares the pay server's auto-renewal apply call. Unlike most requests here it mixes types:
 * agreement_type, content_type and agreement_charge_period are ints, and the start and end times
 * are longs, while the order fields stay strings.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;

public interface PayAgreementApplyRequest {

    /** Applies for an auto-renewal agreement (KwaiGameConstant.getAgreementApply's path). */
    @POST(host = KwaiHttpHost.PAY, path = "/api/agreement/apply")
    KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(
            @Param("app_id") String appId,
            @Param("game_id") String gameId,
            @Param("agreement_content") String agreementContent,
            @Param("agreement_type") int agreementType,
            @Param("content_type") int contentType,
            @Param("agreement_no") String agreementNo,
            @Param("sales_product_name") String salesProductName,
            @Param("agreement_charge_period") int agreementChargePeriod,
            @Param("agreement_start_time") long agreementStartTime,
            @Param("agreement_end_time") long agreementEndTime,
            @Param("channel") String channel,
            @Param("user_account") String userAccount,
            @Param("equipment_id") String equipmentId,
            @Param("order_no") String orderNo,
            @Param("product_id") String productId,
            @Param("product_name") String productName,
            @Param("total_amount") String totalAmount,
            @Param("product_count") String productCount
    );
}
