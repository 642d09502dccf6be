/*
 * Forwards the SDK's generic log reports to the Sensors Data analytics SDK. onAppCreate starts
 * that SDK in the main process, either at once or after the privacy agreement is accepted. doInit
 * builds the collection URL from the global config or app properties, starts SensorsDataAPI, sets
 * the static SDK_INIT flag and registers app and device super properties. report drops everything
 * until that flag is set, then tracks LogData actions with their Bundle params converted to JSON.
 * onLogin and reportExtraData register user, role and game properties that later events carry,
 * while the remaining ILog log methods ignore their input.
 */
package com.kwai.sdk.allin.sensorsdata;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.baseapi.AppManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.ILog;
import com.kwai.common.internal.log.model.LogData;
import com.kwai.common.internal.report.IReportData;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.ApkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.IPUtil;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataImpl implements ILog {

  /**
   * Static, so it is shared by all instances in the process. It is set only at the end of a doInit
   * that reaches startWithConfigOptions, and report reads it to drop events until then.
   */
  private static boolean SDK_INIT = false;
  private final static String TAG = "SensorsDataImpl";
  private final static String SA_DEFAULT_SERVER_URL = "https://analytics-api.example";
  private final static String SA_DEFAULT_SERVER_URL_OVERSEA = "https://analytics-api-intl.example";

  @Override
  public void initSdk(boolean isMainProcess) {

  }

  @Override
  public void onAppCreate(final Application application, String userId) {
    Flog.d(TAG, "onAppCreate");
    // Outside the main process nothing is started and no listener is registered, so SDK_INIT stays
    // false there and report sends nothing.
    if (!AllInSdkUtil.isMainProcess(application)) {
      return;
    }
    boolean privacyAgreeState = PermissionRemindManager.isPrivacyEnable();
    Flog.d(TAG, "PrivacyAgreeState: " + privacyAgreeState);
    // When privacy is not yet agreed, initialization waits for the agree callback. The Application
    // is captured as final so that doInit can use it later.
    if (privacyAgreeState) {
      doInit(application);
    } else {
      PermissionRemindManager.getInstance().setPrivacyAgreeListener(
          new PermissionRemindManager.PermissionAgreeClickListener() {
            @Override
            public void onAgree() {
              Flog.d(TAG, "PrivacyAgreeListener: onAgree");
              doInit(application);
            }
          });
    }
  }

  /**
   * Registers the given id as the "gameId" super property.
   * @param userId user id
   */
  @Override
  public void onLogin(String userId) {

    // A null or empty id returns early, so no blank gameId property is registered.
    if (TextUtils.isEmpty(userId)) {
      Flog.d(TAG, "onLogin  gameId : null ");
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("gameId", userId);
      SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void setServerUrl(String serverUrl) {
  }

  @Override
  public void logCustom(String event, Map<String, String> payload) {
    // discarded
  }
  @Override
  public void logLogin(String event, Map<String, String> payload) {
    // discarded
  }
  @Override
  public void logPay(String event, Map<String, String> payload) {
    // discarded
  }
  @Override
  public void logException(Thread thread, Throwable throwable) {
    // discarded
  }

  @Override
  public int getMinSupport() {
    return 0;
  }

  @Override
  public void report(IReportData data) {
    if (!SDK_INIT) {
      return ;
    }
    // Only LogData reports are tracked and any other IReportData type is ignored. The action must
    // be non-null, since startsWith is called on it.
    if (data instanceof LogData) {
      LogData logData = (LogData) data;
      String action = data.getAction();
      if(action.startsWith("%2F")) {//http接口上报的日志，使用神策SDK不需要上报
        Flog.i(TAG, "TA doesn't report http interface log, action = " + action);
        return;
      }
      // replace `-` in the event name with `_`
      trace(action.replace("-", "_"), logData.getParams());
    }
  }

  @Override
  public void reportExtraData(ReportModel model) {
    Flog.d(TAG, "reportExtraData begin");
    if (model != null) {
      ReportModel.ROLE.STATE reportType = model.getReportType();
      String roleId = model.getRoleId();
      String roleLevel = model.getRoleLevel();
      Flog.d(TAG, "reportExtraData reportType :" + reportType);
      // Only a role creation or role login with a non-empty role id logs the user in under that
      // role id and registers the role properties. Other states only produce debug logs.
      if ((reportType == ReportModel.ROLE.STATE.CREATE
          || reportType == ReportModel.ROLE.STATE.LOGIN) && !TextUtils.isEmpty(roleId)) {
        Flog.d(TAG, "reportExtraData SensorsDataAPI login");
        SensorsDataAPI.sharedInstance().login(roleId);
        registerLoginSuperProperties(roleId, roleLevel);
      }
    }
    Flog.d(TAG, "reportExtraData end");
  }

  private void doInit(Context application) {
    Flog.d(TAG, "doInit start");
    // The host comes from the cached global config first, then from app properties; see
    // getServerUrl.
    String serverUrl = getServerUrl();

    String project = GlobalData.getPropertieByKey("sensors_project", "");
    String token = GlobalData.getPropertieByKey("sensors_token", "");
    // Without a project name the SDK is never started and SDK_INIT stays false, so every later
    // report is dropped.
    if (TextUtils.isEmpty(project)) {
      Flog.d(TAG, "doInit Project is null");
      return;
    }
    StringBuilder serverUrlBuilder = new StringBuilder();
    // Worked example: host h, project p and token t give h/sa?project=p&token=t. With an empty
    // token the URL ends at the project.
    serverUrlBuilder.append(serverUrl).append("/sa?").append("project=").append(project);
    if (!TextUtils.isEmpty(token)) {
      serverUrlBuilder.append("&token=").append(token);
    }
    Flog.d(TAG, "doInit serverUrl :" + serverUrl);
    SAConfigOptions options = new SAConfigOptions(serverUrlBuilder.toString());
    // Encryption is switched on, and SDK logging is enabled only when the "All_" tag is loggable
    // at DEBUG level.
    options.setAutoTrackEventType(15)
        .enableEncrypt(true)
        .enableLog(Log.isLoggable("All_", Log.DEBUG));
    SensorsDataAPI.startWithConfigOptions(application, options);
    // The flag is set only after startWithConfigOptions returns, so report never tracks before the
    // SDK has been started.
    SDK_INIT = true;

    registerBootSuperProperties();
    Flog.d(TAG, "doInit end");
  }

  private String getServerUrl() {
    // Sources are tried in order: sensors_data_host in the global config JSON, then the
    // sensors_server_url property, then a built-in default chosen by GlobalData.isOverseaEnv().
    // Malformed config JSON, or a missing or empty host, falls through to the next source.
    String serverUrl = "";
    String globalConfig = DataUtil.getGlobalConfig();
    if (!TextUtils.isEmpty(globalConfig)) {
      try {
        JSONObject jsonObject = new JSONObject(globalConfig);
        if (jsonObject.has("sensors_data_host")) {
          serverUrl = jsonObject.getString("sensors_data_host");
        } else {
          Flog.d(TAG, "cache sensorsData url is null");
        }
      } catch (JSONException e) {
        Flog.d(TAG, "GlobalConfig json exception:" + e.getMessage());
      }
    } else {
      Flog.d(TAG, "GlobalConfig is null");
    }
    if (TextUtils.isEmpty(serverUrl)) {
      Flog.d(TAG, "serverUrl getPropertiesByKey");
      serverUrl =
          GlobalData.getPropertieByKey("sensors_server_url", GlobalData.isOverseaEnv() ? SA_DEFAULT_SERVER_URL_OVERSEA : SA_DEFAULT_SERVER_URL);
    }
    return serverUrl;
  }

  private void registerLoginSuperProperties(String roleId, String roleLevel) {
    Flog.d(TAG, "registerLoginSuperProperties");
    // A null roleLevel or role id leaves that key out, because JSONObject.put with a null value
    // removes the key. The game account, server, zone and extension are added only when the common
    // config has an agent.
    JSONObject superPropertiesOnLogin = new JSONObject();

    try {
      superPropertiesOnLogin.put("role_id", roleId);
      superPropertiesOnLogin.put("level", roleLevel);
      CommonConfig.Agent kanasAgent = CommonConfig.getInstance().getKanasAgent();
      if (kanasAgent != null) {
        superPropertiesOnLogin.put("game_account_id", kanasAgent.userId() + "");
        superPropertiesOnLogin.put("game_server_id", kanasAgent.gameServerId());
        superPropertiesOnLogin.put("game_zone_id", kanasAgent.gameZoneId());
        if (!TextUtils.isEmpty(kanasAgent.extension)) {
          // The extension string must parse as a JSON object. If parsing fails, the JSONException
          // skips the rest of the block, but the properties already put are still registered
          // below.
          superPropertiesOnLogin.put("game_extension", new JSONObject(kanasAgent.extension));
        }
      }
    } catch (JSONException e) {

      e.printStackTrace();
      Flog.e(TAG, "set superPropertiesOnLogin fail, msg = " + e.getMessage());
    }

    SensorsDataAPI.sharedInstance().registerSuperProperties(superPropertiesOnLogin);
  }

  /*
   * 这里注册的Properties 在所有的event 中都会带上
   */
  private void registerBootSuperProperties() {

    Flog.d(TAG, "registerBootSuperProperties");
    // A put that throws skips the remaining puts, but whatever was set before it is still
    // registered at the end.
    JSONObject superPropertiesOnBoot = new JSONObject();
    try {
      superPropertiesOnBoot.put("allin_sdk_version", "2.5.0");
      superPropertiesOnBoot.put("allin_sdk_name", AppManager.getInstance().getAppType());
      superPropertiesOnBoot.put("channel_sdk_version", CommonConfig.getInstance().getChannelSdkVersion());
      superPropertiesOnBoot.put("distribution_channels", CommonConfig.getInstance().getPublishAppMarket());
      superPropertiesOnBoot.put("app_version_code", DataUtil.getAppVersionCode());
      superPropertiesOnBoot.put("app_channel", DataUtil.getChannel());
      superPropertiesOnBoot.put("identity_global_id", CommonConfigManager.getGlobalId());
      superPropertiesOnBoot.put("app_product_name", DataUtil.getAppId());
      superPropertiesOnBoot.put("device_ua", DataUtil.getUserAgent(GlobalData.getContext()));
      superPropertiesOnBoot.put("time_zone", TimeZone.getDefault().getDisplayName());
      superPropertiesOnBoot.put("kwai_device_id", DataUtil.getKwaiAndroidId());
      superPropertiesOnBoot.put("system_deviceid", DataUtil.getIMEI());
      superPropertiesOnBoot.put("http_deviceid", DataUtil.getDeviceId());
      superPropertiesOnBoot.put("http_oaid", DataUtil.getOaId());
      superPropertiesOnBoot.put("random_id", DataUtil.getRandomId());
      // "$device_id" receives the same value as http_deviceid.
      superPropertiesOnBoot.put("$device_id", DataUtil.getDeviceId());
      superPropertiesOnBoot.put("allin_header_sign", ApkUtil.getApkSign());

    } catch (JSONException e) {

      e.printStackTrace();
      Flog.e(TAG, "set superBootSuperProperties fail, msg = " + e.getMessage());
    }

    SensorsDataAPI.sharedInstance().registerSuperProperties(superPropertiesOnBoot);
  }


  private void trace(String eventId, Bundle bundle) {
    // The Bundle params become the event's property JSON, which is then tracked under eventId.
    JSONObject map = bundleToJson(bundle);
    SensorsDataAPI.sharedInstance().track(eventId, map);/*提交数据*/
  }


  private JSONObject bundleToJson(Bundle bundle) {
    JSONObject json = new JSONObject();
    try {
      // A null bundle still yields an object, because network_ipv6 is added after the loop.
      if (bundle != null) {
        // Nested Bundles are converted recursively, and dashes in keys become underscores at every
        // level. For example, key "a-b" holding a Bundle with "c-d"=1 gives {"a_b":{"c_d":1}}.
        for (String key : bundle.keySet()) {
          Object value = bundle.get(key);
          String keyReplace = key.replace("-", "_");
          if (value instanceof Bundle) {
            value = bundleToJson((Bundle) value);
          }
          json.put(keyReplace, value);
        }
      }
      //增加ipv6的属性
      json.put("network_ipv6", IPUtil.getLocalIpV6());
    } catch (Exception e) {
      // Any failure stops filling the object, but the partial JSON is still returned, so the event
      // is still tracked.
      Flog.d(TAG, "bundleToJson exception: " + e.getMessage());
    }
    return json;
  }
}
