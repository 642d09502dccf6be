/*
 * Lets a Unity game upload, delete, query, copy and download photos through a cloud storage SDK.
 * Upload, delete, query and copy first ask the sign server at Config.signUrl for an authorization
 * sign via GetSignTask, then send the matching SDK task through the shared UploadManager. Upload
 * and delete successes are confirmed with the game server (OnUploadSuccess, OnDeleteSuccess)
 * before Unity gets the result through Unity3DCallback. Downloads use one of two Downloader
 * instances picked from the URL, and their listeners are kept in downloadList so a download can be
 * cancelled. SDK listener results are posted to the main looper before they touch the dialog or
 * Unity, and createUploadManager, createProgressDialog and setAccount need to run first.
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
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileCopyTask;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.FileStatTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStorage {
	public UploadManager mFileUploadManager = null;
	public Const.FileType mFileType = Const.FileType.Photo;
	/**
	 * Persistence ids passed to the UploadManager and to the two Downloaders when
	 * createUploadManager and createDownloader build them.
	 */
	public String persistenceId_upload = "sdophoto_upload";
	public String persistenceId_download = "sdophoto_download";
	public String persistenceId_download_XN = "sdophoto_download_XN";
	/**
	 * Account values are appended as query parameters to every sign-server and game-server
	 * request. They keep these defaults until setAccount is called.
	 */
	public String mAccountId = "0";
	public int mAccountTime = 0;
	public String mSessionKey = "";
	public String mRoleId = "";
	String result = null;
	
	/**
	 * Bound to the main looper, so SDK listener callbacks from other threads can post their dialog
	 * and Unity work here.
	 */
	private Handler mMainHandler=new Handler(Looper.getMainLooper());
	/**
	 * Holds only the most recent upload task. pauseUpload, resumeUpload and cancelUpload act on
	 * this task and no earlier one.
	 */
	PhotoUploadTask imgUploadTask = null;
	/**
	 * Both downloaders stay null until createDownloader runs. getDownloader picks between them by
	 * URL.
	 */
	Downloader mDownloaderXN = null;
	Downloader mDownloaderHeiTao = null;
	/**
	 * Keyed by download URL, it keeps each listener so that cancelDownload can hand the same
	 * listener back to Downloader.cancel. Starting a second download of the same URL overwrites
	 * the earlier entry.
	 */
	Map<String, Downloader.DownloadListener> downloadList = new HashMap<String, Downloader.DownloadListener>();
	/**
	 * Stays null until createProgressDialog runs. Until then the three dialog helpers below do
	 * nothing.
	 */
	ProgressDialog m_pDialog = null;
	
	public PhotoStorage(){
	}
	
	private void hideProgressDialog(){
		if(m_pDialog != null) m_pDialog.hide();
	}
	
	private void setProgressDialog(String msg){
		if(m_pDialog != null) m_pDialog.setMessage(msg);
	}
	
	private void showProgressDialog(){
		if(m_pDialog != null) m_pDialog.show();
	}
	
	/**
	 * Tells the game server that a stored file was deleted, then reports to Unity. SUCCESS is
	 * reported only when the response parses as JSON with errno 0. A null or empty body,
	 * unparsable JSON, a missing errno or any other errno all give ERROR_FAIL. For example,
	 * {"errno":0} gives SUCCESS and {"errno":5} gives ERROR_FAIL.
	 */
	public void OnDeleteSuccess(final String fileId,final String extraData){
		StringBuilder sb = new StringBuilder();
		sb.append(Config.signUrl).append("del_success?");
		sb.append("accountid=").append(mAccountId).append("&");
		sb.append("time=").append(mAccountTime).append("&");
		sb.append("sign=").append(mSessionKey).append("&");
		sb.append("roleid=").append(mRoleId).append("&");
		sb.append("fileid=").append(fileId);
		HttpPost mRegistTask = new HttpPost(sb.toString(),
	    		new HttpPost.OnHttpPostListener() {
	    			@Override
	    			public void onResult(String result) {
	    				if(result != null && !result.isEmpty()){
		    				try {
								JSONObject JsonResult = new JSONObject(result);
								int errno =  JsonResult.getInt("errno");
								if(errno == 0){
									Unity3DCallback.deletePhoto(ErrorCode.SUCCESS,fileId,extraData);
								}else{
									Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
							}
	    				}else{
	    					Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
	    				}
	    			}
		        });
		 mRegistTask.execute();
	}
	
	/**
	 * Registers an uploaded file's id and URL with the game server before Unity hears of the
	 * upload. errno 0 maps to SUCCESS and errno 3 to ERROR_FAIL_DETECT. Any other errno, an empty
	 * or null body, or a parse error maps to ERROR_FAIL. In every case the fileId and URL are
	 * passed through to Unity.
	 */
	public void OnUploadSuccess(final String fileId,final String fileUrl,final String extraData){
		StringBuilder sb = new StringBuilder();
		sb.append(Config.signUrl).append("upload_success?");
		sb.append("accountid=").append(mAccountId).append("&");
		sb.append("time=").append(mAccountTime).append("&");
		sb.append("sign=").append(mSessionKey).append("&");
		sb.append("roleid=").append(mRoleId).append("&");
		sb.append("fileid=").append(fileId).append("&");
		sb.append("url=").append(fileUrl);
		HttpPost mRegistTask = new HttpPost(sb.toString(),
	    		new HttpPost.OnHttpPostListener() {
	    			@Override
	    			public void onResult(String result) {
	    				if(result != null && !result.isEmpty()){
		    				try {
								JSONObject JsonResult = new JSONObject(result);
								int errno =  JsonResult.getInt("errno");
								if(errno == 0){
									Unity3DCallback.uploadPhoto(ErrorCode.SUCCESS,fileId,fileUrl,extraData);
								}else if(errno == 3){
									Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL_DETECT,fileId,fileUrl,extraData);
								}else{
									Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL,fileId,fileUrl,extraData);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL,fileId,fileUrl,extraData);
							}
	    				}else{
	    					Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL,fileId,fileUrl,extraData);
	    				}
	    			}
		        });
		 mRegistTask.execute();
	}
	
	/**
	 * Does nothing unless download() registered a listener for this exact URL. The map entry is
	 * not removed here; onDownloadCanceled removes it when the downloader reports the cancel.
	 */
	public void cancelDownload(String url) {
		Downloader.DownloadListener downloadListener = downloadList.get(url);
		if (downloadListener == null) {
			return;
		}
		Downloader downloader = getDownloader(url);
		if (downloader != null) {
			downloader.cancel(url, downloadListener);
		}
	}
	
	/**
	 * Clears downloadList right away, without waiting for the per-URL cancel callbacks.
	 */
	public void cancelDownloadAll() {
		if (null != mDownloaderXN) {
			mDownloaderXN.cancelAll();
		}
		if (null != mDownloaderHeiTao) {
			mDownloaderHeiTao.cancelAll();
		}
		downloadList.clear();
	}
	
	/**
	 * An unfinished task is cancelled through the manager, and the reference is dropped only if
	 * cancel returns true. A finished task or a null one is simply dropped.
	 */
	public void cancelUpload() {
		if (imgUploadTask != null && imgUploadTask.getTaskState() != ITask.TaskState.SUCCEED) {
			if (mFileUploadManager != null) {
				if (mFileUploadManager.cancel(imgUploadTask.getTaskId())) {
					imgUploadTask = null;
				}
			}
		} else {
			imgUploadTask = null;
		}
	}
	
	public void cleanCache() {
		if (null != mDownloaderXN) {
			mDownloaderXN.cleanCache();
		}
		if (null != mDownloaderHeiTao) {
			mDownloaderHeiTao.cleanCache();
		}
	}
	
	/**
	 * Its sign request carries only accountid, roleid and the source fileid. The outcome only
	 * hides the dialog and is never reported to Unity.
	 */
	public void copy(final String src_fileId, final String det_fileId) {
		showProgressDialog();
		StringBuilder sb = new StringBuilder();
		sb.append(Config.signUrl).append("copy?");
		sb.append("accountid=").append(mAccountId).append("&");
		sb.append("roleid=").append(mRoleId).append("&");
		sb.append("fileid=").append(src_fileId);

		 GetSignTask mGetSignTask = new GetSignTask(sb.toString(), new GetSignTask.OnGetSignListener() {  
			 @Override  
			 public void onSign(String sign,String callback) {  
			     if(sign != null && !sign.isEmpty()){  
			    	 FileCopyTask mCopyTask = new FileCopyTask(mFileType, Config.bucket,src_fileId,det_fileId,new FileCopyTask.IListener() {
			    		 @Override
			    		 public void onSuccess(final FileInfo result) {
			    			 mMainHandler.post(new Runnable() {
			    				 @Override
			    				 public void run() {
			    					 hideProgressDialog();
			    				 }
			    			 });
			    		 }
			    		 @Override
			    		 public void onFailure(int retCode, String retMsg) {
			    			 mMainHandler.post(new Runnable() {
			    				 @Override
			    				 public void run() {
			    					 hideProgressDialog();
			    				 }
			    			 });
			    		}
			    	 });
			    	 mCopyTask.setAuth(sign);
			    	 // If the manager refuses the command, no listener callback follows, so the
			    	 // dialog is hidden here.
			    	 if(mFileUploadManager.sendCommand(mCopyTask)){
			    		 Log.i("jia", "开始拷贝！！");
			    	 }else{
			    		 hideProgressDialog();
			    		 Log.i("jia", "开始拷贝失败！！");
			    	 }
			     }else{  
			    	 Log.d("jia", "sign fail!");
					 hideProgressDialog();
			     }  
			 }  
		 });  
		 mGetSignTask.execute();
	}
	
	/**
	 * Safe to call repeatedly, because each downloader is built only once. Each one allows 4
	 * concurrent downloads with HTTP Range enabled. The two differ only in app id and persistence
	 * id.
	 */
	public void createDownloader() {
		if (mDownloaderXN == null) {
			mDownloaderXN = new Downloader(UnityPlayer.currentActivity, String.valueOf(Config.appid_XN),
					persistenceId_download_XN);
			mDownloaderXN.setMaxConcurrent(4);
			mDownloaderXN.enableHTTPRange(true);
		}
		if (mDownloaderHeiTao == null) {
			mDownloaderHeiTao = new Downloader(UnityPlayer.currentActivity, String.valueOf(Config.appid),
					persistenceId_download);
			mDownloaderHeiTao.setMaxConcurrent(4);
			mDownloaderHeiTao.enableHTTPRange(true);
		}
	}
	
	/**
	 * Built once on Unity's current activity as a spinner the user cannot dismiss. Only the hide
	 * calls in the operations close it.
	 */
	public void createProgressDialog(){
		if(m_pDialog == null){
			 m_pDialog = new ProgressDialog(UnityPlayer.currentActivity);  
			 m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			 m_pDialog.setIndeterminate(false);  
			 m_pDialog.setCancelable(false); 
		}
	}
	
	/**
	 * Must run before upload, delete, query or copy, which call the manager without checking it
	 * for null.
	 */
	public void createUploadManager() {
		if (mFileUploadManager == null) {
			mFileUploadManager = new UploadManager(UnityPlayer.currentActivity, String.valueOf(Config.appid), mFileType,
					persistenceId_upload);
		}
	}
	
	/**
	 * 删除
	 * @param fileId
	 */
	public void delete(final String fileId,final String extraData){
		// Unlike query and copy, this sign request also sends time and the session key.
		showProgressDialog();
		StringBuilder sb = new StringBuilder();
		sb.append(Config.signUrl).append("del?");
		sb.append("accountid=").append(mAccountId).append("&");
		sb.append("time=").append(mAccountTime).append("&");
		sb.append("sign=").append(mSessionKey).append("&");
		sb.append("roleid=").append(mRoleId).append("&");
		sb.append("fileid=").append(fileId);

        GetSignTask mGetSignTask = new GetSignTask(sb.toString(),new GetSignTask.OnGetSignListener() {
        	@Override
        	public void onSign(String sign,String callback) {
        		 Log.d("jia", "deleteImg!");
        		 if(sign != null && !sign.isEmpty()){
        			 // If the sign server answers with this text (case-insensitive), the session
        			 // check failed: Unity is told the delete failed without contacting storage.
        			 if(sign.equalsIgnoreCase("check sign failed")){
        				 Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
        				 hideProgressDialog();
        				 return;
        			 } 
        			 // On success the game server is told before the dialog closes. Unity's result
        			 // comes later from OnDeleteSuccess.
        			 FileDeleteTask mDeleteTask = new FileDeleteTask(fileId, mFileType, Config.bucket, new FileDeleteTask.IListener() {
        				 @Override
        				 public void onSuccess(Void result) {
        					 mMainHandler.post(new Runnable() {
        						 @Override
        						 public void run() {
        							 OnDeleteSuccess(fileId,extraData);
        							 hideProgressDialog();
        						 }
    				 	     });
    				     }
    
    				     @Override
    				     public void onFailure(final int ret, String errMsg) {
    				    	 mMainHandler.post(new Runnable() {
    				    		 @Override
    				    		 public void run() {
    	    				    	 // A failure code of -197 takes the same path as success, so
    	    				    	 // the game server is still notified.
    	    				    	 if(ret == -197){
    	    				    		 OnDeleteSuccess(fileId,extraData);
    	    				    	 }else{
        				    			 Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
    	    				    	 }
    	    				    	 hideProgressDialog();
    	    				     }
   				    	     });
    				     }});
        			 mDeleteTask.setAuth(sign);
        			 // When the command is refused, Unity gets ERROR_FAIL right away, because no
        			 // listener callback will arrive.
        			 if(mFileUploadManager.sendCommand(mDeleteTask)){
        				 Log.i("jia", "开始删除！！");
        			 }else{
    				     Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
    				     hideProgressDialog();
        				 Log.i("jia", "开始删除失败！！");
        			 }
        		 }else{
    				 Unity3DCallback.deletePhoto(ErrorCode.ERROR_FAIL,fileId,extraData);
			    	 hideProgressDialog();
        			 Log.d("jia", "sign fail!");
        		 }
        	 } 
        }); 
   	    mGetSignTask.execute();
	}
	
	/**
	 * Calls createDownloader itself, so no prior setup is needed, although the dialog still needs
	 * createProgressDialog.
	 */
	public void download(final String fileId, final String url, final String extraData) {
		Log.i("jia", "准备下载: " + url);
		createDownloader();
		
		showProgressDialog();
		
		Downloader.DownloadListener listener = new Downloader.DownloadListener() {
			@Override
			public void onDownloadProgress(final String downloadUrl, long downloadedBytes, final float progress) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The fraction is scaled and truncated, so a progress of 0.456 shows as
						// 45%.
						long percent = (int) (progress * 100);
						Log.i("jia", "下载进度: " + percent + "%");
						setProgressDialog("下载进度: " + percent + "%");
					}
				});
			}
			@Override
			public void onDownloadSucceed(final String downloadUrl, final DownloadResult result) {
				Log.i("jia", "下载成功: " + result.getPath());
				// The entry is removed on the listener's own thread before the Unity callback is
				// posted. The same happens in the failed and cancelled cases.
				downloadList.remove(downloadUrl);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						Unity3DCallback.downloadPhoto(ErrorCode.SUCCESS,fileId,result.getPath(),extraData);
						hideProgressDialog();
				    }
				});
			}

			@Override
			public void onDownloadFailed(final String downloadUrl, DownloadResult result) {
				Log.i("jia", "下载失败: " + result.getErrorCode());
				downloadList.remove(downloadUrl);
				mMainHandler.post(new Runnable() {
				    @Override
				    public void run() {
				    	Unity3DCallback.downloadPhoto(ErrorCode.ERROR_FAIL,fileId,"",extraData);
				    	hideProgressDialog();
				    }
				});
			}

			@Override
			public void onDownloadCanceled(final String downloadUrl) {
				Log.i("jia", "下载任务被取消");
				downloadList.remove(downloadUrl);
				mMainHandler.post(new Runnable() {
				    @Override
				    public void run() {
				    	Unity3DCallback.downloadPhoto(ErrorCode.ERROR_CANCEL,fileId,"",extraData);
				    	hideProgressDialog();
				    }
				});
			}
		};
		// The listener is registered before the download starts, so cancelDownload can find it at
		// once. The entry is removed again if the start fails.
		downloadList.put(url, listener);
		Downloader downloader = getDownloader(url);
		if (downloader != null && downloader.download(url, listener)) {
			Log.i("jia", "开始下载: " + url);
		} else {
			downloadList.remove(url);
			Unity3DCallback.downloadPhoto(ErrorCode.ERROR_FAIL,fileId,"",extraData);
			hideProgressDialog();
			Log.i("jia", "开始下载失败: " + url);
		}
	}
	
	/**
	 * Returns null when the chosen downloader has not been created yet.
	 */
	public File getCacheFile(String url) {
		Downloader downloader = getDownloader(url);
		if (downloader == null) {
			return null;
		}
		return downloader.getCacheFile(url);
	}
	
	/**
	 * A URL containing "-", then Config.appid_XN, then "." goes to mDownloaderXN. Every other URL
	 * goes to mDownloaderHeiTao. For example, with appid_XN 123, a URL containing "-123." matches.
	 * Either result can be null before createDownloader runs.
	 */
	public Downloader getDownloader(String url){
		if(url.contains("-"+Config.appid_XN+".")){
			return mDownloaderXN;
		}
		return mDownloaderHeiTao;
	}
	
    /**
     * Returns false rather than failing when the downloader for this URL has not been created.
     */
    public boolean hasCache(String url) {
    	 Downloader downloader = getDownloader(url);
        if (downloader == null) {
            return false;
        }
        return downloader.hasCache(url);
    }
    
	/**
	 * Like cancelUpload, it forgets a finished or absent task instead of pausing it.
	 */
	public void pauseUpload() {
		if (imgUploadTask != null && imgUploadTask.getTaskState() != ITask.TaskState.SUCCEED) {
			if (mFileUploadManager != null) {
				mFileUploadManager.pause(imgUploadTask.getTaskId());
			}
		} else {
			imgUploadTask = null;
		}
	}
	
	/**
	 * 查询
	 * @param fileId
	 */
	public void query(final String fileId, final String extraData){
		// This sign request sends only accountid, roleid and fileid.
		showProgressDialog();
		StringBuilder sb = new StringBuilder();
		sb.append(Config.signUrl).append("stat?");
		sb.append("accountid=").append(mAccountId).append("&");
		sb.append("roleid=").append(mRoleId).append("&");
		sb.append("fileid=").append(fileId);

        GetSignTask mGetSignTask = new GetSignTask(sb.toString(),new GetSignTask.OnGetSignListener() {
        	@Override
        	public void onSign(String sign,String callback) {
        		 if(sign != null && !sign.isEmpty()){
        			 FileStatTask mStatTask = new FileStatTask(fileId, mFileType, Config.bucket, new FileStatTask.IListener() {
        				 @Override
        				 public void onSuccess(final FileInfo result) {
           				     mMainHandler.post(new Runnable() {
          					  @Override
         					  public void run() {
           				 		String data = "";
           						try {
									String file_md5 = result.extendInfo.get("file_md5");
	           				 		// The byte count is turned into whole kilobytes, so 2560 bytes
	           				 		// becomes 2. A missing or non-numeric file_size throws, and
	           				 		// the exception is caught, which leaves data as "".
	           				 		int file_size = (int) (Long.parseLong(result.extendInfo.get("file_size")) / 1024.0);
	           				 		String photo_width = result.extendInfo.get("photo_width");
	           				 		String photo_height = result.extendInfo.get("photo_height");
	           				 		String file_type = result.extendInfo.get("file_type");
		           					JSONObject JsonData = new JSONObject();
		           					JsonData.put("md5",file_md5);
		           					JsonData.put("size",file_size);
		           					JsonData.put("width",photo_width);
		           					JsonData.put("height",photo_height);
		           					JsonData.put("type",file_type);
		           					data = JsonData.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
           						// SUCCESS is reported even when building the JSON failed and data
           						// is the empty string.
           						Unity3DCallback.queryPhoto(ErrorCode.SUCCESS,fileId,data,extraData);
           					    hideProgressDialog();
         					  }
       				 	     });
        				 }
     				     @Override
     				     public void onFailure(int arg0, String arg1) {
     				    	 mMainHandler.post(new Runnable() {
   				    		 @Override
    				    		 public void run() {
    				    			 Unity3DCallback.queryPhoto(ErrorCode.ERROR_FAIL,fileId,"",extraData);
    				    			 hideProgressDialog();
    				    		 }
    				    	 });
     				     }});
        			 mStatTask.setAuth(sign);
        			 if(mFileUploadManager.sendCommand(mStatTask)){
        				 Log.i("jia", "开始询问！！");
        			 }else{
   				    	 Unity3DCallback.queryPhoto(ErrorCode.ERROR_FAIL,fileId,"",extraData);
   				    	 hideProgressDialog();
        				 Log.i("jia", "开始询问失败！！");
        			 }
        		 }else{
        			 Unity3DCallback.queryPhoto(ErrorCode.ERROR_FAIL,fileId,"",extraData);
			    	 hideProgressDialog();
        			 Log.d("jia", "sign fail!");
        		 }
        	 } 
         }); 
   	    mGetSignTask.execute();
	}
	
	/**
	 * Resumes only an unfinished task. A finished or absent task is dropped instead.
	 */
	public void resumeUpload() {
		if (imgUploadTask != null && imgUploadTask.getTaskState() != ITask.TaskState.SUCCEED) {
			if (mFileUploadManager != null) {
				mFileUploadManager.resume(imgUploadTask.getTaskId());
			}
		} else {
			imgUploadTask = null;
		}
	}
	
	/**
	 * Only later requests use the new values. Requests already sent keep the values that were in
	 * their URLs.
	 */
	public void setAccount(String accountId,int accountTime,String sessionKey,String roleId){
		mAccountId = accountId;
		mAccountTime = accountTime;
		mSessionKey = sessionKey;
		mRoleId = roleId;
	}
	
	/**
	 * The sign request sends only accountid and roleid, because the file id is not known until the
	 * upload finishes.
	 */
	public void upload(final String filePath,final String extraData) {
		showProgressDialog();
		StringBuilder sb = new StringBuilder();
		sb.append(Config.signUrl).append("upload?");
		sb.append("accountid=").append(mAccountId).append("&");
		sb.append("roleid=").append(mRoleId);
		
		GetSignTask mGetSignTask = new GetSignTask(sb.toString(), new GetSignTask.OnGetSignListener() {  
			 @Override  
			 public void onSign(String sign,String callback) {  
			     if(sign != null && !sign.isEmpty()){ 
			    	 Log.d("jia", "sign success!");
				     // a new task is created for every upload
					 imgUploadTask = new PhotoUploadTask(filePath,new IUploadTaskListener() {
						 @Override
						 public void onUploadProgress(final long totalSize,final  long sendSize) {
							 Log.i("jia", "上传进度: " + (long) (100 * sendSize / (totalSize * 1.0f)) + "%");
							 mMainHandler.post(new Runnable() {
								 @Override
								 public void run() {
								   	 // For example, sendSize 512 of totalSize 2048 gives 51200 /
								   	 // 2048.0 = 25%. With totalSize 0 the float division gives
								   	 // infinity, or NaN if sendSize is also 0, and the cast turns
								   	 // these into Long.MAX_VALUE or 0.
								   	 long percent = (long) (100 * sendSize / (totalSize * 1.0f));
					                 Log.i("jia", "上传进度: " + percent + "%");
					                 setProgressDialog("上传进度: " + percent + "%");
								 }
							 });
						 }
						 @Override
						 public void onUploadSucceed(final FileInfo result) {
							 Log.i("jia", "upload succeed: url=" + result.url + ",fileId=" + result.fileId);
							 mMainHandler.post(new Runnable() {
								 @Override
								 public void run() {
					                // Success reaches Unity only after the game server confirms,
					                // through OnUploadSuccess.
					                OnUploadSuccess(result.fileId,result.url,extraData);
						            hideProgressDialog();
								 }
							});
						 }
						 @Override
						 public void onUploadFailed(final int ret, String errMsg) {
							 Log.i("jia", "上传结果:失败! ret:" + ret + " msg:" + errMsg);
							 mMainHandler.post(new Runnable() {
								 @Override
								 public void run() {
						             // A failed upload has no file id or URL, so both are reported
						             // as empty strings.
						             Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL,"","",extraData);
						             hideProgressDialog();
								 }
							 });
						 }
						 @Override
						 public void onUploadStateChange(ITask.TaskState state) {
							 Log.i("jia", "TaskState: " + state.toString());
						 }
					 });
					 
					 imgUploadTask.setBucket(Config.bucket);
					 imgUploadTask.setAuth(sign);
					 // A refused upload fires no listener, so the failure is reported here
					 // directly.
					 if (mFileUploadManager.upload(imgUploadTask)) {
						 Log.i("jia", "开始上传！！");
					 } else {
						 Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL,"","",extraData);
						 hideProgressDialog();
						 Log.i("jia", "开始上传失败！！！");
					 }
			     }else{  
			    	 Unity3DCallback.uploadPhoto(ErrorCode.ERROR_FAIL,"","",extraData);
			    	 hideProgressDialog();
			    	 Log.d("jia", "sign fail!");
			     }  
			 }  
		 });  
		 mGetSignTask.execute();
	}
}
