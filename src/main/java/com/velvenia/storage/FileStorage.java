/*
 * Connects Unity to a cloud file store. Upload, stat and delete each first fetch a signature from
 * the app's sign server, then run a signed SDK task. Upload and delete then report back to that
 * server before calling Unity3DCallback. createUploadManager must run before upload, queryObject
 * or deleteObject, and createDownloader before download, because those methods use fileUploadMgr
 * and mDownloader without null checks. setAccount supplies the account, session and role values
 * that the server URLs carry. Most results are posted through mMainHandler, and downloadList maps
 * each download URL to its listener so the download can be cancelled later.
 */
package com.velvenia.storage;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;
import com.tencent.upload.task.impl.ObjectDeleteTask;
import com.tencent.upload.task.impl.ObjectStatTask;
import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.UUIDGenerator;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileStorage
{
	//-----------------------------------------------------------------
	// 文件上传
	//-----------------------------------------------------------------
	public UploadManager  	fileUploadMgr   	= null; 

	/**
	 * Passed as the last constructor argument to UploadManager and to Downloader respectively.
	 */
	public String 			persistenceId_upload 			= "sdofile_upload";
	public String 			persistenceId_download 			= "sdofile_download";
	
	//用户帐号信息
	public String         mAccountId     		= "";
    /**
     * Until setAccount runs, these stay empty or 0 and are sent that way in every server URL.
     */
    public int            mAccountTime   		= 0;
    public String         mSessionKey    		= "";
    public String         mRoleId        		= "";
	
    /**
     * Bound to the main looper, so every Runnable posted here runs on the main thread, whichever
     * thread the SDK callback arrived on.
     */
    private Handler  mMainHandler    	= new Handler(Looper.getMainLooper());
	
    /**
     * Each field holds only the most recent task of its kind. A new call overwrites it while an
     * earlier task may still be running.
     */
    FileUploadTask fileUploadTask     = null;
    ObjectStatTask statTask           = null;
    ObjectDeleteTask delTask          = null;
    Downloader     mDownloader        = null;
    
    /**
     * Keyed by the resolved download URL. A second download of the same URL replaces the first
     * listener, so cancelDownload then reaches only the newest one.
     */
    Map<String, Downloader.DownloadListener> downloadList = new HashMap<String, Downloader.DownloadListener>();
    
    ProgressDialog m_pDialog   = null;
	
	//-----------------------------------------------------------------
    // 方法区
    //-----------------------------------------------------------------    
	/********************************************** 用户帐号数据***************************************************/
	//设置帐号信息
	public void setAccount(
			String aid, int time, String sign, String rid)
	{
		// Stored as given, with no checks. The values are later appended directly into query
		// strings.
		mAccountId   = aid;
        mAccountTime = time;
        mSessionKey  = sign;
        mRoleId      = rid;
	}
	
	public void createProgressDialog()
	{
		// Built only once; later calls keep the existing dialog.
		if (null == m_pDialog)
		{
			m_pDialog = new ProgressDialog(UnityPlayer.currentActivity);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			m_pDialog.setIndeterminate(false);
			// Not cancelable, so the back key cannot dismiss it while it is shown.
			m_pDialog.setCancelable(false);
		} 
	}
	
	//创建上传管理
	public void createUploadManager()
	{
        // Created only once, from the current Unity activity and Config.fileAppid; later changes
        // to fileAppid do not reach the existing manager.
        if (null == fileUploadMgr)
        {
        	fileUploadMgr = new UploadManager(UnityPlayer.currentActivity, String.valueOf(Config.fileAppid), Const.FileType.File, persistenceId_upload);
        }
	}
	
	//执行上传
	public void upload(int file_type, final String localPath, final String extraData)
	{
		//获取签名
		String urlSign  = Config.filesignUrl + "upload?accountid=" + mAccountId + "&" + "roleid=" + mRoleId;	
		// The sign request URL carries only the account and role ids. The signature and a date
		// string come back through onSign, and nothing is uploaded until then.
		new GetSignTask(urlSign, new GetSignTask.OnGetSignListener() 
        {
            @Override
            public void onSign(String sign, String date)
            {
            	//签名获取成功
            	if (null != sign && !sign.isEmpty())
            	{
            		Log.i("TAG", "upload_sign获取成功！" + "sign=" + sign);
            		Log.i("TAG", "上传日期！" + "date:" + date);
            		
            		// A new id from UUIDGenerator becomes the last path segment. For example,
            		// file_type 1, date D and id U give /video/D/U.
            		String fileId = UUIDGenerator.getUUID32();
            		fileId = GetDestPath(file_type, date, fileId);

            		Log.i("TAG", "文件目录:" + fileId);
            		//构造上传任务
            		final String fileName = fileId;
            		final String file_Id  = fileId;
            		// Uploads localPath into Config.fileBucket at the path built above. The result
            		// callbacks post to the main thread before reaching Unity.
            		fileUploadTask = new FileUploadTask(Config.fileBucket, localPath, file_Id, "",
                            new IUploadTaskListener() {
                        @Override
                        public void onUploadSucceed(final FileInfo result) {
                            Log.i("TAG", "上传结果: 成功——" + "url=" + result.url);
                            //Success
                            final String fileUrl = result.url;
                            // Success is not reported to Unity here. doUploadSuccess first
                            // confirms with the server, and its reply decides the result code.
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                	doUploadSuccess(fileName, fileUrl, extraData);
                                }
                            });
                        }

                        @Override
                        public void onUploadFailed(final int errorCode, final String errorMsg) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAG", "上传结果:失败! " + "res:" + errorCode + " msg:" + errorMsg);
                                    // This SDK failure passes an empty id and URL, unlike the
                                    // server-side failures in doUploadSuccess, which still pass
                                    // both.
                                    Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
                                }
                            });
                        }

                        @Override
                        public void onUploadProgress(final long totalSize, final long sendSize) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Float division: 512 of 2048 bytes gives 51200 / 2048.0 = 25.
                                    // A totalSize of 0 gives infinity or NaN, which the long cast
                                    // turns into Long.MAX_VALUE or 0; the value is only logged.
                                    final long progress = (long) (sendSize * 100 / (1.0F * totalSize));
                                    Log.i("TAG", "上传中: " + progress + "%");
                                }
                            });
                        }

                        @Override
                        public void onUploadStateChange(ITask.TaskState currentState) {
                            // Runs on whatever thread the SDK calls from and only logs.
                            Log.i("TAG", "上传状态: " + currentState.toString());
                        }
                    });
            		
            		// The fetched signature authorizes this one task and is set before the task is
            		// handed to the manager.
            		fileUploadTask.setAuth(sign);
            		
            		// A false return is reported to Unity as a failure straight away, on the
            		// current thread.
            		if (!fileUploadMgr.upload(fileUploadTask)) 
            		{
                        Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
                    }
            	}
            	//签名获取失败
            	else
            	{
            		// A null or empty sign means the fetch failed. Unity gets a failure with an
            		// empty id and URL.
            		Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
            		Log.i("TAG", "upload_sign获取失败！");
            	}
            	
            }
        }).execute();
	}
	
	//上传成功，到自己服务器校验
	public void doUploadSuccess(final String fileId, final String fileUrl, final String extraData)
	{
		// Unlike the sign request, this confirmation also carries the session time and key. fileId
		// here is the full remote path, such as /photo/D/U.
		String url = Config.filesignUrl + "upload_success?"
				   + "accountid=" + mAccountId 
				   + "&time=" + mAccountTime 
				   + "&sign=" + mSessionKey
				   + "&roleid=" + mRoleId 
				   + "&fileid=" + fileId 
				   + "&url=" + fileUrl;
		new HttpPost(url, new HttpPost.OnHttpPostListener() 
	    {
	        public void onResult(String result) 
	        {
	        	// Result codes: errno 0 is success and 3 maps to ERROR_FAIL_DETECT. Any other
	        	// errno, a non-JSON body, a missing errno or an empty or null reply all map to
	        	// ERROR_FAIL. Every outcome still passes fileId and fileUrl.
	        	if (null != result && !result.isEmpty())
	        	{
	        		try 
					{
						JSONObject json = new JSONObject(result);
		        		int errNo = json.getInt("errno");
		        		Log.i("TAG", "data:" + json.toString());
		        		
						if (errNo == 0)
						{
		        			Unity3DCallback.uploadFile(ErrorCode.SUCCESS, fileId, fileUrl, extraData);
						}
		        		else if (errNo == 3)
		        		{
		        			Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL_DETECT, fileId, fileUrl, extraData);
		        		}  
		        		else
		        		{
		        			Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, fileId, fileUrl, extraData);
		        		}
		        	} 
		        	catch (Exception e)
		        	{
		        		e.printStackTrace();
		        		Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, fileId, fileUrl, extraData);
		        	}
	        	}
	        	else
	        	{
        			Unity3DCallback.uploadFile(ErrorCode.ERROR_FAIL, fileId, fileUrl, extraData);
	        	}
	        }
	    }).execute();
	}

	public void cancelDownLoadAll(){
		// The downloader cancels everything only if it exists, but the map is cleared in either
		// case.
		if(mDownloader != null){
			mDownloader.cancelAll();
		}
		downloadList.clear();
	}
	public void cancelDownload(String fileUrl)
	{
		// fileUrl must be the exact resolved URL used as the key in download, not the fileId. An
		// unknown URL or a missing downloader makes this call do nothing.
		Downloader.DownloadListener mDListener = downloadList.get(fileUrl);
		if(mDownloader != null && mDListener != null){
			mDownloader.cancel(fileUrl, mDListener);
		}
	}
	//下载指定路径文件
	public void download(final String fileId, String downloadUrl, final String extraData)
	{
		//文件下载路径
		String remotePath = downloadUrl;
        // When no URL is given, the address is built from the bucket, the appid and fileId as
        // given.
        if ( null == remotePath || remotePath.isEmpty() )
        {
        	remotePath = "http://" + Config.fileBucket + "-" + Config.fileAppid + ".file.myqcloud.com/" + fileId;
        }
        
        Log.i("TAG", "准备下载: " + remotePath);
        
        //下载监听
        Downloader.DownloadListener listener = new Downloader.DownloadListener() {
            @Override
            public void onDownloadSucceed(final String key, final DownloadResult result) {
                //Success
                Log.i("TAG", "下载成功: " + result.getPath());
                downloadList.remove(key);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only success returns fileId and the local file path; failure and cancel
                        // send empty strings.
                        Unity3DCallback.downloadFile(ErrorCode.SUCCESS, fileId, result.getPath(), extraData);
                    }
                });
            }

            @Override
            public void onDownloadFailed(String key, final DownloadResult result) {
                Log.i("TAG", "下载失败: " + result.getErrorCode());
                downloadList.remove(key);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Unity3DCallback.downloadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
                    }
                });
            }

            @Override
            public void onDownloadCanceled(String key) {
                //Canceled
                Log.i("TAG", "下载任务被取消");
                downloadList.remove(key);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Unity3DCallback.downloadFile(ErrorCode.ERROR_CANCEL, "", "", extraData);
                    }
                });
            }

            @Override
            public void onDownloadProgress(String key, long totalSize, final float percent) {
            	mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	// Treated as a fraction: percent 0.375 logs 37, because the cast
                    	// truncates.
                    	final long progress = (long) (percent * 100);
                        Log.i("TAG", "下载中: " + progress + "%");
                    }
                });
            }
        };
        
        // Registered before the download starts so that a cancel can find it. It is removed again
        // below if the downloader refuses the request.
        downloadList.put(remotePath, listener);
        
        // mDownloader must already exist, because this method never creates it.
        if (mDownloader.download(remotePath, listener))
        {
            Log.i("TAG", "开始下载: " + remotePath);
        } 
        else 
        {
        	downloadList.remove(remotePath);
        	Log.i("TAG", "下载失败: " + remotePath);
        	
        	// This refusal is reported on the calling thread rather than posted through
        	// mMainHandler.
        	Unity3DCallback.downloadFile(ErrorCode.ERROR_FAIL, "", "", extraData);
        }   
	}
	
	//查询文件信息
	public void queryObject(final String fileId, final String extraData)
	{
		//获取签名
		String urlSign  = Config.filesignUrl + "stat?accountid=" + mAccountId + "&" + "roleid=" + mRoleId;	
		// Same two-step flow as upload. The stat URL returns a signature, and then an
		// ObjectStatTask on fileId is sent through the upload manager.
		new GetSignTask(urlSign, new GetSignTask.OnGetSignListener() 
        {
            @Override
            public void onSign(String sign, String date)
            {
            	//签名获取成功
            	if (null != sign && !sign.isEmpty())
            	{
            		Log.i("TAG", "stat_sign获取成功！" + "sign=" + sign);
            		
            		//构造任务
            		final String file_id = fileId;
            		statTask = new ObjectStatTask(Const.FileType.File, Config.fileBucket,
            									  file_id, 1, new ObjectStatTask.IListener(){
                        @Override
                        
                        public void onSuccess(final ObjectStatTask.CmdTaskRsp result) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAG", "查询结果:成功!" + result.msg);
                                    // The inode fields are joined only for the log. Unity receives
                                    // just the size JSON.
                                    Dentry info = result.inode;
                                    String queryRetInfo = "";
                                    queryRetInfo += "name:" + info.name;
                                    queryRetInfo += " sha:" + info.sha;
                                    queryRetInfo += " path:" + info.path;
                                    queryRetInfo += " type:" + info.type;
                                    queryRetInfo += " accessUrl:" + info.accessUrl;
                                    queryRetInfo += " attribute:" + info.attribute;
                                    queryRetInfo += " fileSize:" + info.fileSize;
                                    queryRetInfo += " fileLength:" + info.fileLength;
                                    queryRetInfo += " createTime:" + info.createTime;
                                    queryRetInfo += " modifyTime:" + info.modifyTime;
                                    
                                    Log.i("TAG", "-------:query:" + queryRetInfo);
                                    
                                    String sizeJson = "";
                                    
                                    try 
                					{
                                    	// Size is sent in whole KB, truncated. For example, 5000
                                    	// bytes give 4.88, cast to 4, so {"size":4}. If building
                                    	// the JSON throws, sizeJson stays empty and success is
                                    	// still reported.
                                    	int size = (int) (info.fileSize / 1024.0);
                                    	JSONObject json = new JSONObject();
                    					json.put("size", size);
                    					sizeJson = json.toString();
                					} 
                                    catch (JSONException e) 
                                    {
                    					e.printStackTrace();
                    				} 
                                    catch (Exception e) 
                                    {
                    					e.printStackTrace();
                    				}
                                    
                                    Unity3DCallback.queryFile(ErrorCode.SUCCESS,  file_id, sizeJson, extraData);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int errorCode, final String error) {
                            Log.d("TAG", "查询结果:失败! " + "ret:" + errorCode + " msg:" + error);
                            // Unlike onSuccess, this report is not posted through mMainHandler and
                            // runs on the thread the SDK calls from.
                            Unity3DCallback.queryFile(ErrorCode.ERROR_FAIL,  file_id, "", extraData);
                        }
                    });
            		
            		statTask.setAuth(sign);
            		// sendCommand runs the stat through the upload manager, so createUploadManager
            		// must have run. A false return is reported as a failure at once.
            		if (!fileUploadMgr.sendCommand(statTask)) {
                        Unity3DCallback.queryFile(ErrorCode.ERROR_FAIL,  file_id, "", extraData);
                    }
            	}
            	//签名获取失败
            	else
            	{
            		Log.i("TAG", "stat_sign获取失败！");
            		Unity3DCallback.queryFile(ErrorCode.ERROR_FAIL,  fileId, "", extraData);
            	}
            	
            }
        }).execute();
	}

	public File getCacheFile(String downloadUrl)
	{
		// Before createDownloader runs, there is nothing to look up, so null is returned.
		if (null == mDownloader)
		{
			return null;
		}
		
		return mDownloader.getCacheFile(downloadUrl);
	}
	
	public boolean hasCache(String downloadUrl)
	{
		// Before createDownloader runs, no URL counts as cached.
		if (null == mDownloader)
		{
			return false;
		}
		
		return mDownloader.hasCache(downloadUrl);
	}
	//删除下载缓存的所有文件
	public void cleanCache()
	{
		// Before createDownloader runs, there is nothing to clean.
		if (null == mDownloader)
		{
			return;
		}
		
		mDownloader.cleanCache();
	}
	
	//删除成功，到自己服务器校验
	public void doDeleteSuccess(final String fileId, final String extraData)
	{
		// The fileid sent here is "/", the appid, "/", the bucket, "/" and then fileId.
		String url = Config.filesignUrl + "del_success?"
				   + "accountid=" + mAccountId 
				   + "&time=" + mAccountTime 
				   + "&sign=" + mSessionKey
				   + "&roleid=" + mRoleId 
				   + "&fileid=" + "/" + String.valueOf(Config.fileAppid) + "/" + Config.fileBucket + "/" + fileId;
		new HttpPost(url, new HttpPost.OnHttpPostListener() 
	    {
	        public void onResult(String result) 
	        {
	        	// errno 0 is success. Any other errno, an unparsable body or an empty or null
	        	// reply is reported as ERROR_FAIL.
	        	if (null != result && !result.isEmpty())
	        	{
	        		try 
					{
						JSONObject json = new JSONObject(result);
		        		int errNo = json.getInt("errno");

						if (errNo == 0)
						{
		        			Unity3DCallback.deleteFile(ErrorCode.SUCCESS, fileId, extraData);
						}
		        		else
		        		{
		        			Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
		        		}  
		        	} 
		        	catch (Exception e)
		        	{
		        		e.printStackTrace();
		        		Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
		        	}
	        	}
	        	else
	        	{
        			Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL, fileId, extraData);
	        	}
	        }
	    }).execute();
	}
	
	//删除文件
	public void deleteObject(final String fileId, final String extraData)
	{
		//验证服务器
		String urlSign  = Config.filesignUrl + "del?accountid=" + mAccountId + "&time=" + mAccountTime + "&sign=" + mSessionKey + "&roleid=" + mRoleId
				        + "&fileid=" + "/" + String.valueOf(Config.fileAppid) + "/" + Config.fileBucket + fileId;	
		// Unlike the upload and stat sign requests, this one also carries the session time and
		// key, with the /appid/bucket prefix joined directly to fileId. FileDelGetSignTask calls
		// onSign from its worker thread, so the code below, including its direct Unity failure
		// reports, runs off the main thread.
		new FileDelGetSignTask(urlSign, new FileDelGetSignTask.OnGetSignListener() 
        {
            @Override
            public void onSign(String sign)
            {
            	//签名获取成功
            	if (null != sign && !sign.isEmpty())
            	{
            		Log.i("TAG", "del_sign获取成功！" + "sign=" + sign);
            		
            		//构造任务
            		final String file_id = fileId;
            		// Deletes fileId from the bucket. On success, doDeleteSuccess confirms with
            		// the server, and only that reply reaches Unity.
            		delTask = new ObjectDeleteTask(Const.FileType.File, Config.fileBucket,
            									  file_id, 1, new ObjectDeleteTask.IListener(){
                        @Override
                        
                        public void onSuccess(final ObjectDeleteTask.CmdTaskRsp result) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAG", "删除结果:成功!" + result.msg);
                                    
                                    doDeleteSuccess(file_id, extraData);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int errorCode, final String error) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAG", "删除结果:失败! " + "ret:" + errorCode + " msg:" + error);
                                    Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL,  file_id, extraData);
                                }
                            });
                        }
                    });
            		
            		delTask.setAuth(sign);
            		
            		// Sent through the upload manager like the stat command, so
            		// createUploadManager must have run.
            		if (!fileUploadMgr.sendCommand(delTask)) {
                        Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL,  file_id, extraData);
                    }
            	}
            	//签名获取失败
            	else
            	{
            		Log.i("TAG", "del_sign获取失败！");
            		Unity3DCallback.deleteFile(ErrorCode.ERROR_FAIL,  fileId, extraData);
            	}
            	
            }
        }).execute();
	}
	
	//创建下载管理
	public void createDownloader()
	{
		// Created once; later calls keep the first downloader and its settings.
		if ( null == mDownloader )
		{
			mDownloader = new Downloader(UnityPlayer.currentActivity, String.valueOf(Config.fileAppid), persistenceId_download);
			
			// 同时下载最大数
			mDownloader.setMaxConcurrent(4);
					
			// 打开支持断点续传
			mDownloader.enableHTTPRange(true);
		}
	}
    
	//参数：1-video、2-audio、0-photo、其他-other   结果：/video/日期/uuid
	public String GetDestPath(int file_type, String dateStr, String uuid)
	{	
		//文件类型
		String destPath = "";
		// The codes match Config.file_photo 0, file_video 1 and file_audio 2. Any other value,
		// such as 5, goes under /other.
		if (1 == file_type)
		{
			destPath = "/video";
		}
		else if (2 == file_type)
		{
			destPath = "/audio";
		}
		else if (0 == file_type)
		{
			destPath = "/photo";
		}
		else
		{
			destPath = "/other";
		}
		
		//加日期
		destPath += "/";	
		// Joined with no checks: type 0, date D and uuid U give /photo/D/U, and an empty dateStr
		// gives /photo//U.
		destPath += dateStr;
		
		//加uuid
		destPath += "/";	
		destPath += uuid;
		
		return destPath;
	}
}
