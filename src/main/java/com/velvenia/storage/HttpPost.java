/*
 * Sends one POST with an empty body on a background thread. onPostExecute then gives the reply
 * text, or null, to the listener on the UI thread. read is package-wide: GetSignTask also uses it
 * to read its GET reply, so changes here affect both tasks.
 */
package com.velvenia.storage;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs to a register URL of the sign server (its parameters are in the URL) and hands the reply
 * text to the listener on the UI thread; null when the request fails.
 */
class HttpPost extends AsyncTask<Void, Integer, String> {
    private OnHttpPostListener mListener;

    String mUrl = null;

    public HttpPost(String url, OnHttpPostListener listener) {
        mListener = listener;
        mUrl = url;
    }

    protected String doInBackground(Void... unused) {
        try
        {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            httpUrlConnection.setRequestMethod("POST");
            // Opening and closing the output stream without writing sends the request as a POST
            // with no content before the reply is read.
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.getOutputStream().close();

            return read(httpUrlConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the listener gets null instead of text.
        return null;
    }

    /** The whole answer of a connection, line by line. */
    static String read(HttpURLConnection httpUrlConnection) throws IOException {
        // The reply is always decoded as UTF-8, whatever charset the server states.
        BufferedReader br = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8"));
        StringBuilder result = new StringBuilder();
        String s = null;
        // readLine strips line endings and one "\n" is added back after each line, so non-empty
        // text always ends in "\n" and "\r\n" becomes "\n".
        while ((s = br.readLine()) != null)
            result.append(s).append("\n");
        br.close();
        return result.toString();
    }

    protected void onPostExecute(String result) {
        mListener.onResult(result);
    }

    public interface OnHttpPostListener {
        public void onResult(String result);
    }
}
