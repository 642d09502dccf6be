/*
 * Shows a login page for a previously used account and logs the user back in with it. The page
 * shows one selected account, which defaults to the first history entry, and the entry with the
 * most logins gets a label. The user can open a popup list to pick or delete entries, or go back
 * to the other login types. login() refreshes the selected account's token on a ThreadUtil task
 * and saves the refresh token on success. It removes the account from history for certain error
 * codes, runs a logoff-account check, and then passes the response to the login handler.
 * setAccountHistoryBeanList must be called before getMainLoginView, because building the view
 * reads the list directly.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ThrottleClickView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.data.KwaiAccountHistoryBean;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginAccountHistoryPop;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginAccountHistoryView;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginAccountItemView;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logoff.LoginLogoffAccountCallback;
import com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountManager;
import com.kwai.opensdk.manager.GameTokenManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class KwaiHistoryAccountLoginType extends BaseLoginType {

    private static final String TAG = KwaiHistoryAccountLoginType.class.getSimpleName();
    /**
     * The account that login() will use; it is set only through updateLoginBean and is null when
     * there is no history to select.
     */
    private KwaiAccountHistoryBean mAccountHistoryBean;

    private KwaiLoginAccountItemView mLoginView;
    private List<KwaiAccountHistoryBean> mAccountHistoryBeanList;
    private ViewGroup mLoginContainer;

    /**
     * The open history popup, or null; its dismiss listener clears this field, so a non-null value
     * means the popup is showing or about to be shown.
     */
    private KwaiLoginAccountHistoryPop mHistoryPop;

    public KwaiHistoryAccountLoginType(FrameView frameView) {
        super(frameView);

    }

    public void setAccountHistoryBeanList(List<KwaiAccountHistoryBean> accountHistoryBeanList) {
        mAccountHistoryBeanList = accountHistoryBeanList;
    }

    /**
     * Returns an empty LinkedList when no list was set, so callers can iterate without a null
     * check; changes to that empty list are not kept anywhere.
     */
    public List<KwaiAccountHistoryBean> getAccountHistoryBeanList() {
        if (mAccountHistoryBeanList == null) {
            return new LinkedList<>();
        } else {
            return mAccountHistoryBeanList;
        }
    }

    @Override
    public View getMainLoginView() {
        //login page
        ViewGroup loginView = (ViewGroup) LayoutInflater.from(activity()).inflate(
                ResourceManager.findLayoutByName(activity(), "kwai_logintype_history_view"), null);
        // initView reads mAccountHistoryBeanList.size() through updateLoginBean, so the list must
        // already be set at this point.
        initView(loginView);
        HashMap<String, String> args = new HashMap<>();
        // The show event is always logged with result "1", because reaching this point means the
        // history page was built.
        args.put("result", String.valueOf(1));
        Statics.logLoginShowOrClick("allin_sdk_login_history_show", args);
        return loginView;
    }

    private void initView(ViewGroup loginView) {
        mLoginView = loginView.findViewById(ResourceManager.findIdByName(loginView.getContext(), "login_item_view"));
        // The selected item hides its label, and updateLoginBean(null) then shows the first
        // history entry as the default choice.
        mLoginView.setInvisibleLabel(true);
        updateLoginBean(null);

        mLoginContainer = loginView.findViewById(ResourceManager.findIdByName(loginView.getContext(), "fl_login_container"));
        ImageView arrowImg = loginView.findViewById(ResourceManager.findIdByName(loginView.getContext(), "iv_arrow"));
        arrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                showHistoryView();
                Statics.logLoginShowOrClick("allin_sdk_login_history_open_click");
            }
        });

        TextView loginOtherTxt = loginView.findViewById(ResourceManager.findIdByName(loginView.getContext(), "tv_login_other"));
        loginOtherTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                backLoginType();
                Statics.logLoginShowOrClick("allin_sdk_login_history_choose_other_logintype_click");
            }
        });

        TextView loginTxt = loginView.findViewById(ResourceManager.findIdByName(loginView.getContext(), "tv_login"));
        // ThrottleClickView with a 1500 ms timeout limits how often repeated taps on the login
        // text can start login().
        ThrottleClickView.with(loginTxt).timeOut(1500L).click(new ThrottleClickView.ClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                login();
            }
        });
    }

    private void backLoginType() {

        final FrameView frameView = getFrameView();
        // The request to return to the login type list only goes through when the hosting frame is
        // a KwaiLoginView; otherwise the click does nothing.
        if (frameView instanceof KwaiLoginView) {
            ((KwaiLoginView) frameView).backLoginType();
        }
    }

    private void showHistoryView() {
        // Any popup that is already open is dismissed first, so only one history popup exists at a
        // time.
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
        // The popup is created with the item view's current width, so it lines up with the
        // selected account row.
        mHistoryPop = new KwaiLoginAccountHistoryPop(mLoginView.getContext(), mLoginView.getWidth(), mLoginView);
        mHistoryPop.setOnDismissListenerProxy(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHistoryPop = null;
            }
        });
        KwaiLoginAccountHistoryView historyView = mHistoryPop.getHistoryView();
        historyView.setData(mAccountHistoryBeanList);
        historyView.setAccountListener(new KwaiLoginAccountHistoryView.KwaiHistoryAccountListener() {
            @Override
            public void itemDelete(int position, List<KwaiAccountHistoryBean> accountHistoryBeans) {
                Flog.d(TAG, "itemDelete: position" + position);
                KwaiLoginPresenter.getInstance().updateLoginAccountInfo(accountHistoryBeans);

                // After a delete, the selection falls back to the first remaining entry, and the
                // most-used label is recomputed for the shortened list.
                updateLoginBean(null);

                if (accountHistoryBeans.isEmpty()) {
                    //数据全部被删除， 直接隐藏登录框
                    mHistoryPop.dismiss();
                    mLoginContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void itemClick(KwaiAccountHistoryBean kwaiHistoryAccountBean) {
                if (kwaiHistoryAccountBean != null) {
                    Flog.d(TAG, "itemClick:" + kwaiHistoryAccountBean.getUserName() + " " + kwaiHistoryAccountBean.getKwaiLoginType());
                    // Picking an entry makes it the account that login() will use, then closes the
                    // popup.
                    updateLoginBean(kwaiHistoryAccountBean);
                    hideHistoryView();
                    HashMap<String, String> args = new HashMap<>();
                    args.put("type", kwaiHistoryAccountBean.getKwaiLoginType());
                    Statics.logLoginShowOrClick("allin_sdk_login_history_choose_click", args);
                }
            }

            @Override
            public void otherAccountLogin() {
                backLoginType();
                mHistoryPop.dismiss();
            }

            @Override
            public void finish() {
                mHistoryPop.dismiss();
            }
        });
        try {
            int[] position = new int[2];
            // The item view's position in the window, passed with NO_GRAVITY, places the popup's
            // top-left corner over the selected row.
            mLoginView.getLocationInWindow(position);
            int x = position[0];
            int y = position[1];
            mHistoryPop.showAtLocation(mFrameView.getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
            Statics.logLoginShowOrClick("allin_sdk_login_history_details_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLoginBean(KwaiAccountHistoryBean bean) {
        findMaxLoginCount();
        // With a null bean and an empty list, mAccountHistoryBean becomes null and the item view
        // keeps whatever it displayed before, so login() shows the no-history toast.
        if (bean == null && mAccountHistoryBeanList.size() > 0) {
            //默认选择列表中的第一个
            bean = mAccountHistoryBeanList.get(0);
        }
        if (bean != null) {
            mLoginView.setItemBean(bean, false);
        }
        this.mAccountHistoryBean = bean;
    }

    //找到次数最多的一个, 然后setShowLabel(true);
    private void findMaxLoginCount() {
        KwaiAccountHistoryBean maxLoginCountBean = null;
        int maxLoginCount = 0;
        List<KwaiAccountHistoryBean> beans = getAccountHistoryBeanList();
        KwaiAccountHistoryBean lastLabelBean = null;
        for (int i = 0; i < beans.size(); i++) {
            KwaiAccountHistoryBean bean = beans.get(i);
            bean.setShowLabel(false);
            if (bean.getLoginCount() > maxLoginCount) {
                maxLoginCount = bean.getLoginCount();
                if (lastLabelBean != null) {
                    lastLabelBean.setShowLabel(false);
                }
                maxLoginCountBean = bean;
                maxLoginCountBean.setShowLabel(true);
                lastLabelBean = bean;
            }
        }
    }

    private void hideHistoryView() {
        Flog.d(TAG, "hideHistoryView:");
        // The null check matters because the dismiss listener may already have cleared
        // mHistoryPop.
        if (mHistoryPop != null) {
            mHistoryPop.dismiss();
        }
    }

    @Override
    public KwaiLoginType getLoginType() {
        return KwaiLoginType.HISTORY;
    }

    @Override
    public int getSubLoginBtnDrawable() {
        return 0;
    }

    @Override
    public boolean isAssembleSubLogin() {
        return false;
    }

    @Override
    public String getTxtInMainLoginType() {
        return "";
    }

    @Override
    public void login() {
        Flog.d(TAG, "login");
        // The selection is read when login() is called, but the task reads mAccountHistoryBean
        // again when it runs, so it uses the selection current at that moment.
        if (mAccountHistoryBean != null) {
            HashMap<String, String> args = new HashMap<>();
            args.put("type", mAccountHistoryBean.getKwaiLoginType());
            Statics.logLoginShowOrClick("allin_sdk_login_history_click", args);

            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //刷新一遍token后 再去游戏侧验证
                        String loginType = mAccountHistoryBean.getLoginType();
                        String kwaiLoginType = mAccountHistoryBean.getKwaiLoginType();
                        // Both "visitor" and "ks_game_cloud" accounts are refreshed as tourists;
                        // only "ks_game_cloud" also gets marked as a tourist with an account.
                        final boolean touristFlag = (loginType.equals("visitor") || loginType.equals("ks_game_cloud"));
                        String appId = mAccountHistoryBean.getGameId();
                        String refreshToken = mAccountHistoryBean.getRefreshToken();
                        // A null response is treated as a network failure and only shows the
                        // network error toast; the login handler is not called in that case.
                        final GameLoginResponse loginResponse = GameTokenManager.refreshTokenV2(GlobalData.getContext(),
                                DataUtil.getAppId(), appId, refreshToken,
                                touristFlag, false);
                        final ILoginHandler loginHandler = KwaiAPIFactory.getLoginHandler();

                        if (loginResponse != null) {
                            GameToken gameToken = loginResponse.getGameToken();
                            if (gameToken != null) {
                                //保存loginType以及refresh token
                                gameToken.setRefreshToken(refreshToken);
                                gameToken.setLoginType(loginType);
                                gameToken.setKwaiLoginType(kwaiLoginType);
                                if (touristFlag) {
                                    gameToken.setTouristWithAccount(loginType.equals("ks_game_cloud"));
                                }
                            }
                            if (loginResponse.isSuccess()) {
                                // The refresh token is saved only when the refresh succeeded; a
                                // failed response still goes on to the deletion check and the
                                // handler.
                                GameTokenManager.saveRefreshToken(loginType, appId, refreshToken);
                            }
                            if (isDeleteLoginHistory(loginResponse.getErrorCode())) {
                                //彻底删除该账号
                                List<KwaiAccountHistoryBean> kwaiAccountHistoryBeans = getAccountHistoryBeanList();
                                // The entry is removed from the list returned by the getter, which
                                // is the stored list when one was set, and the presenter is then
                                // given the updated list.
                                kwaiAccountHistoryBeans.remove(mAccountHistoryBean);
                                KwaiLoginPresenter.getInstance().updateLoginAccountInfo(kwaiAccountHistoryBeans);
                            }

                            if (gameToken != null) {
                                // When the response carries a token, the handler is called only
                                // from the logoff check's onNext callback; without a token, the
                                // response is sent straight away.
                                LogoffAccountManager.checkHaveLogoffAccount(gameToken, loginType, new LoginLogoffAccountCallback() {
                                    @Override
                                    public void onNext() {
                                        sendLoginResponse(loginHandler, loginResponse);
                                    }
                                });
                            } else {
                                sendLoginResponse(loginHandler, loginResponse);
                            }
                        } else {
                            ToastManager.showToast(GlobalData.getContext(), ResourceManager.getString(GlobalData.getContext(), "kwai_error_network"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastManager.showToast(GlobalData.getContext(), ResourceManager.getString(GlobalData.getContext(), "kwai_opensdk_login_no_history"));
        }
    }

    /**
     * Nothing is logged or delivered when no login handler is registered.
     */
    private void sendLoginResponse(ILoginHandler loginHandler, GameLoginResponse loginResponse) {
        if (loginHandler != null) {
            HashMap<String, String> args = new HashMap<>();
            // The result starts at 3 and becomes 1 on success; error code 100201002 sets it to 2
            // even if isSuccess() was true, because that check comes last. For example, a failed
            // response with code 100230006 is reported as 3.
            int loginResult = 3;
            if (loginResponse != null) {
                if (loginResponse.isSuccess()) {
                    loginResult = 1;
                }
                if (loginResponse.getErrorCode() == 100201002) {
                    loginResult = 2;
                }
            }
            args.put("result", String.valueOf(loginResult));
            Statics.logLoginShowOrClick("allin_sdk_login_history_result", args);
            loginHandler.onLoginResponse(loginResponse);
        }
    }

    // 这些错误码需要从历史记录中删除该账号
    private boolean isDeleteLoginHistory(int errorCode) {

        // The same code, 100201002, also maps to result 2 in sendLoginResponse; both codes here
        // cause the account to be removed from history in login().
        if (errorCode == 100201002) {
            return true;
        }
        if (errorCode == 100230006) {
            return true;
        }
        return false;
    }
}
