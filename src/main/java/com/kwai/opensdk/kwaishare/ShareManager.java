package com.kwai.opensdk.kwaishare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.plugins.IKwaiShareCallback;
import com.kwai.common.plugins.interfaces.IKwaiShare;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.User;
import com.smile.gifmaker.KwaiApp;

import java.io.File;
import java.util.Locale;

/**
 * The Kwai share plugin of channel "ks" (listed in the plugin config): hands a link card to a friend,
 * a profile, a file to save and a file to share to the Kwai app as a kwai://&lt;job&gt; request. A
 * file share's result reaches the callback: 0, 6001 the app failed, 6002 cancelled, 6003 no such
 * image or video, 6004 the app is not installed, 2004 no player logged in.
 */
public class ShareManager implements IKwaiShare {
    private static final String TAG = "ShareManager";

    private static boolean isKwaiAppInstalled(Activity activity) {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            return activity.getPackageManager().getPackageInfo(KwaiGameConstant.PACKAGE_NAME_KWAI, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** "image" or "video" by the file's type, null when it is neither or does not exist. */
    private static String mediaType(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // The extension is lowercased with the root locale, so PHOTO.JPG is looked up as jpg and
        // maps to image/jpeg.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/"))) {
            // Both prefixes are five letters long, so image/png gives "image" and video/mp4 gives
            // "video".
            return mime.substring(0, 5);
        }
        return null;
    }

    private static Intent request(Activity activity, String job) {
        // setPackage confines the intent to the Kwai app.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://" + job)).setPackage(KwaiGameConstant.PACKAGE_NAME_KWAI)
                .putExtra("caller", activity.getPackageName());
    }

    /** Without the app the player is told so; the app's answer is only logged. */
    private static void open(Activity activity, Intent request) {
        if (!isKwaiAppInstalled(activity)) {
            Flog.d(TAG, "Kwai app not installed");
            // The player sees a toast, and nothing is launched.
            ToastManager.showToast(activity, "应用未安装");
            return;
        }
        KwaiApp.open(activity, request, new KwaiApp.Answer() {
            @Override
            public void onAnswer(int resultCode, String message) {
                Flog.d(TAG, "Kwai app answered " + resultCode + " " + message);
            }
        });
    }

    /** targetUrl carries the friend's open id and appName the player's own (AllInSDKClientImpl.shareMessage). */
    @Override
    public void shareMessage(Activity activity, String title, String content, String linkUrl, String targetUrl, String appName, byte[] imageData) {
        // There is no callback, so the caller never learns the app's answer; the image bytes ride
        // the intent as given.
        open(activity, request(activity, "message").putExtra("title", title).putExtra("description", content)
                .putExtra("url", linkUrl).putExtra("target_open_id", targetUrl).putExtra("open_id", appName).putExtra("image", imageData));
    }

    @Override
    public void showProfile(Activity activity, String targetOpenId) {
        open(activity, request(activity, "profile").putExtra("target_open_id", targetOpenId));
    }

    /** True once the app took an existing image or video to save. */
    @Override
    public boolean save(Activity activity, File file) {
        String type = mediaType(file);
        // A file that is not an image or video, or a missing app, returns false without the toast
        // that open() would show.
        if (type == null || !isKwaiAppInstalled(activity)) {
            Flog.d(TAG, "save: not an image or video, or no Kwai app: " + file);
            return false;
        }
        open(activity, request(activity, "save").putExtra("file", file.getAbsolutePath()).putExtra("type", type));
        // True only means the launch was requested; open() checks the install again.
        return true;
    }

    /** The logged-in player's open id (from the user info) goes with the file. */
    @Override
    public void share(final Activity activity, final File file, final String exParams, final String tag, final IKwaiShareCallback callback) {
        // The install is checked before the file, so a missing app reports 6004 even when the file
        // is also bad.
        if (!isKwaiAppInstalled(activity)) {
            callback.onShareResponse(6004, "kwai app not install");
            return;
        }
        final String type = mediaType(file);
        if (type == null) {
            callback.onShareResponse(6003, "not an image or video: " + file);
            return;
        }
        // The open id comes from the user info query, and the rest of the share runs inside its
        // callback.
        KwaiUserDispatcher.getInstance().queryUserInfo(new AllInUserInfoListener() {
            @Override
            public void onResult(User user) {
                // A null or empty open id ends the share with 2004, and nothing is launched.
                if (TextUtils.isEmpty(user.getKs_openid())) {
                    callback.onShareResponse(2004, "not login");
                    return;
                }
                Intent request = request(activity, "share").putExtra("file", file.getAbsolutePath()).putExtra("type", type)
                        .putExtra("open_id", user.getKs_openid()).putExtra("ex_params", exParams).putExtra("tag", tag);
                KwaiApp.open(activity, request, new KwaiApp.Answer() {
                    @Override
                    public void onAnswer(int resultCode, String message) {
                        // RESULT_OK gives 0 and RESULT_CANCELED gives 6002; any other code gives
                        // 6001 with the app's message, e.g. "fail:busy".
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onShareResponse(0, "success");
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onShareResponse(6002, "cancel");
                        } else {
                            callback.onShareResponse(6001, "fail:" + message);
                        }
                    }
                });
            }
        });
    }
}
