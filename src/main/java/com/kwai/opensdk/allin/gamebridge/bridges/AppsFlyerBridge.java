/*
 * Turns game analytics calls into AllInSDKClient.trackEvent calls, all with the same first
 * argument 6, and exposes identifiers held by DataUtil. Custom events take their extra fields from
 * "exParams"; payment events send the whole request object as parameters. Map conversion goes
 * through toMap, and exceptions in the two JSON-driven reports are caught and logged instead of
 * thrown.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerBridge extends BaseBridge {
  private static AppsFlyerBridge INSTANCE = new AppsFlyerBridge();
  /**
   * An instance field rather than static, but the singleton means only one copy exists.
   */
  private final String TAG = AppsFlyerBridge.class.getSimpleName();

  public static AppsFlyerBridge getInstance() {
    return INSTANCE;
  }

  //自定义事件
  public void reportCustomEvent(JSONObject data) {
    Flog.d(TAG, String.format("reportCustomEvent: %s", data.toString()));
    try {
      String eventId = data.optString("eventId");
      Map<String, Object> eventValue = new HashMap<>();
      // If "exParams" is absent, the event is sent without extra parameters.
      JSONObject exParamsJson = data.optJSONObject("exParams");
      Map<String, Object> exParams = exParamsJson == null ? null : toMap(exParamsJson);
      if (exParams != null) {
        eventValue.putAll(exParams);
      }
      // A missing "eventId" is sent as the empty string.
      AllInSDKClient.trackEvent(6, eventId, eventValue);
    } catch (Exception e) {
      e.printStackTrace();
      Flog.d(TAG, String.format("reportCustomEvent:  error！%s", e.getMessage()));
    }
  }

  /** The JSON object's values by key. */
  private static Map<String, Object> toMap(JSONObject json) {
    // Values are stored as opt returns them, so nested objects and arrays stay JSONObject or
    // JSONArray and JSON null stays JSONObject.NULL.
    Map<String, Object> map = new HashMap<>();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      map.put(key, json.opt(key));
    }
    return map;
  }

  //自定义事件::level
  public void reportUserLevel(JSONObject data) {
    // Defaults to 1 when "currentLevel" is missing or not numeric, so {} reports level 1 under the
    // key "level".
    int level = data.optInt("currentLevel", 1);
    Flog.d(TAG, String.format("reportUserLevel: %s", level));
    Map<String, Object> eventParams = new HashMap<>();
    eventParams.put("level", level);

    AllInSDKClient.trackEvent(6, "game_level_change", eventParams);

  }

  //支付事件
  public void reportPay(JSONObject data) {
    Flog.d(TAG, String.format("reportPay: %s", data.toString()));
    try {
      // Every key in the request, whatever it is, becomes an event parameter; nothing is filtered
      // or renamed.
      Map<String, Object> eventValue = toMap(data);
      AllInSDKClient.trackEvent(6, "game_pay", eventValue);
    } catch (Exception e) {
      e.printStackTrace();
      Flog.d(TAG, String.format("reportPay: data exchange error！%s", e.getMessage()));
    }
  }

  //获取 afid
  public String getAppsflyerId(JSONObject data) {
    String afid = DataUtil.getAfId();
    Flog.d(TAG, String.format("getAppsflyerId: %s", afid));
    return afid;
  }

  //获取 gaid
  public String getGAId(JSONObject data) {
    String gaid = DataUtil.getGaId();
    Flog.d(TAG, String.format("getGAId: %s", gaid));
    return gaid;
  }

  //获取appsflyer数据
  public String getAppsflyerData(JSONObject data) {
    JSONObject jsonObject = new JSONObject();
    Map<String, String> afData = DataUtil.getAfMap();
    Flog.d(TAG, String.format("getAppsflyerData: %s", afData));
    // When DataUtil has no map, the result is "{}".
    if (afData != null) {
      jsonObject = new JSONObject(afData);
    }
    return jsonObject.toString();
  }
}
