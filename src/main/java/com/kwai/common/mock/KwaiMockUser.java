/*
 * Stands in for the user SDK on both user interfaces, acting out each call locally. Most calls
 * read the current mock login from MockLoginModel. They then answer a listener with it, hand off
 * to KwaiMockLogin or KwaiMockCertification, or only show a toast. The latest activity from
 * ActivityLifeCycleManager hosts the toasts, login screens and product dialog, so several calls
 * skip their work when no activity is alive. Calls that need a logged-in user go through
 * getGameLoginBean, which toasts and returns null when there is none.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.ICallback;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.certification.KwaiMockCertification;
import com.kwai.common.mock.login.KwaiMockLogin;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.pay.model.ProductDetail;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInExtendListener;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class KwaiMockUser implements IUser, IUserV2 {
  private static final String TAG = KwaiMockUser.class.getSimpleName();

  /**
   * Returns the current mock login, or shows a toast on the given activity and returns null when
   * nobody is logged in; every caller stops on null.
   */
  private GameLoginBean getGameLoginBean(Activity activity) {
    GameLoginBean gameLoginBean = MockLoginModel.getInstance().getCurrentGameLogin();
    if (gameLoginBean == null) {
      ToastManager.showToast(activity, "mock show account center, please first login");
      return null;
    }
    return gameLoginBean;
  }

  @Override
  public boolean bind() {
    // Sends the current login to the dispatcher's listener as an AccountModel carrying its game id
    // and token, or error -1 when nobody is logged in. With no listener registered nothing is
    // reported, and the return value is false in every case.
    Log.d(TAG, "bind start");
    AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
    if (listener != null) {
      GameLoginBean gameLoginBean = MockLoginModel.getInstance().getCurrentGameLogin();
      if (gameLoginBean != null){
        AccountModel accountModel = new AccountModel();
        accountModel.setSdkUserId(gameLoginBean.getGame_id());
        accountModel.setSdkToken(gameLoginBean.getGame_token());
        listener.onSuccess(accountModel);
      } else {
        listener.onError(-1,"please first login");
      }
    }
    return false;
  }

  @Override
  public boolean bind(UserType.Login login) {
    // The login type is ignored; the result reaches the dispatcher listener through bind().
    Log.d(TAG,"bind");
    bind();
    return false;
  }

  @Override
  public void closeFloat() {
    Log.d(TAG, "closeFloat");
    // With no live activity the call is silently ignored.
    Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
    if (currentActivity != null) {
      ToastManager.showToast(currentActivity,"mock close float, please subpackage test");
    }
  }

  @Override
  public void gameExtend(String eventData, String eventName, String from, AllInExtendListener listener) {
    Log.d(TAG, "gameExtend");
    Log.d(TAG, "gameExtend start : " + eventName);
    // The listener is never called, so nothing reports back to a caller waiting on it.
    ToastManager.showToast(GlobalData.getContext(),"mock extend api，please subpackage test");
  }

  @Override
  public void hideFloat(Activity activity) {
    Log.d(TAG, "hideFloat");
    ToastManager.showToast(activity,"mock hide float, please subpackage test");
  }

  @Override
  public boolean isSupportLoginWithoutUi(UserType.Login phoneLogin) {
    Log.d(TAG, "isSupportLoginWithoutUi");
    // True for every login type.
    return true;
  }

  @Override
  public boolean login(AllInUserListener listener, UserType.Login type, boolean fullScreen) {
    // The listener, type and full-screen flag are all ignored, and the return value is always
    // false.
    Log.d(TAG, "login type:" + type);
    login();
    return false;
  }

  @Override
  public void login() {
    Log.d(TAG, "login start");
    // A stored login with both a non-empty game id and a non-empty token is refreshed instead of
    // prompting again. Otherwise the mock login UI opens on the latest activity, and nothing
    // happens when no activity is alive.
    GameLoginBean gameLoginBean = PreferenceUtil.getGameLogin();
    if (gameLoginBean != null && !TextUtils.isEmpty(gameLoginBean.getGame_id())
        && !TextUtils.isEmpty(gameLoginBean.getGame_token())) {
      Log.d(TAG, "login refreshToken start");
      KwaiMockLogin.getInstance().refreshToken(true);
    } else {
      Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
      if (currentActivity != null) {
        Log.d(TAG, "login MockLogin start");
        KwaiMockLogin.getInstance().login(currentActivity,false);
      }
    }
  }

  @Override
  public void logoff() {
    Log.d(TAG, "logoff start");
    Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
    // The login check runs only when an activity exists to toast on, so with no activity loginOut
    // still runs; with an activity but no current login, it stops after the toast.
    if (currentActivity != null) {
      GameLoginBean gameLoginBean = getGameLoginBean(currentActivity);
      if (gameLoginBean == null) {
        return;
      }
    }
    KwaiMockLogin.getInstance().loginOut();
  }

  @Override
  public void logoffAccount() {
    Log.d(TAG, "logoffAccount start");
    Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
    // Same guard as logoff: without an activity the login check is skipped.
    if (currentActivity != null) {
      GameLoginBean gameLoginBean = getGameLoginBean(currentActivity);
      if (gameLoginBean == null) {
        return;
      }
    }
    KwaiMockLogin.getInstance().logoffAccount();
  }

  @Override
  public void queryAntiAddiction() {
    Log.d(TAG, "queryAntiAddiction start");
    // Passes true here, while realNameRegister passes false; that flag is the only difference
    // between the two entry points.
    KwaiMockCertification.getInstance().checkCertify(true);
  }

  @Override
  public void queryProductDetails(List<String> productIds, boolean isInApp, String type, ICallback<List<ProductDetail>> callback) {
    Log.d(TAG, "queryProductDetails");
    Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
    // A missing or finishing activity cannot host the dialog, so the callback gets error -1 at
    // once. A missing login, by contrast, only toasts and never calls the callback.
    if (currentActivity == null || currentActivity.isFinishing()) {
      if (callback != null) {
        callback.onError(-1, "mock error");
      }
      return;
    }

    GameLoginBean gameLoginBean = getGameLoginBean(currentActivity);
    if (gameLoginBean == null) {
      return;
    }

    // The tester picks the outcome: one button answers with fixed products, the other with error
    // -1, and each dismisses the dialog after calling back.
    final Dialog dialog = new Dialog(currentActivity);
    LinearLayout linearLayout = new LinearLayout(currentActivity);
    int padding = KwaiUtil.dp2px(16);
    linearLayout.setPadding(padding, 0, padding, padding);
    // Width is fixed at 327dp; height wraps the two buttons.
    dialog.setContentView(linearLayout,
        new LinearLayout.LayoutParams(KwaiUtil.dp2px(327), ViewGroup.LayoutParams.WRAP_CONTENT));
    dialog.setTitle("Mock 商品查询");
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    Button successBtn = new Button(currentActivity);
    successBtn.setText("Mock 查询成功");
    successBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (callback != null) {
          List<ProductDetail> details = new ArrayList<>();

          // Builds two fake products whose id, price and currency code are "0" and "1". Micros are
          // i × 1,000,000, so product 1 gets 1000000. rawData is filled last so its Gson JSON
          // holds every other field.
          for (int i = 0; i < 2; i++) {
            ProductDetail detail = new ProductDetail();
            detail.setDes("mock product " + i);
            detail.setProductId("" + i);
            detail.setPrice("" + i);
            detail.setTitle("mock product " + i);
            detail.setMicros_price(i * 1000000);
            detail.setPrice_currency_code("" + i);
            detail.setRawData(new Gson().toJson(detail));
            details.add(detail);
          }
          callback.onSuccess(details);
        }
        dialog.dismiss();
      }
    });
    linearLayout.addView(successBtn,
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

    Button failBtn = new Button(currentActivity);
    failBtn.setText("Mock 查询失败");
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // Only the top margin changes, to 16dp, spacing the fail button below the success button.
    layoutParams.setMargins(layoutParams.leftMargin, KwaiUtil.dp2px(16), layoutParams.rightMargin,
        layoutParams.bottomMargin);
    failBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (callback != null) {
          callback.onError(-1, "mock fail");
        }
        dialog.dismiss();
      }
    });
    linearLayout.addView(failBtn, layoutParams);
    dialog.show();
  }

  @Override
  public void queryUserInfo(AllInUserInfoListener infoUserListener) {
    Log.d(TAG, "queryUserInfo start");
    // With no current login the listener is never called. A request exception gives it an empty
    // User, while a null or unsuccessful reply gives no call at all, so callers cannot count on a
    // callback.
    GameLoginBean gameLoginBean = MockLoginModel.getInstance().getCurrentGameLogin();
    if (gameLoginBean == null){
      return;
    }
    MockUserModel.getInstance()
        .requestUserInfo(gameLoginBean.getGame_id(), gameLoginBean.getGame_token(),
            new MockUserModel.UserInfoCallback() {
              @Override
              public void exception(String error) {
                Log.d(TAG, "queryUserInfo fail :" + error);
                infoUserListener.onResult(new User());
              }

              @Override
              public void handleUserInfo(User userInfo) {
                if (userInfo != null && userInfo.isSuccess()) {
                  infoUserListener.onResult(userInfo);
                }
              }
            });
  }

  @Override
  public void realNameRegister() {
    Log.d(TAG, "realNameRegister start");
    KwaiMockCertification.getInstance().checkCertify(false);
  }

  @Override
  public boolean refreshToken(AllInUserListener listener) {
    Log.d(TAG, "refreshToken start");
    // Passes false, while login() passes true when reusing a stored login; the listener is unused
    // and the return is always false.
    KwaiMockLogin.getInstance().refreshToken(false);
    return false;
  }

  @Override
  public void reportExtraData(ReportModel reportModel) {
    Log.d(TAG, "reportExtraData");
    // Shows the report type's numeric code; reportModel and its report type must be non-null, or
    // this throws.
    ToastManager.showToast(GlobalData.getContext(),
        "mock 上报游戏信息，真实数据分渠道包后进行验证(LOGIN(0), CREATE(1), LEVEL(2), EXIT(3)) 本次调用===>>:" + reportModel.getReportType().getType());
  }

  @Override
  public void reportGameConsumption(double v) {
    // The amount is dropped.
    Log.d(TAG, "reportGameConsumption start");
  }

  @Override
  public void showAccountCenter(Activity activity) {
    Log.d(TAG, "showAccountCenter start");
    GameLoginBean gameLoginBean = getGameLoginBean(activity);
    if (gameLoginBean == null) {
      return;
    }
    // Opens the web activity with a titled page whose URL is built from the app id, the current
    // game id and token, and the user-center URL picked by the config's change flag. Request code
    // 1003 travels as an extra. If no route is registered, nothing opens.
    KwaiRouter.RouterOperator operator =
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB);
    if (operator != null) {
      operator.with("extra_need_show_title", true)
          .with("extra_title", "用户中心")
          .with("extra_url",
              KwaiGameConstant.getGameRedirectUrl(CommonConfig.getInstance().getAppId(),
                  gameLoginBean.getGame_id(), gameLoginBean.getGame_token(),
                  KwaiGameConstant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())))
          .with("extra_request_code", 1003).request();
    }
  }

  @Override
  public void showFloat(Activity activity) {
    Log.d(TAG, "showFloat");
    ToastManager.showToast(activity,"mock show float, please subpackage test");
  }

  @Override
  public void switchLogin() {
    Log.d(TAG, "switchLogin start");
    Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
    // Needs both a live activity and a current login, then opens the mock login UI with true,
    // where login() passes false.
    if (currentActivity != null) {
      GameLoginBean gameLoginBean = getGameLoginBean(currentActivity);
      if (gameLoginBean == null) {
        return;
      }
      KwaiMockLogin.getInstance().login(currentActivity,true);
    }
  }

  @Override
  public void switchLogin(UserType.Login type) {
    // Behaves like switchLogin(); the type is ignored.
    Log.d(TAG, "switchLogin UserType start");
    Activity currentActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
    if (currentActivity != null) {
      GameLoginBean gameLoginBean = getGameLoginBean(currentActivity);
      if (gameLoginBean == null) {
        return;
      }
      KwaiMockLogin.getInstance().login(currentActivity,true);
    }
  }
}
