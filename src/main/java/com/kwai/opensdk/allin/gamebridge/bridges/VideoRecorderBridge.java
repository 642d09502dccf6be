/*
 * Starts and stops screen recording through SystemVideoRecordPlugin and answers the game's pending
 * requests through AllinBridge. startRecord turns the orientation and quality numbers into a
 * CaptureQuality and records into the given save path on the last tracked activity. stopRecord
 * replies once the plugin reports that the recording ended or failed. Success replies carry an
 * empty object, and failures carry {"code","msg"} in the error slot.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.kwaishare.record.CaptureOption;
import com.kwai.opensdk.kwaishare.record.CaptureQuality;
import com.kwai.opensdk.kwaishare.record.StartRecordListener;
import com.kwai.opensdk.kwaishare.record.StopRecordListener;
import com.kwai.opensdk.systemvideorecord.SystemVideoRecordPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecorderBridge extends BaseBridge {
    private static VideoRecorderBridge INSTANCE = new VideoRecorderBridge();

    public static VideoRecorderBridge getInstance() {
        return INSTANCE;
    }

    private VideoRecorderBridge() {
    }


    /**
     * All settings are read from the nested "option" object. A missing "savePath" is passed to the
     * plugin as "".
     */
    public void startRecord(JSONObject param, final JSONObject requestJSONObject) {
        JSONObject optionObj = param.optJSONObject("option");
        String videoPath = optionObj.optString("savePath", "");
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // Orientation 1 selects portrait and any other value selects landscape. Quality 2 gives
        // HIGH, 3 gives SUPER_HIGH, and anything else gives NORMAL. For example, orientation 0
        // with quality 3 gives LANDSCAPE_SUPER_HIGH, and orientation 1 with no quality gives
        // PORTRAIT_NORMAL.
        int screenType = optionObj.optInt("recordOrientation", 0);
        // optInt without a default returns 0 when "videoQuality" is absent, which falls through to
        // the NORMAL variant.
        int videoQuality = optionObj.optInt("videoQuality");
        CaptureQuality captureQuality;

        if (screenType == 1) {
            captureQuality = CaptureQuality.PORTRAIT_NORMAL;
            if (videoQuality == 2) {
                captureQuality = CaptureQuality.PORTRAIT_HIGH;
            } else if (videoQuality == 3) {
                captureQuality = CaptureQuality.PORTRAIT_SUPER_HIGH;
            }
        } else {
            captureQuality = CaptureQuality.LANDSCAPE_NORMAL;
            if (videoQuality == 2) {
                captureQuality = CaptureQuality.LANDSCAPE_HIGH;
            } else if (videoQuality == 3) {
                captureQuality = CaptureQuality.LANDSCAPE_SUPER_HIGH;
            }
        }

        // Without a tracked activity, nothing is started and the request receives no reply at all.
        if (activity != null) {
            CaptureOption captureOption = new CaptureOption();
            captureOption.setCaptureQuality(captureQuality);
            SystemVideoRecordPlugin.startRecord(activity, videoPath, captureOption, new StartRecordListener() {
                @Override
                public void onRecordStart() {
                    Flog.d(getTag(), "onRecordStart");
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, null, new JSONObject());
                }

                @Override
                public void onRecordError(int errorCode, String errorMsg) {
                    Flog.d(getTag(), "onRecordError" + errorCode + " " + errorMsg);
                    JSONObject response = new JSONObject();
                    try {
                        response.put("code", errorCode);
                        response.put("msg", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AllinBridge.getInstance().sendAllinResponse(requestJSONObject, response, null);
                }

                @Override
                public void onRecordCancel() {
                    Flog.d(getTag(), "onRecordCancel");
                }
            });
        }
    }

    /**
     * params is not read. The outcome of the stop arrives only through the listener, as either a
     * success or an error reply.
     */
    public void stopRecord(JSONObject params, final JSONObject requestJSONObject) {
        SystemVideoRecordPlugin.stopRecord(new StopRecordListener() {
            @Override
            public void onRecordEnd() {
                Flog.d(getTag(), "onRecordEnd");
                AllinBridge.getInstance().sendAllinResponse(requestJSONObject, null, new JSONObject());

            }

            @Override
            public void onRecordEndError(int errorCode, String errorMsg) {
                Flog.d(getTag(), "onRecordEndError:" + errorCode + " " + errorMsg);

                JSONObject response = new JSONObject();
                try {
                    response.put("code", errorCode);
                    response.put("msg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AllinBridge.getInstance().sendAllinResponse(requestJSONObject, response, null);
            }
        });
    }

}
