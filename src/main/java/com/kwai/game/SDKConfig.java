/*
 * Static identifiers for the platform, game, publisher and platform id, plus WeChat and QQ app ids
 * and keys for the SDKs.
 */
package com.kwai.game;

public class SDKConfig {
	/**
	 * Not final, unlike the other fields, so it can be changed at runtime.
	 */
	public static boolean debugMode = false;
	public static final String platform = "kuaishou";

	public static final String gameId = "YOUR_GAME_ID";

	public static final String publisher = "kuaishou";

	public static final String platformID = "104";

	public static final String APP_WEIXIN_ID = "YOUR_WEIXIN_APP_ID"; // 微信
	public static final String APP_WEIXIN_KEY = "YOUR_WEIXIN_APP_KEY"; //微信

	public static final String APP_QQ_ID = "YOUR_QQ_APP_ID"; // QQ
	public static final String APP_QQ_KEY = "YOUR_QQ_APP_KEY";         //QQ key
}
