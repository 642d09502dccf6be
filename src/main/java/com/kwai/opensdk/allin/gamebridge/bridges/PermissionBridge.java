/*
 * Exposes permission and privacy operations to the game side. Each public method takes a
 * JSONObject request and calls into AllInSDKClient, PermissionLimitManager or PermissionUtil.
 * Asynchronous events go back through AllinBridge.sendAllinRequest under the "Permission" module,
 * each with its own callback name. The two listener setters install forwarding listeners, so the
 * game must call them before the SDK raises those events in order to receive them. The limit time
 * is written both to a stored value under PERMISSION_LIMIT and to PermissionLimitManager, and the
 * boolean methods return their result directly instead of through a callback.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionLimitManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionBridge extends BaseBridge {
    /**
     * Eager singleton built at class load; the private constructor keeps getInstance the only way
     * to reach it.
     */
    private static PermissionBridge INSTANCE = new PermissionBridge();
    private final String TAG = PermissionBridge.class.getSimpleName();

    public static PermissionBridge getInstance() {
        return INSTANCE;
    }

    private PermissionBridge() {
    }


    /**
     * The request data is ignored; every policy-agree click is forwarded as onPolicyAgreeCallback
     * with an empty JSON payload.
     */
    public void setPolicyProxyListener(JSONObject data) {
        Flog.d(TAG, "setPolicyProxyListener");
        AllInSDKClient.setPermissionListener(new PermissionRemindManager.PermissionAgreeClickListener() {
            @Override
            public void onAgree() {
                AllinBridge.getInstance().sendAllinRequest("Permission", "onPolicyAgreeCallback", new JSONObject());
            }
        });
    }

    /**
     * Forwards each intercepted permission request to the game as {requestCode, permissions}. For
     * example, code 7 with one camera permission becomes
     * {"requestCode":7,"permissions":["android.permission.CAMERA"]}.
     */
    public void setPermissionProxyListener(JSONObject data) {
        Flog.d(TAG, "setPermissionProxyListener");
        PermissionLimitManager.getInstance().setPermissionProxyListener(new PermissionLimitManager.PermissionProxyListener() {
            @Override
            public void proxyPermission(int requestCode, String[] permissions) {
                JSONObject result = new JSONObject();
                try {
                    result.put("requestCode", requestCode);
                    JSONArray permissionsJson = new JSONArray();
                    // A null array is still reported, as an empty JSON array, so the game always
                    // gets the permissions key.
                    if (permissions != null) {
                        for (int i = 0; i < permissions.length; i++) {
                            permissionsJson.put(permissions[i]);
                        }
                    }
                    result.put("permissions", permissionsJson);
                    AllinBridge.getInstance().sendAllinRequest("Permission", "onPermissionProxyCallback", result);
                    Flog.d(TAG, "onPermissionProxyCallback");
                } catch (JSONException e) {
                    Flog.d(TAG, "onPermissionProxyCallback data error!");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false only when data is null. A missing "limitTime" falls back to 2*24*60*60*1000 =
     * 172,800,000, which is two days if the value is in milliseconds.
     */
    public boolean setPermissionLimitTime(JSONObject data) {
        Flog.d(TAG, "setPermissionLimitTime data = " + data);
        if (data == null) {
            Flog.d(TAG, "setPermissionLimitTime data error!");
            return false;
        }
        long time = data.optLong("limitTime", 2 * 24 * 60 * 60 * 1000);
        // Stored as a string under PERMISSION_LIMIT and applied to the manager in the same call,
        // so the stored value and the live value match.
        DataUtil.saveSPValue(PERMISSION_LIMIT, String.valueOf(time));
        PermissionLimitManager.getInstance().setPermissionLimitTime(time);
        return true;
    }

    /**
     * Maps the numeric code to a protocol name, for example 2 to "privacy" and 3 to
     * "privacy_child". A missing key reads as 0 and so opens "allin".
     */
    public void showPrivacyProtocol(JSONObject data) {
        int protocol = data.optInt("protocol");
        String protocolName = "";
        switch (protocol) {
            case 0:
                protocolName = "allin";
                break;
            case 1:
                protocolName = "policy";
                break;
            case 2:
                protocolName = "privacy";
                break;
            case 3:
                protocolName = "privacy_child";
                break;
            case 4:
                protocolName = "third_part";
                break;
            // Codes outside 0 to 4 leave the name empty, so the call below is skipped and only the
            // log line appears.
            default:
                break;
        }

        Flog.d(TAG, "showPrivacyProtocol: " + protocolName);
        if (!TextUtils.isEmpty(protocolName)) {
            AllInSDKClient.showPrivacyProtocol(protocolName);
        }
    }

    /**
     * Unlike showPrivacyProtocol, passes the string through unchecked; an absent key is sent as
     * "".
     */
    public void showCustomPrivacyProtocol(JSONObject data) {
        String customProtocol = data.optString("protocol");
        Flog.d(TAG, "showCustomPrivacyProtocol:" + customProtocol);
        AllInSDKClient.showPrivacyProtocol(customProtocol);
    }

    public void enableOverseaPrivacy(JSONObject data) {
        Flog.d(TAG, "enableOverseaPrivacy");
        // Defaults to enabled when "enablePrivacy" is absent.
        boolean enable = data.optBoolean("enablePrivacy", true);
        AllInSDKClient.enableOverseaPrivacy(enable);
    }

    /**
     * The request data is unused; the state is read with the global application context.
     */
    public boolean getOverseaPrivacyState(JSONObject data) {
        boolean privacyState = AllInSDKClient.getOverseaPrivacyState(GlobalData.getContext());
        Flog.d(TAG, "getOverseaPrivacyState privacyState:" + privacyState);
        return privacyState;
    }

    /**
     * A missing "agree" reads as false. The method returns true whatever the SDK does with the
     * value.
     */
    public boolean setOverseaPrivacyState(JSONObject data) {
        boolean isAgree = data.optBoolean("agree");
        Flog.d(TAG, "setOverseaPrivacyState privacyState:" + isAgree);
        AllInSDKClient.setOverseaPrivacyState(GlobalData.getContext(), isAgree);
        return true;
    }

    /**
     * Builds two arrays of the same lengths as the "permissions" and "permissionStrs" JSON arrays.
     * Empty entries stay null at their index, so positions still line up between the arrays. A
     * missing requestCode or missing array throws, is caught below, and no request is made.
     */
    public void requestCustomPermissions(JSONObject data) {
        Flog.d(TAG, "requestCustomPermissions data = " + data.toString());
        try {
            int requestCode = data.getInt("requestCode");
            JSONArray jsonArray = data.getJSONArray("permissions");
            String[] permissions = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                String res = jsonArray.optString(i, "");
                if (!TextUtils.isEmpty(res)) {
                    permissions[i] = res;
                }
            }
            JSONArray jsonArray2 = data.getJSONArray("permissionStrs");
            String[] permissionStrs = new String[jsonArray2.length()];
            for (int j = 0; j < jsonArray2.length(); j++) {
                String res = jsonArray2.optString(j, "");
                if (!TextUtils.isEmpty(res)) {
                    permissionStrs[j] = res;
                }
            }
            // The result is sent as onRequestCustomPermissionsCallback. permissions and
            // grantResults are Gson-encoded strings, not nested JSON arrays. For example, grant
            // results {0, -1} become the string ["0","-1"].
            PermissionUtil.requestCustomPermissions(permissions,permissionStrs,requestCode, new PermissionUtil.CustomPermissionCallBack() {
                @Override
                public void onRequestCustomPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                    Flog.d("onRequestCustomPermissionsCallback", " back activity = " + activity + " requestCode " + requestCode
                            + " permissions " + permissions.toString() + " grantResults " + grantResults.toString());
                    JSONObject result = new JSONObject();
                    try {
                        result.put("requestCode", requestCode);
                        result.put("permissions", new Gson().toJson(Arrays.asList(permissions)));
                        List<String> list = new ArrayList<>();
                        for (int i : grantResults) {
                            list.add(String.valueOf(i));
                        }
                        result.put("grantResults", new Gson().toJson(list));
                        AllinBridge.getInstance().sendAllinRequest("Permission", "onRequestCustomPermissionsCallback", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Flog.d(TAG, "requestCustomPermissions date error!");
            e.printStackTrace();
        }
    }

    /**
     * Key for the stored permission limit time written by setPermissionLimitTime.
     */
    public static final String PERMISSION_LIMIT = "PermissionLimitTime";
}
