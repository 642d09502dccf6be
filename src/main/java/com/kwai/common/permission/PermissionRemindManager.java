/*
 * Runs the privacy-consent flow and the runtime-permission hint dialogs, all through the single
 * instance returned by getInstance. Consent is stored in two places: a domestic string flag under
 * PRIVACY_AGREE and an overseas boolean "isAgree" preference. isPrivacyEnable is true when either
 * one is set. Calling setSdkIsInit(true) before consent shows the domestic or overseas consent
 * dialog. Each agree path notifies the registered listeners, the one-shot allin callback and
 * TaskDespatchManager. Permission hint dialogs are keyed by the concatenated permission names,
 * shown after a delay, and dismissed when onRequestPermissionsResult reports the same names.
 */
package com.kwai.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.mock.permission.MockRemindDialog;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.LanguageUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.SharedPreferencesUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class PermissionRemindManager {
    private final static String TAG = PermissionRemindManager.class.getSimpleName();
    private final static String PRIVACY_AGREE = "all_in_privacy_agree";
    private final static String REQUEST_PHONE_PERMISSION = "all_in_request_phone_permission";
    /**
     * Single listener replaced by setPrivacyListener; only the overseas agree paths
     * (setOverseaPrivacyState and showOverseaPrivacyDialog) notify it.
     */
    private PermissionAgreeClickListener permissionAgreeClickListener;
    private ConfigResultListener configResultListener;
    /**
     * Receives onAgree at most once for this instance, through allinAgreeCallback, which
     * isAgreeInvoke guards.
     */
    private PermissionAgreeClickListener allinPrivacyListener;
    /**
     * Read only by setPrivacyRemind; when true, the phone-state request waits for the config
     * callback instead of running only at agree time.
     */
    private boolean delayRequestPhoneStatePermission;
    /**
     * Becomes true after allinPrivacyListener.onAgree has run, so later calls to
     * allinAgreeCallback return early.
     */
    private AtomicBoolean isAgreeInvoke = new AtomicBoolean(false);
    /**
     * Gate for allinAgreeCallback; until setSdkIsInit(true) is called, no allin callback is
     * delivered.
     */
    private boolean sdkIsInit;

    /**
     * Agree listeners from setPrivacyAgreeListener; entries are only added, so each one hears
     * every later agreement.
     */
    private List<PermissionAgreeClickListener> listenerList = new ArrayList<>();

    /**
     * Open permission hint dialogs, keyed by the permission names joined with no separator, in
     * request order; onRequestPermissionsResult must rebuild the same string to find a dialog.
     */
    private HashMap<String, PermissionHintDialog> permissionDialogs = new HashMap<>();

    /**
     * Defaults to true, so setSdkIsInit shows the overseas dialog unless
     * enableOverseaPrivacy(false) was called first.
     */
    private boolean enableOverseaPrivacyDialog = true;

    /**
     * The domestic consent dialog currently on screen; the negative handler dismisses it, and the
     * positive handler sets it back to null.
     */
    private RemindDialog remindDialog = null;

    /**
     * Delivers the allin agree callback only when all of these hold: the SDK is initialised, the
     * callback has not yet fired, consent is recorded, and a listener is set. It is called from
     * the init, registration and agree paths, so whichever of these happens last triggers it.
     */
    private void allinAgreeCallback() {
        if (!sdkIsInit) {
            Flog.d(TAG, "allinAgreeCallback: sdkInit: " + sdkIsInit);
            return;
        }
        if (isAgreeInvoke.get()) {
            Flog.d(TAG, "allinAgreeCallback isAgreeInvoke:" + isAgreeInvoke.get());
            return;
        }
        if (isPrivacyEnable() && allinPrivacyListener != null) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    Flog.d(TAG, "allinAgreeCallback");
                    allinPrivacyListener.onAgree();
                    // The flag is set inside the posted runnable, after onAgree has returned.
                    isAgreeInvoke.set(true);
                }
            });
        }
    }

    /**
     * Built-in protocol text used when PermissionModel has no content; the overseas flag selects
     * the variant.
     */
    private String getDefaultPermissionText() {
        return PermissionModel.getDefaultProtocolContent(GlobalData.isOverseaEnv());
    }

    /**
     * The holder class is loaded on first access, so the JVM creates the instance lazily and only
     * once.
     */
    public static PermissionRemindManager getInstance() {
        return PermissionRemindManagerHolder.INSTANCE;
    }

    /**
     * True if either consent store says agreed; the domestic and overseas flows are not told apart
     * here.
     */
    public static boolean isPrivacyEnable() {
        return getInstance().getPrivacyAgreeState() ||
                getInstance().getOverseaPrivacyState(GlobalData.getContext());
    }

    private PermissionRemindManager() {

    }

    public void enableOverseaPrivacy(boolean enable) {
        this.enableOverseaPrivacyDialog = enable;
        Flog.d(TAG, "enableOverseaPrivacy:" + enable);
    }

    public boolean getEnableOverseaPrivacy() {
        return enableOverseaPrivacyDialog;
    }

    /**
     * Returns the accept-language, except in the overseas environment. There, if the app's dialog
     * title resource equals the English one, no local translation exists, and a language not
     * starting with "en" is replaced by "en". The protocol cookies then request English text to
     * match the English dialog.
     */
    public String getLanguage() {
        String language = SystemUtil.getAcceptLanguage(true);
        if (GlobalData.isOverseaEnv()) {
            String sysDefaultDialogTitle = LanguageUtil.getStringByLocal(GlobalData.getContext(), "dialog_privacy_title", Locale.ENGLISH);
            // The resource must be non-empty; otherwise the English comparison is skipped and the
            // system language is kept.
            if (!TextUtils.isEmpty(ResourceManager.getString(GlobalData.getContext(), "dialog_privacy_title"))
                    && (sysDefaultDialogTitle.equals(ResourceManager.getString(GlobalData.getContext(), "dialog_privacy_title")))
                    && !language.startsWith(Locale.ENGLISH.getLanguage())) {
                Flog.d(TAG, "getLanguage:" + language + " replace to " + Locale.ENGLISH.getLanguage());
                language = Locale.ENGLISH.getLanguage();
            }
        }
        return language;
    }

    /**
     * Only the property value "true" (any case) enables this; a missing property gives false,
     * because equalsIgnoreCase(null) is false.
     */
    public boolean isDelayAppCreate() {
        return "true".equalsIgnoreCase(GlobalData.getProperties().getProperty("delay_app_create"));
    }

    @Deprecated
    public boolean getOverseaPrivacyState(Context context) {
        // Reads the overseas boolean store, which is separate from the PRIVACY_AGREE string store.
        return SharedPreferencesUtil.getBoolean(context, "isAgree", false);
    }

    /**
     * Persists the overseas flag. Only true notifies anyone: first listenerList, then
     * permissionAgreeClickListener, then the allin callback, then TaskDespatchManager. A listener
     * that throws stops the later notifications, but the exception is caught, so both stats events
     * below are still sent.
     */
    public void setOverseaPrivacyState(Context context, boolean isAgree) {
        SharedPreferencesUtil.setBoolean(context, "isAgree", isAgree);
        if (isAgree) {
            try {
                if (listenerList.size() > 0) {
                    for (PermissionAgreeClickListener listener : listenerList) {
                        listener.onAgree();
                    }
                }

                if (permissionAgreeClickListener != null) {
                    permissionAgreeClickListener.onAgree();
                }
                allinAgreeCallback();
                TaskDespatchManager.onPrivacyAgree();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Statics.privacyDialogEvent("allin_sdk_privacy_policy_unused", null);
            Statics.privacyDialogEvent("allin_sdk_privacy_policy_agree_sync", null);
        }
    }

    /**
     * Builds, without showing, the consent dialog: server protocol content if present, else the
     * default text, rendered as HTML. Overseas text overrides are applied last.
     */
    public RemindDialog getPermissionRemindDialog(Activity activity) {
        boolean defaultContent = false;
        String content = PermissionModel.getInstance().getProtocolContent();

        if (TextUtils.isEmpty(content)) {
            content = getDefaultPermissionText();
            defaultContent = true;
        }
        RemindDialog remindDialog;
        // In mock mode a MockRemindDialog with fixed content is used, whatever the server
        // returned.
        if (AllInSDKClient.isMock) {
            remindDialog = new MockRemindDialog(activity);
            content = "mock 亲爱的用户，感谢您一直以来的支持！为了更好地保护您的权益，同时遵守相关监管要求，请您充分阅读并理解隐私权保护政策，具体隐私详情请分包后进行验证查看";
        } else {
            remindDialog = new PermissionProtocolDialog(activity, "allin_permission_protocol_dialog_layout");
        }
        remindDialog.setTitleText("温馨提示")
                .setPositiveText("同意")
                .setNegativeText("不同意")
                .dialogNotCancelable()
                .setDescText(Html.fromHtml(content))
                .setTextScrollable(true);
        // Runs after the fixed labels, so in the overseas environment the resource strings replace
        // them.
        updateOverseaProtocolText(remindDialog, defaultContent);
        return remindDialog;
    }

    /**
     * In the not-yet-consented case, a dialog is shown: overseas only when enabled, otherwise the
     * domestic one. In every other case, such as init false or consent already given,
     * allinAgreeCallback is tried; it returns early if sdkIsInit is false.
     */
    public void setSdkIsInit(boolean sdkIsInit) {
        this.sdkIsInit = sdkIsInit;
        if (sdkIsInit && !isPrivacyEnable()) {
            if (GlobalData.isOverseaEnv()) {
                if (getEnableOverseaPrivacy()) {
                    showOverseaPrivacyDialog(GlobalData.getMainActivity());
                }
            } else {
                showPermissionRemindDialog();
            }
        } else {
            allinAgreeCallback();
        }
    }

    /**
     * Shows the protocol text again as a read-only dialog with one button; clicking it only
     * reports a stats event, and no consent state changes.
     */
    public void showAllinPrivacyDialog() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null || activity.isFinishing()) {
            Flog.e(TAG, "showAllinPrivacyDialog activity is null");
            return;
        }
        final RemindDialog dialog = getPermissionRemindDialog(activity);
        // Domestic builds relabel the single button; overseas builds keep the label from
        // updateOverseaProtocolText.
        if (!GlobalData.isOverseaEnv()) {
            dialog.setPositiveText("确定");
        }
        dialog.setSingleButton()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        Statics.privacyDialogEvent("allin_sdk_privacylogin_main_click", null);
                    }
                })
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Statics.privacyDialogEvent("allin_sdk_privacylogin_main_show", null);
                    }
                });
        // PermissionProtocolDialog has its own show path, reached through
        // showDialogAfterProtocolCallback; other dialog types, such as the mock one, show at once.
        if (dialog instanceof PermissionProtocolDialog) {
            ((PermissionProtocolDialog) dialog).showDialogAfterProtocolCallback();
        } else {
            dialog.show();
        }
    }

    /**
     * Stored as the string "true" or "false"; getPrivacyAgreeState treats anything but exactly
     * "true" as not agreed.
     */
    public void setPrivacyAgreeState(boolean agree) {
        Flog.d(TAG, "setPrivacyAgreeState: " + agree);
        DataUtil.saveSPValue(PRIVACY_AGREE, String.valueOf(agree));
    }

    @Deprecated
    public boolean getPrivacyAgreeState() {
        return "true".equals(DataUtil.getSPValue(PRIVACY_AGREE));
    }

    /**
     * Key/value pairs describing the channel, app, language, device and SDK version. The language
     * value comes from getLanguage, so it follows the English fallback rule.
     */
    public HashMap<String, String> getProtocolCookies() {
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("channel", DataUtil.getChannel());
        cookies.put("is_oversea", String.valueOf(GlobalData.isOverseaEnv()));
        cookies.put("distribution_channel", CommonConfig.getPublishAppMarketFromProfile());
        cookies.put("appid", DataUtil.getAppId());
        cookies.put("language", getLanguage());
        cookies.put("os", "android");
        cookies.put("mod", SystemUtil.getManufacturer());
        cookies.put("sys", SystemUtil.getSystemVersion());
        cookies.put("sdk_version", DataUtil.getSDKVersion());
        return cookies;
    }

    /**
     * Opens the terms URL from resources with ACTION_VIEW, using a fixed fallback when the
     * resource is empty; a null context does nothing.
     */
    public void showUserAgreement(Context context) {
        if (context == null) {
            return;
        }
        String url = ResourceManager.getString(context, "url_user_info");
        if (TextUtils.isEmpty(url)) {
            url = "http://www.gameportal.example/terms";
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Same as showUserAgreement, but for the privacy-policy resource and its fallback URL.
     */
    public void showPrivacyPolicy(Context context) {
        if (context == null) {
            return;
        }
        String url = ResourceManager.getString(context, "url_product_privacy");
        if (TextUtils.isEmpty(url)) {
            url = "http://www.gameportal.example/privacy";
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void setPrivacyListener(PermissionAgreeClickListener listener) {
        this.permissionAgreeClickListener = listener;
    }

    /**
     * Tries the callback right away, so a listener set after consent and init still receives
     * onAgree once.
     */
    public void setAllinPrivacyAgreeListener(PermissionAgreeClickListener agreeClickListener) {
        this.allinPrivacyListener = agreeClickListener;
        this.allinAgreeCallback();
    }

    /**
     * The add is posted through ThreadUtil.executeUI, like the listenerList iteration in the
     * domestic agree handler.
     */
    public void setPrivacyAgreeListener(final PermissionAgreeClickListener listener) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                listenerList.add(listener);
            }
        });
    }


    /**
     * Domestic consent dialog. Agreeing records PRIVACY_AGREE, asks for the phone permission and
     * notifies the listeners. Declining swaps to showConfirmDialog; its confirm button calls this
     * method again, building a fresh dialog, and its refuse button exits the app.
     */
    public void showPermissionRemindDialog() {
        final Activity activity = GlobalData.getMainActivity();
        Flog.e(TAG, "showPermissionRemindDialog: " + activity);
        if (activity == null || activity.isFinishing()) {
            Flog.e(TAG, "activity is illegal...");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Stored in the field so the negative handler can dismiss this exact dialog.
                remindDialog = getPermissionRemindDialog(activity);
                remindDialog.setNegativeClickHideDialog(true)
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                // The flag is written before any callback, so isPrivacyEnable is
                                // already true when allinAgreeCallback checks it.
                                DataUtil.saveSPValue(PRIVACY_AGREE, "true");
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_agree", null);
                                // Runs before the listeners are notified; the method itself may
                                // return early, for example when the permission is already
                                // granted.
                                requestPhoneStatePermission();
                                ThreadUtil.executeUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The allin callback and TaskDespatchManager are always
                                        // notified, whether or not a listener is registered.
                                        allinAgreeCallback();
                                        if (listenerList.size() > 0) {
                                            for (PermissionAgreeClickListener listener : listenerList) {
                                                listener.onAgree();
                                            }
                                        }
                                        TaskDespatchManager.onPrivacyAgree();
                                    }
                                });
                                // Clears the field; here only listenerList is notified, while
                                // permissionAgreeClickListener is left to the overseas paths.
                                remindDialog = null;
                            }
                        })
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_disagree", null);
                                remindDialog.dismiss();
                                // Passing a null privacyDialog means the confirm dialog neither
                                // re-shows nor dismisses the consent dialog; the callback rebuilds
                                // it instead.
                                showConfirmDialog(activity, null, false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        showPermissionRemindDialog();
                                    }
                                }, null);
                            }
                        }).setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_show", null);
                            }
                        });
                if (remindDialog instanceof PermissionProtocolDialog) {
                    ((PermissionProtocolDialog) remindDialog).showDialogAfterProtocolCallback();
                } else {
                    remindDialog.show();
                }
            }

        });
    }

    /**
     * Shows the "agree first" confirmation. privacyDialog, when given, is hidden first, re-shown
     * on confirm and dismissed on refuse. isChannelLoginDialog chooses which stats event names are
     * sent; refusing always calls exitApp.
     */
    public void showConfirmDialog(Activity activity, final RemindDialog privacyDialog, final boolean isChannelLoginDialog,
                                  final View.OnClickListener confirmClickListener, final View.OnClickListener dialogCancelListener) {
        RemindDialog confirmDialog = null;

        if (AllInSDKClient.isMock) {
            confirmDialog = new MockRemindDialog(activity);
        } else {
            confirmDialog = new RemindDialog(activity);
        }

        confirmDialog
                .setTitleText("提示")
                .setPositiveText("去同意")
                .setNegativeText("暂不")
                .setDescText("您需要同意相关协议及政策才能继续使用我们的服务哦")
                .setTextScrollable(false)
                .dialogNotCancelable()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (isChannelLoginDialog) {
                            HashMap<String, String> props = new HashMap<String, String>();
                            props.put("type", "agree");
                            Statics.privacyDialogEvent("allin_sdk_privacylogin_refuse_click", props);
                        } else {
                            Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_agree", null);
                        }
                        // Re-shows the hidden dialog before calling the caller's confirm listener.
                        if (privacyDialog != null) {
                            privacyDialog.show();
                        }
                        if (confirmClickListener != null) {
                            confirmClickListener.onClick(v);
                        }

                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (privacyDialog != null) {
                            privacyDialog.dismiss();
                        }
                        if (isChannelLoginDialog) {
                            HashMap<String, String> props = new HashMap<String, String>();
                            props.put("type", "refuse");
                            Statics.privacyDialogEvent("allin_sdk_privacylogin_refuse_click", props);
                        } else {
                            Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_disagree", null);
                        }
                        // exitApp runs before dialogCancelListener, so that listener runs during
                        // app exit.
                        ActivityLifeCycleManager.getInstance().exitApp();
                        if (dialogCancelListener != null) {
                            dialogCancelListener.onClick(v);
                        }
                    }
                });

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (isChannelLoginDialog) {
                    Statics.privacyDialogEvent("allin_sdk_privacylogin_refuse_show", null);
                } else {
                    Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation", null);
                }
            }
        });
        // Hide rather than dismiss, so the confirm button can show the same dialog again.
        if (privacyDialog != null) {
            privacyDialog.hide();
        }
        confirmDialog.show();
    }

    /**
     * Overseas consent dialog. Disagreeing finishes the activity and kills the process; agreeing
     * writes the "isAgree" preference and then notifies in the same order as
     * setOverseaPrivacyState.
     */
    public void showOverseaPrivacyDialog(final Activity activity) {
        Log.d(TAG, "showOverseaPrivacyDialog");
        if (activity == null || activity.isFinishing()) {
            Flog.d(TAG, "showOverseaPrivacyDialog activity is null");
            return;
        }
        // Reported before the dialog is built or shown, not from an OnShowListener as in the
        // domestic flow.
        Statics.privacyDialogEvent("allin_sdk_privacy_policy_show", null);
        final RemindDialog dialog = getPermissionRemindDialog(activity);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                Log.d(TAG, "onCancel: ");
                Statics.privacyDialogEvent("allin_sdk_privacy_policy_disagree", null);
                activity.finish();
                // Killing the process ends the app right away, so nothing after this point runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                try {
                    Log.d(TAG, "agree: ");
                    // Written directly instead of through setOverseaPrivacyState, so the stats
                    // events differ: only the agree event is sent.
                    SharedPreferencesUtil.setBoolean(activity, "isAgree", true);
                    if (listenerList.size() > 0) {
                        for (PermissionAgreeClickListener listener : listenerList) {
                            listener.onAgree();
                        }
                    }
                    if (permissionAgreeClickListener != null) {
                        permissionAgreeClickListener.onAgree();
                    }
                    allinAgreeCallback();
                    TaskDespatchManager.onPrivacyAgree();
                    Statics.privacyDialogEvent("allin_sdk_privacy_policy_agree", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        if (dialog instanceof PermissionProtocolDialog) {
            ((PermissionProtocolDialog) dialog).showDialogAfterProtocolCallback();
        } else {
            dialog.show();
        }
    }

    /**
     * Requests READ_PHONE_STATE through AllInImeiPermissionRequestActivity. It is skipped when the
     * skip_privacy_permission property is "true", when the permission is already granted, or when
     * no live main activity exists; below API 23 it does nothing.
     */
    public void requestPhoneStatePermission() {
        if ("true".equalsIgnoreCase(
                GlobalData.getPropertieByKey("skip_privacy_permission", "false"))) {
            Flog.d(TAG, "requestPhoneStatePermission: skip_privacy_permission: " + true);
            return;
        }
        Flog.d(TAG, "requestPhoneStatePermission: skip_privacy_permission: " + false);
        if (PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        Activity activity = GlobalData.getMainActivity();
        Flog.e(TAG, "requestPhoneStatePermission:" + activity);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // This flag is set by onRequestPermissionsResult after the first phone-state result and is
        // never cleared here.
        boolean hasRequestPhonePermission = "true".equalsIgnoreCase(DataUtil.getSPValue(REQUEST_PHONE_PERMISSION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShow = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            Flog.e(TAG, "requestPhoneStatePermission: hasRequestPhonePermission: " + hasRequestPhonePermission + " shouldShowRequest:" + shouldShow);
            // Example: first call, with the flag unset and no rationale, launches the request.
            // Later, if the user chose not to be asked again, the rationale is false and the flag
            // is set, so nothing is launched. A plain earlier denial makes the rationale true, so
            // the request is launched again.
            if (shouldShow || !hasRequestPhonePermission) {
                AllInImeiPermissionRequestActivity.startActivityForRequestPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode());
            }
        }
    }

    public void setDelayRequestPhoneStatePermission(boolean delayRequestPhoneStatePermission) {
        this.delayRequestPhoneStatePermission = delayRequestPhoneStatePermission;
    }

    /**
     * Notifies the config listener first, then, in domestic builds with consent given, sends the
     * delayed phone-state request when delayRequestPhoneStatePermission is set.
     */
    public void setPrivacyRemind(boolean isRemind) {
        if (configResultListener != null) {
            configResultListener.onCallBack();
        }
        if (!GlobalData.isOverseaEnv() && isPrivacyEnable()) {
            Flog.e(TAG, "setPrivacyRemind: delayRequestPhoneStatePermission:" + delayRequestPhoneStatePermission);
            if (delayRequestPhoneStatePermission) {
                requestPhoneStatePermission();
            }
        }
    }

    public void setConfigResultCallBackListener(ConfigResultListener listener) {
        this.configResultListener = listener;
    }

    /**
     * Delegates to PermissionModel, which calls infoListener with the result.
     */
    public void requestPermissionsInfo(String permissions, PermissionModel.PermissionInfoListener infoListener) {
        PermissionModel.getInstance().requestPermissionsInfo(permissions, infoListener);
    }

    /**
     * Only shows the hint dialog; activity and permissionType are not used.
     */
    public void requestPermissions(final Activity activity, String[] permission, PermissionUtil.PermissionType permissionType) {
        showPermissionHintDialog(activity, permission);
    }

    /**
     * normalPermissions must hold at least one entry, since index 0 is read. The rationale result
     * is only logged; on API 23 and up the request activity is always launched.
     */
    public void requestCustomPermissions(String[] normalPermissions, String[] developerPermissions, int requestCode) {
        Flog.d(TAG, "requestCustomPermissions: permissions " + normalPermissions + " requestCode " + requestCode);
        Activity activity = GlobalData.getMainActivity();
        if (activity == null || activity.isFinishing()) {
            Flog.e(TAG, "requestCustomPermissions: + activity is isFinishing");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShow = activity.shouldShowRequestPermissionRationale(normalPermissions[0]);
            Flog.e(TAG, "requestCustomPermissions:  shouldShowRequest:" + shouldShow);
            AllInImeiPermissionRequestActivity.startActivityForCustomRequestPermission(activity, normalPermissions, developerPermissions, requestCode);
        } else {
            Flog.e(TAG, "requestCustomPermissions: + sdk version < 23");
        }

    }

    /**
     * Builds the explanation dialog for a permission request from PermissionModel hints, then
     * shows it 500 ms later, but only if no result has removed its entry by then. Null or empty
     * input, no matching hints, or mock mode show nothing.
     */
    public void showPermissionHintDialog(final Activity activity, final String[] permissons) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (permissons == null || permissons.length <= 0) {
                    return;
                }
                // Read storage is hidden when write storage is asked for. Coarse location is
                // hidden when containsCoarseLocation is set, which happens on
                // ACCESS_FINE_LOCATION. The scan stops at the first write-storage entry, so a
                // fine-location entry after it is not seen.
                boolean containsWriteExStorage = false;
                boolean containsCoarseLocation = false;
                for (int i = 0; i < permissons.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissons[i])) {
                        containsWriteExStorage = true;
                        break;
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissons[i])) {
                        containsCoarseLocation = true;
                    }
                }

                final StringBuilder descSb = new StringBuilder();
                final StringBuilder keySB = new StringBuilder();

                // The key gets every permission, including skipped ones, so it matches the full
                // result array; only the description skips them.
                for (int i = 0; i < permissons.length; i++) {
                    String permission = permissons[i];
                    keySB.append(permission);
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && containsWriteExStorage) {
                        continue;
                    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) && containsCoarseLocation) {
                        continue;
                    }

                    PermissionBean.PermissionsBean permissionHint = PermissionModel.getInstance().findPermissionHint(permission);
                    if (permissionHint != null) {
                        String desc = permissionHint.getDesc();
                        descSb.append(desc);
                        // Example: for [CAMERA, READ_EXTERNAL_STORAGE] with write storage absent,
                        // both hints are joined as "descA\ndescB". If the last entry is skipped or
                        // has no hint, a trailing newline remains, and the trim below removes it.
                        if (i != permissons.length - 1) {
                            descSb.append("\n");
                        }
                    }
                }
                final String descStr = descSb.toString();
                Flog.e(TAG, "showPermissionHintDialog: " + descStr + activity);
                if (TextUtils.isEmpty(descStr)) {
                    return;
                }
                if (AllInSDKClient.isMock) {
                    return;
                }
                String showDescStr = descStr;
                // Removes only the final newline, using lastIndexOf.
                if (descStr.endsWith("\n")) {
                    showDescStr = descStr.substring(0, descStr.lastIndexOf("\n"));
                }
                final PermissionHintDialog permissionHintDialog = new PermissionHintDialog(activity)
                        .setDescText(showDescStr);
                // The delayed check reads permissionDialogs at run time. If the result arrives
                // within 500 ms, the entry is already removed and the dialog never appears.
                ThreadUtil.executeUIDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (permissionDialogs.containsKey(keySB.toString())
                                && activity != null && !activity.isFinishing()) {
                            try {
                                permissionHintDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500); // shown after 500 ms only if no permission result has removed it yet
                // Registered after scheduling; the delayed runnable runs later, so it finds this
                // entry unless a result has removed it.
                permissionDialogs.put(keySB.toString(), permissionHintDialog);
            }
        });
    }

    /**
     * Records that phone state was requested, dismisses the hint dialog whose key matches the
     * joined result names, and on an empty result array dismisses every other hint dialog. All
     * exceptions are caught and printed.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (null == permissions) {
            return;
        }
        try {
            StringBuilder permissionSB = new StringBuilder();
            for (String per : permissions) {
                permissionSB.append(per);
            }
            // A substring check on the joined names, so a multi-permission result that includes
            // phone state also sets the flag.
            if (permissionSB.toString().contains(Manifest.permission.READ_PHONE_STATE)) {
                if (!"true".equalsIgnoreCase(DataUtil.getSPValue(REQUEST_PHONE_PERMISSION))) {
                    DataUtil.saveSPValue(REQUEST_PHONE_PERMISSION, "true");
                }
            }
            if (permissionDialogs.containsKey(permissionSB.toString())) {
                PermissionHintDialog dialog = permissionDialogs.remove(permissionSB.toString());
                dialog.dismiss();
            }
            Flog.e(TAG, "onRequestPermissionsResult: " + permissionSB.toString());
            // An empty array means the request was cancelled; as the key check shows, only a
            // dialog keyed by READ_PHONE_STATE alone is kept.
            if (permissions.length == 0) {
                //cancel
                Iterator<String> it = permissionDialogs.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (Manifest.permission.READ_PHONE_STATE.equals(key)) {
                        continue;
                    }
                    permissionDialogs.get(key).dismiss();
                    // Removes through the iterator, so the map can shrink during the loop without
                    // a concurrent-modification error.
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the protocol host plus "/" plus url in a web view on the last activity; any Throwable
     * is printed and swallowed.
     */
    public void openProtocolActivity(String url) {
        try {
            RemindDialog.UrlLink.openWebView(ActivityLifeCycleManager.getInstance().getLastActivity(), KwaiGameConstant.getProtocolHost() + "/" + url);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The literal "allin" shows the in-app consent text; any other value is treated as a protocol
     * path for openProtocolActivity.
     */
    public void showPrivacyProtocol(String protocol) {
        if ("allin".equals(protocol)) {
            showAllinPrivacyDialog();
        } else {
            openProtocolActivity(protocol);
        }
    }

    public interface ConfigResultListener {
        void onCallBack();
    }

    public interface PermissionAgreeClickListener {
        void onAgree();
    }

    /**
     * Only in the overseas environment: replaces the title and both button labels with resource
     * strings. When defaultText is true, the English resources are read so they match the default
     * protocol text. An empty string leaves the existing label as it is.
     */
    public void updateOverseaProtocolText(RemindDialog dialog, boolean defaultText) {
        Application context = GlobalData.getContext();
        if (GlobalData.isOverseaEnv()) {
            String title = ResourceManager.getString(context, "dialog_privacy_title");
            if (defaultText) {
                title = LanguageUtil.getStringByLocal(context, "dialog_privacy_title", Locale.ENGLISH);
            }
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitleText(title);
            }

            String positive = ResourceManager.getString(context, "dialog_agree");
            if (defaultText) {
                positive = LanguageUtil.getStringByLocal(context, "dialog_agree", Locale.ENGLISH);
            }
            if (!TextUtils.isEmpty(positive)) {
                dialog.setPositiveText(positive);
            }

            String negative = ResourceManager.getString(context, "dialog_cancel");
            if (defaultText) {
                negative = LanguageUtil.getStringByLocal(context, "dialog_cancel", Locale.ENGLISH);
            }
            if (!TextUtils.isEmpty(negative)) {
                dialog.setNegativeText(negative);
            }
        }
    }


    /**
     * Holder idiom: the instance is created when this class is first loaded by getInstance.
     */
    private static class PermissionRemindManagerHolder {
        private static PermissionRemindManager INSTANCE = new PermissionRemindManager();
    }

    @Deprecated
    public boolean isPrivacyRemind() {
        // Always returns true, whatever the stored state.
        return true;
    }


}
