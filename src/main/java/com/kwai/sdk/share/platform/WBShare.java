/*
 * Shares a ShareInfo to Weibo through the Sina WbShareHandler from inside a short-lived activity,
 * and also serves as the Weibo SharePlatform. share(Activity, ShareModel, int) installs the SDK
 * once per process, converts the model, checks that Weibo is installed and launches this class
 * with platform type 1. onCreateAPI registers the handler. onShare builds a WeiboMultiMessage
 * through shareWeb or sharePic, which may wait on a download before calling toShare. Results come
 * back by doResultIntent into the WbShareCallback methods, which report to ShareImpl using
 * errorMsg and then finish.
 */
package com.kwai.sdk.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.PlatformConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;
import com.kwai.sdk.share.ShareImpl;
import com.kwai.sdk.share.base.ShareBaseActivity;
import com.kwai.sdk.share.base.SharePlatform;
import com.kwai.sdk.share.base.data.PicInfo;
import com.kwai.sdk.share.base.data.ShareInfo;
import com.kwai.sdk.share.base.data.WebInfo;
import com.kwai.sdk.share.base.util.BitmapUtils;
import com.kwai.sdk.share.base.util.DownLoader;
import com.kwai.sdk.share.base.util.UrlUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

/**
 * 新浪微博分享入口
 *
 */
public class WBShare extends ShareBaseActivity  implements SharePlatform ,WbShareCallback {
    private static final String TAG = "share_WBShare";
    /**
     * Created and registered in onCreateAPI; onActivityResult, onNewIntent and toShare all use it,
     * so they depend on onCreateAPI having run.
     */
    private WbShareHandler wbShareHandler;

    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";

    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;

    @Override
    protected void onCreateAPI(Bundle savedInstanceState) {
        wbShareHandler = new WbShareHandler(this);
        wbShareHandler.registerApp();
        // A non-null saved state means the activity was recreated, so a result carried in the
        // launch intent is delivered here.
        if (null != savedInstanceState) {
            wbShareHandler.doResultIntent(getIntent(), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned data to the handler, which calls back this activity's onWbShare
        // methods.
        wbShareHandler.doResultIntent(data, this);
    }

    @Override
    protected void onShare(ShareInfo info) {
        if(info == null ){
            return;
        }
        // Cleared for each share so that a failure message from an earlier attempt is not reported
        // with this one.
        errorMsg="";
        Flog.d(TAG, "activity create");
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Info that is neither web nor picture builds no message and leaves the activity open.
        if (info.isWebType()) {
            shareWeb(info, weiboMessage);

        } else if (info.isPicType()) {
            sharePic(info, weiboMessage);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Results can also arrive as a new intent to the existing activity instance, so they go to
        // the handler the same way.
        wbShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        ShareImpl.getInstance().onResult(0, "success");
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ShareImpl.getInstance().onResult(6002, "cancel");
        finish();
    }

    @Override
    public void onWbShareFail() {
        // errorMsg is empty when the failure comes from the SDK, and holds a reason when sharePic
        // or toShare set it.
        ShareImpl.getInstance().onResult(6001, "fail:"+errorMsg);
        finish();
    }

    /**
     * Failure reason shared by the download callback, toShare and onWbShareFail.
     */
    private String errorMsg="";

    private ImageObject getImageObj(Bitmap bit) {
        ImageObject img = new ImageObject();
        img.setImageObject(bit);
        return img;
    }

    private void shareWeb(ShareInfo info, final WeiboMultiMessage weiboMessage) {
        final WebInfo webInfo = (WebInfo) info;
        //初始化weibo多媒体对象
        final WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        //设置title
        mediaObject.title = webInfo.getTitle();
        //设置分享摘要
        mediaObject.description = webInfo.getDescription();
        //设置页面url
        mediaObject.actionUrl = webInfo.getActionUrl();
        weiboMessage.mediaObject = mediaObject;
        //加载封面图片
        final String url = webInfo.getImageUrl();
        if (UrlUtils.isHttpUrl(url)) {
            DownLoader down = new DownLoader();
            down.loadThumbImage(url, this, new DownLoader.DownLoaderListener() {
                @Override
                public void onLoadThumbSuccess(byte[] bytes) {
                    // The thumbnail is scaled to 100 by 100, but the full bytes become the
                    // attached image, so a large download can still fail the size limit in
                    // toShare.
                    mediaObject.thumbData = BitmapUtils.zoomBytes(bytes, 100, 100);
                    weiboMessage.imageObject = getImageObj(BitmapUtils.bytes2Bitmap(bytes));
                    toShare(weiboMessage);
                }

                @Override
                public void onLoadThumbFailed() {
                    // A failed cover download still shares the link, just without images.
                    toShare(weiboMessage);
                }
            });
        } else if (UrlUtils.isResUrl(webInfo.getImageUrl())) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(url));
            if (bitmap != null && !bitmap.isRecycled()) {
                weiboMessage.imageObject = getImageObj(bitmap);
                bitmap.recycle();
            }
            toShare(weiboMessage);
        } else if (TextUtils.isEmpty(url)) {
            toShare(weiboMessage);
        } else {
            String filePath;
            if (UrlUtils.isLocalFileUrl(url)) {
                filePath = url.substring(7);
            } else {
                filePath = url;
            }
            File file = new File(filePath);
            if (file.exists() && file.isFile() && file.canRead()) {
                // Only an existing, readable regular file is loaded, at 100 by 100, and the same
                // bitmap serves as thumbnail and attached image; otherwise the link is shared
                // without images.
                Bitmap bitmap = BitmapUtils.getBitmapFormLocal(filePath, 100, 100);
                if (bitmap != null && !bitmap.isRecycled()) {
                    mediaObject.setThumbImage(bitmap);
                    weiboMessage.imageObject = getImageObj(bitmap);
                }
            }
            toShare(weiboMessage);
        }
    }

    private void sharePic(ShareInfo info, final WeiboMultiMessage weiboMessage) {
        final PicInfo picInfo = (PicInfo) info;
        final ImageObject imageObject = new ImageObject();
        Bitmap bitmap;
        final String url = picInfo.getImageUrl();
        if (UrlUtils.isHttpUrl(url)) {
            DownLoader down = new DownLoader();
            down.loadThumbImage(url, WBShare.this, new DownLoader.DownLoaderListener() {
                @Override
                public void onLoadThumbSuccess(byte[] bytes) {
                    // Unlike in shareWeb, the downloaded bytes are attached unscaled, so toShare's
                    // size limit applies to the original download.
                    imageObject.imageData = bytes;
                    weiboMessage.imageObject = imageObject;
                    toShare(weiboMessage);
                }

                @Override
                public void onLoadThumbFailed() {
                    // A failed picture download fails the whole share, since there is nothing else
                    // to post.
                    errorMsg="image load fail:" + url;
                    onWbShareFail();
                }
            });
        } else if (UrlUtils.isResUrl(url)) {
            bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(url));
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
            toShare(weiboMessage);
        } else {
            // The string is used as imagePath exactly as given, with no prefix stripped.
            imageObject.imagePath = url;
            weiboMessage.imageObject = imageObject;
            toShare(weiboMessage);
        }
    }

