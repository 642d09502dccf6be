/*
 * Turns a raw push message string into a PushMessageData by parsing it as JSON and copying known
 * fields through getValue. A JSON object is read as is, while a JSON array of objects is first
 * flattened into one object. Missing fields come back as empty strings rather than errors, and a
 * parse failure of the outer text propagates to the caller.
 */
package com.kwai.common.push;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.log.KwaiSDKlog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushProcess {

  public static PushMessageData createPushByString(String mOriginContent) throws JSONException {

    PushMessageData data = new PushMessageData();
    JSONObject o = new JSONObject();
    // obj starts as the same instance as o, so keys merged into o below are what the fields are
    // read from; any other top-level value, such as a bare string or number, leaves obj empty and
    // every field empty.
    JSONObject obj = o;
    String payloadJson = "";
    try {
      Object value = new JSONTokener(mOriginContent).nextValue();
      if (value instanceof JSONObject) {
        obj = (JSONObject) value;
      } else if (value instanceof JSONArray) {
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
          JSONObject object = (JSONObject) array.get(i);
          Iterator<?> it = object.keys();
          while (it.hasNext()) {
            String key = it.next().toString();
            // On a duplicate key a later element overwrites an earlier one, and every value is
            // stored as a string.
            o.putOpt(key, object.getString(key));
          }
        }
      }
      payloadJson = obj.toString();
      data.mPayloadToPushChannel = Boolean.parseBoolean(getValue(obj, "click_payload"));
      data.mId = getValue(obj, "id");
      data.mPushId = getValue(obj, "push_msg_id");
      data.mUri = getValue(obj, "uri");
      data.setTitle(getValue(obj, "title"));
      data.setBody(getValue(obj, "body"));
      data.mSound = getValue(obj, "sound");
      data.mServerKey = getValue(obj, "server_key");//支持推送的游戏key
      data.mPushInfo = getValue(obj, "push_back");
      data.mOriginContent = mOriginContent;
      final String pushContent = getValue(obj, "push_notification");
      if (!TextUtils.isEmpty(pushContent)) {
        try {
          JSONObject objContent = new JSONObject(pushContent);
          PushMessageData.Content c = new PushMessageData.Content();
          c.mTitle = getValue(objContent, "title");
          c.mBody = getValue(objContent, "body");
          data.setPushContent(c);
        } catch (JSONException e) {
          Log.e("push_click", e.getMessage());
        }
      }
      try {
        // 从push消息中获取角标数值
        data.mBadgeCount = Integer.valueOf(getValue(obj, "push_badge"));
      } catch (NumberFormatException e) {
        // A missing or non-numeric badge, e.g. "" or "abc", yields -1 instead of failing the whole
        // parse.
        data.mBadgeCount = -1;
      }

      data.mPayloadJson = payloadJson;
    } catch (JSONException e) {
      throw e;
    }
    return data;
  }

  public static String getValue(JSONObject jsonObject, String key) {
    String value = "";
    try {
      value = String.valueOf(jsonObject.get(key));
    } catch (JSONException e) {
      KwaiSDKlog.d("push", "get push info:" + e.getMessage());
    }
    return value;
  }
}
