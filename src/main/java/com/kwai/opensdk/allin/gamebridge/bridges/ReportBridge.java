/*
 * Turns JSON payloads from the game side into reporting calls. setCommonReportParam copies six
 * fields into the shared CommonConfig singleton, where they stay for anything else that reads that
 * config. onCDNResourceDownloadReport maps status and resource strings onto enums and forwards
 * download statistics to AllInSDKClient. report flattens an embedded JSON string into a string map
 * and hands it, with the action name, to SDKReport. The class holds no state besides its tag, and
 * one instance is shared through getInstance.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBridge extends BaseBridge {

    private final String TAG = ReportBridge.class.getSimpleName();

    private static ReportBridge INSTANCE = new ReportBridge();

    private ReportBridge() {
    }

    public static ReportBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true only when all six fields were read and stored. If "commonReport" is absent,
     * optJSONObject gives null and the first optString throws; the catch then returns false before
     * any setter runs. A field missing inside the object is stored as "", which overwrites
     * whatever value was set before.
     */
    public boolean setCommonReportParam(JSONObject commonReportParamIn) {
        try {
            Flog.d(TAG, "setCommonReportParam!");
            JSONObject commonReportParam = commonReportParamIn.optJSONObject("commonReport");
            String userId = commonReportParam.optString("userId", "");
            String zoneId = commonReportParam.optString("zoneId", "");
            String serverId = commonReportParam.optString("serverId", "");
            String scenes = commonReportParam.optString("scenes", "");
            String extension = commonReportParam.optString("extension", "");
            String level = commonReportParam.optString("level", "");

            // All reads finish before any setter runs, so a payload that fails while being read
            // never leaves the config half updated.
            CommonConfig.getInstance().setUserId(userId);
            CommonConfig.getInstance().setZoneId(zoneId);
            CommonConfig.getInstance().setServerId(serverId);
            CommonConfig.getInstance().setScenes(scenes);
            CommonConfig.getInstance().setExtension(extension);
            CommonConfig.getInstance().setLevel(level);
            Flog.d(TAG, "setCommonReportParam finished!");

        } catch (Exception e) {
            Flog.d(TAG, "setCommonReportParam date error!");
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Every field is optional. Absent strings become "" and absent numbers become 0, so a bare {}
     * still produces a report with DOWNLOADING status and UNKOWN resource.
     */
    public void onCDNResourceDownloadReport(JSONObject params) {
        Flog.d(TAG, "onCDNResourceDownloadReport");

        String downloadId = params.optString("downloadId", "");
        String url = params.optString("url", "");
        String host = params.optString("host", "");
        String ip = params.optString("ip", "");
        String downloadStatus = params.optString("downloadStatus", "");
        String errorMsg = params.optString("errorMsg", "");
        long totalCost = params.optLong("totalCost", 0);
        String downloadResource = params.optString("downloadResource", "");
        long connectCost = params.optLong("connectCost", 0);
        long downloadCost = params.optLong("downloadCost", 0);
        // The JSON key is "expectedSize", but the value is passed on as the file size argument.
        long fileSize = params.optLong("expectedSize", 0);

        int retryCount = params.optInt("retryCount", 0);

        String xKsCache = params.optString("xKsCache", "");

        // Only an exact match with the string form of CANCELLED, FAILED or FINISHED changes the
        // status. Any other value, including "" or a different letter case, stays DOWNLOADING.
        DownloadStatusType downloadStatusType = DownloadStatusType.DOWNLOADING;
        if (DownloadStatusType.CANCELLED.toString().equals(downloadStatus)) {
            downloadStatusType = DownloadStatusType.CANCELLED;
        } else if (DownloadStatusType.FAILED.toString().equals(downloadStatus)) {
            downloadStatusType = DownloadStatusType.FAILED;
        } else if (DownloadStatusType.FINISHED.toString().equals(downloadStatus)) {
            downloadStatusType = DownloadStatusType.FINISHED;
        }

        // The same matching applies here: only VIDEO or IMAGE is recognised, and everything else
        // stays UNKOWN.
        DownloadResourceType downloadResourceType = DownloadResourceType.UNKOWN;
        if (DownloadResourceType.VIDEO.toString().equals(downloadResource)) {
            downloadResourceType = DownloadResourceType.VIDEO;
        } else if (DownloadResourceType.IMAGE.toString().equals(downloadResource)) {
            downloadResourceType = DownloadResourceType.IMAGE;
        }

        AllInSDKClient.onCDNResourceDownloadReport(downloadId, url, host, ip, downloadStatusType, errorMsg, totalCost, downloadResourceType,
                connectCost, downloadCost, fileSize, retryCount, xKsCache);
    }


    /**
     * Nothing is reported unless reportAction is non-empty and reportParam holds a JSON object as
     * a string. A missing reportParam becomes "", and new JSONObject("") throws, so the method
     * returns silently. Events without extra fields must still send "{}".
     */
    public void report(JSONObject params) {
        Flog.d(TAG, "report: ");
        String reportAction = params.optString("reportAction", "");
        if (TextUtils.isEmpty(reportAction)) {
            Flog.d(TAG, "report: reportAction is null!");
            return;
        }

        String reportParam = params.optString("reportParam", "");
        JSONObject reportParamJson = null;
        try {
            reportParamJson = new JSONObject(reportParam);
        } catch (JSONException e) {
            Flog.e(TAG, "reportParam string to json string error");
            return;
        }

        // Each value is flattened with toString. For example, {"lv":3,"tag":{"a":1}} becomes lv →
        // "3" and tag → "{"a":1}", so nested objects reach SDKReport as JSON text.
        HashMap<String, String> customParam = new HashMap<>();
        Iterator<String> iterator = reportParamJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = reportParamJson.get(key);
                customParam.put(key, value.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SDKReport.report(reportAction, customParam);
    }
}
