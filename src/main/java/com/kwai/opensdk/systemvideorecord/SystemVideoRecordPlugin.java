/*
 * Connects a screen recorder to the plugin system. The static startRecord, stopRecord, pause and
 * resume calls forward to the SystemVideoRecord singleton. Before forwarding, startRecord sets the
 * hardware-encode flag on the option and refuses to start while plugin 4 or plugin 5 reports
 * running. The constructor routes permission results from activity callbacks to the same singleton
 * and registers the instance as a dispatch task. onAppCreate points Arya logging at a file, and
 * the hardware encode compatibility check starts once, from whichever of onInitWithActivity,
 * onConfigSync or onPrivacyAgree first finds its privacy condition met.
 */
package com.kwai.opensdk.systemvideorecord;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ResUtil;
import com.kwai.opensdk.kwaishare.record.CaptureOption;
import com.kwai.opensdk.kwaishare.record.StartRecordListener;
import com.kwai.opensdk.kwaishare.record.StopRecordListener;
import com.kwai.opensdk.livecommon.compatibility.HardwareEncodeCompatibilityTool;
import com.kwai.opensdk.share.sysrecord.SystemVideoRecord;
import com.kwai.video.arya.AryaManager;

import java.io.File;

public class SystemVideoRecordPlugin extends TaskDespatchManager.Task implements IPlugin {

    /**
     * Set by the first startCheck call so that later lifecycle callbacks do not start the
     * compatibility check again; nothing here clears it.
     */
    private boolean isStartCheck;

    public SystemVideoRecordPlugin() {

        // The recorder needs runtime permission results, which arrive through activity lifecycle
        // callbacks, so they are forwarded unchanged to the recorder singleton.
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                SystemVideoRecord.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
        TaskDespatchManager.registerTask(this);
    }

    /**
     * Builds the logging settings: level 1, with console and file output both on, writing to
     * arya.log inside the SDK log directory. The file is created if absent. If creation fails, the
     * failure is only logged and the path is still set, so the caller always gets a filled param.
     */
    public static AryaManager.LogParam getAryaLogConfig(Context context) {
        AryaManager.LogParam param = new AryaManager.LogParam();
        param.logLevel = 1;
        param.isConsoleEnable = true;
        param.isFileEnable = true;
        File logDir = DataUtil.getSDKLogDir(context);
        File logFile = new File(logDir, "arya.log");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (Exception e) {
                Flog.e("SystemVideoRecord", e.getMessage());
            }
        }
        param.filePath = logFile.getAbsolutePath();
        return param;
    }

    @Override
    public void onAppCreate(Application application) {

        AryaManager.setLogParam(getAryaLogConfig(application));

        AllInSdkUtil.isMainProcess(application);
    }

    @Override
    public void onInitWithActivity() {

        // Starts the check here only if the user has already agreed to the privacy terms;
        // otherwise onPrivacyAgree or onConfigSync starts it.
        if (PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            startCheck();
        }
    }

    @Override
    public void onConfigSync() {

        // When the config says no privacy dialog is shown, no agreement callback is needed, so the
        // check starts on config sync instead.
        if (!ConfigTask.isShowPrivacyDialog()) {
            startCheck();
        }
    }

    @Override
    public void onPrivacyAgree() {
        startCheck();
    }

    /**
     * Any of the three callbacks may call this, and more than one may fire; the flag keeps the
     * compatibility check to a single run per plugin instance.
     */
    private void startCheck() {

        if (isStartCheck) {
            return;
        }
        isStartCheck = true;
        HardwareEncodeCompatibilityTool.startCheck(GlobalData.getContext());
    }

    /**
     * Mutates the caller's option before forwarding, so supportHardEncode always reflects the
     * current compatibility result. If plugin 4 or plugin 5 is running, the start is refused: a
     * short toast shows a resource string looked up by name, and the listener, if given, receives
     * code 8003 with the same text.
     */
    public static void startRecord(Activity activity, String path, CaptureOption option,
                                   StartRecordListener listener) {

        boolean enableVideoHardwareEncode = HardwareEncodeCompatibilityTool
                .isHardwareEncodeEnabled(GlobalData.getContext());
        option.setSupportHardEncode(enableVideoHardwareEncode);
        Flog.d("record", "sys support hard " + option.isSupportHardEncode() + "/ fps:" +
                option.getCaptureQuality().getVideoTargetFPS() + " / Test isFinish:" +
                HardwareEncodeCompatibilityTool.isHardwareEncodeCompatible() +
                " use high:" + option.isUseHighProfile());

        // Plugin 4 is checked first, so when both plugins are running only its message is shown; a
        // null plugin lookup just skips that guard.
        if (PluginsManager.getInstance().getPlugin(4) != null
                && PluginsManager.getInstance().getPlugin(4).isRuning()) {
            Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(),
                    "user_live_running"), Toast.LENGTH_SHORT).show();

            if (listener != null) {
                listener.onRecordError(8003, activity
                        .getResources().getString(ResUtil.getString(GlobalData.getContext(),
                                "user_live_running")));
            }
            return;
        }

        if (PluginsManager.getInstance().getPlugin(5) != null
                && PluginsManager.getInstance().getPlugin(5).isRuning()) {
            Toast.makeText(GlobalData.getContext(), ResUtil.getString(GlobalData.getContext(),
                    "user_voip_running"), Toast.LENGTH_SHORT).show();

            if (listener != null) {
                listener.onRecordError(8003, activity
                        .getResources().getString(ResUtil.getString(GlobalData.getContext(),
                                "user_voip_running")));
            }
            return;
        }

        SystemVideoRecord.getInstance().startRecord(activity, path, option, listener);
    }

    public static void stopRecord(StopRecordListener listener) {
        SystemVideoRecord.getInstance().stopRecord(listener);
    }

    public static void pause() {
        SystemVideoRecord.getInstance().pause();
    }

    public static void resume() {
        SystemVideoRecord.getInstance().resume();
    }

    private static void inputRawVideo(int id, byte[] data, int width,
                                      int height, long timestamp, int rotation) {
    }

    public static void inputRawAudio(byte[] data, int channels, int bits,
                                     int samplerate, long timestamp) {
    }

    @Override
    public boolean isRuning() {
        // Counts as running whenever the recorder is in any state other than idle.
        return !SystemVideoRecord.getInstance().isIdelStatus();
    }

}
