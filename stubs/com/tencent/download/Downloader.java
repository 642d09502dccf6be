// Stand-in for the Tencent download SDK's Downloader (cloud-storage outside code): fetches each URL
// (http(s) or file) into a cache file of its own folder, on a pool of maxConcurrent threads.
package com.tencent.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.download.core.DownloadResult;
import com.tencent.download.net.http.HttpEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Downloader {
    private final File cacheDir;
    private final Map<String, Job> jobs = new HashMap<String, Job>();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private volatile boolean httpRange;

    public Downloader(Context context, String appid, String persistenceId) {
        cacheDir = new File(new File(context.getCacheDir(), "tencent_download"), appid + "_" + persistenceId);
        executor.allowCoreThreadTimeOut(true);
    }

    public void setMaxConcurrent(int count) {
        int n = Math.max(1, count);
        if (n > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(n);
            executor.setCorePoolSize(n);
        } else {
            executor.setCorePoolSize(n);
            executor.setMaximumPoolSize(n);
        }
    }

    /** With range enabled, a download left unfinished resumes from the bytes already fetched. */
    public void enableHTTPRange(boolean enable) {
        httpRange = enable;
    }

    /** Queues the download; false when the URL cannot be fetched at all. */
    public synchronized boolean download(String url, DownloadListener listener) {
        if (TextUtils.isEmpty(url) || listener == null) {
            return false;
        }
        try {
            new URL(url);
        } catch (IOException e) {
            return false;
        }
        Job job = jobs.get(url);
        if (job == null) {
            job = new Job(url);
            jobs.put(url, job);
            executor.execute(job);
        }
        job.listeners.add(listener);
        return true;
    }

    /** Detaches the listener (told onDownloadCanceled); the transfer stops when none is left. */
    public void cancel(String url, DownloadListener listener) {
        synchronized (this) {
            Job job = jobs.get(url);
            if (job == null || !job.listeners.remove(listener)) {
                return;
            }
            if (job.listeners.isEmpty()) {
                job.canceled = true;
                jobs.remove(url);
            }
        }
        listener.onDownloadCanceled(url);
    }

    public void cancelAll() {
        List<Job> all;
        synchronized (this) {
            all = new ArrayList<Job>(jobs.values());
            jobs.clear();
            for (Job job : all) {
                job.canceled = true;
            }
        }
        for (Job job : all) {
            for (DownloadListener l : job.listeners) {
                l.onDownloadCanceled(job.url);
            }
        }
    }

    /** The downloaded file of the URL, or null when it is not in the cache. */
    public File getCacheFile(String url) {
        File file = cacheFile(url);
        return file.isFile() ? file : null;
    }

    public boolean hasCache(String url) {
        return cacheFile(url).isFile();
    }

    public void cleanCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, d)));
        } catch (Exception e) {
            return new File(cacheDir, String.valueOf(url.hashCode()));
        }
    }

    /** Ends the job unless it was cancelled; returns its listeners to tell. */
    private synchronized List<DownloadListener> finish(Job job) {
        if (job.canceled || jobs.get(job.url) != job) {
            return new ArrayList<DownloadListener>();
        }
        jobs.remove(job.url);
        return new ArrayList<DownloadListener>(job.listeners);
    }

    private synchronized List<DownloadListener> listeners(Job job) {
        return new ArrayList<DownloadListener>(job.listeners);
    }

    private final class Job implements Runnable {
        final String url;
        final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
        volatile boolean canceled;

        Job(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            if (canceled) {
                return;
            }
            File target = cacheFile(url);
            File tmp = new File(target.getPath() + ".tmp");
            DownloadResult result = new DownloadResult(url);
            try {
                cacheDir.mkdirs();
                URLConnection conn = new URL(url).openConnection();
                HttpEngine.Options options = HttpEngine.getOptions();
                conn.setConnectTimeout(options.connectTimeout);
                conn.setReadTimeout(options.readTimeout);
                long done = httpRange && tmp.isFile() ? tmp.length() : 0;
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                boolean append = false;
                if (conn instanceof HttpURLConnection) {
                    int status = ((HttpURLConnection) conn).getResponseCode();
                    if (status >= 400) {
                        result.setErrorCode(status);
                        failed(result);
                        return;
                    }
                    append = status == HttpURLConnection.HTTP_PARTIAL;
                }
                if (!append) {
                    done = 0;
                }
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : length + done;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp, append);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (canceled) {
                            return;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        float percent = total > 0 ? (float) done / total : 0f;
                        for (DownloadListener l : listeners(this)) {
                            l.onDownloadProgress(url, total, percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (canceled) {
                    return;
                }
                target.delete();
                if (!tmp.renameTo(target)) {
                    result.setErrorCode(DownloadResult.ERROR_STORE);
                    failed(result);
                    return;
                }
                result.setPath(target.getAbsolutePath());
                for (DownloadListener l : finish(this)) {
                    l.onDownloadSucceed(url, result);
                }
            } catch (IOException e) {
                result.setErrorCode(DownloadResult.ERROR_IO);
                failed(result);
            }
        }

        private void failed(DownloadResult result) {
            for (DownloadListener l : finish(this)) {
                l.onDownloadFailed(url, result);
            }
        }
    }

    public interface DownloadListener {
        void onDownloadSucceed(String url, DownloadResult result);

        void onDownloadFailed(String url, DownloadResult result);

        void onDownloadCanceled(String url);

        /** totalSize is -1 when the server does not tell; percent runs from 0 to 1. */
        void onDownloadProgress(String url, long totalSize, float percent);
    }
}
