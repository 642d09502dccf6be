/*
 * Keeps a process-wide key/value download configuration and a per-host cache of best IP lists,
 * both filled from a remote GetBestIp query. getBestIp answers from the IP cache at once. On a
 * miss it posts a ConfigFetchTask to a private handler thread. That task sends a BestIpQuery,
 * reads the HTTP body into a ConfigResponse, parses the JSON, and writes the IPs into ipCache and
 * the other values through updateConfig. getInt and getString read the config cache under a read
 * lock, while updateConfig writes it under the write lock and rebuilds the host blacklist.
 */
package com.tencent.download.global;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.download.config.IDownloadConfig;
import com.tencent.download.core.resolver.BaseResolver;
import com.tencent.download.module.log.DownloadLog;
import com.tencent.download.net.http.HttpEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigManager2 implements IDownloadConfig {
    /**
     * Monitor for the double-checked creation in getInstance; because instance is volatile, a
     * thread that sees it non-null also sees a fully built object.
     */
    private static final byte[] LOCK = new byte[0];
    private volatile static ConfigManager2 instance = null;
    private ReadWriteLock configLock = new ReentrantReadWriteLock();
    /**
     * Config values stored as raw strings; guarded by configLock, not by the map's own monitor.
     */
    private HashMap<String, String> cache = new HashMap<String, String>();
    private HandlerThread configThread;
    private Handler configHandler;
    /**
     * Maps a host to its comma-joined IP list; guarded by synchronizing on the map itself.
     */
    private HashMap<String, String> ipCache = new HashMap<String, String>();
    /**
     * Domain suffixes that getBestIp refuses to resolve; replaced wholesale on every updateConfig
     * call that carries any keys.
     */
    private List<String> blacklist = Collections.synchronizedList(new ArrayList<String>());

    private ConfigManager2() {
        new Handler(Looper.getMainLooper());
        // Configures the shared HttpEngine pool once, when the singleton is first built: two
        // threads, idle core threads expire after 120 seconds, a 5 s connect timeout and a 3 s
        // read timeout.
        HttpEngine.Options param = new HttpEngine.Options();
        param.corePoolSize = 2;
        param.allowCoreThreadTimeOut = true;
        param.maxPoolSize = 2;
        param.keepAliveTime = 120L;
        param.connectTimeout = 5000;
        param.keepAliveUnit = TimeUnit.SECONDS;
        param.readTimeout = 3000;
        HttpEngine.configure(param);

        // All fetch tasks run one at a time on this looper thread, so responses are never parsed
        // concurrently.
        configThread = new HandlerThread("dwCfgThread");
        configThread.start();
        configHandler = new Handler(configThread.getLooper());
    }

    private String getCachedValue(String key) {
        configLock.readLock().lock();
        try {
            return cache.get(key);
        } catch (Throwable e) {
            // Returns null both for a missing key and when the lookup throws, so callers treat
            // both as absent.
            return null;
        } finally {
            configLock.readLock().unlock();
        }
    }

    public static ConfigManager2 getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null)
                    instance = new ConfigManager2();
            }
        }
        return instance;
    }

    public final int getInt(String key, int defaultVal) {
        try {
            String s = getCachedValue(key);
            // A missing key gives null and a non-numeric value fails to parse; both throw and fall
            // back to defaultVal. For example, "12" gives 12 while "abc" gives defaultVal.
            return Integer.parseInt(s);
        } catch (Throwable e) {
            return defaultVal;
        }
    }

    public final String getString(String key, String defaultVal) {
        try {
            String s = getCachedValue(key);
            if (s == null) {
                return defaultVal;
            } else {
                return s;
            }
        } catch (Throwable e) {
            return defaultVal;
        }
    }

    /**
     * Returns the cached comma-joined IP list for the URL's host, or null when the host is
     * blacklisted or nothing is cached yet. A miss only schedules a background fetch, so the first
     * call for a host returns null and a later call sees the result.
     */
    public final String getBestIp(String appId, String url) {
        String txt;
        final String key = com.tencent.download.core.UrlUtils.getHost(url);

        // url 命中 blacklist 中的 domain 则直接返回 null
        boolean inBlacklist = false;
        if (!TextUtils.isEmpty(key)) {
            for (String host : blacklist) {
                // Matches the host itself or any subdomain. With the entry example.com, both
                // example.com and a.example.com match, but badexample.com does not, because the
                // dot is required.
                if (key.equals(host) || key.endsWith("."+host)) {
                    inBlacklist = true;
                    break;
                }
            }
        }
        if (inBlacklist)
            return null;

        synchronized (ipCache) {
            txt = ipCache.get(key);
        }
        // Every miss posts its own task, so several lookups of one host before the first answer
        // arrives each queue a fetch on the config thread.
        if (TextUtils.isEmpty(txt)) {
            configHandler.post(new ConfigFetchTask(appId, url));
        }
        return txt;
    }

    @Override
    public final void clearIpCache() {
        synchronized (ipCache) {
            ipCache.clear();
        }
    }

    /**
     * Merges newConfig into the cache, overwriting existing keys and keeping the others; a null or
     * empty map changes nothing, including the blacklist.
     */
    public final void updateConfig(Map<String, String> newConfig, String lastUpdate) {
        if (newConfig != null && newConfig.size() > 0) {
            configLock.writeLock().lock();
            try {
                cache.putAll(newConfig);

                // set blacklist
                blacklist.clear();
                String configKey = "blacklist";
                String blacklistTxt = newConfig.get(configKey);
                if (blacklistTxt != null) {
                    // Entries are stored exactly as split, with no trimming.
                    String[] hosts = blacklistTxt.split(",");
                    if (hosts != null && hosts.length > 0) {
                        for (String host : hosts) {
                            blacklist.add(host);
                        }
                    }
                }
            } catch (Throwable e) {
            } finally {
                configLock.writeLock().unlock();
            }
        }
    }

    /**
     * Runnable posted by getBestIp. It queries the primary endpoint and, only if that gives no
     * usable answer, repeats the same query against a fixed fallback address.
     */
    final class ConfigFetchTask implements Runnable {
        private final String appId;
        private String url;
        private ConfigManager2 owner = ConfigManager2.this;

        public ConfigFetchTask(String appId, String url) {
            this.url = url;
            this.appId = appId;
        }

        @Override
        public final void run() {
            // fetch best ip

            boolean hasConfigObtained = false;
            final String appId = this.appId;
            final String url = this.url;

            BestIpQuery query1 = owner.new BestIpQuery(appId, url);
            // ExpiresStamp is the current Unix time in seconds plus 3600, one hour ahead. The
            // download URL is URL-encoded so that its own query string stays inside a single
            // parameter.
            String CGI = String.format("http://%s/?Action=GetBestIp&ExpiresStamp=%d&appid=%s&Plat=0&download_url=%s", "upload.image.myqcloud.com", System.currentTimeMillis() / 1000 + 3600, query1.appId, BestIpQuery.urlEncode(query1.url));
            ConfigResponse resp = query1.fetch(CGI);

            // A null response means the HTTP read failed; a false parse means the body was empty,
            // carried a non-zero code, or was malformed.
            if (resp != null && parseResponse(resp)) {
                hasConfigObtained = true;
            }

            if (!hasConfigObtained) {
                BestIpQuery query2 = owner.new BestIpQuery(appId, url);
                CGI = String.format("http://%s/?Action=GetBestIp&ExpiresStamp=%d&appid=%s&Plat=0&download_url=%s", "203.0.113.11", System.currentTimeMillis() / 1000 + 3600, query2.appId, BestIpQuery.urlEncode(query2.url));
                resp = query2.fetch(CGI);

                if (resp != null) {
                    // The fallback result is applied if it parses; its success flag is not checked
                    // further.
                    parseResponse(resp);
                }
            }
        }

        /**
         * Expects a body such as {code:0, data:...}, where data is read as a string and parsed
         * again to get client_ip, iplist and config. Returns true only when every step through
         * config parsing succeeds. A missing field throws into the catch and gives false, but an
         * iplist already stored in ipCache stays.
         */
        private boolean parseResponse(ConfigResponse response) {
            if (response != null) {
                String content = response.body;
                JSONObject json;
                final HashMap<String, String> newConfig = new HashMap<String, String>();
                boolean success = false;
                try {
                    BaseResolver.logger.info("DownloadConfig", "Config Content:" + content);

                    if (TextUtils.isEmpty(content))
                        return success;

                    json = new JSONObject(content);
                    int code = json.getInt("code");
                    if (code != 0)
                        return success;

                    String data = json.getString("data");
                    if (TextUtils.isEmpty(data))
                        return success;

                    JSONObject dataJson = new JSONObject(data);
                    JSONArray dataKeyNames = dataJson.names();
                    if (dataKeyNames == null)
                        return success;
                    String clientIp = dataJson.getString("client_ip");
                    if (clientIp != null)
                        newConfig.put("client_ip", clientIp);
                    dataKeyNames = dataJson.getJSONArray("iplist");
                    if (dataKeyNames != null) {
                        String ips = "";
                        // Joins the IPs with a trailing comma, so ["a","b"] becomes "a,b,".
                        // String.split drops the trailing empty entry, so IpResolver sees two
                        // items.
                        synchronized (owner.ipCache) {
                            for (int i = 0; i < dataKeyNames.length(); i++) {
                                String ip = dataKeyNames.getString(i);
                                ips += ip + ",";
                            }
                            // Keyed by the host of the queried URL, which is the same key
                            // getBestIp looks up.
                            owner.ipCache.put(response.key, ips);
                        }
                    }
                    data = dataJson.getString("config");
                    JSONObject configJson = new JSONObject(data);
                    dataKeyNames = configJson.names();
                    // Every config entry is stored as a string, so nested values arrive as their
                    // JSON text and getInt parses numbers later.
                    for (int i = 0; i < dataKeyNames.length(); i++) {
                        String keyName = dataKeyNames.getString(i);
                        String keyValue = configJson.getString(keyName);
                        newConfig.put(keyName, keyValue);
                    }

                    success = true;
                } catch (Throwable e) {
                    DownloadLog.error("DownloadConfig", "Parser Config Error! " + content, e);
                }
                if (success) {
                    if (newConfig.size() > 0) {
                        // Passes the merged map, which may hold only client_ip; even then
                        // updateConfig clears the blacklist.
                        owner.updateConfig(newConfig, newConfig.get("last_update"));
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Carries one HTTP reply: key is the queried URL's host and body is the raw text.
     */
    public final class ConfigResponse {
        public String key;
        public String body;
    }

    /**
     * Holds one URL and its host. fetch performs a blocking GET, so it has to run off the Android
     * main thread, as ConfigFetchTask does.
     */
    public final class BestIpQuery {
        private ConfigManager2 owner = ConfigManager2.this;
        private String appId;
        private String urlKey;
        private String url;

        public BestIpQuery(String appId, String url) {
            this.url = url;
            this.appId = appId;
            this.urlKey = com.tencent.download.core.UrlUtils.getHost(url);
        }

        /**
         * Returns null or empty input unchanged, and falls back to the raw URL if encoding fails.
         */
        private static String urlEncode(String url) {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            try {
                return URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        public final ConfigResponse fetch(String cgi) {
            if (TextUtils.isEmpty(cgi))
                return null;

            BaseResolver.logger.info("DownloadConfig", "CGI: " + cgi);

            ConfigResponse response = owner.new ConfigResponse();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(cgi).openConnection();
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int bytesRead = 0;
                // Reads until read returns -1 at the end of the stream; the body is then decoded
                // with the platform default charset.
                while ((bytesRead = inputStream.read(buffer, 0, 4096)) > 0) {
                    baos.write(buffer, 0, bytesRead);
                }
                response.key = this.urlKey;
                response.body = new String(baos.toByteArray());
                return response;
            } catch (Exception e) {
                DownloadLog.error("DownloadConfig", "query config error!", e);
            }
            // Returning null on any connect or read error lets the caller try the fallback
            // endpoint.
            return null;
        }

    }
}
