/*
 * Tracks the app's live activities and routes activity-level callbacks from the game to
 * AllInSDKClient. setApplication must be called first: it registers lifecycle callbacks that add
 * each created activity to a list and remove it on destroy. Each forwarding method resolves its
 * target by simple class name through getRequestActivity, which falls back to
 * ActivityLifeCycleManager's last activity. isSupportFunction asks AllinBridge for a router's
 * bridge and checks whether that bridge has the named method.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.allin.gamebridge.IniUtil;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppBridge extends BaseBridge {
  private static final String TAG = "AppBridge";
  private static AppBridge INSTANCE = new AppBridge();
  /**
   * Copy-on-write lets getRequestActivity iterate while lifecycle callbacks add or remove entries,
   * without a ConcurrentModificationException.
   */
  private List<Activity> activityList = new CopyOnWriteArrayList<>();
  /**
   * Keeps the last configuration read, so onConfigurationChanged can still forward one when no
   * activity is found.
   */
  private Configuration mConfiguration;

  private AppBridge() {
  }

  public static AppBridge getInstance() {
    return INSTANCE;
  }

  /**
   * A null application leaves nothing registered, so no activity is ever tracked and every lookup
   * uses the fallback.
   */
  public void setApplication(Application application) {
    if (application != null) {
      IniUtil.setProperties(application);
      application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(
            Activity activity, Bundle savedInstanceState) {

          // The contains check keeps each activity listed once, even if callbacks were registered
          // twice.
          if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
          }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(
            Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
          // Removal on destroy keeps destroyed activities out of lookups and out of the list.
          if (activity != null) {
            activityList.remove(activity);
          }
        }
      });
    }
  }

  /**
   * Retrieve the activity corresponding to the calling request. Finishing activities are skipped;
   * if no tracked activity matches, the last activity is returned
   *
   * @param currentActivityString current activity
   */
  public Activity getRequestActivity(String currentActivityString) {
    // The first match in creation order wins, so with two live instances of one class the older
    // non-finishing one is returned.
    for (Activity activity : activityList) {
      if (activity != null && !activity.isFinishing() && currentActivityString
          .equals(activity.getClass().getSimpleName())) {
        return activity;
      }
    }
    return ActivityLifeCycleManager.getInstance().getLastActivity();
  }

  public void onActivityResult(JSONObject data) {
    int requestCode = data.optInt("requestCode");
    int resultCode = data.optInt("resultCode");
    String activityName = data.optString("activity");
    Activity activity = getRequestActivity(activityName);

    // A missing "intentUri" becomes the empty string before parsing. Any exception from parsing or
    // from forwarding is caught, and then nothing is delivered.
    String intentUri = data.optString("intentUri", "");
    try {
      AllInSDKClient
          .onActivityResult(activity, requestCode, resultCode, Intent.getIntentOld(intentUri));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onNewIntent(JSONObject data) {
    String activityName = data.optString("activity");
    String intentUri = data.optString("intentUri", "");

    Activity activity = getRequestActivity(activityName);

    try {
      // Only a URI parse failure is caught here; exceptions from onNewIntent itself propagate to
      // the caller.
      AllInSDKClient.onNewIntent(activity, Intent.getIntentOld(intentUri));
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  public void onConfigurationChanged(JSONObject data) {
    String activityName = data.optString("activity");
    Activity activity = getRequestActivity(activityName);
    // The configuration is the activity's current one. Without an activity the last one seen is
    // forwarded, and before any the call is dropped.
    if (activity != null) {
      mConfiguration = activity.getResources().getConfiguration();
    }
    if (null != mConfiguration) {
      AllInSDKClient.onConfigurationChanged(activity, mConfiguration);
    }
  }

  public void onRequestPermissionsResult(JSONObject data) {
    String activityName = data.optString("activity");
    Activity activity = getRequestActivity(activityName);
    int requestCode = data.optInt("requestCode");
    JSONArray permissionsArr = data.optJSONArray("permissions");
    // Missing arrays become empty arrays, not null. The two arrays are filled independently, so
    // their lengths can differ. Non-numeric grant entries read as 0.
    String[] permissions = {};
    if (permissionsArr != null) {
      permissions = new String[permissionsArr.length()];
      for (int i = 0; i < permissionsArr.length(); i++) {
        permissions[i] = permissionsArr.optString(i);
      }
    }
    JSONArray grantResultsArr = data.optJSONArray("grantResults");
    int[] grantResults = {};
    if (grantResultsArr != null) {
      grantResults = new int[grantResultsArr.length()];
      for (int i = 0; i < grantResultsArr.length(); i++) {
        grantResults[i] = grantResultsArr.optInt(i);
      }
    }

    AllInSDKClient.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  /**
   * Returns false when the router has no bridge or the lookup throws NoSuchMethodException; true
   * only when a non-null Method is found.
   */
  public Boolean isSupportFunction(JSONObject data) {
    String function = data.optString("function");
    String router = data.optString("router");
    BaseBridge bridge = (BaseBridge) AllinBridge.getInstance().getTargetBridge(router);
    if (bridge == null) {
      return false;
    }

    try {
      Method method = bridge.getMethod(bridge, function);
      if (method != null) {
        return true;
      }
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    return false;
  }
}
