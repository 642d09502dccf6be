/*
 * Image helpers: a blocking HTTP fetch with ten-second connect and read timeouts, decoding from a
 * local file, and PNG encoding. requestBitmap wraps the blocking fetch in ThreadUtil.execute and
 * passes the result back through ThreadUtil.executeUI to a BitmapListener.
 */
package com.kwai.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads bitmaps from the network or a local file and turns them into PNG bytes.
 */
public class BitmapUtil {

    /**
     * Blocks the calling thread. decodeStream gives null for data that is not an image, while
     * network errors throw IOException to the caller.
     */
    public static Bitmap getBitmapFromNet(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The nested finally blocks close the stream before disconnecting, even when
                // decoding throws.
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Null when the file is missing or not an image. */
    public static Bitmap getBitmapFormLocal(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. A null bitmap throws here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Loads the picture at url on a worker thread; the listener gets it (null when it fails) on the main thread. */
    public static void requestBitmap(final String url, final BitmapListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A malformed url also ends up in this catch, because new URL throws inside
                    // the try. The listener then receives null.
                    bitmap = getBitmapFromNet(new URL(url));
                } catch (Exception e) {
                    com.kwai.common.internal.log.Flog.e("BitmapUtil", "cannot load " + url + ": " + e);
                }
                // Copied into a final local because the inner Runnable can only capture final
                // variables.
                final Bitmap result = bitmap;
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is skipped, so the download still runs and its result is
                        // discarded.
                        if (listener != null) {
                            listener.handleBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public interface BitmapListener {
        void handleBitmap(Bitmap bitmap);
    }
}
