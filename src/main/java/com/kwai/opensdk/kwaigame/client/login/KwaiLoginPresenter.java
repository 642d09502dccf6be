/*
 * Drives the SDK's login flows through one lazily created presenter. Kwai and tourist logins first
 * try, on a background thread, to refresh the cached game token and reuse it; if that is not
 * possible they fall back to running the full request. Token reuse ends in
 * callLoginResultIfGameTokenNotExpire, which hands the response to the host app's handler activity
 * and to the login view router. Third-party channel logins go through PlatformManager, and their
 * results reach either a KwaiLoginView or any other FrameView through onActivityResult. The login
 * history is kept as one Gson JSON list in a single preference key, which is read by
 * getLoginAccountInfo and rewritten by the save, clear and delete methods.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.gson.reflect.TypeToken;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.ResultCode;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.data.KwaiAccountHistoryBean;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.logoff.LoginLogoffAccountCallback;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountManager;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.platform.ILoginResponse;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.opensdk.platform.ThirdLoginRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录动作Presenter
 */
public class KwaiLoginPresenter {
    private static final String TAG = "KwaiLoginPresenter";

    /**
     * The whole history list is stored under this key as one JSON string, and every history read
     * and write here uses it.
     */
    private static final String SP_LOGIN_ACCOUNT_KEY = "kwai_login_account_history";

    /**
     * 切换账户的请求Code
     */
    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 3001;
    /**
     * 请求新权限的请求code
     */
    public static final int REQUEST_CODE_REQUEST_NEW_AUTHORITY = 3002;

