// Stand-in for the WeChat open SDK. WeChat counts as installed when the device has its package
// (com.tencent.mm; its version code is the API level it supports). sendReq plays WeChat's part:
// it answers with what the user does there (userAnswer: an ErrCode, ERR_OK by default) and hands
// the answer back the way WeChat does, by starting <app package>.wxapi.WXEntryActivity with it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.standin.Platforms;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** What the user does in WeChat with the next request: BaseResp.ErrCode.ERR_OK (agree/send), ERR_USER_CANCEL, ERR_AUTH_DENIED... */
    public static int userAnswer = BaseResp.ErrCode.ERR_OK;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored in this stub, while in the WeChat SDK passing true makes it check
     * the signature of WeChat's package before sending anything to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            if (!TextUtils.isEmpty(appId)) {
                this.appId = appId;
            }
            registered = wechat() != null && !TextUtils.isEmpty(this.appId);
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : info.versionCode;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || wechat() == null || TextUtils.isEmpty(appId)) {
                return false;
            }
            // In the WeChat SDK, sendReq hands the request to the WeChat app, and WeChat later
            // opens the app's entry activity with its answer. This stub never leaves the app: it
            // makes up the answer at once and starts the entry activity itself, so the answer
            // arrives although no WeChat screen was shown.
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = auth.state;
                authResp.errCode = registered ? userAnswer : BaseResp.ErrCode.ERR_AUTH_DENIED;
                if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String openId = "wx-" + Integer.toHexString((appId + "|" + device).hashCode());
                    // In this stub, the auth code is made in this process by Platforms.issue from
                    // a hash of the app id and ANDROID_ID. In WeChat, the code is issued by WeChat
                    // after the user agrees.
                    authResp.code = Platforms.issue("wechat",
                            "wxcode-" + Integer.toHexString((openId + "|" + auth.scope + "|" + auth.transaction + "|" + System.nanoTime()).hashCode()), openId);
                }
                resp = authResp;
            } else if (req instanceof SendMessageToWX.Req) {
                // A message without usable content still returns true here and comes back as
                // ERR_COMM. The WeChat SDK runs the request's checkArgs first and returns false
                // from sendReq without reaching WeChat when it fails.
                resp = new SendMessageToWX.Resp();
                resp.errCode = hasContent(((SendMessageToWX.Req) req).message) ? userAnswer : BaseResp.ErrCode.ERR_COMM;
            } else {
                return false;
            }
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                resp.errStr = "errCode " + resp.errCode;
            }
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent entry = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The entry is usually an alias of the activity that handles it; Android opens that one.
            ResolveInfo target = context.getPackageManager().resolveActivity(entry, 0);
            if (target != null && target.activityInfo != null && target.activityInfo.targetActivity != null) {
                entry.setClassName(context.getPackageName(), target.activityInfo.targetActivity);
            }
            context.startActivity(entry);
            return true;
        }

        private static boolean hasContent(WXMediaMessage message) {
            if (message == null) {
                return false;
            }
            if (message.mediaObject instanceof WXWebpageObject) {
                return !TextUtils.isEmpty(((WXWebpageObject) message.mediaObject).webpageUrl);
            }
            if (message.mediaObject instanceof WXImageObject) {
                WXImageObject image = (WXImageObject) message.mediaObject;
                return image.imageData != null || !TextUtils.isEmpty(image.imagePath);
            }
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type")) {
                return false;
            }
            switch (extras.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH: {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: {
                    GetMessageFromWX.Req req = new GetMessageFromWX.Req();
                    req.fromBundle(extras);
                    handler.onReq(req);
                    return true;
                }
                case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.fromBundle(extras);
                    handler.onReq(req);
                    return true;
                }
                default:
                    return false;
            }
        }
    }
}