    private void toShare(final WeiboMultiMessage weiboMessage) {
        Flog.d(TAG, "call wb share" + weiboMessage.checkArgs());
        // Only imageData is measured: 307200 bytes is 300 × 1024, so a 409600-byte download is
        // rejected, while an image set from a bitmap or a path is not checked here.
        if (weiboMessage.imageObject != null
                && weiboMessage.imageObject.imageData != null
                && weiboMessage.imageObject.imageData.length > 307200) {
            errorMsg=" image is too large to share ,Picture size is limited to 307200";
            onWbShareFail();
            return;
        }
        wbShareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 初始化微博 SDK
     */
    public static void init(Context context,String appKey,String appSecret,String appDirect){
        // Both AuthInfo and the install use the application context; isInit is static, so later
        // share calls in the process skip this step.
        WbSdk.install(context.getApplicationContext(),new AuthInfo(context.getApplicationContext(), appKey, appSecret, appDirect));
        isInit=true;
    }

    /**
     * Set only by the static init; share(Activity, ShareModel, int) checks it to install the SDK
     * on first use.
     */
    private static boolean isInit;

    /**
     * 分享内容需要传入 {@link ShareInfo}
     */
    public static void share(ShareInfo shareContent, Context activity) {
        if(shareContent == null || activity == null){
            return;
        }

        Intent intent = new Intent(activity, WBShare.class);
        // 1 is the platform type; unlike share(Activity, ShareModel, int), this path neither
        // installs the SDK nor checks that Weibo is present.
        intent.putExtra(KEY_PLATFORM_TYPE, 1);
        intent.putExtra("share_info", shareContent);
        activity.startActivity(intent);
    }

    @Override
    public void init(Context context) {
        // The Sina parameters p1, p2 and p3 are passed in order as appKey, appSecret and
        // appDirect.
        PlatformConfig.Param param = PlatformConfig.getInstance().getSinaParam();
        init(context,param.p1, param.p2, param.p3);
    }

    @Override
    public boolean check(ShareModel shareModel) {
        boolean isInstall= WbSdk.isWbInstall(GlobalData.getContext());
        return isInstall;
    }

    @Override
    public View getTabView() {
        return null;
    }

    @Override
    public void share(Activity activity, ShareModel shareModel, int type) {

        // The SDK is installed first so that the install check below and the launched activity can
        // use it.
        if(!isInit){
            init(activity);
        }

        ShareInfo info = ShareInfo.getInfo(shareModel);
        if(info == null ){
            // Like the uninstalled case below, this reports through ShareImpl and returns without
            // starting an activity.
            ShareImpl.getInstance().onResult(6003, "data error");
            return;
        }

        if(!WbSdk.isWbInstall(activity)){
            ShareImpl.getInstance().onResult(6004, "wb is uninstall");
            return;
        }

        Flog.d(TAG, "start share Activity");
        share(info,activity);
    }

}
