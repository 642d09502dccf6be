/*
 * Hosts a BaseWebView full-screen: onCreate reads the URL, view type, cache flag and orientation
 * from the intent, picks the default or game-style view and sets it as content. After that the
 * Activity forwards back presses, configuration changes, activity and permission results,
 * destruction and keyboard visibility changes to that view.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class AllInWebViewActivity extends Activity {
  private static final String TAG = "AllInWebViewActivity";
  public static final String EXTRA_URL = "webview_url";
  public static final String KEY_ORIENTATION = "kwai_orientation";

  private BaseWebView rootView;
  private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

  private String originUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Cache clearing stays on unless the intent sets "game_webview_CLEAR_CACHE" to false.
    boolean clearCache = true;
    try {
      // Window features must be requested before setContentView, so this runs first; failures are
      // only logged.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } catch (Exception e) {
      e.printStackTrace();
    }
    int viewType = 0;
    if (getIntent() != null && getIntent().getExtras() != null) {
      viewType = getIntent().getExtras().getInt("game_webview_id");
      clearCache =
          getIntent().getExtras().getBoolean("game_webview_CLEAR_CACHE", true);
      originUrl = getIntent().getExtras().getString(EXTRA_URL);

      // Orientation precedence: portrait by default, then the "orientation" extra, then the URL's
      // kwai_orientation query value, where "1" gives portrait and "0" landscape. For example, a
      // URL ending in ?kwai_orientation=0 forces landscape whatever the extra says. Other numbers
      // keep the extra's value, and a non-number throws after the extra was applied, so the
      // extra's value stands. The extra is read only when the URL is non-empty.
      try {
        if (!TextUtils.isEmpty(originUrl)) {
          Uri uri = Uri.parse(originUrl);
          String orientationStr = uri.getQueryParameter(KEY_ORIENTATION);
          mOrientation = getIntent().getExtras().getInt("orientation", mOrientation);
          if (!TextUtils.isEmpty(orientationStr)) {
            if (Integer.parseInt(orientationStr) == 1) {
              mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (Integer.parseInt(orientationStr) == 0) {
              mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {
      setRequestedOrientation(mOrientation);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A "game_webview_id" of 0, or no extras at all, selects AllInDefaultWebView; any other value
    // selects GameStyleWebView.
    if (viewType == 0) {
      rootView = new AllInDefaultWebView(this, getIntent());
    } else {
      rootView = new GameStyleWebView(this, getIntent());
    }
    rootView.setClearCache(clearCache);
    setContentView(rootView, new ViewGroup.LayoutParams(-1, -1));
    // Reports soft keyboard show and hide events to the web view.
    AndroidBug5497Workaround.assistActivity(
        this,
        new AndroidBug5497Workaround.KeyBoardVisibleListener() {
          @Override
          public void onChange(boolean visible) {
            rootView.onKeyBoardStatusChange(visible);
          }
        });
  }

  @Override
  public void onBackPressed() {
    rootView.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    rootView.onConfigurationChanged(newConfig);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    rootView.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    rootView.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    rootView.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public BaseWebView getBaseWebView() {
    return rootView;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PushAutoTrackHelper.onNewIntent(this, intent);
  }

  public void addWebSettings(WebSettings settings) {

  }

}
