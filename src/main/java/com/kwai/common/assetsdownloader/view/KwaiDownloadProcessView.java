/*
 * Shows a full-screen download progress overlay on the current activity, updates its percentage
 * text and removes it again. The overlay and its text view live in static fields shared by three
 * UI-thread tasks. showProcessView fills those fields, processChange writes to the text view only
 * while it is set, and dismissProcessView detaches the overlay and clears both. A layout from the
 * host app is used when one exists; otherwise the views are built in code.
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
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.assetsdownloader.KwaiAssetsDownloaderManager;
import com.kwai.common.assetsdownloader.bean.KwaiAssetFileBean;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;

import java.io.InputStream;

public class KwaiDownloadProcessView {
    /**
     * Set while an overlay is shown and cleared on dismiss. It also keeps showProcessView from
     * adding a second overlay.
     */
    private static ViewGroup rootView;
    private static TextView processTV;

    /**
     * Decodes an image from the app's assets folder. Returns null when the file is missing or
     * cannot be decoded, printing the exception.
     */
    public static Bitmap getAssetsBitmap(String filePath) {
        try {
            InputStream is = GlobalData.getContext().getAssets().open(filePath);
            return BitmapFactory.decodeStream(is);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void processChange(final long currentLoadSize, final long totalSize) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (processTV != null) {
                    // Percentage rounded to two decimals: 3 of 8 bytes gives 0.375 * 10000 = 3750,
                    // which is divided by 100 to 37.5 and shown as 进度:37.5%. Updates that arrive
                    // before the overlay exists, or after it is dismissed, are dropped.
                    float result = Math.round((currentLoadSize * 1.0f / totalSize) * 100 * 100) / 100.0f;
                    processTV.setText("进度:" + result + "%");
                }
            }
        });
    }

    public static void showProcessView(final KwaiAssetFileBean asset) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Calls made while the overlay is shown do nothing, so the first overlay stays.
                if (rootView == null) {
                    // Prefers the main activity and falls back to the last tracked one. If neither
                    // exists, nothing is shown.
                    Activity activity = GlobalData.getMainActivity();
                    if (activity == null) {
                        activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                    }
                    if (activity == null) {
                        KwaiAssetsDownloaderManager.getInstance().log("showProcessView: activity is null");
                        return;
                    }

                    int layoutId = ResourceManager.findLayoutByName(activity, "allin_asset_download_process_layout");

                    ImageView imageView;

                    // A layout id of 0 means the host app has no layout of this name. A fallback
                    // is then built: a center-cropped background from the bundled asset image,
                    // with the progress text 50dp above the bottom edge.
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
                        processTV.setTextSize(25);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        layoutParams.setMargins(0, 0, 0, KwaiUtil.dp2px(50));
                        rootView.addView(processTV, layoutParams);
                    } else {
                        // In the custom layout, the image and text views are looked up by the
                        // names iv_process and tv_process.
                        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, null);
                        imageView = rootView.findViewById(ResourceManager.findIdByName(activity, "iv_process"));
                        processTV = rootView.findViewById(ResourceManager.findIdByName(activity, "tv_process"));
                    }

                    int bgId = ResourceManager.findDrawableByName(activity, "allin_asset_download_process_bg");

                    KwaiAssetsDownloaderManager.getInstance().log("showProcessView: allin_asset_download_process_bg id:" + bgId);
                    // A drawable with this name in the host app replaces the background image set
                    // by either branch.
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
                    // Clearing both fields lets the next showProcessView build a fresh overlay and
                    // turns later processChange calls into no-ops.
                    ViewManager.getInstance().detachedActivity(null, rootView);
                    rootView = null;
                    processTV = null;
                }
            }
        });
    }
}
