/*
 * Singleton push facade that picks, at app creation, one ROM-specific or configured third-party
 * IPush plus a default IPush (MiPush, else GtPush), loads each by class name through AllInSdkUtil
 * and hands both to MyPushManager with two callback objects. Registration results and tokens come
 * back through mPushCallBack to the single mListener and to every extra listener. Each new
 * non-empty token is stored per channel in pushTokens, and reportToken uploads the whole set
 * again. Incoming messages go through mPushMessageCallBack, which parses them with PushProcess,
 * drops repeats by push id in shared preferences via savePush, posts ack reports and, on click,
 * can bring the app forward. initOnAppCreate should run before registerPushListenerImpl, because
 * isNoPush and both callbacks are set only there.
 */
package com.kwai.common.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.face.IBadge;
import com.kwai.common.push.face.IPush;
import com.kwai.common.push.face.IPushCallback;
import com.kwai.common.push.face.IPushMessageCallback;
import com.kwai.common.task.AllInTaskListener;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.NotificationUtil;
import com.kwai.common.utils.RomUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：这里是添加可能用到的推送通道 Api的初始化
 * 统一处理了所有推送的消息接收，并做了下层分发。
 */

public class PushImpl extends Push {

    /**
     * Eager singleton; the static block below installs it into Push.mPush when this class loads.
     */
    private static final PushImpl impl = new PushImpl();
    /**
     * Primary listener, set by registerPushListenerImpl, and a later registration replaces it;
     * unlike the mPushListener entries it also receives notification arrived, clicked and
     * pass-through events.
     */
    private AllInPushListener mListener;
    /**
     * Extra listeners from addPushListener; they only get register, unregister, subscribe and
     * token events, duplicates are kept and nothing here removes them.
     */
    private List<AllInPushListener> mPushListener = new LinkedList<>();
    //是否无推送
    private boolean isNoPush;
    /**
     * Loaded reflectively by initBadge; it stays null when the badge class cannot be created, and
     * then the badge methods return false.
     */
    private IBadge badge;
    private static final String TAG = "PushImpl";
    /**
     * Shared-preferences key under which savePush keeps the seen push ids joined with ':'.
     */
    private static final String PUSH_ID = "all_in_push_id";
    /**
     * In-memory copy of that id string, loaded lazily from preferences by savePush and appended to
     * for each new id.
     */
    private static String mTotalPushId;

    /**
     * Receives channel lifecycle results from MyPushManager once initOnAppCreate attaches it, and
     * passes each to mListener first, then to every mPushListener entry.
     */
    private IPushCallback mPushCallBack = new IPushCallback() {
        @Override
        public void onRegisterResult(String pushChannel, boolean success, long code) {
            Flog.d("Push", "onRegisterResult name:" + pushChannel + " isSuccess:" + success + " code:" + code);
            if (mListener != null) {
                mListener.onRegisterResult(pushChannel, success, code);
            }
            for (AllInPushListener listener : mPushListener) {
                listener.onRegisterResult(pushChannel, success, code);
            }
        }

        @Override
        public void onUnregisterResult(String pushChannel, boolean success, long code) {
            Flog.d("Push", "onUnregisterResult name:" + pushChannel + " isSuccess:" + success + " code:" + code);
            if (mListener != null) {
                mListener.onUnRegisterResult(pushChannel, success, code);
            }
            for (AllInPushListener listener : mPushListener) {
                listener.onUnRegisterResult(pushChannel, success, code);
            }
        }

        @Override
        public void onSubscribeTopicResult(String pushChannel, boolean success, long code) {
            Flog.d("Push", "onSubscribeTopicResult name:" + pushChannel + " isSuccess:" + success + " code:" + code);
            if (mListener != null) {
                mListener.onSubscribeResult(pushChannel, success, code);
            }
            for (AllInPushListener listener : mPushListener) {
                listener.onSubscribeResult(pushChannel, success, code);
            }
        }

        @Override
        public void onUnsubscribeTopicResult(String pushChannel, boolean success, long code) {
            Flog.d("Push", "onUnsubscribeTopicResult name:" + pushChannel + " isSuccess:" + success + " code:" + code);
            if (mListener != null) {
                mListener.onUnSubscribeResult(pushChannel, success, code);
            }
            for (AllInPushListener listener : mPushListener) {
                listener.onUnSubscribeResult(pushChannel, success, code);
            }
        }

        @Override
        public void onTokenAvaliable(String pushChannel, String token) {
            Flog.d("Push", String.format("onAvailable name:%s success:%s", pushChannel, !TextUtils.isEmpty(token)));
            // An empty token is dropped entirely: it is not stored, not forwarded and triggers no
            // report.
            if (!TextUtils.isEmpty(token)) {
                // Keyed by the parsed PushChannel, so a newer token for the same channel replaces
                // the old one, and reportToken then uploads every stored token, not only this one.
                pushTokens.put(getPushChannel(pushChannel), token);
                if (mListener != null) {
                    mListener.onTokenAvailable(pushChannel, token);
                }
                for (AllInPushListener listener : mPushListener) {
                    listener.onTokenAvailable(pushChannel, token);
                }
                //注册的时候 上报
                reportToken();
            }
        }
    };

