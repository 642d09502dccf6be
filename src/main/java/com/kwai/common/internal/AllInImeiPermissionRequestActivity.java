/*
 * Runs runtime permission requests for a calling activity. The static start methods filter or hand
 * off the request through PermissionLimitManager and launch this activity with the permissions, a
 * request code and optional descriptions in the intent; onCreate reads them back and either asks
 * at once or shows a tip dialog whose click starts the system request. The result goes straight to
 * the custom callback in PermissionUtil, then after 200 ms to AllInSDKClient with IMEI saving and
 * per-permission reports, while the activity finishes. The static isStartActivity flag blocks new
 * launches until onDestroy.
 */
package com.kwai.common.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.permission.PermissionLimitManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.permission.PermissionTipDialog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于请求权限并处理权限回调的Activity
 */
public class AllInImeiPermissionRequestActivity extends Activity {
  // 权限数组
  private static final String KEY_PERMISSIONS = "key_permission";
  // 权限描述数组
  private static final String KEY_PERMISSIONS_DESC = "key_permission_desc";
  // 请求码
  private static final String KEY_REQUEST_CODE = "key_request_code";

  private static final String TAG = "AllInImeiPermissionRequestActivity";

  /**
   * Set after each launch and cleared only in onDestroy; while it is true every start method logs
   * and returns, so they open one request screen at a time.
   */
  public static boolean isStartActivity;


  /**
   * Sends one allin_sdk_deviceid report with the request code and the device ids readable without
   * the permission; result is always "200".
   */
  private void logUserImeiPermissionStart(int requestCode) {
    Flog.d(TAG, "logReportRequestImeiStart");
    Map<String, String> map = new HashMap<>();
    map.put("result", "200");
    map.put("request_permission_code", String.valueOf(requestCode));
    map.put("request_permission_activity", AllInImeiPermissionRequestActivity.class.getSimpleName());
    map.put("http_deviceid", DataUtil.getDeviceId());
    map.put("http_oaid", DataUtil.getOaId());
    map.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
    SDKReport.report("allin_sdk_deviceid", map);
  }


