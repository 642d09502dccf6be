/*
 * Helpers for a splash screen. frameLayout builds a full-screen view of splash.png from the assets
 * root. handleWindow and hideNavigation make a window transparent and immersive and extend it into
 * the display cutout. launchGame sends the launch intent's extras to the activity in the same
 * package that handles "game.action.Main", then closes the splash with a fade-out.
 */
package com.kwai.sdk.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SplashKit {

    public static void launchGame(Activity activity) {
        Intent gameIntent = new Intent();
        // Copies the launch extras, so data in the intent that opened the splash still reaches the
        // game.
        gameIntent.putExtras(activity.getIntent());
        // Restricting the intent to this package means only an activity in this app can handle the
        // action.
        gameIntent.setPackage(activity.getPackageName());
        gameIntent.setAction("game.action.Main");
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(gameIntent);
        // No enter animation and a fade-out for the splash, matching FLAG_ACTIVITY_NO_ANIMATION on
        // the intent.
        activity.overridePendingTransition(0, android.R.anim.fade_out);
        // Finishing takes the splash off the back stack, so Back does not return to it.
        activity.finish();
    }

    /**
     * @param window 游戏activity的window
     */
    public static void handleWindow(Window window) {
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0)); //透明背景
            hideNavigation(window);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 内容延伸到刘海区域
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }
        }
    }

    /**
     * Returns null when splash.png is missing or cannot be decoded, so the caller must check
     * before using the layout.
     */
    public static FrameLayout frameLayout(Activity activity) {
        Bitmap bitmap = bitmap(activity);
        if (bitmap == null) {
            return null;
        }
        FrameLayout rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setBackgroundColor(Color.WHITE);
        // CENTER_CROP fills the screen at any aspect ratio by cutting off edges; the white
        // background shows only through transparent pixels.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        rootLayout.addView(imageView);
        return rootLayout;
    }

    private static Bitmap bitmap(Activity activity) {
        try {
            // Lists only the top level of the assets folder, so a splash.png in a subfolder is not
            // found.
            String[] names = activity.getResources().getAssets().list("");
            for (String name : names) {
                if (name.equals("splash.png")) {
                    InputStream inputStream = activity.getResources().getAssets().open(name);
                    // decodeStream returns null for data it cannot decode, which frameLayout
                    // treats the same as having no splash.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    return bitmap;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void hideNavigation(Window window) {
        if (window != null) {
            // IMMERSIVE keeps the bars hidden until the user swipes from an edge. LAYOUT_STABLE
            // and LAYOUT_HIDE_NAVIGATION lay out content as if the bars were absent, so it does
            // not resize when they reappear.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
