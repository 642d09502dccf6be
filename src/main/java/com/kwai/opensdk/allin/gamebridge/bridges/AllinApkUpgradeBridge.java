/*
 * Forwards APK upgrade commands from the game to AllInApkUpgradeClient and reports upgrade events
 * back. Most command methods ignore their data argument and pass the main activity from
 * GlobalData; getSdcardFreeSpace returns the client's value as given. getAllInApkUpgradeCustomUI
 * builds a listener whose callbacks each send an AllinBridge request under the router
 * "AllinApkUpgrade", named after the callback. VersionInfo arguments are serialized with Gson and
 * nested under "versionInfo".
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.upgrade.AllInApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.allin.client.AllInApkUpgradeClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AllinApkUpgradeBridge extends BaseBridge {
  private static AllinApkUpgradeBridge INSTANCE;

  private static final String TAG = "AllinApkUpgradeBridge";

  public static AllinApkUpgradeBridge getInstance() {
    // Created on the first call rather than at class load; later calls return that same object.
    if (INSTANCE == null) {
      INSTANCE = new AllinApkUpgradeBridge();
    }
    return INSTANCE;
  }

  //下载apk
  public void gotoDownloadApk(JSONObject data) {
    Flog.d(TAG, "gotoDownloadApk");

    AllInApkUpgradeClient.gotoDownloadApk(GlobalData.getMainActivity());

  }

  //安装apk
  public void gotoInstallApk(JSONObject data) {
    Flog.d(TAG, "gotoInstallApk");
    AllInApkUpgradeClient.gotoInstallApk(GlobalData.getMainActivity());

  }

  //取消下载
  public void cancelGotoDownloadApk(JSONObject data) {
    Flog.d(TAG, "cancelGotoDownloadApk");
    AllInApkUpgradeClient.cancelGotoDownloadApk(GlobalData.getMainActivity());

  }

  //下载时强制禁止下载
  public void stopDownloadWhenDownloading(JSONObject data) {
    Flog.d(TAG, "stopDownloadWhenDownloading");
    AllInApkUpgradeClient.stopDownloadWhenDownloading();

  }

  //取消安装
  public void cancelGotoInstallApk(JSONObject data) {
    Flog.d(TAG, "cancelGotoInstallApk");
    AllInApkUpgradeClient.cancelGotoInstallApk(GlobalData.getMainActivity());

  }

  //获取可用空间
  public long getSdcardFreeSpace(JSONObject data) {
    Flog.d(TAG, "getSdcardFreeSpace");
    return AllInApkUpgradeClient.getSdcardFreeSpace();

  }

  //回调版本更新信息和进度
  public AllInApkUpgradeListener getAllInApkUpgradeCustomUI(){
    Flog.d(TAG, "allInApkUpgradeCustomUI");

    // Each call returns a new listener; none is cached, so the caller owns the instance it hands
    // to the upgrade flow.
    return new AllInApkUpgradeListener() {
      @Override
      public void onWithoutForceUpgrade() {
        AllinBridge.getInstance().sendAllinRequest("AllinApkUpgrade", "onWithoutForceUpgrade",
            new JSONObject());
      }

      @Override
      public void onApkNeedDownload(VersionInfo apkInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
          // Gson output is re-parsed into a JSONObject so the version info nests as an object, not
          // a quoted string. If that fails, the request is still sent with an empty payload.
          jsonObject.put("versionInfo", new JSONObject(new Gson().toJson(apkInfo)));
        } catch (Exception e) {
          e.printStackTrace();
        }
        AllinBridge.getInstance().sendAllinRequest("AllinApkUpgrade", "onApkNeedDownload",
            jsonObject);
      }

      @Override
      public void onApkDownloadComplete(VersionInfo apkInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("versionInfo", new JSONObject(new Gson().toJson(apkInfo)));
        } catch (Exception e) {
          e.printStackTrace();
        }

        AllinBridge.getInstance().sendAllinRequest("AllinApkUpgrade", "onApkDownloadComplete",
            jsonObject);
      }

      @Override
      public void onDownloadWaiting() {
        AllinBridge.getInstance().sendAllinRequest("AllinApkUpgrade", "onDownloadWaiting",
            new JSONObject());
      }

      @Override
      public void onDownloadProgress(int progress) {
        JSONObject jsonObject = new JSONObject();
        try {
          // The progress integer is forwarded as given under "progress".
          jsonObject.put("progress", progress);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        AllinBridge.getInstance().sendAllinRequest("AllinApkUpgrade", "onDownloadProgress",
            jsonObject);
      }

      @Override
      public void onDownloadFaild() {
        // The event name string must match exactly what the receiving side dispatches on, spelling
        // included.
        AllinBridge.getInstance().sendAllinRequest("AllinApkUpgrade", "onDownloadFaild",
            new JSONObject());
      }

      @Override
      public void onForceUpgradeFailNoStorePermission(VersionInfo apkInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("versionInfo", new JSONObject(new Gson().toJson(apkInfo)));
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Same payload shape as onApkNeedDownload, with VersionInfo under "versionInfo".
        AllinBridge.getInstance()
            .sendAllinRequest("AllinApkUpgrade", "onForceUpgradeFailNoStorePermission", jsonObject);
      }
    };
  }
}
