/*
 * Routes share requests to platform implementations loaded by class name. init fills a map from
 * SharePlatform type constants to the loaded implementations. shareImpl validates the model, then
 * either opens a chooser of every platform whose check accepts it, or shares directly through the
 * one mapped to the requested type. Results go through onResult to the listener saved by the
 * latest shareImpl call. init must run before any share, or direct requests fail with 6004 and the
 * chooser is empty.
 */
package com.kwai.sdk.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.share.AllInShareListener;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.opensdk.kwaigame.client.Share;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;
import com.kwai.sdk.share.base.SharePlatform;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class ShareImpl extends Share {

    private static final String TAG = "ShareImpl";

    static {
        // Installs the singleton in the inherited static mShare when the class loads, so
        // getInstance normally just returns it.
        mShare = new ShareImpl();
    }

    private static final String WX_IMPL = "com.kwai.sdk.share.platform.WXProxy";
    private static final String QQ_IMPL = "com.kwai.sdk.share.platform.QQProxy";
    private static final String SINA_IMPL = "com.kwai.sdk.share.platform.WBShare";


    private AllInShareListener mShareListener;
    /**
     * Keyed by SharePlatform constants; one implementation can sit under two keys, so the map size
     * counts keys, not platforms.
     */
    private HashMap<Integer, SharePlatform> platforms = new HashMap<>();

    /**
     * Recreates the instance if mShare was cleared; the cast assumes mShare holds a ShareImpl.
     */
    public static ShareImpl getInstance() {
        if (mShare == null) {
            Flog.d(TAG, "not set mShare");
            mShare = new ShareImpl();
        }
        return (ShareImpl) mShare;
    }

    /**
     * A null from getImpl leaves that platform's keys unmapped. For example, with only the WX
     * class available, the map holds keys 2 and 3 and the log prints 2.
     */
    @Override
    public void init() {
        // 按类名加载各平台实现
        SharePlatform qqImpl = AllInSdkUtil.getImpl(QQ_IMPL, SharePlatform.class);
        if (qqImpl != null) {
            platforms.put(SharePlatform.QQ, qqImpl);
            platforms.put(SharePlatform.QQ_ZONE, qqImpl);
            Flog.d("share", "add QQ params");
        }

        SharePlatform wbImpl = AllInSdkUtil.getImpl(SINA_IMPL, SharePlatform.class);
        if (wbImpl != null) {
            platforms.put(SharePlatform.WEI_BO, wbImpl);
            Flog.d("share", "add WB params");
        }

        SharePlatform wxImpl = AllInSdkUtil.getImpl(WX_IMPL, SharePlatform.class);
        if (wxImpl != null) {
            platforms.put(SharePlatform.WEI_XIN_SESSION, wxImpl);
            platforms.put(SharePlatform.WEI_XIN_TIMELINE, wxImpl);
            Flog.d("share", "add WX params");
        }

        Flog.d(TAG, " app impl:" + platforms.size());
    }

    @Override
    public boolean checkSharePlatformEnableImpl(final int shareType) {
        SharePlatform tar = platforms.get(shareType);
        Flog.d(TAG, "checkSharePlatformEnableImpl:" + tar);
        if(tar != null){
            return tar.check(null);
        }
        return false;
    }

    @Override
    public void shareImpl(final ShareModel shareModel, final AllInShareListener listener, final int shareType) {
        // The listener is stored before validation so that even the 6003 error below reaches this
        // call's listener; it replaces any listener from an earlier call.
        this.mShareListener = listener;
        if (shareModel == null || !shareModel.check()) {
            Flog.d("share", "error:" + shareModel);
            onResult(6003, "分享数据错误");
            return;
        }

        Flog.d(TAG, "call share:" + shareType + " type:" + shareModel.shareType);
        // Type 0 shows the chooser; any other type goes straight to shareWithCHeck on the most
        // recent activity. A type that is unmapped or rejected by check reports 6004, and a
        // successful direct dispatch reports nothing here.
        if (shareType == SharePlatform.DEFAULT) {
            showShareDialog(shareModel);
        } else if (!shareWithCHeck(ActivityLifeCycleManager.getInstance().getLastActivity(), shareModel, shareType)) {
            onResult(6004, "分享类型不支持:" + shareType);
        }
    }


    /**
     * An invalid last activity ends with code 1005 before any view is built.
     */
    private void showShareDialog(final ShareModel model) {
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            onResult(1005, "acitivity is error");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Rows follow HashMap iteration order, not the order init added them. Each row is tagged
        // with its type key so the shared click handler knows which type was tapped. The QQ and WX
        // implementations sit under two keys each, so each contributes two rows when its check
        // passes.
        for (Map.Entry<Integer, SharePlatform> item : platforms.entrySet()) {
            if (item.getValue().check(model)) {
                View view = item.getValue().getTabView();
                view.setTag(item.getKey());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // The tag holds an Integer, unboxed here; the tap re-runs check through
                        // shareWithCHeck, and a false result is ignored.
                        int id = (int) v.getTag();
                        shareWithCHeck(activity, model, id);
                    }
                });
                linearLayout.addView(view);
            }
        }
        builder.setView(linearLayout);
        builder.show();
    }

    /**
     * Returns true only when the type is mapped and its check accepts the model, after share has
     * been called; a null model only skips the log line.
     */
    private boolean shareWithCHeck(final Activity activity, final ShareModel model, final int type) {
        if(model != null){
            Flog.d(TAG, "shareWithCHeck: " + model.toString());
        }
        SharePlatform tar = platforms.get(type);
        if(tar != null && tar.check(model)){
            Flog.d(TAG, "call share");
            tar.share(activity, model, type);
            return true;
        }
        return false;
    }

    // 统一处理结果
    public void onResult(int code, String msg) {
        if (mShareListener != null) {
            mShareListener.onResult(code, msg);
        }
        Flog.d(TAG, "code:" + code + " msg:" + msg);
    }

}
