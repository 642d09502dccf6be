package com.kwai.sdk.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.PlatformConfig;
import com.kwai.common.internal.file.FileProvider;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;
import com.kwai.sdk.share.ShareImpl;
import com.kwai.sdk.share.base.SharePlatform;
import com.kwai.sdk.share.base.data.PicInfo;
import com.kwai.sdk.share.base.data.ShareInfo;
import com.kwai.sdk.share.base.data.WebInfo;
import com.kwai.sdk.share.base.util.BitmapUtils;
import com.kwai.sdk.share.base.util.DownLoader;
import com.kwai.sdk.share.base.util.UrlUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXProxy implements SharePlatform {

    private static final String TAG = "Share_WeChat";

    /**
     * Always the application context, so the singleton never holds on to an Activity.
     */
    private Context mContext;

    /**
     * Stays null on instances made by the public constructor; those instances call into the
     * singleton instead.
     */
    private IWXAPI wxApi;

    /**
     * Set once by init; a later init call with a different app ID does not replace it.
     */
    private static WXProxy instance;

    /**
     * Leaves both fields null; such an instance only serves as the SharePlatform entry point
     * through check and share.
     */
    public WXProxy() {
    }


    private WXProxy(Context context, String wxAppID) {
        mContext = context.getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(mContext, wxAppID);
    }

    /**
     * Creates the singleton on the first call only; later calls keep the first API object and app
     * ID.
     */
    public static void init(Context context, String wxAppID) {
        if (instance == null) {
            synchronized (WXProxy.class) {
                if (instance == null) {
                    instance = new WXProxy(context.getApplicationContext(), wxAppID);
                }
            }
        }
    }


    /**
     * Logs an error but still returns null before init, so callers must run init or share first.
     */
    public static WXProxy getInstance() {
        if (instance == null) {
            Flog.e(TAG, "please execute init first");
        }
        return instance;
    }

    public boolean isWXAppInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public void shareSession(ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        // toShare maps 2 to the chat scene; any other value goes to the timeline.
        formatInfo(shareInfo, 2);
    }

    public void shareTimeline(ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        formatInfo(shareInfo, 3);
    }

    /**
     * Content that is neither web nor picture type is dropped here without any result being
     * reported.
     */
    private void formatInfo(ShareInfo shareInfo, final int scene) {
        Flog.d(TAG, "icon:" + shareInfo.isWebType());
        if (shareInfo.isWebType()) {
            shareWeb(shareInfo, scene);
        } else if (shareInfo.isPicType()) {
            sharePic(shareInfo, scene);
        }
    }

    private void shareWeb(ShareInfo shareInfo, final int scene) {
        // The cast depends on isWebType() being true only for WebInfo instances.
        WebInfo webInfo = (WebInfo) shareInfo;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webInfo.getActionUrl();
        // An empty link fails with 6003 before any image work starts.
        if (TextUtils.isEmpty(webpage.webpageUrl)) {
            ShareImpl.getInstance().onResult(6003, "web url is null");
            return;
        }
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = webInfo.getTitle();
        msg.description = webInfo.getDescription();

        String imageUrl = webInfo.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            // No image given: the link goes out without a thumbnail.
            toShare(msg, scene);
        } else if (UrlUtils.isHttpUrl(imageUrl)) {

            // The download finishes in a callback, so toShare runs from the listener rather than
            // from this method.
            DownLoader downLoader = new DownLoader();
            downLoader.loadThumbImage(imageUrl, mContext, new DownLoader.DownLoaderListener() {
                @Override
                public void onLoadThumbSuccess(byte[] data) {
                    Flog.d(TAG, "icon load success");
                    // The downloaded bytes are scaled toward 100x100 before toShare checks them
                    // against the 32768-byte thumbnail limit.
                    msg.thumbData = BitmapUtils.zoomBytes(data, 100, 100);
                    toShare(msg, scene);
                }

                @Override
                public void onLoadThumbFailed() {
                    Flog.d(TAG, "icon load fail");
                    // A failed thumbnail does not stop the share; the link is sent without one.
                    toShare(msg, scene);
                }
            });

        } else if (UrlUtils.isResUrl(imageUrl)) {
            // The URL string is parsed as a decimal resource ID; a non-numeric string throws
            // NumberFormatException.
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                    Integer.parseInt(imageUrl));
            Bitmap thumbBmp = BitmapUtils.zoomBitmap(bmp, 100, 100);
            msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
            // Both bitmaps are recycled once their bytes are in thumbData, which frees their pixel
            // memory right away.
            if (bmp != null && !bmp.isRecycled()) {
                Flog.d(TAG, "get icon from res" + imageUrl);
                bmp.recycle();
            }
            if (thumbBmp != null && !thumbBmp.isRecycled()) {
                thumbBmp.recycle();
            }
            toShare(msg, scene);
        } else if (UrlUtils.isLocalFileUrl(imageUrl)) {
            String path = imageUrl.substring("file://".length());
            File file = new File(path);
            // A missing or unreadable file fails with 6003, unlike an empty image URL, which still
            // sends the link.
            if (file.exists()
                    && file.isFile()
                    && file.canRead()) {
                Bitmap bmp2 = BitmapUtils.getBitmapFormLocal(path, 100, 100);
                // If decoding fails, the link is still sent, just without a thumbnail.
                if (bmp2 != null) {
                    msg.thumbData = BitmapUtils.bmpToByteArray(bmp2, true);
                    Flog.d(TAG, "get icon from local" + imageUrl);
                }
                toShare(msg, scene);
            } else {
                ShareImpl.getInstance().onResult(6003,
                        "image get fail:" + imageUrl);
            }
        } else {
            // Any other string is treated as a plain filesystem path.
            File file = new File(imageUrl);
            if (file.exists()
                    && file.isFile()
                    && file.canRead()) {
                Bitmap bmp2 = BitmapUtils.getBitmapFormLocal(imageUrl, 100, 100);
                if (bmp2 != null) {
                    msg.thumbData = BitmapUtils.bmpToByteArray(bmp2, true);
                }
                toShare(msg, scene);
            } else {
                ShareImpl.getInstance().onResult(6003,
                        "image get fail:" + imageUrl);
            }
        }
    }

    /**
     * Here the picture is the payload, so a failed download ends with 6003 instead of sending
     * anyway. Downloaded and resource images travel as bytes in imageData, while local files
     * travel as a path or content URI from getFileUri.
     */
    private void sharePic(ShareInfo shareInfo, final int scene) {
        PicInfo picInfo = (PicInfo) shareInfo;
        String imageUrl = picInfo.getImageUrl();
        // The message starts with no media object; each branch sets one before toShare runs.
        final WXMediaMessage msg = new WXMediaMessage();
        if (UrlUtils.isHttpUrl(imageUrl)) {
            Flog.d(TAG, "load icon from :" + imageUrl);
            final String url = imageUrl;
            DownLoader downLoader = new DownLoader();
            downLoader.loadThumbImage(imageUrl, mContext, new DownLoader.DownLoaderListener() {
                @Override
                public void onLoadThumbSuccess(byte[] data) {
                    final WXImageObject imageObject = new WXImageObject();
                    imageObject.imageData = data;
                    msg.mediaObject = imageObject;
                    Flog.d(TAG, "load success");
                    toShare(msg, scene);
                }

                @Override
                public void onLoadThumbFailed() {
                    ShareImpl.getInstance().onResult(6003,
                            "image get fail:" + url);
                }
            });

        } else if (UrlUtils.isResUrl(imageUrl)) {
            final WXImageObject imageObject = new WXImageObject();
            imageObject.imageData = BitmapUtils.bmpToByteArray(BitmapFactory.decodeResource(
                    mContext.getResources(), Integer.parseInt(imageUrl)), true);
            msg.mediaObject = imageObject;
            toShare(msg, scene);
        } else {
            String path = imageUrl;
            if (UrlUtils.isLocalFileUrl(imageUrl)) {
                path = path.substring("file://".length());
            }

            File file = new File(path);
            if (file.exists()
                    && file.isFile()
                    && file.canRead()) {
                final WXImageObject imageObject = new WXImageObject();
                // Passing a path instead of bytes leaves imageData null, so toShare's 512000-byte
                // check does not apply to local files.
                imageObject.setImagePath(getFileUri(mContext, file));
                msg.mediaObject = imageObject;
                toShare(msg, scene);
            } else {
                ShareImpl.getInstance().onResult(6003,
                        "image get fail:" + path);
            }
        }
    }

    /**
     * On Android N or later with a new enough WeChat, returns a FileProvider content URI whose
     * authority is the package name plus ".allin.fileprovider", for example
     * "com.example.game.allin.fileprovider". The provider must be registered under that authority.
     * If the checks fail or an exception is thrown, it falls back to the absolute path.
     */
    private String getFileUri(Context context, File file) {
        if (checkAndroidNotBelowN() && checkVersionValid()) {
            try {
                Uri uriForFile = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".allin.fileprovider", file);
                // WeChat reads the file from another process, so its package needs read access to
                // this URI.
                context.grantUriPermission("com.tencent.mm", uriForFile,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return uriForFile.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Compares the API level that the installed WeChat supports with a fixed minimum. Below that
     * minimum, getFileUri shares a raw path instead of a content URI.
     */
    public boolean checkVersionValid() {
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        return wxSdkVersion >= 654314752;
    }

    /**
     * Checks run in this order, and the first one that fails reports 6003 and returns: description
     * over 1024 characters, title over 512, thumbnail over 32768 bytes, an image object with
     * neither bytes nor a path, and image bytes over 512000. For example, a 513-character title
     * stops here even when the thumbnail is fine.
     */
    private void toShare(final WXMediaMessage msg, int scene) {
        if (!TextUtils.isEmpty(msg.description) && msg.description
                .length() > 1024) {
            ShareImpl.getInstance().onResult(6003,
                    "Description length must be less than 1024 ");
            return;
        }
        if (!TextUtils.isEmpty(msg.title) && msg.title.length() > 512) {
            ShareImpl.getInstance().onResult(6003,
                    "Title length must be less than 512 ");
            return;
        }
        if (msg.thumbData != null && msg.thumbData.length > 32768) {
            ShareImpl.getInstance().onResult(6003,
                    "thumb length must be less than 32768");
            return;
        }
        if (msg.mediaObject instanceof WXImageObject
                && ((WXImageObject) msg.mediaObject).imageData == null
                && TextUtils.isEmpty(((WXImageObject) msg.mediaObject).imagePath)) {
            ShareImpl.getInstance().onResult(6003, "image load error");
            return;
        }
        if (msg.mediaObject instanceof WXImageObject && ((WXImageObject) msg.mediaObject).imageData != null
                && ((WXImageObject) msg.mediaObject).imageData.length
                > 512000) {
            ShareImpl.getInstance().onResult(6003,
                    "image length must be less than 512000");
            return;
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction ID is the current millisecond clock as a decimal string.
        req.transaction = buildTransaction(null);
        req.message = msg;
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // Success is reported as soon as the request is handed to the SDK; this does not wait for
        // WeChat to confirm the share.
        wxApi.sendReq(req);
        ShareImpl.getInstance().onResult(0, "success");
    }

    /**
     * With null, the ID is just the millisecond clock; otherwise the type is put in front of it.
     * Only null is passed in this class.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Does nothing; the WeChat API object is created lazily through the static init in share().
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Builds a temporary proxy from the configured app ID (none before Share.init) only to check
     * whether WeChat is installed. Any exception leaves the result true.
     */
    @Override
    public boolean check(ShareModel model) {
        boolean result = true;
        try {
            PlatformConfig.Param param = PlatformConfig.getInstance().getWeiXinParam();
            // Uses a null app ID when no WeChat parameters are configured.
            WXProxy wxProxy = new WXProxy(GlobalData.getContext(), param == null ? null : param.p1);
            result = wxProxy.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void share(Activity context, ShareModel model, int platForm) {
        // The first share creates the singleton from the configured app ID, so callers need no
        // separate init call.
        if (instance == null) {
            WXProxy.init(context, PlatformConfig.getInstance().getWeiXinParam().p1);
        }
        ShareInfo shareInfo = ShareInfo.getInfo(model);
        if (shareInfo == null) {
            ShareImpl.getInstance().onResult(6003, "data error");
            return;
        }
        // A missing WeChat app is reported as 6004, apart from the 6003 data errors.
        if (getInstance().wxApi == null || !getInstance().isWXAppInstalled()) {
            ShareImpl.getInstance().onResult(6004, "wx uninstall");
            return;
        }
        // Platform codes other than 2 and 3 return without reporting a result.
        if (platForm == 2) {
            getInstance().shareSession(shareInfo);
        } else if (platForm == 3) {
            getInstance().shareTimeline(shareInfo);
        }
    }

    @Override
    public View getTabView() {
        // This platform supplies no tab view.
        return null;
    }
}
