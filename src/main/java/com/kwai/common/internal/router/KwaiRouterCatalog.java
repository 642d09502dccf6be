/*
 * Router destinations, each with a fully qualified class name that KwaiRouter loads with
 * Class.forName; whether the class extends Activity decides if it is started or built as a view.
 * Responses are kept per constant, so entries that share a class still keep separate responses.
 * The view, however, is handed only the activity and the values, not the entry.
 */
package com.kwai.common.internal.router;

/**
 * The places the router can open, each with the class that shows it: an Activity (started with
 * the request's values as extras) or a FrameView (built with {@code (Activity, Bundle)} and added
 * to the frame container of the last activity). A null target is a place no class in this build
 * shows.
 */
public enum KwaiRouterCatalog {
    ACTIVITY_WEB("com.kwai.common.internal.web.KwaiWebViewActivity"),
    VIEW_H5_LOGIN("com.kwai.common.login.KwaiH5LoginView"),
    VIEW_GAME_NOTICE("com.kwai.common.notice.view.GameNoticeView"),
    VIEW_ACCOUNT_MANAGER("com.kwai.opensdk.view.AccountManagerView"),
    OVERSEA_VIEW_ACCOUNT_MANAGER(null),
    VIEW_LOGIN("com.kwai.opensdk.kwaigame.client.login.KwaiLoginView"),
    VIEW_ANTI("com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionView"),
    VIEW_LOGOFF_ACCOUNT("com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountAlertView"),
    VIEW_BIND(null),
    /**
     * These three entries open the same view class, so only the values given with with can tell it
     * which one was asked for.
     */
    VIEW_PHONE_BIND("com.kwai.opensdk.view.BlackTagPhoneBindView"),
    VIEW_PHONE_BIND_REWARD("com.kwai.opensdk.view.BlackTagPhoneBindView"),
    VIEW_PHONE_BIND_CUSTOM("com.kwai.opensdk.view.BlackTagPhoneBindView"),
    VIEW_CHANGE_PHONE("com.kwai.opensdk.view.ChangePhoneView"),
    VIEW_CHANNEL_PHONE_BIND("com.kwai.opensdk.allin.channelphonebind.view.KwaiChannelBindView"),
    VIEW_QR_PAY("com.kwai.opensdk.kwaigame.client.pay.view.QrPayView"),
    VIEW_COUPON_TIMELEFT("com.kwai.opensdk.kwaigame.client.pay.view.CouponTimeLeftView");

    private final String target;

    KwaiRouterCatalog(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
