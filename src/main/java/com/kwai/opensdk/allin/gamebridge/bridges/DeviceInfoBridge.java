/*
 * Answers native device and environment queries with one public method per query, each taking a
 * JSONObject of arguments and returning a plain value or a JSON string. Most methods ignore their
 * argument and read straight from DataUtil, SystemUtil, NetworkUtil or the shared GlobalData
 * context. The rest read keys such as filePath, className or javaClass from the argument. They
 * then report asset contents, file or class existence, or the outcome of a reflective static call.
 * Callers reach all of it through the single eagerly built instance.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.JavaUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.NotificationUtil;
import com.kwai.common.utils.ReflectUtil;
import com.kwai.common.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBridge extends BaseBridge {
    /**
     * Built eagerly when the class loads, and the private constructor keeps this the only
     * instance, so getInstance never returns null.
     */
    private static DeviceInfoBridge INSTANCE = new DeviceInfoBridge();

    private DeviceInfoBridge() {
    }

    public static DeviceInfoBridge getInstance() {
        return INSTANCE;
    }

    /**
     * The JSONObject argument is not read here, nor in the other plain getters below; they keep
     * the same one-argument shape as the methods that do read it.
     */
    public String getImsi(JSONObject jsonObject) {
        return NetworkUtil.getIMSI(GlobalData.getContext());
    }

    public String getImei(JSONObject jsonObject) {
        return DataUtil.getIMEI();
    }

    public String getMobileOperators(JSONObject jsonObject) {
        return NetworkUtil.getISP(GlobalData.getContext());
    }

    public long getTotalDiskSpace(JSONObject jsonObject) {
        return DataUtil.getAllDisk();
    }

    public long getFreeDiskSpace(JSONObject jsonObject) {
        return DataUtil.getResidueDisk();
    }

    /**
     * Total memory is returned as its decimal string, unlike getAppMemory, which returns the raw
     * long.
     */
    public String getTotalMemory(JSONObject jsonObject) {
        return String.valueOf(DataUtil.getAllMemory());
    }

    public long getAppMemory(JSONObject jsonObject) {
        return DataUtil.getAppMemory();
    }

    public String getCPUName(JSONObject jsonObject) {
        return DataUtil.getCpuModel();
    }

    public String getSystemVersion(JSONObject jsonObject) {
        return DataUtil.getSystemVersion();
    }

    /**
     * Builds a JSON object from the context's display metrics; for example, 1080 by 2340 pixels
     * gives {"width":1080,"height":2340}.
     */
    public String getScreenResolution(JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        DisplayMetrics displayMetrics = GlobalData.getContext().getResources().getDisplayMetrics();

        try {
            result.put("width", displayMetrics.widthPixels);
            result.put("height", displayMetrics.heightPixels);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    public String getFreeMemory(JSONObject jsonObject) {
        return String.valueOf(SystemUtil.getFreeMemory(GlobalData.getContext()));
    }

    /**
     * Returns the emulator check as a string flag, "1" for an emulator and "0" otherwise;
     * isEmulator returns the same check as a boolean.
     */
    public String getDeviceType(JSONObject jsonObject) {
        return SystemUtil.isEmulator() ? "1" : "0";
    }

    public String executeJavaFunction(JSONObject jsonObject) {
        Log.e("DeviceInfoBridge:", "executeJavaFunction params:" + jsonObject.toString());
        // Missing keys fall back to empty strings, which are passed on to ReflectUtil unchanged.
        String className = jsonObject.optString("javaClass", "");
        String methodName = jsonObject.optString("functionName", "");
        JSONArray paramSet = jsonObject.optJSONArray("paramSet");
        Log.e("DeviceInfoBridge:", "executeJavaFunction className:" + className);
        Log.e("DeviceInfoBridge:", "executeJavaFunction methodName:" + methodName);
        if (paramSet != null) {
            Log.e("DeviceInfoBridge:", "executeJavaFunction paramSet:" + paramSet.toString());
        }

        // Converts each paramSet entry to a typed argument in order; for example,
        // [{"paramType":"int","paramValue":"5"},{"paramType":"string","paramValue":7}] becomes
        // [Integer 5, "7"].
        List<Object> params = new ArrayList<>();
        if (paramSet != null) {
            for (int i = 0; i < paramSet.length(); i++) {
                // Entries that are not JSON objects are skipped, so the argument list can be
                // shorter than paramSet.
                JSONObject paramJson = paramSet.optJSONObject(i);
                if (paramJson != null) {
                    String paramType = paramJson.optString("paramType");
                    // String.valueOf turns a missing paramValue into the text "null", so a
                    // "string" parameter without a value is passed as "null" and a numeric one
                    // fails to parse.
                    String result = String.valueOf(paramJson.opt("paramValue"));
                    // For int, long and float, a value that does not parse throws
                    // NumberFormatException, which is not caught here and leaves the method
                    // without a result.
                    if (paramType.equals("string")) {
                        params.add(result);
                    } else if (paramType.equals("int")) {
                        params.add(Integer.parseInt(result));
                    } else if (paramType.equals("long")) {
                        params.add(Long.parseLong(result));
                    } else if (paramType.equals("float")) {
                        params.add(Float.parseFloat(result));
                    } else {
                        // Any other type, including an empty or unknown paramType, passes the raw
                        // JSON value through, such as a Boolean, JSONObject or JSONArray.
                        params.add(paramJson.opt("paramValue"));
                    }
                }
            }
        }

        // Arguments go over as an Object array in paramSet order.
        ReflectUtil.Result callResult = ReflectUtil.callStaticMethod(className, methodName, params.toArray());
        JSONObject result = new JSONObject();
        try {
            // The reply is {"code":0 or -1,"funcReturn":...}; org.json drops the funcReturn key
            // when realResult is null.
            result.put("code", callResult.isCallSuccess ? 0 : -1);
            result.put("funcReturn", callResult.realResult);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DeviceInfoBridge:", "exception:" + e.getMessage());
        }

        Log.e("DeviceInfoBridge:", "executeJavaFunction result:" + result.toString());
        return result.toString();
    }

    /**
     * Replies with {"content":...,"code":0} on success; any failure while opening, reading or
     * decoding gives only {"code":-1}, with no content key.
     */
    public String loadStringFileWithAssetManager(JSONObject jsonObject) {
        String filePath = jsonObject.optString("filePath", "");
        JSONObject result = new JSONObject();
        AssetManager assetManager = GlobalData.getContext().getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open(filePath);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Copies the asset in 1024-byte chunks until read returns -1, then decodes all bytes
            // at once as UTF-8, so multibyte characters split across chunks stay whole.
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
            result.put("content", byteArrayOutputStream.toString("UTF-8"));
            result.put("code", 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                result.put("code", -1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * An asset counts as present when AssetManager can open it; the stream is closed right away in
     * finally, whether or not the open succeeded.
     */
    public boolean isAssetsPathExist(JSONObject jsonObject) {
        String filePath = jsonObject.optString("filePath", "");
        boolean isExist = false;
        AssetManager assetManager = GlobalData.getContext().getResources().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filePath);
            if (inputStream != null) {
                isExist = true;
            } else {
                Flog.w("DeviceInfoBridge", "[asset]" + filePath + " not exists");
            }
        } catch (IOException e) {
            // Failure to open is treated as absence and logged as a warning, not thrown.
            Flog.w("DeviceInfoBridge", "[asset]" + filePath + " not exists");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isExist;
    }

    /**
     * Checks a filesystem path, not an asset; an empty or missing filePath gives false without
     * touching the disk.
     */
    public boolean fileIsExist(JSONObject jsonObject) {
        String filePath = jsonObject.optString("filePath", "");
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            if (f.exists()) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    public float getCPUUsage(JSONObject jsonObject) {
        return SystemUtil.getCPUUsage();
    }

    public boolean isRoot(JSONObject jsonObject) {
        return SystemUtil.isDeviceRooted();
    }

    public String getDeviceArch(JSONObject jsonObject) {
        return SystemUtil.getDeviceArch();
    }

    public boolean is64bitArch(JSONObject jsonObject) {
        return SystemUtil.is64bitArch();
    }

    public boolean isX86Arch(JSONObject jsonObject) {
        return SystemUtil.isX86Arch();
    }

    public boolean isEmulator(JSONObject jsonObject) {
        return SystemUtil.isEmulator();
    }

    public String getEmulatorBrands(JSONObject jsonObject) {
        return SystemUtil.getEmulatorBrands();
    }

    public boolean isNotificationEnable(JSONObject jsonObject) {
        return NotificationUtil.isNotificationEnable(GlobalData.getContext());
    }

    /**
     * Reads the static pushToken field of PushBridge as it stands; no lookup is done here.
     */
    public String getNotificationRegistDeviceToken(JSONObject jsonObject) {
        return PushBridge.pushToken;
    }

    /**
     * A missing className or functionName reaches JavaUtil as an empty string.
     */
    public boolean hasFunctionInJavaClass(JSONObject jsonObject) {
        String className = jsonObject.optString("className", "");
        String functionName = jsonObject.optString("functionName", "");
        return JavaUtil.hasFunctionInJavaClass(className, functionName);
    }

    public boolean hasPropertyInJavaClass(JSONObject jsonObject) {
        String className = jsonObject.optString("className", "");
        String propertyName = jsonObject.optString("propertyName", "");
        return JavaUtil.hasPropertyInJavaClass(className, propertyName);
    }

    /**
     * True exactly when JavaUtil.getJavaClass returns a non-null class for the given name.
     */
    public boolean hasJavaClass(JSONObject jsonObject) {
        String className = jsonObject.optString("className", "");
        Class clz = JavaUtil.getJavaClass(className);
        if (clz != null) {
            return true;
        }
        return false;
    }
}
