/*
 * When mock mode is on, a share shows a dialog on the last tracked activity, and a tester picks
 * the result code that the share callback receives. Outside mock mode, or when no usable activity
 * exists, the callback gets a fixed code at once. Each button's tag is its index in items, and the
 * click handler turns that index into a code and message.
 */
package com.kwai.common.mock.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.mock.MockSDKClient;
import com.kwai.common.share.AllInShareListener;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.opensdk.kwaigame.client.Share;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class KwaiMockShareImpl extends Share {
    private static final String TAG = KwaiMockShareImpl.class.getSimpleName();

    /**
     * Index i becomes button i's tag and selects the switch case below: 0→0, 1→6001, 2→6002,
     * 3→6003, 4→6004, so this order must match the cases.
     */
    private final String[] items = {"分享成功", "分享失败", "分享取消", "分享数据错误", "分享渠道不支持"};

    @Override
    public void init() {
        // Stores this instance in the inherited mShare field.
        mShare = this;
        Flog.d(TAG, "call init......");
    }

    @Override
    public void shareImpl(ShareModel shareModel, final AllInShareListener callback, int channel) {
        Flog.d(TAG, "call shareImpl: " + channel);
        // Without mock mode no dialog is built; the callback gets 6004, the same code as the fifth
        // button.
        if (!MockSDKClient.isMock()) {
            callback.onResult(6004, "mock share");
            return;
        }

        // Let the tester pick the mock share result from a dialog
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // A null or finishing activity cannot host a dialog, so that case skips straight to
        // success code 0.
        if (activity != null && !activity.isFinishing()) {
            final Dialog tipDialog = new Dialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            tipDialog.setTitle("share listener");
            for (int i = 0; i < items.length; i++) {
                final Button button = new Button(activity);
                button.setTag(i);
                button.setGravity(Gravity.CENTER);
                button.setText(items[i]);
                // Each button is 300dp wide; -2 is WRAP_CONTENT for the height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(KwaiUtil.dp2px(300), -2);
                params.setMargins(0, KwaiUtil.dp2px(5), 0, KwaiUtil.dp2px(5));
                layout.addView(button, params);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // The dialog closes before the callback runs, so it is gone even if the
                        // callback throws, which the catch below absorbs.
                        tipDialog.dismiss();
                        try {
                            // The tag was stored as a boxed Integer and is unboxed here; the
                            // defaults above equal case 0, so any unmatched tag reports success.
                            int tag = (int) v.getTag();
                            int mockCode = 0;
                            String msg = "mock share success, please subpackage test";
                            switch (tag) {
                                case 0:
                                    mockCode = 0;
                                    msg = "mock share success, please subpackage test";
                                    break;
                                case 1:
                                    mockCode = 6001;
                                    msg = "mock share fail, please subpackage test";
                                    break;
                                case 2:
                                    mockCode = 6002;
                                    msg = "mock share cancel, please subpackage test";
                                    break;
                                case 3:
                                    mockCode = 6003;
                                    msg = "mock share data error, please subpackage test";
                                    break;
                                case 4:
                                    mockCode = 6004;
                                    msg = "mock share channel no support, please subpackage test";
                                    break;
                            }
                            // Example: pressing the third button (tag 2) calls onResult(6002,
                            // "mock share cancel, please subpackage test").
                            callback.onResult(mockCode, msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            tipDialog.addContentView(
                    layout,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2)
            );
            // A touch outside closes the dialog without any button click, and the callback only
            // fires from a click.
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        } else {
            callback.onResult(0, "mock share success, please subpackage test");
        }
    }

    @Override
    public boolean checkSharePlatformEnableImpl(int channel) {
        // Every channel is reported as enabled.
        return true;
    }
}
