/*
 * Simulates a push channel that reports success for each operation and lets a tester fire push
 * events by hand. Loading the class creates the single instance and installs it as Push.mPush, and
 * getImpl installs it again. When MockSDKClient.isMock() is true, registerPushListenerImpl stores
 * the listener that later subscribe and unsubscribe calls report to. It then shows a dialog of
 * four buttons over the last known activity, and each button delivers one kind of event to that
 * listener. Badge operations are reported as unsupported.
 */
package com.kwai.common.mock.push;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.push.AllInPushListener;
import com.kwai.common.push.Push;
import com.kwai.common.task.AllInTaskListener;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * kwai mock push impl
 */
public class KwaiMockPushImpl extends Push {
    private final String TAG = "KwaiMockPushImpl";

    private static final KwaiMockPushImpl impl;

    /**
     * Channel name passed as the first argument of every listener callback in this class.
     */
    private final String PUSH_NAME = "mockPushName";
    private AllInPushListener mPushListener;


    /**
     * Button labels; each label's index becomes its button's tag and selects the matching case in
     * the click switch, so this order fixes which event each button sends.
     */
    private final String[] items = new String[]{
            "透传消息",
            "通知到达",
            "通知点击",
            "链接成功"
    };

    static {
        // Static initialisation makes the instance and registers it as soon as the class is
        // loaded, before any getImpl call.
        impl = new KwaiMockPushImpl();
        Push.mPush = impl;
    }

    /**
     * Each call installs the instance made in the static block in Push.mPush and returns it.
     */
    public static KwaiMockPushImpl getImpl() {
        Push.mPush = impl;
        return impl;
    }

    @Override
    public void initOnAppCreate(Application context) {
        Flog.d(TAG, "call mock initOnAppCreate");
    }

    @Override
    public void registerPushListenerImpl(AllInPushListener listener) {
        Flog.d(TAG, "call mock registerPush");
        // Outside mock mode the call only logs, and the listener is not stored, so the other
        // callbacks stay silent unless an earlier mock-mode call stored one.
        if (!MockSDKClient.isMock()) {
            return;
        }
        mPushListener = listener;

        if (listener != null) {
            // Registration is reported as succeeded with code 0 before any dialog appears.
            listener.onRegisterResult(PUSH_NAME, true, 0);
        }

        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();

        // With no usable activity, a notification-arrived event is sent directly instead of
        // offering the choice of events.
        if (activity == null || activity.isFinishing()) {
            if (mPushListener != null) {
                mPushListener.onNotificationMessageArrived(PUSH_NAME, "mock message arrived, please subpackage test");

            }
            return;
        }

        Dialog dialog = new Dialog(activity);
        LinearLayout linearLayout = new LinearLayout((activity));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        dialog.setTitle("push listener");
        for (int i = 0; i < items.length; i++) {
            Button button = new Button(activity);
            // The loop index is boxed into the tag and read back in onClick; e.g. the third button
            // gets tag 2 and sends a notification-clicked event.
            button.setTag(i);
            button.setGravity(Gravity.CENTER);
            button.setText(items[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    KwaiUtil.dp2px(300),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, KwaiUtil.dp2px(5), 0, KwaiUtil.dp2px(5));
            linearLayout.addView(button, layoutParams);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    dialog.dismiss();
                    // The catch absorbs any exception from dispatch, including the
                    // NullPointerException raised when registration stored a null listener.
                    try {
                        int tag = (Integer) v.getTag();
                        switch (tag) {
                            case 0:
                                mPushListener.onReceivePassThroughMessage(PUSH_NAME, "mock receive pass, please subpackage test");
                                break;
                            case 1:
                                mPushListener.onNotificationMessageArrived(PUSH_NAME, "mock message arrived, please subpackage test");
                                break;
                            case 2:
                                mPushListener.onNotificationMessageClicked(PUSH_NAME, "mock message clicked, please subpackage test");
                                break;
                            case 3:
                                mPushListener.onTokenAvailable(PUSH_NAME, "mock token available, please subpackage test");
                                break;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        dialog.addContentView(linearLayout,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unlike the permission dialogs, tapping outside closes this one, and then no event is
        // sent.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void subscribeTopicImpl(Context context, String alias) {
        Flog.d(TAG, "call mock subscribeTopicImpl");
        // Subscribe, unregister and unsubscribe each report success with code 0, but only when a
        // listener has been stored.
        if (mPushListener != null) {
            mPushListener.onSubscribeResult(PUSH_NAME, true, 0);
        }
    }

    @Override
    public void unRegisterPushCallListenerImpl() {
        Flog.d(TAG, "call mock unRegisterPush");
        if (mPushListener != null) {
            mPushListener.onUnRegisterResult(PUSH_NAME, true, 0);
        }
    }

    @Override
    public void unsubscribeTopicImpl(Context context, String alias) {
        Flog.d(TAG, "call mock unsubscribeTopicImpl");
        if (mPushListener != null) {
            mPushListener.onUnSubscribeResult(PUSH_NAME, true, 0);
        }
    }

    @Override
    protected boolean changeBadgeImpl(int count, AllInTaskListener listener) {
        // Badges are not supported: both badge hooks return false without touching the listener.
        return false;
    }

    @Override
    protected boolean isSupportBadgeImpl() {
        return false;
    }
}
