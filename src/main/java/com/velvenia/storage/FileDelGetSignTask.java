/*
 * Fetches a delete signature in the background. doInBackground opens urlSign with a plain GET,
 * reads the whole body, parses it as JSON and takes its "sign" string. Calling execute() starts
 * the request. The listener is called from inside doInBackground, so it runs on the AsyncTask
 * worker thread, not the main thread.
 */
package com.velvenia.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class FileDelGetSignTask extends AsyncTask<Void, Integer, String> {
    private OnGetSignListener mListener;

    String urlSign    = null;
    Context  mContext = UnityPlayer.currentActivity;

    String  mAppid    = String.valueOf(Config.fileAppid);
    String  mBucket   = Config.fileBucket;

    String result = null;
    String sign = null;

    public FileDelGetSignTask(String urlSign, OnGetSignListener listener) {
        mListener = listener;
        this.urlSign = urlSign;
    }

    protected String doInBackground(Void... unused) {
        try
        {
            URL url = new URL(urlSign);

            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

            InputStreamReader isr = new InputStreamReader(httpUrlConnection.getInputStream());
            BufferedReader br=new BufferedReader(isr);

            String s=null;
            // every line of the response is kept
            while((s=br.readLine())!=null)
                result=(result==null?"":result)+s+"\n";

            // A failed connection, a body that is not JSON or a body without "sign" all end in the
            // empty catch and leave sign null.
            JSONObject json = new JSONObject(result);
            sign = json.getString("sign");
        } catch (Exception e) {

        }

        // Always reached, so the listener gets exactly one call per run, with null standing for
        // any failure. The task's own result is always null.
        mListener.onSign(sign);

        return null;
    }

    public interface OnGetSignListener {
        public void onSign(String sign);
    }
}