    /**
     * Message delivery from MyPushManager; content is treated as JSON, and messages whose "elva"
     * field is "yes" skip the arrival and pass-through handling here, while clicks still run the
     * launch logic before that check.
     */
    private IPushMessageCallback mPushMessageCallBack = new IPushMessageCallback() {
        @Override
        public void onNotificationMessageArrived(String pushChannel, String content) {
            Flog.d("Push", "onNotificationMessageArrived  pushChannel:" + pushChannel + " content:" + content);
            boolean aihelp = isAiHelpPushMsg(content);
            if (aihelp) {
                //易询 推送消息不在这里处理
                return;
            }

            if (mListener != null) {
                mListener.onNotificationMessageArrived(pushChannel, content);
            }

            //这里处理解析推送
            try {
                // A JSONException while parsing skips both the duplicate check and the arrival
                // ack, but mListener has already been told above.
                PushMessageData pushMessageData = PushProcess.createPushByString(content);
                // passThrough is false, so no local notification or badge change happens here;
                // only the id is recorded.
                savePush(pushMessageData, pushChannel, false);
                // The arrival ack is posted on every successful parse, even for a push id savePush
                // has already seen.
                reportArrive("ack_arrive", pushMessageData.mPushInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotificationMessageClicked(String pushChannel, String content) {
            Flog.d("Push", "onNotificationMessageClicked  pushChannel:" + pushChannel + " content:" + content);
            // Parsing and launching sit in a catch-all, so any failure here is swallowed and
            // mListener can still get the click below.
            try {
                PushMessageData pushMessageData = PushProcess.createPushByString(content);
                savePush(pushMessageData, pushChannel, false);
                reportArrive("ack_click", pushMessageData.mPushInfo);
                // When mAutoForeGround is set, a click opens the message uri if it has one,
                // otherwise the app's launch intent.
                if (mAutoForeGround) {
                    Intent launchIntent = NotificationUtil.getLaunchIntent(GlobalData.getContext());
                    Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                    if (pushMessageData.mUri != null && !TextUtils.isEmpty(pushMessageData.mUri)) {
                        try {
                            Intent prepareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushMessageData.mUri));
                            // Without a live activity the app context starts the activity, which
                            // on Android needs FLAG_ACTIVITY_NEW_TASK outside an activity context.
                            if (activity == null || activity.isFinishing()) {
                                prepareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                GlobalData.getContext().startActivity(prepareIntent);
                            } else {
                                activity.startActivity(prepareIntent);
                            }
                            // This return skips the launch-intent fallback and also the mListener
                            // click callback at the end of the method.
                            return;
                        } catch (Exception e) {
                            // If the URI cannot be opened, launch the app instead.
                            e.printStackTrace();
                        }
                    }

                    // Same context choice as above, now for the launch intent.
                    if (activity == null || activity.isFinishing()) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GlobalData.getContext().startActivity(launchIntent);
                    } else {
                        activity.startActivity(launchIntent);
                    }
                }
            } catch (Exception e) {
            }

            //易询 推送消息不在这里处理
            boolean aihelp = isAiHelpPushMsg(content);
            // Only non-"elva" clicks reach mListener; the extra listeners never receive clicks.
            if (aihelp) {
                return;
            }

            if (mListener != null) {
                mListener.onNotificationMessageClicked(pushChannel, content);
            }
        }

        @Override
        public void onReceivePassThroughMessage(String pushChannel, String content) {
            Flog.d("Push", "onReceivePassThroughMessage  pushChannel:" + pushChannel + " content:" + content);
            boolean aihelp = isAiHelpPushMsg(content);
            if (aihelp) {
                //易询 推送消息不在这里处理
                return;
            }

            if (mListener != null) {
                mListener.onReceivePassThroughMessage(pushChannel, content);
            }
            //这里处理解析推送
            try {
                // Unlike the arrival path, the ack is sent before savePush, and passThrough is
                // true, so savePush may show a local notification or set the badge.
                PushMessageData pushMessageData = PushProcess.createPushByString(content);
                reportArrive("ack_arrive", pushMessageData.mPushInfo);
                savePush(pushMessageData, pushChannel, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static per-channel token store read by the static reportToken; entries are only ever added
     * or replaced.
     */
    private static Map<PushChannel, String> pushTokens = new HashMap<>();

    static {
        // impl is already built here because its initializer appears earlier in the class and
        // static initializers run in textual order.
        Push.mPush = impl;
    }

    /**
     * Tries to load the badge implementation eagerly; a failure leaves badge null, and the badge
     * methods retry it lazily.
     */
    public PushImpl() {
        initBadge();
    }

    /**
     * Rebuilds the channel list from scratch: clears MyPushManager, then adds the third-party and
     * default pushes as returned. isNoPush is set only when both are null. When isZtPushEnable
     * holds, registration starts right away instead of waiting for registerPushListenerImpl.
     */
    private void addPushImpl(Application application) {
        MyPushManager.getInstance().removeAllPush();
        IPush defaultPush = getDefaultPush();
        IPush push = getThirdPush(application);
        if (push == null && defaultPush == null) {
            isNoPush = true;
            Flog.e("Push", "Push Impl error : not found");
            return;
        } else {
            MyPushManager.getInstance().addPush(push);
            MyPushManager.getInstance().addPush(defaultPush);
            // getThirdPush has just set className, so this is true when ZtPush was chosen or when
            // the ZtPush class can be loaded at all.
            if (isZtPushEnable()) {
                MyPushManager.getInstance().register(GlobalData.getContext());
            }
            Flog.d("Push", "Impl : " + push + " " + defaultPush);
        }
    }

    /**
     * MiPush is tried first and GtPush only if MiPush cannot be obtained; if MiPush is obtained
     * but rejects its params, null is returned without trying GtPush. getInitParams has no branch
     * for GtPush, so GtPush is checked with null params.
     */
    private IPush getDefaultPush() {
        //default push 优先xiaomi
        IPush push = AllInSdkUtil.getImpl(MiPush, IPush.class);
        if (push == null) {
            push = AllInSdkUtil.getImpl(GtPush, IPush.class);
        }
        String[] params = null;
        if (push != null) {
            params = getInitParams(push.getClass().getName());
        }
        if (push != null && push.checkParams(params)) {
            return push;
        }
        return null;
    }

    public static PushImpl getImpl() {
        return impl;
    }

    /**
     * Fully qualified names passed to AllInSdkUtil.getImpl and matched case-insensitively in
     * getInitParams.
     */
    private static final String MiPush = "com.kwai.sdk.push.MiPushImpl";
    private static final String OpPush = "com.kwai.sdk.push.OppoPushImpl";
    private static final String MzPush = "com.kwai.sdk.push.MzPushImpl";
    private static final String HwPush = "com.kwai.sdk.push.HWPushImpl";
    private static final String ViPush = "com.kwai.sdk.push.VivoPushImpl";
    private static final String ZtPush = "com.kwai.sdk.push.ZTPushImpl";

    private static final String FirebasePush = "com.kwai.sdk.push.FirebasePushImpl";
    private static final String GtPush = "com.kwai.chat.components.mypush.gt.GeTuiPushImpl";

    /**
     * Static name picked by the last getThirdPush call and read first by isZtPushEnable; it stays
     * null when nothing matches outside the oversea env.
     */
    private static String className = null;


    /**
     * Builds the credential array that IPush.checkParams receives, from GlobalData properties. For
     * MiPush, OpPush and MzPush it reads one key pair and, if the first value is empty, reads a
     * second pair instead; for example an empty push_app_id_xm makes it read app_id_xm and
     * app_key_xm, defaulting to the empty id and the key already read. Any other name, including
     * ViPush, ZtPush, FirebasePush, GtPush or null, gives null.
     */
    private String[] getInitParams(String name) {
        Flog.d(TAG, "getInitParams:" + name);
        String[] params = null;
        if (MiPush.equalsIgnoreCase(name)) {
            String appId = GlobalData.getPropertieByKey("push_app_id_xm", "");
            String appKey = GlobalData.getPropertieByKey("push_app_key_xm", "");
            if (!TextUtils.isEmpty(appId)) {
                params = new String[]{appId, appKey};
            } else {
                String appId_xm = GlobalData.getPropertieByKey("app_id_xm", appId);
                String appKey_xm = GlobalData.getPropertieByKey("app_key_xm", appKey);
                params = new String[]{appId_xm, appKey_xm};
            }
        } else if (OpPush.equalsIgnoreCase(name)) {
            String appKey = GlobalData.getPropertieByKey("app_key_op", "");
            String appSecret = GlobalData.getPropertieByKey("app_secret_op", "");
            if (!TextUtils.isEmpty(appKey)) {
                params = new String[]{appKey, appSecret};
            } else {
                String app_key = GlobalData.getPropertieByKey("push_app_key_op", appKey);
                String app_secret = GlobalData.getPropertieByKey("push_app_secret_op", appSecret);
                params = new String[]{app_key, app_secret};
            }
        } else if (MzPush.equalsIgnoreCase(name)) {
            String appId = GlobalData.getPropertieByKey("app_id_mz", "");
            String appKey = GlobalData.getPropertieByKey("app_key_mz", "");
            if (!TextUtils.isEmpty(appId)) {
                params = new String[]{appId, appKey};
            } else {
                String app_id = GlobalData.getPropertieByKey("push_app_id_mz", appId);
                String app_key = GlobalData.getPropertieByKey("push_app_key_mz", appKey);
                params = new String[]{app_id, app_key};
            }
        } else if (HwPush.equalsIgnoreCase(name)) {
            // The meta-data value is turned into text (null becomes "null") and split on '='; for
            // a value like "appid=123" the params are {"123", "HCM"}, and without any '=' they
            // stay null.
            String s = "" + AllInSdkUtil.getMetaDataByKey("com.huawei.hms.client.appid");
            String[] split = s.split("=");
            Flog.d("PushImpl", "appid:" + Arrays.deepToString(split));
            if (!TextUtils.isEmpty(s) && split.length > 1) {
                params = new String[]{split[1], "HCM"};
            }
        }

        return params;
    }

    /**
     * @param ackType 回执类型
     * @param payload 回执对象
     */
    public static void reportArrive(String ackType, String payload) {
        // Only payloads accepted by NoneUtil.isValidString are sent; anything else is just logged.
        if (NoneUtil.isValidString(payload)) {

            String pushPayload = KwaiGameConstant.getPushUrl(ackType);
            JSONObject jo = new JSONObject();

            try {
                jo.put("callback", payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request is skipped only when the put above threw, leaving the object empty.
            if (jo.length() > 0) {
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/json"), jo.toString());
                Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                        .post(requestBody).url(pushPayload);
                // Sent asynchronously with enqueue, with the inner Callback wrapped in
                // OkHttpManager.OkHttpCallBack under TAG; failures are ignored and a successful
                // body is only logged.
                OkHttpManager.getOkHttpClient(null).newCall(builder.build()).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            Flog.d("push ", " report " + response.body().string());
                        }
                    }
                }));

            }
        } else {
            Flog.d("push", "report:pushInfo" + payload);
        }
    }

    /***
     * 上报各推送通道的 token
     */
    public static void reportToken() {
        // Uploads all stored channel tokens in one request. It runs on each new token and does
        // nothing until kwai_app_id is set, a game id exists (not needed in the oversea env) and
        // at least one token is stored.
        String pushPayload = KwaiGameConstant.getPushUrl("register");
        String appId = GlobalData.getPropertieByKey("kwai_app_id", "");
        if (TextUtils.isEmpty(appId)) {
            Flog.e("Push", " kwai_app_id is null");
            return;
        }

        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        if (!GlobalData.isOverseaEnv() && TextUtils.isEmpty(gameId)) {
            Flog.e("push", " 未登录");
            return;
        }

        if(pushTokens.size() <= 0){
            Flog.d("push", " push 尚未注册完成");
            return ;
        }


        JSONObject object = new JSONObject();
        for (Map.Entry<PushChannel, String> entry : pushTokens.entrySet()) {
            try {
                // Each token is keyed by its channel's mType as text, so a channel whose mType is
                // 5 with token "abc" gives {"5":"abc"}.
                object.put("" + entry.getKey().mType, entry.getValue());
            } catch (JSONException e) {
                Flog.e("push", e.getMessage());
            }
        }

        JSONObject jo = new JSONObject();

        try {
            // The body becomes {"lan": language, "token": {...}}.
            jo.put("lan", getImpl().getPushLanguage());
            jo.put("token", object);
        } catch (JSONException e) {
            Flog.d("push", e.getMessage());
        }

        if (jo.length() > 0) {
            String result = jo.toString();
            String gameToken = KwaiUserDispatcher.getInstance().getGameToken();
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json"), result);
            Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                    .post(requestBody).url(pushPayload + "?app_id=" + appId + "&game_id=" + gameId + "&game_token=" + gameToken);
            OkHttpManager.getOkHttpClient(null).newCall(builder.build()).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Flog.e("All_", "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Flog.d("push ", " report success" + response.body().string());
                    }
                }
            }));

        }
    }

    /**
     * Converts the channel name an IPush reports into the PushChannel key used by pushTokens.
     */
    private PushChannel getPushChannel(String pushChannel) {

        return PushChannel.parsePushChannel(pushChannel);
    }


    /**
     * True only when content parses as a JSON object whose "elva" field equals "yes" ignoring
     * case; a missing field or any parse failure gives false.
     */
    private boolean isAiHelpPushMsg(String content) {
        String notification_type_key = "elva";
        try {
            JSONObject jsonObject = new JSONObject(content);
            String type = jsonObject.optString(notification_type_key);
            final String yes = "yes";
            return yes.equalsIgnoreCase(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks one class name: ZtPush if enabled, else the first matching RomUtils check in the order
     * shown, and in the oversea env FirebasePush replaces any pick, even ZtPush. The instance is
     * kept only if it supports the application and accepts getInitParams for that name.
     */
    private IPush getThirdPush(Application application) {
        // Reset first so isZtPushEnable below is not short-circuited by an earlier pick and falls
        // back to the classpath check.
        className = null;
        if (isZtPushEnable()) {
            className = ZtPush;
        } else if (RomUtils.isMiui()) {
            className = MiPush;
        } else if (RomUtils.isEmui()) {
            className = HwPush;
        } else if (RomUtils.isVivo()) {
            className = ViPush;
        } else if (RomUtils.isOppo()) {
            className = OpPush;
        } else if (RomUtils.isFlyme()) {
            className = MzPush;
        }
        if (GlobalData.isOverseaEnv()) {
            className = FirebasePush;
        }
        IPush push = AllInSdkUtil.getImpl(className, IPush.class);
        Flog.d("push third", className);
        String[] params = getInitParams(className);

        if (push != null && push.isSupport(application) && push.checkParams(params)) {
            return push;
        }
        return null;
    }


    /**
     * Retries loading the badge implementation if the constructor could not, then defers to it;
     * false when none can be loaded.
     */
    @Override
    protected boolean isSupportBadgeImpl() {
        if (badge == null) {
            initBadge();
        }
        return badge != null && badge.isSupport(GlobalData.getContext());
    }

    /**
     * Creates the badge class by name with its no-arg constructor; any failure, including a
     * missing class or a wrong type, is swallowed and badge keeps its previous value.
     */
    private void initBadge() {
        String name = "com.kwai.sdk.push.badge.BadgeImpl";
        try {
            Class<?> aClass = Class.forName(name);
            badge = (IBadge) aClass.newInstance();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false without touching the listener when no badge implementation loads; otherwise
     * result and listener handling belong to IBadge.changeBadge, and the listener may be null as
     * savePush passes it.
     */
    @Override
    protected boolean changeBadgeImpl(int num, AllInTaskListener l) {
        if (badge == null) {
            initBadge();
        }
        return badge != null && badge.changeBadge(GlobalData.getContext(), num, l);
    }

    /**
     * Results come back through mPushCallBack.onSubscribeTopicResult.
     */
    @Override
    public void subscribeTopicImpl(Context context, String topic) {
        MyPushManager.getInstance().subscribeTopic(context,topic);
    }

    /**
     * A null listener throws. If initOnAppCreate found no push, the listener gets a failed
     * onRegisterResult with an empty channel and code -1 and is not stored. Otherwise it replaces
     * mListener and starts registration unless addPushImpl already did so for ZtPush.
     */
    @Override
    public void registerPushListenerImpl(AllInPushListener mPushListener) {
        if (mPushListener == null) {
            throw new IllegalArgumentException("PushListener can not be null");
        }

        if (isNoPush) {
            Flog.d("push", "未成功加入Push ，检查是否已经加入相应Jar 包");
            mPushListener.onRegisterResult("", false, -1);
            return;
        }
        this.mListener = mPushListener;
        //如果启用了正统推送，在 initCreate调用了注册，这里就不需要调用了
        if (!isZtPushEnable()) {
            MyPushManager.getInstance().register(GlobalData.getContext());
        }
        Flog.d("push", "call register push");
    }

    /**
     * Unregisters the channels but keeps mListener and mPushListener, so onUnRegisterResult still
     * reaches them.
     */
    @Override
    public void unRegisterPushCallListenerImpl() {
        MyPushManager.getInstance().unregister(GlobalData.getContext());
    }

    /**
     * Unlike registerPushListenerImpl, this neither checks for null nor starts registration.
     */
    public void addPushListener(AllInPushListener pushListener) {
        mPushListener.add(pushListener);
    }


    /**
     * True when the last getThirdPush picked ZtPush, or when the ZtPush class can be loaded; with
     * className null this is only the classpath check, and Class.forName also initializes the
     * class.
     */
    public static boolean isZtPushEnable() {
        if (ZtPush.equals(className)) {
            return true;
        }
        Class cls = null;
        try {
            cls = Class.forName(ZtPush);
        } catch (ClassNotFoundException e) {

        }
        if(cls == null){
            return false;
        }
        return true;
    }
    /**
     * Records each new push id in a ':'-joined list kept both in mTotalPushId and in shared
     * preferences, so repeats across restarts are ignored. Only a first-seen pass-through message
     * acts: with a non-empty title it shows a local notification, otherwise a badge count of 0 or
     * more sets the badge. Arrived and clicked notifications pass false and are only recorded.
     */
    private void savePush(PushMessageData pushMessageData, String pushChannel, boolean passThrough) {
        // The lazy load reruns whenever the cached value is empty, not just once.
        if (TextUtils.isEmpty(mTotalPushId)) {
            mTotalPushId = DataUtil.getSPValue(PUSH_ID);
        }
        String totalPushId = mTotalPushId;
        Flog.d("push", "id=" + totalPushId);
        //按 pushId 过滤重复消息
        if (TextUtils.isEmpty(totalPushId) || !totalPushId.contains(pushMessageData.mPushId)) {
            mTotalPushId += ":" + pushMessageData.mPushId;
            // Saved from the snapshot taken above, so a stored ":a" plus id "b" is written as
            // ":a:b".
            DataUtil.saveSPValue(PUSH_ID, totalPushId + ":" + pushMessageData.mPushId);

            if (passThrough && !TextUtils.isEmpty(pushMessageData.mTitle)) {
                NotificationUtil.showNotify(pushMessageData, pushChannel);
            } else if (passThrough && pushMessageData.mBadgeCount >= 0) {
                Flog.d("badge", "change badge from push");
                changeBadgeImpl(pushMessageData.mBadgeCount, null);
            }
        }

        // The size check works on the snapshot taken before this call's append.
        String[] splits = new String[0];
        if (!TextUtils.isEmpty(totalPushId)) {
            splits = totalPushId.split(":");
        }
        if (splits.length > KwaiGameConstant.PUSH_ID_MAX) {
            String[] newSplets = new String[splits.length - 10];
            System.arraycopy(splits, 1, newSplets, 0, newSplets.length);
            DataUtil.saveSPValue(PUSH_ID, TextUtils.join(":", splits));
        }
    }

    /**
     * Results come back through mPushCallBack.onUnsubscribeTopicResult.
     */
    @Override
    public void unsubscribeTopicImpl(Context context, String topic) {
        MyPushManager.getInstance().unsubscribeTopic(context,topic);
    }

    /**
     * Called at Application creation: rebuilds the channels, turns on MyPushManager debug, then
     * attaches both callbacks; these are attached after addPushImpl, which may already have
     * started ZtPush registration.
     */
    @Override
    public void initOnAppCreate(Application context) {
        Flog.d(TAG, "initOnAppCreate....");
        MyPushManager.getInstance().removeAllPush();
        addPushImpl(context);
        MyPushManager.getInstance().setPushDebug(true);
        MyPushManager.getInstance().setPushCallback(mPushCallBack);
        MyPushManager.getInstance().setPushMessageCallback(mPushMessageCallBack);
    }
}
