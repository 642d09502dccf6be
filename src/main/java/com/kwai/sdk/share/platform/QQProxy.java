/*
 * Shares a ShareInfo to QQ or QZone through the Tencent SDK from inside a short-lived activity.
 * Starters pack a platform type, the ShareInfo, an app id and an app name into an Intent and
 * launch this class. onCreateAPI builds the Tencent client from the inherited appId, and onShare
 * uses the inherited platform field (4 or 5) to pick shareToQQ or shareToQZone. Those turn a
 * resource id, http URL or local path into request parameters, sometimes through a decoded or
 * downloaded image written to qq.png. The SDK answers through onActivityResult into
 * qqShareListener, which reports to ShareImpl and finishes the activity.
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * QQ 分享代理
 *
 */
public class QQProxy extends ShareBaseActivity implements SharePlatform{
    private static final String TAG = "share_QQProxy";
    /**
     * Tencent client, created in onCreateAPI or lazily in check and released in onDestroy; it
     * stays null until one of those runs.
     */
    private Tencent qqApi;

    @Override
    protected void onCreateAPI(Bundle savedInstanceState) {
        qqApi = Tencent.createInstance(appId, this.getApplicationContext());
    }

    @Override
    protected void onShare(ShareInfo info) {
        // A null info returns without reporting any result or finishing, so the activity stays
        // open.
        if(info == null ){
            return;
        }

        // A null client is treated the same as QQ not being installed.
        if(qqApi != null && qqApi.isQQInstalled(QQProxy.this)) {
            // Only platform values 4 (QQ) and 5 (QZone) act; any other value with QQ installed
            // reports nothing and leaves the activity open.
            if (platform == 4) {
                shareToQQ(info);
            } else if (platform == 5) {
                shareToQZone(info);
            }
        }else{
            // Reports through the ShareImpl singleton before finishing, so the caller gets a
            // result even though no SDK call was made.
            ShareImpl.getInstance().onResult(6004, "qq uninstall");
            finish();
        }
    }

