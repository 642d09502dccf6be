/*
 * Posts a form with the app id, device id, SDK version and a flag to the log-save URL, and reports
 * the server's verdict to a listener. The request is queued on OkHttp's dispatcher. Every outcome,
 * including transport errors, non-2xx replies and unreadable JSON, goes through deliver. deliver
 * drops the outcome for a null listener and otherwise hands it to ThreadUtil.executeUI.
 */
package com.kwai.common.internal.manager;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads a log record of this device to the log service (KwaiGameConstant.getLogSaveUrl), marked
 * with the game's flag.
 */
public class LogReportManager {
    private static final String TAG = "LogReportManager";
    private static final LogReportManager INSTANCE = new LogReportManager();

    /**
     * 1 when the server took the log; otherwise its result code (-1 for a failed request) and
     * message. Called on the main thread.
     */
    public interface LogUploadListener {
        void onResult(int code, String msg);
    }

    public static LogReportManager getInstance() {
        return INSTANCE;
    }

    public void uploadLog(String flag, final LogUploadListener listener) {
        // A null flag is sent as an empty value; the other fields are read from DataUtil at call
        // time.
        FormBody body = new FormBody.Builder()
                .add("app_id", DataUtil.getAppId())
                .add("device_id", DataUtil.getDeviceId())
                .add("sdk_version", DataUtil.getSDKVersion())
                .add("flag", flag == null ? "" : flag)
                .build();
        Request request = OkHttpManager.getDefaultRequestBuild().url(KwaiGameConstant.getLogSaveUrl()).post(body).build();
        OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Flog.e(TAG, "upload failed: " + e.getMessage());
                // A null exception message reaches the listener as the text null.
                deliver(listener, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(listener, -1, "http code " + response.code());
                        return;
                    }
                    // A missing result reads as 0 and a missing error_msg as an empty string; a
                    // body that is not a JSON object lands in the catch as -1.
                    JSONObject json = new JSONObject(response.body().string());
                    deliver(listener, json.optInt("result"), json.optString("error_msg"));
                } catch (Exception e) {
                    deliver(listener, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Closing here releases the connection on every path, including the early
                    // return.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final LogUploadListener listener, final int code, final String msg) {
        if (listener == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, msg);
            }
        });
    }
}
