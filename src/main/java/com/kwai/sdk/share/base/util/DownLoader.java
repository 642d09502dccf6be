/*
 * loadThumbImage fetches with download through ThreadUtil.execute and reports through
 * ThreadUtil.executeUI, calling the listener once per call with either the bytes or a failure.
 * download turns every problem into null, so no exception reaches the listener.
 */
package com.kwai.sdk.share.base.util;

import android.content.Context;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a share image on a worker thread and hands the bytes (or the failure) to the listener
 * on the main thread.
 */
public class DownLoader {
    private static final String TAG = "DownLoader";

    public interface DownLoaderListener {
        void onLoadThumbSuccess(byte[] data);

        void onLoadThumbFailed();
    }

    public void loadThumbImage(final String url, Context context, final DownLoaderListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = download(url);
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body counts as a failure, so onLoadThumbSuccess always gets at
                        // least one byte.
                        if (data == null || data.length == 0) {
                            listener.onLoadThumbFailed();
                        } else {
                            listener.onLoadThumbSuccess(data);
                        }
                    }
                });
            }
        });
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 s on its own, and the read timeout applies to each read, so a
            // slow but steady response can take longer in total.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status but 200, such as 204 or 404, yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Flog.d(TAG, "load " + url + ": " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            Flog.d(TAG, "load " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a status other than 200.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
