/*
 * Static settings that FileStorage reads when it builds URLs, tasks and managers. They cover the
 * file bucket, the appid and the sign-server base URL, with the image-side values kept beside
 * them.
 */
package com.velvenia.storage;

public class Config
{
	//-----------------------------------------------------------------
	// 上传配置
	//-----------------------------------------------------------------
	//图片
	public static int    appid    		= 0;
	public static String bucket   		= "sdophoto01";
	public static String signUrl          = "http://openapi.storage.example/image/heitao/";
	public static int    appid_XN    		= 0;
	
	//文件
	public final static int  file_photo            = 0;
	public final static int  file_video            = 1;
	public final static int  file_audio            = 2;
	
	/**
	 * Not final. FileStorage reads it when the manager and downloader are created and each time a
	 * URL is built, so a change takes effect only for later reads.
	 */
	public static int    fileAppid    		= 0;
	public static String fileBucket   	= "sdofile01";
	public static String filesignUrl      = "http://openapi.storage.example/file/tencent/";
}
