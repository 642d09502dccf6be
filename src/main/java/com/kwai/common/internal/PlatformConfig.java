/*
 * Keeps share-platform credentials for QQ, WeChat and Sina in one eagerly created singleton. The
 * add methods store values given in code and, except the two-argument WeChat overload, report them
 * to MockDynamicIntercept. Each getter, when nothing was added, builds the value once from
 * GlobalData properties and caches it, and returns null if those are missing too.
 */
package com.kwai.common.internal;

import android.text.TextUtils;
import android.util.Pair;

import com.kwai.common.GlobalData;
import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;

/**
 * allin 相关配置
 */
public class PlatformConfig {

  private static final PlatformConfig config = new PlatformConfig();

  public static PlatformConfig getInstance() {
    return config;
  }

  private Param mQQParam;
  private Param mWeiXinParam;
  private Param mSinaParam;

  /**
   * Generic holder whose slots mean different things per platform: QQ uses app id and secret, Sina
   * key, secret and redirect address, WeChat the app id and optionally a secret; unused slots are
   * null.
   */
  public class Param {
    public String p1;
    public String p2;
    public String p3;

    public Param(String p1) {
      this.p1 = p1;
      this.p2 = null;
      this.p3 = null;
    }

    public Param(String p1, String p2) {
      this.p1 = p1;
      this.p2 = p2;
      this.p3 = null;
    }

    public Param(String p1, String p2, String p3) {
      this.p1 = p1;
      this.p2 = p2;
      this.p3 = p3;
    }
  }

  /**
   * Private so the static instance above is the only one.
   */
  private PlatformConfig() {
  }

  public void addQQParam(String qqAppID, String qqAppSecret) {
    this.mQQParam = new Param(qqAppID, qqAppSecret);
    MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_SHARE_ADDPARAMS_QQ,
            Pair.create("appId", qqAppID), Pair.create("appKey", qqAppSecret));
  }

  public void addSinaParam(String weiboAppKey, String weiboAppSecret, String redirectURL) {
    this.mSinaParam = new Param(weiboAppKey, weiboAppSecret, redirectURL);
    MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_SHARE_ADDPARAMS_SINA,
            Pair.create("appKey", weiboAppKey), Pair.create("appSecret", weiboAppSecret),
            Pair.create("appDirect", redirectURL));
  }

  public void addWinXinParam(String wxAppID, String wxAppSecret) {
    this.mWeiXinParam = new Param(wxAppID, wxAppSecret);
  }

  public void addWinXinParam(String wxAppID) {
    this.mWeiXinParam = new Param(wxAppID);
    MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_SHARE_ADDPARAMS_WECHAT,
            Pair.create("appKey", wxAppID));
  }

  public Param getQQParam() {
    // The property lookup runs only while nothing is cached and needs both QQ values non-empty;
    // otherwise null is returned and the next call tries again.
    if (mQQParam == null) {
      String qqAppId = GlobalData.getPropertieByKey("share_qq_app_id", "");
      String qqAppKey = GlobalData.getPropertieByKey("share_qq_app_key", "");
      if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
        mQQParam = new Param(qqAppId, qqAppKey);
      }
    }
    return mQQParam;
  }

  public Param getSinaParam() {
    if (mSinaParam == null) {
      String sinaAppId = GlobalData.getPropertieByKey("share_sina_app_key", "");
      String sinaAppKey = GlobalData.getPropertieByKey("share_sina_app_key", "");
      String redirectURL = GlobalData.getPropertieByKey("share_sina_app_direct", "");
      // A Param is built when both key values are set, or when the redirect alone is set, in which
      // case the key slots may be empty.
      if ((!TextUtils.isEmpty(sinaAppId) && !TextUtils.isEmpty(sinaAppKey)) || !TextUtils.isEmpty(redirectURL)) {
        mSinaParam = new Param(sinaAppId, sinaAppKey, redirectURL);
      }
    }
    return mSinaParam;
  }

  public Param getWeiXinParam() {
    if (mWeiXinParam == null) {
      String wxAppID = GlobalData.getPropertieByKey("share_wx_app_key", "");
      if (!TextUtils.isEmpty(wxAppID)) {
        mWeiXinParam = new Param(wxAppID);
      }
    }
    return mWeiXinParam;
  }

}