    /**
     * Callers obtain the instance through getInstance only.
     */
    private KwaiLoginPresenter() {

    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and once,
     * guarded by class initialization.
     */
    public static KwaiLoginPresenter getInstance() {
        return KwaiLoginPresenterHolder.INSTANCE;
    }

    /**
     * 增加请求判断 按条件执行请求
     */
    public void executeRequest(final GameKwaiLoginRequest request, final Activity activity, final KwaiLoginView kwaiLoginView) {
        //上次登录结果从缓存获取 切换账号以及获取新权限时 不从缓存获取
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Switching account and requesting new authority skip the cached token so the user
                // goes through the real login request.
                if (kwaiLoginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT || kwaiLoginView.getRequestCode() == REQUEST_CODE_REQUEST_NEW_AUTHORITY) {
                    request.execute(activity);
                } else {
                    GameToken gameToken = KwaiAPIFactory.getGameToken();
                    if (gameToken != null) {
                        // The refresh token is read from preferences keyed by game id and "kwai",
                        // and the refresh call runs synchronously on this background thread; a
                        // null result falls back to the full request below.
                        GameToken result = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(),
                                KwaiAPIFactory.getAppId(),
                                gameToken.getGameId(),
                                PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), gameToken.getGameId(), "kwai"),
                                gameToken.isTourist(),
                                gameToken.isStandAlone());
                        if (result != null) {
                            //缓存获取gameToken
                            LogoffAccountManager.checkHaveLogoffAccount(result, "", new LoginLogoffAccountCallback() {
                                @Override
                                public void onNext() {
                                    // The refreshed fields are written into the token object
                                    // obtained from KwaiAPIFactory, and that object, not result,
                                    // is what gets delivered.
                                    gameToken.setTokenSign(result.getTokenSign());
                                    gameToken.setGameToken(result.getGameToken());
                                    gameToken.setLoginByRefreshToken(result.isLoginByRefreshToken());
                                    gameToken.setNewUser(result.isNewUser());
                                    gameToken.setSubmitDelete(result.isSubmitDelete());
                                    gameToken.setDeleteLastTime(result.getDeleteLastTime());
                                    kwaiLoginView.onLoginResult(true);
                                    // The switch-account code was excluded by the first branch, so
                                    // this flag is false here unless the view's request code
                                    // changed in between.
                                    callLoginResultIfGameTokenNotExpire(activity, gameToken, kwaiLoginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT, kwaiLoginView);
                                    // This callback is not known to run on the UI thread, so
                                    // finish is posted to it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            kwaiLoginView.finish();
                                        }
                                    });
                                }
                            });
                        } else {
                            request.execute(activity);
                        }
                    } else {
                        request.execute(activity);
                    }
                }
            }
        });

    }

    /**
     * 存储登录的游客角色相关信息/快手三方授权登录信息
     */
    public void saveLoginAccountInfo(GameToken gameToken) {
        String loginType = gameToken.getLoginType();
        String refreshToken = gameToken.getRefreshToken();
        String userName = gameToken.getUserName();
        String gameid = gameToken.getGameId();
        String kwaiLoginType = gameToken.getKwaiLoginType();
        boolean isSaveLoginAccountInfo = gameToken.isSaveLoginAccountInfo();

        Flog.d(TAG, String.format("登录方式：%s \t用户昵称：%s\t 保存用户信息：%s \t 埋点登录方式%s", loginType, userName, isSaveLoginAccountInfo, kwaiLoginType));
        // The token itself decides whether this login is recorded.
        if (!isSaveLoginAccountInfo) {
            return;
        }
        // Entries without a game id or refresh token are never stored, because they cannot be used
        // to log in again later.
        if (TextUtils.isEmpty(gameid) || TextUtils.isEmpty(refreshToken)) {
            Flog.e(TAG, "报错参数为空 gameid:" + gameid + " refreshToken:" + refreshToken);
            return;
        }
        // The timestamp set here decides the entry's place in the newest-first order that
        // getLoginAccountInfo returns.
        KwaiAccountHistoryBean accountHistoryBean = new KwaiAccountHistoryBean(loginType, refreshToken, userName, gameid, kwaiLoginType);
        long currentTime = System.currentTimeMillis();
        accountHistoryBean.setTimestamp(currentTime);
        // This list is at most the 15 newest stored entries, so older entries beyond that are
        // dropped when it is written back. For example, with 15 stored and a new account, 16 are
        // written, and the next read returns the newest 15.
        List<KwaiAccountHistoryBean> datas = getLoginAccountInfo();
        if (datas == null) {
            datas = new ArrayList<>();
        }

        // indexOf relies on KwaiAccountHistoryBean.equals to recognise an entry for the same
        // account.
        int index = datas.indexOf(accountHistoryBean);
        // An existing entry is updated in place: its count goes up by one and its fresh timestamp
        // moves it to the front on the next read.
        if (index >= 0) {
            //如果存过
            KwaiAccountHistoryBean hasSavedData = datas.get(index);
            int count = hasSavedData.getLoginCount();
            hasSavedData.setLoginCount(count + 1);
            hasSavedData.setTimestamp(accountHistoryBean.getTimestamp());
            hasSavedData.setUserName(accountHistoryBean.getUserName());
            hasSavedData.setLoginType(accountHistoryBean.getLoginType());
            hasSavedData.setRefreshToken(accountHistoryBean.getRefreshToken());
            hasSavedData.setKwaiLoginType(accountHistoryBean.getKwaiLoginType());
        } else {
            //未存过
            datas.add(accountHistoryBean);
        }

        // The anonymous TypeToken subclass captures the generic List type, so Gson writes the
        // elements as KwaiAccountHistoryBean.
        Type type = new TypeToken<List<KwaiAccountHistoryBean>>() {
        }.getType();
        DataUtil.saveSPValue(SP_LOGIN_ACCOUNT_KEY, new Gson().toJson(datas, type));
    }

    /**
     * 清除登录方式历史记录
     */
    public void clearHistoryLoginType(String loginType) {
        // Only the first entry that matches both the dispatcher's current game id and this login
        // type is reset to UNKNOWN and persisted. If no entry matches, nothing is written.
        if (TextUtils.isEmpty(loginType)) {
            return;
        }
        List<KwaiAccountHistoryBean> datas = getLoginAccountInfo();
        if (datas != null) {
            for (KwaiAccountHistoryBean bean : datas) {
                if (bean.getGameId().equals(KwaiUserDispatcher.getInstance().getGameId()) && loginType.equals(bean.getLoginType())) {
                    bean.setLoginType(KwaiLoginType.UNKNOWN.toString());
                    bean.setKwaiLoginType(KwaiLoginType.UNKNOWN.value());
                    Flog.d(TAG, "clearHistoryLoginType:" + loginType);
                    updateLoginAccountInfo(datas);
                    return;
                }
            }
        }
    }

    /**
     * 更新登录记录
     */
    public void updateLoginAccountInfo(List<KwaiAccountHistoryBean> datas) {
        // The stored key is overwritten with exactly the given list, and serialization errors are
        // printed and swallowed.
        try {
            Type type = new TypeToken<List<KwaiAccountHistoryBean>>() {
            }.getType();
            DataUtil.saveSPValue(SP_LOGIN_ACCOUNT_KEY, new Gson().toJson(datas, type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除登录记录
     */
    public void deleteLoginAccountInfoByGameID(String gameId) {
        // Removes only the first entry with this game id and rewrites the list. Because the list
        // comes from getLoginAccountInfo, stored entries beyond the newest 15 are also dropped.
        Flog.d(TAG, "deleteLoginAccount:" + gameId);
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        List<KwaiAccountHistoryBean> datas = getLoginAccountInfo();
        Iterator<KwaiAccountHistoryBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            KwaiAccountHistoryBean historyBean = iterator.next();
            if (historyBean.getGameId().equals(gameId)) {
                Flog.d(TAG, "delete account: " + gameId);
                iterator.remove();
                break;
            }
        }
        updateLoginAccountInfo(datas);
    }


    /**
     * 获取历史登录记录（最多15条）
     */
    public List<KwaiAccountHistoryBean> getLoginAccountInfo() {
        // A missing value or a parse failure yields an empty list rather than null. The result is
        // a subList view over a fresh ArrayList, so changes made by callers reach storage only
        // when the list is saved again.
        List<KwaiAccountHistoryBean> datas = new ArrayList<>();
        try {
            //获取存过的记录
            String historyJson = DataUtil.getSPValue(SP_LOGIN_ACCOUNT_KEY);
            if (!TextUtils.isEmpty(historyJson)) {
                Type type = new TypeToken<List<KwaiAccountHistoryBean>>() {
                }.getType();
                List<KwaiAccountHistoryBean> list = new Gson().fromJson(historyJson, type);
                if (list != null) {
                    datas.addAll(list);
                }
            }
            //时间戳排序(由大到小)
            Collections.sort(datas, new Comparator<KwaiAccountHistoryBean>() {
                @Override
                public int compare(KwaiAccountHistoryBean o1, KwaiAccountHistoryBean o2) {
                    // The arguments are reversed to sort descending; for example, timestamps 100,
                    // 300 and 200 come out as 300, 200, 100.
                    return Long.compare(o2.getTimestamp(), o1.getTimestamp());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With 20 entries this returns indices 0 to 14; with 3 it returns all 3.
        int endIndex = datas.size() <= 15 ? datas.size() : 15;
        return datas.subList(0, endIndex);
    }

    private static class KwaiLoginPresenterHolder {
        private static KwaiLoginPresenter INSTANCE = new KwaiLoginPresenter();
    }

    /**
     * Does nothing if the activity is gone or finishing. Otherwise, on the UI thread, it builds a
     * response with error code 1 and command "kwai.localtoken.login", starts the handler activity
     * with it, dismisses loading and passes the JSON response to the router registered under
     * VIEW_LOGIN, if any.
     */
    public void callLoginResultIfGameTokenNotExpire(final Activity activity, final GameToken gameToken, final boolean isSwitchAccount, final KwaiLoginView kwaiLoginView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameLoginResponse response = new GameLoginResponse();
                response.setErrorCode(1);
                response.setGameToken(gameToken);
                response.setSwitchAccount(isSwitchAccount);
                response.setCommand("kwai.localtoken.login");
                Intent intent = new Intent();
                // The handler class name is built from the host package name, so the host app must
                // declare that activity or startActivity throws.
                intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
                response.toIntent(intent);
                activity.startActivity(intent);
                kwaiLoginView.dismissLoading();
                // 这里取的是登陆处注册的view
                KwaiRouter.RouterOperator viewRouterOperator = KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGIN);
                if (viewRouterOperator != null) {
                    viewRouterOperator.callback(new Gson().toJson(response));
                }
            }
        });
    }

    /**
     * 游客渠道登录
     */
    public void executeTouriteLoginReqeuest(final KwaiLoginView kwaiLoginView, final GameTouritLoginRequest request) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameToken gameToken = KwaiAPIFactory.getGameToken();
                //切换账号且不为游客创建账号时 调用退出接口
                if (kwaiLoginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT) {
                    if (!ConfigTask.isCreateAccountForVisitor()) {
                        kwaiLoginView.onHasSwitchAccount(true);
                        kwaiLoginView.logoff();
                    }
                }
                Map<String, String> map = new HashMap<>();
                // When the config creates a new account for visitors, the cached token is
                // discarded so a fresh request always runs. The statistics event records 1 or 0
                // for this setting.
                if (ConfigTask.isCreateAccountForVisitor()) {
                    gameToken = null;
                    map.put("result", "1");
                } else {
                    map.put("result", "0");
                }
                Statics.logAllinLoginShowOrClickEvent("allin_sdk_tourist_iscreate_result", map);
                if (gameToken != null) {
                    //游客登录如果有结果 进行刷新token
                    GameToken result = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(),
                            KwaiAPIFactory.getAppId(),
                            gameToken.getGameId(),
                            PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), gameToken.getGameId(), "kwai"),
                            gameToken.isTourist(),
                            gameToken.isStandAlone());
                    if (result != null) {
                        // gameToken may be reassigned above, so it is copied into a final local
                        // for use in the anonymous callback.
                        final GameToken finalGameToken = gameToken;
                        LogoffAccountManager.checkHaveLogoffAccount(result, "", new LoginLogoffAccountCallback() {
                            @Override
                            public void onNext() {
                                kwaiLoginView.onLoginResult(true);
                                finalGameToken.setTokenSign(result.getTokenSign());
                                finalGameToken.setGameToken(result.getGameToken());
                                finalGameToken.setLoginByRefreshToken(result.isLoginByRefreshToken());
                                finalGameToken.setNewUser(result.isNewUser());
                                // Unlike executeRequest, the switch-account code is not excluded
                                // on this path, so this flag can be true.
                                KwaiLoginPresenter.getInstance().callLoginResultIfGameTokenNotExpire(kwaiLoginView.getActivity(), finalGameToken, kwaiLoginView.getRequestCode() == REQUEST_CODE_SWITCH_ACCOUNT, kwaiLoginView);

                                kwaiLoginView.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kwaiLoginView.finish();
                                    }
                                });
                            }
                        });
                    } else {
                        request.execute(kwaiLoginView);
                    }
                } else {
                    request.execute(kwaiLoginView);
                }
            }
        });
    }

    /**
     * 登录由于用户主动退出，则回调登录失败
     */
    public void callLoginByUser() {
        // One cancel failure is posted per registered listener on the main looper, so the
        // listeners run in list order after the current main-thread work.
        List<ILoginListener> iLoginListenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (iLoginListenerList != null && iLoginListenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener loginListener : iLoginListenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onFail(ResultCode.LOGIN_FAIL_CANCEL_BY_USER, "login cancel by user");
                    }
                });
            }
        }
    }


    /**
     * Request code 0 is passed to onActivityResult for frame views that are not a KwaiLoginView.
     */
    public void executeThirdLoginReqeuest(final KwaiLoginType kwaiLoginType, final FrameView frameView) {
        executeThirdLoginReqeuest(kwaiLoginType, frameView, 0);
    }

    /**
     * 三方渠道登录
     */
    public void executeThirdLoginReqeuest(final KwaiLoginType kwaiLoginType, final FrameView frameView, final int requestCode) {
        // The request is bound to the frame view's activity, and the channel click is logged
        // before the platform login starts.
        ThirdLoginRequest thirdLoginRequest = new ThirdLoginRequest(kwaiLoginType);
        thirdLoginRequest.setActivity(frameView.getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("loginType", "" + kwaiLoginType);
        Statics.logLoginShowOrClick("allin_sdk_login_loginchanel_click", map);
        PlatformManager.getInstance().execute(thirdLoginRequest, new ILoginResponse() {
            @Override
            public void onSuccess(String channel, Bundle bundle) {
                // A KwaiLoginView hands the channel and bundle to IKwaiAPI.thirdLogin. Any other
                // frame view receives them as RESULT_OK extras under the given request code.
                if (frameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView).onLoginResult(true);
                    IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
                    if (kwaiAPI != null) {
                        kwaiAPI.thirdLogin(channel, bundle);
                    }
                } else {
                    Intent data = new Intent();
                    data.putExtra("channel", channel);
                    data.putExtras(bundle);
                    frameView.onActivityResult(requestCode, Activity.RESULT_OK, data);
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                // The login view closes on failure, while other views get RESULT_CANCELED with
                // ERROR_CODE and ERROR_MSG extras.
                if (frameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView).onLoginResult(false);
                    frameView.finish();
                } else {
                    Intent data = new Intent();
                    data.putExtra("ERROR_CODE", code);
                    data.putExtra("ERROR_MSG", errorMessage);
                    frameView.onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
                }
            }

            @Override
            public void onCancel(String method) {
                // Cancel uses RESULT_CANCELED like failure but sends an empty intent, so receivers
                // can tell the two apart by the missing ERROR_CODE.
                if (frameView instanceof KwaiLoginView) {
                    ((KwaiLoginView) frameView).onLoginResult(false);
                    frameView.finish();
                } else {
                    Intent data = new Intent();
                    frameView.onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
                }
            }
        });
    }

    /**
     * 判断快手app是否已安装
     *
     * @return boolean
     */
    public boolean isInstallKwaiApp() {
        IKwaiAPI kwaiAPI = KwaiAPIFactory.createKwaiAPI();
        // All three checks must pass. The API object is created before validateApp is evaluated.
        return KwaiAPIFactory.validateApp() && kwaiAPI != null && kwaiAPI.isKwaiAppSupportAPI();
    }
}
