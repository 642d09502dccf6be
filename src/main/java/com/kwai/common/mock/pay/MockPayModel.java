/*
 * Builds the payment HTTP requests: gateway pay config, pay agreement config and application,
 * order creation, prepay and order query. Each method returns a KwaiHttp describer without
 * subscribing, leaving the caller to subscribe and handle the bean. App id comes from CommonConfig
 * unless it is passed in. Game id comes from the login held by MockLoginModel, so order and
 * agreement-apply requests depend on a prior login. Without one, requestOrder returns null, while
 * requestPayAgreementApply is still built with an empty game id.
 */
package com.kwai.common.mock.pay;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.OrderBean;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.mock.pay.request.GatewayPayConfigRequest;
import com.kwai.common.mock.pay.request.OrderRequest;
import com.kwai.common.mock.pay.request.PayAgreementApplyRequest;
import com.kwai.common.mock.pay.request.PayAgreementConfigRequest;
import com.kwai.common.mock.pay.request.PrepayRequest;
import com.kwai.common.mock.pay.request.QueryOrderRequest;
import com.kwai.common.pay.model.PayModel;

public class MockPayModel {

    /**
     * Holds the single instance, created on the first getInstance call through JVM class
     * initialization.
     */
    private static class PayModelHolder {
        private static MockPayModel INSTANCE = new MockPayModel();
    }

    private MockPayModel() {
    }

    public static MockPayModel getInstance() {
        return PayModelHolder.INSTANCE;
    }

    /**
     * Uses the app id passed in rather than the configured one, together with four fixed "false"
     * values.
     */
    public KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestPayConfig(String appId) {
        return KwaiHttp.ins().create(GatewayPayConfigRequest.class).requestGatewayPayConfig
                (appId, "false", "false", "false", "false");
    }

    /**
     * Sends the current epoch milliseconds, as a decimal string, alongside the configured app id.
     */
    public KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> requestAgreement() {
        return KwaiHttp.ins().create(PayAgreementConfigRequest.class).requestPayAgreement(CommonConfig
                .getInstance().getAppId(), System.currentTimeMillis() + "");
    }

    public KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(String agreementContent,
                                                                                      int contentType,
                                                                                      String agreementNo,
                                                                                      String salesProductName,
                                                                                      int agreementChargePeriod,
                                                                                      long agreementStartTime,
                                                                                      long agreementEndTime,
                                                                                      String channel,
                                                                                      String userAccount,
                                                                                      String equipmentID,
                                                                                      String orderNo,
                                                                                      String productId,
                                                                                      String productName,
                                                                                      String totalAmount,
                                                                                      String productCount) {
        // Stays empty when no login is found in memory or in preferences, and the request is still
        // built with it. The second getCurrentGameLogin call returns the already cached bean.
        String gameId = "";
        if (MockLoginModel.getInstance().getCurrentGameLogin() != null) {
            gameId = MockLoginModel.getInstance().getCurrentGameLogin().getGame_id();
        }
        // Arguments pass through in the order received, with the constant 1 inserted after
        // agreementContent and the configured app id and game id placed first.
        return KwaiHttp.ins().create(PayAgreementApplyRequest.class).requestPayAgreementApply(CommonConfig
                        .getInstance().getAppId(),
                gameId,
                agreementContent,
                1,
                contentType,
                agreementNo,
                salesProductName,
                agreementChargePeriod,
                agreementStartTime,
                agreementEndTime,
                channel,
                userAccount,
                equipmentID,
                orderNo,
                productId,
                productName,
                totalAmount,
                productCount);
    }


    /**
     * Returns null when no login exists in memory or in preferences, so callers must null-check
     * before subscribing; payModel must be non-null.
     */
    public KwaiHttp.KwaiHttpDescriber<OrderBean> requestOrder(PayModel payModel) {
        GameLoginBean gameLogin = MockLoginModel.getInstance().getCurrentGameLogin();
        if (gameLogin == null) {
            return null;
        } else {
            // Price and product count become strings by concatenation in their default string
            // form. The game id comes from the login, and the final argument is always an empty
            // string.
            return KwaiHttp.ins()
                    .create(OrderRequest.class)
                    .requestOrder(
                            CommonConfig.getInstance().getAppId(),
                            payModel.getChannel(),
                            payModel.getRoleId(),
                            payModel.getRoleName(),
                            payModel.getRoleLevel(),
                            payModel.getServerId(),
                            payModel.getServerName(),
                            payModel.getProductId(),
                            payModel.getProductName(),
                            payModel.getProductDesc(),
                            payModel.getPrice() + "",
                            payModel.getCoinName(),
                            payModel.getPayNotifyUrl(),
                            payModel.getUserIp(),
                            payModel.getExtension(),
                            gameLogin.getGame_id(),
                            payModel.getSign(),
                            payModel.getOrderId(),
                            payModel.getPointId(),
                            payModel.getPointCount(),
                            payModel.getProductNum() + "",
                            "");
        }
    }

    /**
     * Passes every argument through unchanged; unlike the other requests, it needs neither a login
     * nor the configured app id.
     */
    public KwaiHttp.KwaiHttpDescriber<PrepayBean> requestPrepay(String appId, String pointId, String orderNo, String payment, String channel, String currencyName, String currencyNum, String paymentId) {
        return KwaiHttp.ins()
                .create(PrepayRequest.class)
                .prePay(appId, pointId, orderNo, payment, channel, currencyName, currencyNum, paymentId);
    }

    /**
     * Queries by order number together with the configured app id.
     */
    public KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(String orderNo) {
        return KwaiHttp.ins()
                .create(QueryOrderRequest.class)
                .requestQueryOrder(orderNo, CommonConfig.getInstance().getAppId());
    }
}
