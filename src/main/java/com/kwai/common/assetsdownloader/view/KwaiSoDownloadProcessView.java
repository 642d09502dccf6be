/*
 * Shows a full-screen progress overlay for so downloads, with byte counts, transfer speed,
 * percentage and a progress bar when the custom layout has one. Static fields hold the overlay
 * views and the byte count and time of the previous update. showProcessView creates the views,
 * processChange updates them and derives the speed from the difference to the previous call, and
 * dismissProcessView detaches everything and resets the speed baseline to zero. All three post
 * their work to the UI thread, which is where the shared fields are read and written.
 */
package com.kwai.common.assetsdownloader.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;
import com.kwai.common.assetsdownloader.bean.KwaiSoDownloadDataBean;
import com.kwai.common.assetsdownloader.sodownload.KwaiSoDownloadTask;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;

import java.io.InputStream;

public class KwaiSoDownloadProcessView {
    private static ViewGroup rootView;
    private static TextView processTV;
    private static ProgressBar progressBar;
    /**
     * Byte count and wall-clock time of the previous shown update. They are the baseline for the
     * speed figure and for the rule that drops updates smaller than the last one. Both are 0 until
     * the first update and again after a dismiss.
     */
    private static long lastSpeedBytes = 0;
    private static long lastSpeedTime = 0;

    public static Bitmap getAssetsBitmap(String filePath) {
        try {
            InputStream is = GlobalData.getContext().getAssets().open(filePath);
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Computes the speed since the previous call in bytes per second, rounded to two decimals and
     * formatted as B/S, KB/S or M/S. It also moves the baseline to the current size and time, so
     * each call changes the next result. For example, 2,097,152 new bytes over 2 seconds give
     * 1,048,576 B/s, shown as 1.00M/S.
     */
    private static String getSpeedStr(final long currentSize) {
        long byteSpeed = Math.max(0, currentSize - lastSpeedBytes);
        long curTime = System.currentTimeMillis();
        float byteTime = (curTime - lastSpeedTime) / 1000.0f;
        // With no time elapsed, the divisor becomes Integer.MAX_VALUE, giving a speed near 0
        // instead of a division by zero. On the first call after a reset, lastSpeedTime is 0, so
        // the elapsed time is the whole clock value and the speed also shows near 0.
        byteTime = byteTime == 0 ? Integer.MAX_VALUE : byteTime;
        float realSpeed = byteSpeed / byteTime;
        realSpeed = Math.round((realSpeed) * 100) / 100.0f;
        lastSpeedTime = curTime;
        lastSpeedBytes = currentSize;
        if (realSpeed < 1024) {
            return String.format("%.2fB/S", realSpeed);
        } else if (realSpeed >= 1024 && realSpeed < 1024 * 1024) {
            return String.format("%.2fKB/S", realSpeed / 1024);
        } else if (realSpeed >= 1024 * 1024) {
            return String.format("%.2fM/S", realSpeed / 1024 / 1024);
        }
        return "";
    }

    public static void processChange(final long currentLoadSize, final long totalSize) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                try {
                    if (processTV != null) {
                        // Drops updates below the previous byte count, such as a late out-of-order
                        // one, so the displayed byte count never moves backwards within one
                        // overlay.
                        if (currentLoadSize < lastSpeedBytes) {
                            return;
                        }
                        // Percentage rounded to two decimals and capped at 100. For example,
                        // 1,234,567 of 5,000,000 bytes gives 2469.134, which rounds to 2469 and
                        // shows as 24.69, with the bar set to 24.
                        float result = Math.round((currentLoadSize * 1.0f / totalSize) * 100 * 100) / 100.0f;
                        result = Math.min(result, 100);
                        String currentSizeM = KwaiSoDownloadTask.getInstance().byteToMStr(currentLoadSize);
                        String totalSizeM = KwaiSoDownloadTask.getInstance().byteToMStr(totalSize);
                        // getSpeedStr is called only here, once per shown update, so dropped
                        // updates leave the speed baseline unchanged.
                        processTV.setText(String.format("下载资源：【%sM/%sM】\n当前速度：%s(%s%%)", currentSizeM, totalSizeM, getSpeedStr(currentLoadSize), result));
                        if (progressBar != null) {
                            progressBar.setProgress((int) result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showProcessView(final KwaiSoDownloadDataBean asset) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Only one overlay exists at a time; while it is shown, further calls do nothing.
                if (rootView == null) {
                    Activity activity = GlobalData.getMainActivity();
                    if (activity == null) {
                        activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                    }
                    if (activity == null) {
                        KwaiAssetsDownloaderManager.getInstance().log("showProcessView: activity is null");
                        return;
                    }

                    int layoutId = ResourceManager.findLayoutByName(activity, "allin_so_download_process_layout");

                    ImageView imageView;

                    // This branch creates no progress bar, so progressBar stays null and only the
                    // 14sp text is updated.
                    if (layoutId == 0) {
                        KwaiAssetsDownloaderManager.getInstance().log("showProcessView: layout is null");

                        rootView = new FrameLayout(activity);
                        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        imageView = new ImageView(activity);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        Bitmap bitmap = getAssetsBitmap("allin_asset_process_default_bg.jpg");
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }

                        rootView.addView(imageView, new ViewGroup.LayoutParams(-1, -1));
                        processTV = new TextView(activity);
                        processTV.setText("进度");
                        processTV.setTextColor(Color.WHITE);
                        processTV.setTextSize(14);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        layoutParams.setMargins(0, 0, 0, KwaiUtil.dp2px(50));
                        rootView.addView(processTV, layoutParams);
                    } else {
                        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, null);
                        imageView = rootView.findViewById(ResourceManager.findIdByName(activity, "iv_process"));
                        processTV = rootView.findViewById(ResourceManager.findIdByName(activity, "tv_process"));
                        // pb_process is optional; if the layout lacks it, the bar updates are
                        // skipped.
                        progressBar = rootView.findViewById(ResourceManager.findIdByName(activity, "pb_process"));
                    }

                    int bgId = ResourceManager.findDrawableByName(activity, "allin_asset_download_process_bg");

                    KwaiAssetsDownloaderManager.getInstance().log("showProcessView: allin_asset_download_process_bg id:" + bgId);
                    // Uses the same override drawable name as the asset download overlay, so both
                    // overlays share one background.
                    if (bgId != 0) {
                        imageView.setImageResource(bgId);
                    }

                    ViewManager.getInstance().attachActivity(activity, rootView);
                }
            }
        });
    }

    public static void dismissProcessView() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    ViewManager.getInstance().detachedActivity(null, rootView);
                    rootView = null;
                    processTV = null;
                    progressBar = null;
                    // Resetting the speed baseline lets a new download start from 0 without its
                    // first updates being dropped as smaller than the last one.
                    lastSpeedBytes = 0;
                    lastSpeedTime = 0;
                }
            }
        });
    }
}
