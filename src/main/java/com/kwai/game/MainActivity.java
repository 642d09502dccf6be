/*
 * Runs as the host activity for a Unity player. It creates the player in onCreate and forwards
 * lifecycle, focus, memory and input events to it. Intents, activity results, permission results,
 * configuration changes and restarts also go to AllInSDKClient, and intents are parsed by
 * SchemeBridge. Network changes are reported to Unity through Unity3DCallback. User flags are
 * fetched asynchronously and read back later.
 */
package com.kwai.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.User;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.bridges.SchemeBridge;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;
import com.velvenia.sdo.utils.networks.NetStateChangeObserver;
import com.velvenia.sdo.utils.networks.NetworkType;
import com.velvenia.sdo.utils.networks.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents {
	public static final String TAG = "MainActivity";
	protected UnityPlayer mUnityPlayer;
	// Hook for subclasses to tweak the command line arguments passed to the Unity player
	protected String updateUnityCommandLineArguments(String cmdLine) {
		return cmdLine;
	}
	/**
	 * Locks on the class, then resolves the application label resource. Any exception, such as a
	 * missing label resource, is printed and yields null.
	 */
	public static String getAppName(Context context) {
		synchronized (MainActivity.class) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo
						(
								context.getPackageName(), 0
						);
				int labelRes = packageInfo.applicationInfo.labelRes;

				return context.getResources().getString(labelRes);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Registers against UnityPlayer.currentActivity, not this instance. A connection sends
	 * "networkState" with SUCCESS and a JSON object holding networkType, and a disconnect sends
	 * ERROR_FAIL with an empty string.
	 */
	public static void initNetStateListener() {
		NetworkUtils.register(UnityPlayer.currentActivity, new NetStateChangeObserver() {
			@Override
			public void onNetConnected(NetworkType networkType) {
				JSONObject p = new JSONObject();
				try {
					p.put("networkType", networkType);
					Unity3DCallback.callback("networkState", ErrorCode.SUCCESS, p);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onNetDisconnected() {
				Unity3DCallback.callback("networkState", ErrorCode.ERROR_FAIL, "");
			}
		});
	}
	/**
	 * Both callbacks only log the outcome of SDK initialisation.
	 */
	private final AllInInitListener initListener = new AllInInitListener() {
		/**
		 * SDK初始化数据失败
		 */
		@Override
		public void onError(int code, String msg) {
			Flog.d(TAG, "UnityMainActivity sdkinit onError");
		}

		/**
		 * SDK初始化数据成功
		 */
		@Override
		public void onSuccess(String clientId) {
			Flog.d(TAG, "UnityMainActivity sdkinit onSuccess");
		}
	};
	/**
	 * Written by the user-info callback and read by IsVisitor and IsCertification; both stay false
	 * until a non-null user arrives.
	 */
	boolean isVisitor = false;
	boolean isCertification = false;
	/**
	 * Returns immediately after posting the request to the UI thread. Callers must wait for the
	 * callback before the flags reflect the current user.
	 */
	public void GetUserInfo(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AllInSDKClient.getUserInfo(new AllInUserInfoListener()
				{
					@Override
					public void onResult(User user)
					{
						try {
							if(user != null){
								System.out.println("getUserInfo: "+user);
								isVisitor = user.anonymous;
								isCertification = user.isCertificated();
							}else{
								System.out.println("getUserInfo: user is null");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		});
	}
	public boolean IsCertification(){
		return isCertification;
	}
	public boolean IsVisitor(){
		System.out.println("IsVisitor: "+isVisitor);
		return isVisitor;
	}
	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Requesting the window feature has to happen before setContentView, which comes later in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SchemeBridge.getInstance().parseScheme(getIntent());
		try {
			// Lets subclasses rewrite the "unity" extra before the player reads the intent.
			String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
			getIntent().putExtra("unity", cmdLine);
			mUnityPlayer = new UnityPlayer(this, this);
			setContentView(mUnityPlayer);
			initNetStateListener();
		} catch (Exception ex) {
			finish();
		}
	}
	@Override protected void onNewIntent(Intent intent) {
		PushAutoTrackHelper.onNewIntent(this, intent);
		// setIntent makes later getIntent calls return this intent before it is handed on.
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
		AllInSDKClient.onNewIntent(this, intent);
		SchemeBridge.getInstance().parseScheme(intent);
		Flog.d(TAG, "UnityMainActivity onNewIntent!");
	}
	// Quit Unity
	@Override protected void onDestroy ()
	{
		try {
			if (mUnityPlayer != null)
				mUnityPlayer.destroy();
		} catch (Exception ex) {}
		// The player is destroyed before the framework's own teardown.
		super.onDestroy();
		Flog.d(TAG, "UnityMainActivity onDestroy!");
	}
	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		try {
			if (mUnityPlayer != null)
				mUnityPlayer.pause();
		} catch (Exception ex) {}
		Flog.d(TAG, "UnityMainActivity onPause!");
	}
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (mUnityPlayer != null)
				mUnityPlayer.configurationChanged(newConfig);
		} catch (Exception ex) {}

		AllInSDKClient.onConfigurationChanged(this, newConfig);
		Flog.d(TAG, "UnityMainActivity onConfigurationChanged!");
	}
	@Override public void onLowMemory() {
		super.onLowMemory();
		try {
			if (mUnityPlayer != null)
				mUnityPlayer.lowMemory();
		} catch (Exception ex) {}
		Flog.d(TAG, "UnityMainActivity onLowMemory!");
	}
	@Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			// Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded; other trim levels only log.
			if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
				if (mUnityPlayer != null)
					mUnityPlayer.lowMemory();
			}
		} catch (Exception ex) {}
		Flog.d(TAG, "UnityMainActivity onTrimMemory!");
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		try {
			if (mUnityPlayer != null)
				mUnityPlayer.windowFocusChanged(hasFocus);
		} catch (Exception ex) {}
		Flog.d(TAG, "UnityMainActivity onWindowFocusChanged!");
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		try {
			if (mUnityPlayer != null)
				mUnityPlayer.resume();
		} catch (Exception ex) {}
		Flog.d(TAG, "UnityMainActivity onResume!");
	}

	@Override public void onRestart() {
		super.onRestart();
		Flog.d(TAG, "UnityMainActivity onRestart!");
		AllInSDKClient.onRestart(this);
	}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		Flog.d(TAG, "UnityMainActivity dispatchKeyEvent!");
		// ACTION_MULTIPLE events go straight to Unity. Other key events take the normal dispatch
		// path, which reaches onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public void onUnityPlayerQuitted() {
		// Quitting the player ends the whole process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	@Override public void onUnityPlayerUnloaded() {
		// Unloading the player keeps the process alive and sends the task to the background.
		moveTaskToBack(true);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AllInSDKClient.onActivityResult(this, requestCode, resultCode, data);
		Flog.d(TAG, "UnityMainActivity onActivityResult!");
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AllInSDKClient.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		Flog.d(TAG, "UnityMainActivity onRequestPermissionsResult!");
	}
	public void unityPlayerChangeFocus() {
		// Only re-sends focus when a player exists and reports itself activated.
		if (mUnityPlayer != null && mUnityPlayer.isActivated()) {
			mUnityPlayer.windowFocusChanged(true);
		}
		Flog.d(TAG, "UnityMainActivity unityPlayerChangeFocus!");
	}
}
