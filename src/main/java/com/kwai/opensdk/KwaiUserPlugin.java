package com.kwai.opensdk;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.ProductDetail;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.ICallback;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The account plugin of channel "ks" (listed in the plugin config): hands the game's account calls
 * to KwaiAPIV2, and its failures (login listener) and forced logouts to the game's listener.
 */
public class KwaiUserPlugin implements IPlugin, IUser, IUserV2, IUserImpl {

    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList("login", "login-v2", "logoff",
            "logoffAccount", "switchLogin", "SWITCH_ACCOUNT", "REFRESH_TOKEN", "realNameRegister", "queryAntiAddiction",
            "showAccountCenter", "bind_v2"));

    private final ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onFail(int errorCode, String errorMsg) {
            TaskDespatchManager.onLoginFail(errorCode, errorMsg);
            AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
            if (listener != null) {
                listener.onError(errorCode, errorMsg);
            }
        }
    };

    @Override
    public void onAppCreate(Application application) {
        KwaiAPIFactory.registerLoginListener(mLoginListener);
        AntiAddictionSystem.getInstance().setGamingStatusCallBack(new AntiAddictionSystem.GamingStatusCallBack() {
            @Override
            public void onForceLogout() {
                endSession();
            }
        });
    }

    @Override
    public void onInitWithActivity() {
    }

    @Override
    public boolean isRuning() {
        return false;
    }

    @Override
    public boolean isMethodSupport(String api) {
        return SUPPORTED.contains(api);
    }

    private static IKwaiAPI api() {
        return KwaiAPIFactory.createKwaiAPI();
    }

    private static Activity activity() {
        return ActivityLifeCycleManager.getInstance().getLastActivity();
    }

    @Override
    public void login() {
        api().login(activity());
    }

    @Override
    public boolean login(AllInUserListener listener, UserType.Login loginType, boolean canRequestPermission) {
        api().login(activity(), toKwaiLoginType(loginType));
        return true;
    }

    /** Every type the login screen offers by itself. */
    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login loginType) {
        return toKwaiLoginType(loginType) != null;
    }

    private static KwaiLoginType toKwaiLoginType(UserType.Login loginType) {
        if (loginType == null) {
            return null;
        }
        switch (loginType) {
            case QQ:
                return KwaiLoginType.QQ;
            case WEIXIN:
                return KwaiLoginType.WEIXIN;
            case VISITOR:
                return KwaiLoginType.VISITOR;
            case PHONE:
                return KwaiLoginType.PHONE;
            case STAND_ALONE:
                return KwaiLoginType.STAND_ALONE;
            case KS:
                return KwaiLoginType.APP;
            case QRCODE:
                return KwaiLoginType.QRCODE;
            case TapTap:
                return KwaiLoginType.TapTap;
            default:
                return null;
        }
    }

    /** Ends the session; the game hears onLogout. Without a session nothing happens. */
    @Override
    public void logoff() {
        if (KwaiAPIFactory.getGameToken() != null) {
            endSession();
        }
    }

    private void endSession() {
        api().logoff();
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onLogout();
        }
    }

    @Override
    public void logoffAccount() {
        api().logoffAccount();
    }

    @Override
    public void switchLogin() {
        api().switchLogin(activity());
    }

    @Override
    public void switchLogin(UserType.Login loginType) {
        api().switchLogin(activity(), toKwaiLoginType(loginType));
    }

    @Override
    public boolean refreshToken(AllInUserListener listener) {
        api().refreshToken(activity());
        return true;
    }

    @Override
    public void realNameRegister() {
        queryAntiAddiction();
    }

    /** The anti-addiction tip of the session, or 2004 to the listener without one. */
    @Override
    public void queryAntiAddiction() {
        if (KwaiAPIFactory.getGameToken() == null) {
            AllInRealNameListener listener = KwaiUserDispatcher.getInstance().getRealNameListener();
            if (listener != null) {
                listener.onError(2004, "not login");
            }
            return;
        }
        api().queryAdult();
    }

    @Override
    public void showFloat(Activity activity) {
    }

    @Override
    public void hideFloat(Activity activity) {
    }

    @Override
    public void showAccountCenter(Activity activity) {
        AllInSDKClientImpl.getInstance().showAccountManager(null, null);
    }

    @Override
    public void reportExtraData(ReportModel reportModel) {
    }

    @Override
    public void closeFloat() {
    }

    @Override
    public void reportGameConsumption(double consumption) {
    }

    @Override
    public void gameExtend(String channelId, String opCode, String jsonData, AllInExtendListener listener) {
    }

    @Override
    public void queryUserInfo(AllInUserInfoListener listener) {
    }

    @Override
    public boolean bind() {
        return false;
    }

    @Override
    public boolean bind(UserType.Login loginType) {
        // The account centre binds that one way without its screen; the result reaches the listener.
        AllInSDKClientImpl.getInstance().showAccountManager(loginType.name(), "bind");
        return true;
    }

    @Override
    public void queryProductDetails(List<String> skuList, boolean isSubscribe, String jsonData,
                                    ICallback<List<ProductDetail>> callback) {
    }
}
