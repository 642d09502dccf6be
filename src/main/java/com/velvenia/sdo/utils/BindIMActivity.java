/*
 * An activity that, as the code stands, only logs its lifecycle. onCreate calls BindQQ, which
 * writes start and end log lines, and onNewIntent forwards the new intent to the analytics
 * tracking helper.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONObject;

public class BindIMActivity extends Activity
{
	public static final String TAG = "BindIMActivity---";
	private Activity activity = this;
	
	/**
	 * QQ授权登陆后返回JSON数据处理
	 * @param jsonObject QQ授权登陆服务器返回的JSON数据
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws JSONException when a key is missing, and the empty catch swallows
			// it. The values read are kept only in locals.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)) {
				TextUtils.isEmpty(openId);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateUserInfo() {
        Log.d(TAG, "updateUserInfo");
	}

	private void BindQQ() {
		Log.d(TAG, "##### BindQQ Start");
		Log.d(TAG, "##### BindQQ End");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BindQQ runs on every creation, including re-creation after a configuration change.
		BindQQ();
	}

	 @Override 
	 protected void onNewIntent(Intent intent) {
	 super.onNewIntent(intent);
	 PushAutoTrackHelper.onNewIntent(this, intent);
	 }

	@Override
	public void onPause() {
		Log.d(TAG, "##### onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "##### onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