  private void overseaRequest(final String[] permissions, final int requestCode) {
    // The system request starts only when the user clicks the tip dialog; requestPermissions
    // exists from API 23, hence the check inside the click handler.
    PermissionTipDialog.showPermissionTipDialog(this, permissions, (view) -> {
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(permissions, requestCode);
      }
    });
  }

  /**
   * 从intent读取权限并发起请求
   *
   * @return 已发起请求时返回true
   */
  private boolean requestPermission() {
    // Stays false below API 23 or when the intent carries no permissions, which makes onCreate
    // finish the activity at once.
    boolean softInputShow = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
      String[] permissions_desc = getIntent().getStringArrayExtra(KEY_PERMISSIONS_DESC);
      // -1 when the extra is missing.
      final int requestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, -1);
      Flog.d(TAG, "permission: " + permissions + " requestCode: " + requestCode);
      if (null != permissions && permissions.length > 0) {
        for (String permission : permissions) {
          if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            logUserImeiPermissionStart(requestCode);
            // The break keeps it to one report even if the permission is listed twice.
            break;
          }
        }
        softInputShow = true;
        final String[] pPermission = permissions;
        // Descriptions are used only with exactly one per permission; two permissions with one
        // description take the plain path instead.
        if (null == permissions_desc || permissions_desc.length != permissions.length) {
          if (PermissionLimitManager.getInstance().isPermissionOverseaEnv()) {
            overseaRequest(permissions, requestCode);
          } else {
            // The request is issued first and the hint dialog is shown right after.
            this.requestPermissions(permissions, requestCode);
            PermissionRemindManager.getInstance().showPermissionHintDialog(this, permissions);
          }
        } else {
          PermissionTipDialog.showPermissionTipDialogWithInfo(this, pPermission, permissions_desc, (view) -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              requestPermissions(pPermission, requestCode);
            }
          });
        }
      }
    }
    return softInputShow;
  }

  /**
   * 封装自定义请求权限逻辑
   *
   * @param activity         当前上下文
   * @param permissions      权限id列表
   * @param permissions_desc 权限描述列表
   * @param code             返回的requestCode
   */
  public static void startActivityForCustomRequestPermission(Activity activity, String[] permissions, String[] permissions_desc, int code) {
    if (isStartActivity) {
      Flog.d(TAG, "startActivityForCustomRequestPermission repeat");
      return;
    }

    if (permissions == null || permissions.length <= 0) {
      return;
    }

    // 权限请求被代理时交给代理处理
    if (PermissionLimitManager.getInstance().isPermissionProxy()) {
      PermissionLimitManager.getInstance().permissionProxy(code, permissions);
      return;
    }

    // Filtering may remove every permission; an empty result means nothing is asked and nothing is
    // launched.
    permissions = PermissionLimitManager.getInstance().getRequestPermission(permissions);

    // 拦截
    if (permissions.length <= 0) {
      return;
    }

    Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
    intent.putExtra(KEY_PERMISSIONS, permissions);
    intent.putExtra(KEY_REQUEST_CODE, code);
    // May be null; requestPermission then takes the path without descriptions.
    intent.putExtra(KEY_PERMISSIONS_DESC, permissions_desc);
    activity.startActivity(intent);
    isStartActivity = true;
  }

  /**
   * Same flow as the custom variant but without descriptions, and it does nothing in the oversea
   * environment reported by GlobalData.
   */
  public static void startActivityForRequestPermission(Activity activity, String[] permissions, int code) {
    if (GlobalData.isOverseaEnv()) {
      Flog.w(TAG, "oversea doesn't request read_phone_state");
      return;
    }
    if (isStartActivity) {
      Flog.d(TAG, "startActivityForRequestPermission repeat");
      return;
    }

    if (permissions == null || permissions.length <= 0) {
      return;
    }

    // 权限请求被代理时交给代理处理
    if (PermissionLimitManager.getInstance().isPermissionProxy()) {
      PermissionLimitManager.getInstance().permissionProxy(code, permissions);
      return;
    }

    permissions = PermissionLimitManager.getInstance().getRequestPermission(permissions);
    // 拦截
    if (permissions.length <= 0) {
      return;
    }
    Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
    intent.putExtra(KEY_PERMISSIONS, permissions);
    intent.putExtra(KEY_REQUEST_CODE, code);
    activity.startActivity(intent);

    isStartActivity = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean softInputShow = requestPermission();
    // 未发起权限请求时关闭activity
    if (!softInputShow) {
      // With no request started, no result callback would come to finish it, so it closes here.
      this.finish();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing here re-enables the start methods after any exit, including the finish calls in
    // onCreate and onRequestPermissionsResult.
    isStartActivity = false;
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Called synchronously, before the delayed SDK callback below.
    PermissionUtil.CustomPermissionCallBack customPermissionCallBack = PermissionUtil.customPermissionCallBack;
    if (customPermissionCallBack != null) {
      customPermissionCallBack.onRequestCustomPermissionsResult(AllInImeiPermissionRequestActivity.this, requestCode, permissions, grantResults);
    }
    // finish() below runs before this delayed task, so AllInSDKClient receives an activity that is
    // already finishing.
    ThreadUtil.executeUIDelay(new Runnable() {
      @Override
      public void run() {
        AllInSDKClient.onRequestPermissionsResult(AllInImeiPermissionRequestActivity.this, requestCode, permissions, grantResults);
        if (permissions != null && permissions.length > 0) {
          for (int i = 0; i < permissions.length; ++i) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
              // The length check keeps a short grantResults array from breaking the IMEI save.
              if (grantResults != null && grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // 保存IMEI
                DataUtil.saveIMEI();
              }
            }
            // grantResults[i] is read without that check, so the catch turns a short or null array
            // into a logged error and a skipped report for that entry only.
            try {
              Map<String, String> map = new HashMap<>();
              map.put("result", grantResults[i] + "");
              map.put("permisiion", permissions[i]);
              Statics.logAllinEvent("allin_sdk_privacy_permission_result", map);
            } catch (Exception e) {
              Flog.d(TAG, "onRequestPermissionsResult callback error!");
              e.printStackTrace();
            }
          }
        }
      }
    }, 200);
    // Finishes right away; the delayed work above still runs with this instance.
    this.finish();
  }


  /**
   * Asks only for READ_PHONE_STATE with its fixed request code; unlike the other starters it skips
   * the proxy check and goes straight to filtering.
   */
  public static void startActivityForRequestPermission(Activity activity) {
    if (GlobalData.isOverseaEnv()) {
      Flog.w(TAG, "oversea doesn't request read_phone_state");
      return;
    }
    if (isStartActivity) {
      Flog.d(TAG, "startActivityForRequestPermission repeat");
      return;
    }

    String[] waitRequestPermissions = new String[1];
    waitRequestPermissions[0] = Manifest.permission.READ_PHONE_STATE;
    String[] permissions = PermissionLimitManager.getInstance().getRequestPermission(waitRequestPermissions);
    if (permissions.length <= 0) {
      return;
    }
    Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
    intent.putExtra(KEY_PERMISSIONS, permissions);
    intent.putExtra(KEY_REQUEST_CODE, PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode());
    activity.startActivity(intent);
    isStartActivity = true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PushAutoTrackHelper.onNewIntent(this, intent);
  }
}
