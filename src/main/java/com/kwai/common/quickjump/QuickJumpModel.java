/*
 * Keeps the quick jump popup's per-day frequency state in shared preferences and caches the last
 * successful jump config fetched from the server. Each read or write of that state first runs
 * clearSP, which wipes all stored keys once the calendar day changes. As a result, both the "do
 * not show" flags and the exposure counts reset daily.
 */
package com.kwai.common.quickjump;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.option.GameJumpConfigBean;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.quickjump.request.QuickJumpConfigRequest;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.MultiGame;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 游戏快捷跳转的model层，负责处理配置更新，配置存储，频控策略
 */
public class QuickJumpModel {

  private static final String QUICK_CHECK_SP = "kwai_allin_quickjump_sp";

  private SharedPreferences sharedPreferences;

  private final String KEY_SP_DATE = "save_date";

  /**
   * The prefix keeps exposure counters apart from the boolean "do not show" keys stored in the
   * same file.
   */
  private static final String EXPOSURE_COUNT_PREFIX = "exposure:";

  private GameJumpConfigBean mCacheConfigBean;

  private static class QuickJumpModelHolder {

    private static final QuickJumpModel INSTANCE = new QuickJumpModel();
  }

  public static QuickJumpModel getInstance() {
    return QuickJumpModelHolder.INSTANCE;
  }

  private QuickJumpModel() {
  }

  private SharedPreferences getSharedPreferences() {
    if (sharedPreferences == null) {
      sharedPreferences = GlobalData.getContext()
          .getSharedPreferences(QUICK_CHECK_SP, Context.MODE_PRIVATE);
    }
    return sharedPreferences;
  }

  /**
   * 清理当日之前的sp
   */
  private void clearSP() {
    String dateStr = getSharedPreferences().getString(KEY_SP_DATE, "");
    // Any change of day against the stored day string clears every key, then records today so
    // later calls that day do nothing.
    if (!dateStr.equals(getTodayStr())) {
      SharedPreferences.Editor edit = getSharedPreferences().edit();
      edit.clear().commit();
      edit.putString(KEY_SP_DATE, getTodayStr()).commit();
    }
  }

  private String getTodayStr() {
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  }

  /**
   * 是否允许展示
   */
  public boolean canShow(String key) {
    clearSP();
    // Returns false only when the key was saved as true today.
    return !getSharedPreferences().getBoolean(key, false);
  }

  public GameJumpConfigBean getCacheConfigBean() {
    return mCacheConfigBean;
  }

  /**
   * 根据key值获取曝光的次数
   */
  public int getExposureCount(String key) {
    clearSP();
    key = EXPOSURE_COUNT_PREFIX + key;
    return getSharedPreferences().getInt(key, 0);
  }

  /**
   * 曝光次数加1
   */
  public void increaseExposureCount(String key) {
    clearSP();
    key = EXPOSURE_COUNT_PREFIX + key;
    int exposureCount = getSharedPreferences().getInt(key, 0);
    exposureCount++;
    getSharedPreferences().edit().putInt(key, exposureCount).commit();
  }

  /**
   * Uses today's count; e.g. after two increaseExposureCount("a") calls, a limit of 2 is reached,
   * and a limit of 0 or less always counts as reached.
   */
  public boolean isReachExposureLimit(String key, int exposureLimit) {
    int exposureCount = getExposureCount(key);
    return exposureCount >= exposureLimit;
  }

  /**
   * 同步接口，在非主线程执行
   */
  public GameJumpConfigBean requestSyncJumpConfig() {
    String appId = MultiGame.getInstance().getCurrentParasiticAppId();
    String channel = DataUtil.getChannel();
    String serverId = CommonConfig.getInstance().getKanasAgent().gameServerId();
    String roleLevel = "";
    ReportModel reportModel = KwaiUserDispatcher.getInstance().getReportModel();
    if (reportModel != null) {
      roleLevel = reportModel.getRoleLevel();
    }
    GameJumpConfigBean bean = KwaiHttp.ins().create(QuickJumpConfigRequest.class)
        .requestGameJumpConfig(appId, channel, serverId, roleLevel).requestSync();
    // Only a result of 1 replaces the cache; a failed or null response is still returned but
    // leaves the previous cache in place.
    if (bean != null && bean.getResult() == 1) {
      mCacheConfigBean = bean;
    }
    return bean;
  }

  /**
   * 用于保存key到SharedPreference
   */
  public void saveNotShowKeyToSP(String notShowKey, boolean isChecked) {
    try {
      // This editor is taken before clearSP's own clear commits, but it carries only the put, so
      // the new flag survives the daily reset.
      SharedPreferences.Editor edit = getSharedPreferences().edit();
      clearSP();
      edit.putBoolean(notShowKey, isChecked);
      edit.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
