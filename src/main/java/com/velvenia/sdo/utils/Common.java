/*
 * Keeps process-wide static configuration for the Unity side: IDs, app IDs, panel and feature
 * flags, and callback listeners. Setters store values that the matching getters later return. Init
 * and Uninit tie Wi-Fi monitoring and a network receiver to Unity's current activity.
 * ShowFatalErrorMsg, ShowUserCentre and TryQuitGame hand control to whichever listener was
 * registered last. The rest are file helpers: the persistent data path, copying or loading assets,
 * and storage space queries.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common {
	/**
	 * Tag used by every Log call in this class except the one in LoadAB, which logs under "unity".
	 */
	public static String TAG = "XNHD";

	/**
	 * Empty-string defaults mean these getters return "" rather than null until a setter stores
	 * another value.
	 */
	private static String sChannelId = "";
	public static String sQQAppID = "";
	public static String sSDKURL = "";
	public static String sWXAppID = "";

	private static String sDeviceId = "";
	private static String sPlatformId = "";
	private static String sPublisher = "";

	public static boolean sHasZonePanel;
	public static boolean sHasZoneInfo;
	public static boolean sNeedRequestZoneState;
	/**
	 * The login panel defaults to on, while the other panel flags start false until their setters
	 * run.
	 */
	public static boolean sHasLoginPanel = true;
	public static boolean sHasUserRule;
	public static boolean sHasPayPanel;
	public static boolean sHasGM;
	private static boolean sHasUserCentre;
	private static boolean sHasExit;
	private static boolean sHasAccountCenter;

	private static boolean supportCM;
	private static int cmVersionCode;
	private static boolean cmCheckVersion;
	private static boolean facebookSupported;
	private static boolean facebookFriendListSupported;
	/**
	 * XG push, TalkingData, Bugly and QCloud default to supported; the remaining support flags
	 * default to false.
	 */
	private static boolean xgPushSupported = true;
	private static boolean shareSDKSupported;
	private static boolean talkingDataSupported = true;
	private static boolean buglySupported = true;
	private static boolean qCloudSupported = true;

	public static String TDGA_CHANNEL_ID = "";

	/**
	 * Default dialog texts used by ShowFatalErrorMsg; SetFatalMsg replaces them only with non-null
	 * values.
	 */
	public static String fatalMsg = "解压时不幸遇到超级反派“未知错误”，请您重启游戏~";
	public static String fatalOKMsg = "确定";
	public static CallbackListener<Integer> fatalErrorlistener;
	public static CallbackListener<Integer> userCentrelistener;
	public static CallbackListener<Void> tryQuitGamelistener;

	/**
	 * Does nothing when Unity has no current activity. Otherwise it prepares the Wi-Fi manager,
	 * registers the network receiver and starts the RSSI timer. The receiver registration is
	 * undone only by Uninit.
	 */
	public static void Init() {
		Activity act = UnityPlayer.currentActivity;
		if (null == act) {
			return;
		}

		// 获取并初始化WiFi设备管理
		WifiUtil.GetWifiManager(act);
		NetworkUtil.RegisterReceiver(act);

		// 启动监听wifi信号强度变化定时器
		WifiUtil.SetRssiChangedTimer();
	}
	/**
	 * Only unregisters the network receiver; the Wi-Fi timer started in Init is not touched here.
	 */
	public static void Uninit() {
		Activity act = UnityPlayer.currentActivity;
		if (null == act) {
			return;
		}
		NetworkUtil.UnregisterReceiver(act);
	}

	public static boolean NeedRequestZoneState(){
		return sNeedRequestZoneState;
	}

	public static void SetNeedRequestZoneState(boolean needRequestZoneState){
		sNeedRequestZoneState = needRequestZoneState;
	}

	public static String GetDeviceID(){
		return sDeviceId;
	}

	public static String GetChannelID(){
		return sChannelId;
	}

	public static String GetPlatformId(){
		// Both this getter and SetPlatformId log the value at error level on every call.
		Log.e(TAG, "######Get:" + sPlatformId);
		return sPlatformId;
	}

	public static String GetPublisher(){
		return sPublisher;
	}

	public static String GetSDKURL(){
		return sSDKURL;
	}

	public static String GetWXAppID(){
		return sWXAppID;
	}

	public static String GetQQAppID() {
		return sQQAppID;
	}

	public static boolean HasZonePanel(){
		return sHasZonePanel;
	}

	public static boolean HasZoneInfo(){
		return sHasZoneInfo;
	}

	public static boolean HasLoginPanel(){
		return sHasLoginPanel;
	}

	public static boolean HasPayPanel(){
		return sHasPayPanel;
	}

	public static boolean HasUserRule(){
		return sHasUserRule;
	}

	public static boolean HasGM(){
		return sHasGM;
	}

	public static boolean HasUserCentre(){
		return sHasUserCentre;
	}

	public static boolean HasExit(){
		return sHasExit;
	}

	public static boolean HasAccountCenter(){
		return sHasAccountCenter;
	}

	public static boolean IsCM(){
		return supportCM;
	}

	public static boolean IsSupportQCloud(){
		return qCloudSupported;
	}

	public static boolean IsSupportFacebook(){
		return facebookSupported;
	}

	public static boolean IsSupportFacebookFriendList(){
		return facebookFriendListSupported;
	}

	public static boolean IsSupportXGPush(){
		return xgPushSupported;
	}

	public static boolean IsSupportShareSDK(){
		return shareSDKSupported;
	}

	public static boolean IsSupportTalkingData(){
		return talkingDataSupported;
	}

	public static boolean IsSupportBugly(){
		return buglySupported;
	}

	public static int getPubCode(){
		return cmVersionCode;
	}

	public static boolean IsCheckVersion(){
		return cmCheckVersion;
	}

	public static void SetDeviceId(String id) {
		sDeviceId = id;
	}

	public static void SetChannelId(String id){
		sChannelId = id;
	}

	public static void SetPlatformId(String id) {
		sPlatformId = id;

		Log.e(TAG, "######Set:" + sPlatformId);
	}

	public static void SetPublisher(String publisher){
		sPublisher = publisher;
	}

	public static void SetSDKURL(String sdkurl){
		sSDKURL = sdkurl;
	}

	public static void SetWXAppID(String wxappid){
		sWXAppID = wxappid;
	}

	public static void SetQQAppID(String qqappid) {
		sQQAppID = qqappid;
	}

	public static void SupportShareSDK(boolean boolSupported){
		shareSDKSupported = boolSupported;
	}

	public static void SupportQCloud(boolean boolSupported){
		qCloudSupported = boolSupported;
	}

	public static void SupportFacebook(boolean boolSupported){
		facebookSupported = boolSupported;
	}

	public static void SupportFacebookFriendList(boolean boolSupported){
		facebookFriendListSupported = boolSupported;
	}

	public static void SupportXGPush(boolean boolSupported){
		xgPushSupported = boolSupported;
	}

	public static void SupportCM(boolean boolSupported){
		supportCM = boolSupported;
	}

	public static void CMVersionCode(int code){
		cmVersionCode = code;
	}

	public static void SupportCMCheckVersion(boolean boolSupported){
		cmCheckVersion = boolSupported;
	}

	public static void SetZonePanel(boolean hasZonePanel){
		sHasZonePanel = hasZonePanel;
	}

	public static void SetHasZoneInfo(boolean hasZoneInfo){
		sHasZoneInfo = hasZoneInfo;
	}

	public static void SetLoginPanel(boolean hasLoginPanel){
		sHasLoginPanel = hasLoginPanel;
	}

	public static void SetPayPanel(boolean hasPayPanel){
		sHasPayPanel = hasPayPanel;
	}

	public static void SetUserRule(boolean hasUserRule){
		sHasUserRule = hasUserRule;
	}

	public static void SetGM(boolean hasGM){
		sHasGM = hasGM;
	}

	/**
	 * 设置用户中心
	 * @param lnr 调用ShowUserCentre时的回调，参数为0
	 */
	public static void SetUserCentre(CallbackListener<Integer> lnr) {
		// Registering a listener is the only way to turn the user-centre flag on, and nothing here
		// turns it off again. Passing null still sets the flag, but ShowUserCentre then does
		// nothing.
		sHasUserCentre = true;
		userCentrelistener = lnr;
	}

	public static void ShowUserCentre() {
		if (userCentrelistener != null) {
			// The argument is always 0.
			userCentrelistener.callback(0);
		}
	}

	public static void SetExit(boolean hasExit){
		sHasExit = hasExit;
	}

	public static void SetAccountCenter(boolean hasAccountCenter){
		sHasAccountCenter = hasAccountCenter;
	}

	public static void SupportTalkingData(boolean isSupport){
		talkingDataSupported = isSupport;
	}

	public static void SupportBugly(boolean isSupport){
		buglySupported = isSupport;
	}

	public static void SetTalkingDataChannelID(String channelId){
		TDGA_CHANNEL_ID = channelId;
	}

	public static String GetTalkingDataChannelID(){
		return TDGA_CHANNEL_ID;
	}

	/**
	 *
	 * @param msg：要显示的消息，为空时保持原值
	 * @param okMsg：确定按钮显示的文字，为空时保持原值
	 * @param listener：点击确定之后的回调，为空时退出游戏。
	 */
	public static void SetFatalMsg(String msg, String okMsg, CallbackListener<Integer> listener) {
		// A null text keeps the previous text. The listener is overwritten even when null, which
		// brings back the default exit behaviour.
		if (msg != null) {
			fatalMsg = msg;
		}
		if (okMsg != null) {
			fatalOKMsg = okMsg;
		}
		fatalErrorlistener = listener;
	}

	public static void ShowFatalErrorMsg() {
		// Posts the dialog to the UI thread. Unlike Init, this does not check for a null current
		// activity.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable () {
			public void run() {
				if (fatalErrorlistener == null) {
					// Without a custom listener, pressing OK unregisters the receiver, finishes
					// the activity and ends the process with status 0.
					MiscUtil.errorExit(fatalMsg, fatalOKMsg, new CallbackListener<Integer>() {
						@Override
						public void callback(Integer p) {
							Uninit();
							UnityPlayer.currentActivity.finish();
							System.exit(0);
						}
					});
				}
				else{
					MiscUtil.errorExit(fatalMsg, fatalOKMsg, fatalErrorlistener);
				}
			}
		});
	}

	/**
	 * Prefers the app-specific external files directory when an SD card is present, otherwise the
	 * internal files directory. If the API returns null, it builds a path from the storage root
	 * plus the package name. It returns "" when there is no activity or no root is available. Any
	 * exception is logged, and the path found so far is returned.
	 */
	public static String GetPersistentDataPath(){
		String sPath = "";
		Activity act = UnityPlayer.currentActivity;
		if(null == act)
			return sPath;

		try {
			if (SDCardUtil.ExistSDCard()) {
				File file = act.getExternalFilesDir(null);
				if (null != file) {
					sPath = file.getAbsolutePath();
					Log.i(TAG, "Got sdcard path :" + sPath);
				}
				// Reached when getExternalFilesDir returned null, so sPath is still the initial
				// literal.
				if (sPath == "") {
					file = Environment.getExternalStorageDirectory();
					if (null == file)
						return sPath;
					sPath = file.getPath() + "/Andorid/data/" + act.getPackageName() + "/files";
					Log.i(TAG, "Using fallback sdcard path :" + sPath);
				}
			} else {
				File file = act.getFilesDir();
				if (null != file) {
					sPath = file.getAbsolutePath();
					Log.i(TAG, "Got internal path :" + sPath);
				} else {
					file = Environment.getDataDirectory();
					if (null == file)
						return sPath;
					sPath = file.getPath() + "/data/" + act.getPackageName() + "/files";
					Log.i(TAG, "Using fallback internal path :" + sPath);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return sPath;
	}

	/**
	 * FileOutputStream overwrites any existing target. Any exception while copying, or an
	 * IOException while closing, makes the result false, even after all bytes were written.
	 */
	public static boolean copyAssetsToSD(String assetFilePath, String targetPath){
		InputStream streamIn = null;
		OutputStream out = null;
		BufferedInputStream bist = null;
		BufferedOutputStream bost = null;
		try{
			streamIn = UnityPlayer.currentActivity.getAssets().open(assetFilePath);
			bist = new BufferedInputStream(streamIn);
			File file = new File(targetPath);
			if(!file.exists()){
				file.createNewFile();
			}
			out = new FileOutputStream(targetPath);
			bost = new BufferedOutputStream(out);
			// With a one-byte buffer every successful read fills the whole buffer, so writing all
			// of it copies exactly what was read.
			byte[] buff = new byte[1];
			while( (bist.read(buff) != -1) ){
				bost.write(buff);
			}
			bost.flush();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try {
				if (bost != null) bost.close();
				if (out != null) out.close();
				if (bist != null) bist.close();
				if (streamIn != null) streamIn.close();
			}catch(IOException io){
				io.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads to the end in 1024-byte chunks and always closes the input stream. An IOException
	 * during reading is swallowed, leaving data null, while a failure in close propagates to the
	 * caller.
	 */
	private static byte[] readtextbytes(InputStream is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buff[] = new byte[1024];
		int cnt = 0;
		byte data[] = null;
		try{
			while (( cnt = is.read( buff ) ) != -1 )
			{
				baos.write( buff, 0, cnt );
			}
			data = baos.toByteArray();
		}catch(IOException io){
		}finally{
			baos.close();
			is.close();
		}


		return data;
	}

	/**
	 * Returns the entire asset's bytes, or null when opening fails; the error message is logged
	 * under the "unity" tag.
	 */
	public static byte[] LoadAB(String abName) {
		try {
			byte[] srcDatas = readtextbytes(UnityPlayer.currentActivity.getAssets().open(abName));
			return srcDatas;
		} catch (IOException e) {
			Log.v("unity", e.getMessage());
		}
		return null;
	}

	/**
	 * This and the next two helpers return whatever SDCardUtil reports for the path, or -1 if it
	 * throws.
	 */
	public static long getUsableSpace(String path) {
		long space = -1;
		try {
			space = SDCardUtil.getAvailableSize(new File(path));
		}catch (Exception e){
			e.printStackTrace();
		}
		return space;
	}

	public static long getTotalSpace(String path){
		long space = -1;
		try{
			space = SDCardUtil.getAllSize(new File(path));
		}catch (Exception e){
			e.printStackTrace();
		}

		return space;
	}

	public static long getFreeSpace(String path){
		long space = -1;
		try{
			space = SDCardUtil.getFreeSize(new File(path));
		}catch (Exception e){
			e.printStackTrace();
		}
		return space;
	}


	/**
	 * Formats the system free size as a readable string through the activity context; it returns
	 * "" on any exception.
	 */
	public static String getSystemFreeSize(){
		String size = "";
		try{
			size = Formatter.formatFileSize(UnityPlayer.currentActivity, SDCardUtil.getSystemFreeSize());
		}catch (Exception e){
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * The listener is typed Void, so it always receives null; this is a no-op when no listener is
	 * set.
	 */
	public static void TryQuitGame() {
		if (tryQuitGamelistener != null) {
			tryQuitGamelistener.callback(null);
		}
	}
	public static void SetTryQuitGame(CallbackListener<Void> lnr) {
		tryQuitGamelistener = lnr;
	}
}