    /**
     * QQ 分享
     */
    private void shareToQQ(ShareInfo info) {
        // Declared final so the download callbacks further down can finish filling it after the
        // image arrives.
        final Bundle params = new Bundle();
        if(info.isWebType()){
            WebInfo webInfo = (WebInfo)info;
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            params.putString("title", webInfo.getTitle());
            params.putString("targetUrl", webInfo.getActionUrl());
            params.putString("summary",  webInfo.getDescription());
            String imageUrl = webInfo.getImageUrl();
            // A resource URL holds a numeric resource id as text, e.g. "2131165300" parses to that
            // int for decodeResource; a non-numeric value makes parseInt throw
            // NumberFormatException.
            if(UrlUtils.isResUrl(imageUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imageUrl));
                if(bmp != null && !bmp.isRecycled()) {
                    //将返回的bitmap转换为图片保存本地，然后返回路径path
                    BitmapUtils.bitmapToImage(bmp, new File(QQConfig.QQ_SHARE_DIR + "qq.png"), Bitmap.CompressFormat.PNG);
                    // The bitmap has already been written to the fixed file qq.png under
                    // QQ_SHARE_DIR, overwriting any earlier share's file, and only that path is
                    // passed on, so the bitmap can be recycled here.
                    bmp.recycle();
                    params.putString("imageUrl", QQConfig.QQ_SHARE_DIR + "qq.png");
                }else{
                    // On a failed decode no imageUrl key is set, so the link is shared without an
                    // image.
                    Flog.d(TAG, "res to bitmap is error:"+imageUrl);
                }
            }else if(UrlUtils.isHttpUrl(imageUrl)){
                params.putString("imageUrl", imageUrl);
            }else{
                if(UrlUtils.isLocalFileUrl(imageUrl)) {
                    params.putString("imageUrl", imageUrl.substring(7));
                }else{
                    params.putString("imageUrl", imageUrl);
                }
            }
            params.putString("appName", appName);
            qqApi.shareToQQ(this, params, qqShareListener);
        }else if(info.isPicType()) {
            PicInfo picInfo = (PicInfo)info;
            params.putInt("req_type", 5);
            params.putInt("cflag", 0);
            // Picture shares use the "imageLocalUrl" key, so http images are downloaded to a file
            // first rather than passed as URLs.
            final String imageUrl = picInfo.getImageUrl();
            if(UrlUtils.isResUrl(imageUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imageUrl));
                if (bmp != null && !bmp.isRecycled()) {
                    //将返回的bitmap转换为图片保存本地，然后返回路径path
                    BitmapUtils.bitmapToImage(bmp, new File(QQConfig.QQ_SHARE_DIR + "qq.png"), Bitmap.CompressFormat.PNG);
                    bmp.recycle();
                    params.putString("imageLocalUrl", QQConfig.QQ_SHARE_DIR + "qq.png");
                    params.putString("appName", appName);
                }
                // This call runs even when decoding failed, in which case neither imageLocalUrl
                // nor appName is set.
                qqApi.shareToQQ(this, params, qqShareListener);
            }else if(UrlUtils.isHttpUrl(imageUrl)){
                DownLoader downloader = new DownLoader();
                // The share happens only inside the callback; until it fires, no request has been
                // sent and the activity stays open.
                downloader.loadThumbImage(imageUrl, this, new DownLoader.DownLoaderListener() {
                    @Override
                    public void onLoadThumbSuccess(byte[] bytes) {
                        // The downloaded bytes go to the same qq.png file that the resource branch
                        // uses.
                        File path = BitmapUtils.byteToImage(bytes, QQConfig.QQ_SHARE_DIR,"qq.png");
                        params.putString("imageLocalUrl", path.getPath());
                        params.putString("appName", appName);
                        qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
                    }

                    @Override
                    public void onLoadThumbFailed() {
                        // A failed download reports with the image URL in the message and closes
                        // the activity without calling the SDK.
                        ShareImpl.getInstance().onResult(6003, "image load fail:"+imageUrl);
                        finish();
                    }
                });
            }else{
                if(UrlUtils.isLocalFileUrl(imageUrl)) {
                    params.putString("imageLocalUrl", imageUrl.substring(7));
                }else{
                    params.putString("imageLocalUrl", imageUrl);
                }
                params.putString("appName", appName);
                qqApi.shareToQQ(this, params, qqShareListener);
            }
        }
    }

    /**
     * QQ空间分享
     */
    private void shareToQZone(ShareInfo info) {
        // Web shares to QZone send images as a list under "imageUrl"; picture shares further down
        // go through shareToQQ instead of shareToQzone.
        final Bundle params = new Bundle();
        if(info.isWebType()){
            WebInfo webInfo = (WebInfo)info;
            params.putInt("req_type", 1);
            params.putInt("cflag", 0);
            params.putString("title", webInfo.getTitle());
            params.putString("summary", webInfo.getDescription());
            params.putString("targetUrl", webInfo.getActionUrl());
            params.putString("appName", appName);
            //可用于分享本地图片或者网络图片
            final ArrayList<String> imageUrls = new ArrayList<String>(1);
            final String imageUrl = webInfo.getImageUrl();
            if(UrlUtils.isResUrl(imageUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imageUrl));
                if(bmp != null && !bmp.isRecycled()) {
                    //将返回的bitmap转换为图片保存本地，然后返回路径path
                    BitmapUtils.bitmapToImage(bmp, new File(QQConfig.QQ_SHARE_DIR + "qq.png"), Bitmap.CompressFormat.PNG);
                    bmp.recycle();
                }
                // The fixed path is added even when decoding failed, so the request then names
                // whatever qq.png already holds from an earlier share, or a missing file.
                imageUrls.add(QQConfig.QQ_SHARE_DIR + "qq.png");
            }else if(UrlUtils.isHttpUrl(imageUrl)){
                imageUrls.add(imageUrl);
            }else if(!TextUtils.isEmpty(imageUrl)){
                File file;
                if(UrlUtils.isLocalFileUrl(imageUrl)) {
                    file = new File(imageUrl.substring(7));
                    imageUrls.add(imageUrl.substring(7));
                }else{
                    file = new File(imageUrl);
                    imageUrls.add(imageUrl);
                }
                // A missing or unreadable file is only logged; its path is still sent.
                if(!file.exists() || !file.isFile() || !file.canRead()){
                    Flog.d(TAG, "image file does not exist:"+imageUrl);
                }
            }
            params.putStringArrayList("imageUrl", imageUrls);
            qqApi.shareToQzone(this, params, qqShareListener);
        }else if(info.isPicType()) {
            PicInfo picInfo = (PicInfo)info;
            params.putInt("req_type", 5);
            // Picture shares here use cflag 1, where the QQ picture path uses 0, and are sent with
            // shareToQQ.
            params.putInt("cflag", 1);
            final String imageUrl = picInfo.getImageUrl();
            if(UrlUtils.isResUrl(imageUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imageUrl));
                if (bmp != null && !bmp.isRecycled()) {
                    //将返回的bitmap转换为图片保存本地，然后返回路径path
                    BitmapUtils.bitmapToImage(bmp, new File(QQConfig.QQ_SHARE_DIR + "qq.png"), Bitmap.CompressFormat.PNG);
                    bmp.recycle();
                    params.putString("imageLocalUrl", QQConfig.QQ_SHARE_DIR + "qq.png");
                }
                // appName is set whether or not decoding succeeded, unlike in the QQ picture
                // branch.
                params.putString("appName", appName);
                qqApi.shareToQQ(this, params, qqShareListener);
            }else if(UrlUtils.isHttpUrl(imageUrl)){
                DownLoader downloader = new DownLoader();
                downloader.loadThumbImage(imageUrl, QQProxy.this, new DownLoader.DownLoaderListener() {
                    @Override
                    public void onLoadThumbSuccess(byte[] bytes) {
                        File path = BitmapUtils.byteToImage(bytes, QQConfig.QQ_SHARE_DIR,"qq.png");
                        params.putString("imageLocalUrl", path.getPath());
                        params.putString("appName", appName);
                        qqApi.shareToQQ(QQProxy.this, params, qqShareListener);
                    }

                    @Override
                    public void onLoadThumbFailed() {
                        ShareImpl.getInstance().onResult(6003, "image load fail:"+imageUrl);
                        finish();
                    }
                });
            }else{
                File file;
                if(UrlUtils.isLocalFileUrl(imageUrl)) {
                    file = new File(imageUrl.substring(7));
                    params.putString("imageLocalUrl", imageUrl.substring(7));
                }else{
                    file = new File(imageUrl);
                    params.putString("imageLocalUrl", imageUrl);
                }
                if(!file.exists() || !file.isFile() || !file.canRead()){
                    Flog.d(TAG, "image file does not exist:"+imageUrl);
                }

                params.putString("appName", appName);
                qqApi.shareToQQ(this, params, qqShareListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // qqApi may be null when onCreateAPI could not create the client.
        if (qqApi != null) {
            qqApi.releaseResource();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes go to the same listener; any other code is ignored, and
        // super.onActivityResult is not called.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }else if(requestCode == 10104){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    /**
     * Shared by all SDK calls in this activity; each of its three callbacks reports one result to
     * ShareImpl and finishes the activity.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ShareImpl.getInstance().onResult(6002, "cancel");
            finish();
        }

        @Override
        public void onComplete(Object response) {
            ShareImpl.getInstance().onResult(0, "finish");
            finish();
        }

        @Override
        public void onError(UiError e) {
            // The error text is appended directly after "fail" with no separator, e.g. an
            // errorMessage of "x" gives "failx".
            ShareImpl.getInstance().onResult(6003, "fail"+e.errorMessage);
            finish();
        }
    };

    public static void shareQQ(ShareInfo info, Context context, String appId, String  appName){
        // Null input returns silently, with no result sent to ShareImpl.
        if(info == null || context == null){
            return;
        }
        Intent intent = new Intent(context, QQProxy.class);
        // 4 selects shareToQQ in onShare; these extra keys are the same ones used by shareQZone
        // and share.
        intent.putExtra(KEY_PLATFORM_TYPE, 4);
        intent.putExtra("share_info",info);
        intent.putExtra("app_id",appId);
        intent.putExtra("app_name",appName);
        context.startActivity(intent);
    }

    public static void shareQZone(ShareInfo info, Context context, String appId, String  appName){
        if(info == null || context == null){
            return;
        }
        Intent intent = new Intent(context, QQProxy.class);
        // Same extras as shareQQ except platform type 5, which selects shareToQZone.
        intent.putExtra(KEY_PLATFORM_TYPE, 5);
        intent.putExtra("share_info",info);
        intent.putExtra("app_id",appId);
        intent.putExtra("app_name",appName);
        context.startActivity(intent);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean check(ShareModel shareModel) {
        // rs starts as true, so if creating the client or the install check throws, check still
        // reports true.
        boolean rs=true;
        try {
            if(qqApi==null) {
                // Builds the client lazily from QQ parameter p1 and the global context, because
                // this instance may never have run onCreateAPI.
                qqApi = Tencent.createInstance(PlatformConfig.getInstance().getQQParam().p1, GlobalData.getContext());
            }
            rs = qqApi.isQQInstalled(GlobalData.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    @Override
    public View getTabView() {
        return null;
    }

    @Override
    public void share(Activity activity, ShareModel shareModel, int type) {
        // type is passed through unchanged as the platform type, and onShare acts only on 4 and 5.
        ShareInfo info=ShareInfo.getInfo(shareModel);
        if(info == null ){
            // A failed conversion is reported here, and no activity is started.
            ShareImpl.getInstance().onResult(6003, "data error");
            return;
        }
        Intent intent=new Intent(activity,QQProxy.class);
        intent.putExtra(KEY_PLATFORM_TYPE,type);
        intent.putExtra("share_info",info);
        // The app id comes from the same QQ parameter p1 that check uses.
        intent.putExtra("app_id",PlatformConfig.getInstance().getQQParam().p1);
        intent.putExtra("app_name",activity.getApplicationInfo().name);
        activity.startActivity(intent);
    }
}
