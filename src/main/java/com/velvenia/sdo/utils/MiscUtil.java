/*
 * Small helpers that the Unity side reaches through UnityPlayer.currentActivity: opening a QQ chat
 * by number with an app-store fallback, reading and writing plain text on the system clipboard,
 * and showing a one-button dialog that reports its dismissal through a callback. Every method
 * depends on currentActivity being set, since none of them takes a context. copy moves onto the UI
 * thread before touching the clipboard, while paste and errorExit run on the caller's thread.
 */
package com.velvenia.sdo.utils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Objects;

public class MiscUtil {
    public static void CallQQ(String QQ){
        String url="mqqwpa://im/chat?chat_type=wpa&uin="+QQ;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        //判断用户手机里是否安装有手机QQ这个应用
        if (intent.resolveActivity(packageManager) != null) { //可以接收
            UnityPlayer.currentActivity.startActivity(intent);
        } else {//没有安装QQ
            //打开应用商店,搜索应用
            Uri uri = Uri.parse("market://search?q=pub:qq");
            intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            // The same check is repeated for a store app; if neither intent resolves, the call
            // only logs and returns.
            if (intent.resolveActivity(packageManager) != null) { //有应用市场
                UnityPlayer.currentActivity.startActivity(intent);
            } else {
                Log.i("TAG", "没有应用商店，请下载");
            }
        }
    }

    /**
     * Returns "" when there is no clip or the clip is not plain text, and returns null when the
     * first item has no text, because Objects.toString falls back to its null default.
     */
    public static String paste() {
        String pastedContent = "";
        ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // requireNonNull throws if a clip is reported present but no description is given.
            if (clipboardManager.hasPrimaryClip() && Objects.requireNonNull(clipboardManager.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                pastedContent = Objects.toString(clipData.getItemAt(0).getText(), null);
            }
        }
        return pastedContent;
    }

    /**
     * The write is posted to the UI thread, so the clipboard is set at some point after this
     * method returns.
     */
    public static void copy(final String content) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The label "content" is only the clip's description; the text passed in
                        // is what gets copied.
                        ClipData clipData = ClipData.newPlainText("content", content);
                        if (clipData != null) {
                            clipboardManager.setPrimaryClip(clipData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Exits nothing itself. The dialog's only button passes 0 to the listener, which decides what
     * to do, and then dismisses the dialog.
     */
    public static void errorExit(String msg, String exitTxt, final CallbackListener<Integer> listener) {

        // 创建AlertDialog.Builder对象,最简单的提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

        // 设置提示框的内容
        builder.setMessage(msg);

        builder.setPositiveButton(exitTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the click to the Sensors Data analytics helper before the callback runs.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                if (listener != null) {
                    listener.callback(0);
                }
                dialog.dismiss();
            }
        });

        // 显示提示框
        builder.show();
    }
}
