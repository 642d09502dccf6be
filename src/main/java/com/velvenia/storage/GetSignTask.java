/*
 * Makes one GET request to the sign URL on a background thread and parses the JSON reply into the
 * sign and date fields. onPostExecute then passes those fields to the listener on the UI thread.
 * The reply body is read through HttpPost.read.
 */
package com.velvenia.storage;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches an upload sign from the sign server: the reply is {"sign":..., "date":...}. The listener
 * gets the sign and date on the UI thread, or nulls when the request or the reply fails.
 */
class GetSignTask extends AsyncTask<Void, Integer, String> {
    private OnGetSignListener mListener;

    String urlSign = null;
    String sign = null;
    String date = null;

    public GetSignTask(String urlSign, OnGetSignListener listener) {
        mListener = listener;
        this.urlSign = urlSign;
    }

    protected String doInBackground(Void... unused) {
        try
        {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(urlSign).openConnection();
            JSONObject json = new JSONObject(HttpPost.read(httpUrlConnection));
            sign = json.getString("sign");
            // date is optional: a reply without it still yields a sign, with date null. If "sign"
            // is missing, getString throws, and both fields stay null.
            date = json.optString("date", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    protected void onPostExecute(String result) {
        // Reads the fields rather than result so the date is passed on too; result is the same
        // value as sign.
        mListener.onSign(sign, date);
    }

    public interface OnGetSignListener {
        public void onSign(String sign, String date);
    }
}
