/*
 * Gives a host Activity a handle for showing web pages through a WebViewToGameManager, which it
 * finds again by the numeric id the manager hands back. Opening, closing, current-view queries and
 * JS calls all go through one lookup that creates a manager when none is registered. JS bridge
 * listeners are collected in bridgeMap on the UI thread, and the static sGameSchemes list holds
 * extra URL schemes shared by all instances.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.mock.dynamiccheck.MockDynamicCheckConstant;
import com.kwai.common.mock.dynamiccheck.MockDynamicIntercept;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllInWebViewClient {

  public Activity activity;
  public AllInWebViewConfig config;
  public Map<String, AllInWebViewListener> bridgeMap = new HashMap<String, AllInWebViewListener>();
  /**
   * Shared by every client; replaced as a whole by addSupportSchemes.
   */
  public static List<String> sGameSchemes = new ArrayList<String>();
  String url;
  /**
   * 0 means no manager has been created for this client yet.
   */
  int gameClientId = 0;

  public AllInWebViewClientListener webViewListener;

  /**
   * A null or empty array keeps the current list; otherwise the list is cleared and refilled with
   * the given schemes minus "http" and "https", so {"http", "mygame"} leaves only "mygame".
   */
  public static void addSupportSchemes(String[] schemes) {
    if (schemes == null || schemes.length <= 0) {
      return;
    }
    sGameSchemes.clear();
    for (String scheme : schemes) {
      if (!scheme.equals("http") && !scheme.equals("https")) {
        sGameSchemes.add(scheme);
      }
    }
  }

  public AllInWebViewClient(
      Activity activity, AllInWebViewConfig config, AllInWebViewClientListener webViewListener) {
    this.activity = activity;
    this.config = config;
    this.webViewListener = webViewListener;
  }

  public void openUrl(String url) {
    this.url = url;
    getWebViewToGameManagerIfNullCreate().openUrl(url);
    MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_WEB_OPENURL);
  }

  /**
   * Empty bridge names and null listeners are ignored; the put is posted to the UI thread, so a
   * listener registered from another thread may not be in bridgeMap yet when this returns.
   */
  public void registerJSBridge(final String bridge, final AllInWebViewListener listener) {
    if (TextUtils.isEmpty(bridge) || listener == null){
      return;
    }
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        bridgeMap.put(bridge, listener);
      }
    });

  }

  /**
   * Creates a manager when none was made yet or the registry no longer returns one for the stored
   * id, and stores its id for later calls; so any public method, close included, may create a
   * manager.
   */
  private WebViewToGameManager getWebViewToGameManagerIfNullCreate() {
    if (gameClientId == 0 || WebViewToGameManager.getGameManager(gameClientId) == null){
      WebViewToGameManager manager = new WebViewToGameManager(this);
      this.gameClientId = manager.getGameClientId();
      return manager;
    } else {
      return WebViewToGameManager.getGameManager(gameClientId);
    }
  }

  public View getCurrentWebView() {
    return getWebViewToGameManagerIfNullCreate().getCurrentWebView();
  }

  public String getCurrentWebViewUrl() {
    return getWebViewToGameManagerIfNullCreate().getCurrentWebViewUrl();
  }

  public void close() {
    getWebViewToGameManagerIfNullCreate().close();
    MockDynamicIntercept.getInstance().dynamicCheckLog(MockDynamicCheckConstant.FEATURE_PAIR_WEB_CLOSE);
  }

  public void callJS(
      String bridge, JSONObject json, AllInWebViewJSBridgeCallListener listener) {
    getWebViewToGameManagerIfNullCreate().callJS(bridge, json, listener);
  }
}
