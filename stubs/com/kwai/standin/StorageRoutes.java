// Stand-in for the game's cloud-storage sign server (Config.signUrl for photos, Config.filesignUrl
// for files) and for the storage host that serves the stored files (/cos/...), on the stand-in
// game server. Sign requests get a storage sign from the CloudStore of the Tencent upload stand-in;
// register requests are checked against the session key and kept in memory.
package com.kwai.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.upload.CloudStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StorageRoutes {
    /** The paths of Config's default sign URLs. */
    public static final String PHOTO_PATH = "/image/heitao/";
    public static final String FILE_PATH = "/file/tencent/";
    public static final String STORE_PATH = "/cos/";

    /** Register replies: errno 0 ok, 1 session check failed, 2 no such file, 3 the same file is already registered. */
    public static final int ERRNO_OK = 0;
    public static final int ERRNO_SIGN = 1;
    public static final int ERRNO_NO_FILE = 2;
    public static final int ERRNO_DUPLICATE = 3;

    private static final long SIGN_SECONDS = 3600;
    private static final String SECRET = new BigInteger(80, new SecureRandom()).toString(36);

    /** The session key the game server gives an account at a login time (the "sign" of setAccount). */
    public static String sessionKey(String accountId, int time) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((accountId + ":" + time + ":" + SECRET).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void install(HttpServer http) {
        http.createContext(PHOTO_PATH, new SignServer(PHOTO_PATH));
        http.createContext(FILE_PATH, new SignServer(FILE_PATH));
        http.createContext(STORE_PATH, new StoreServer());
        CloudStore.baseUrl = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort()
                + STORE_PATH.substring(0, STORE_PATH.length() - 1);
    }

    private static final class Registration {
        String accountId;
        String fileId;
        String storePath;
        String md5;
    }

    private static final class SignServer implements HttpHandler {
        private final String prefix;
        private final Map<String, Registration> registered = new HashMap<String, Registration>();

        SignServer(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String action = ex.getRequestURI().getPath().substring(prefix.length());
            Map<String, String> p = params(ex);
            JSONObject reply = new JSONObject();
            try {
                boolean sessionOk = !p.containsKey("sign")
                        || sessionKey(p.get("accountid"), Integer.parseInt(p.get("time"))).equals(p.get("sign"));
                if (action.equals("upload") || action.equals("stat") || action.equals("del") || action.equals("copy")) {
                    if (!sessionOk) {
                        reply.put("sign", "check sign failed");
                    } else {
                        reply.put("sign", CloudStore.sign(p.get("fileid"), SIGN_SECONDS));
                        reply.put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    }
                } else if (action.equals("upload_success")) {
                    reply.put("errno", sessionOk ? register(p) : ERRNO_SIGN);
                } else if (action.equals("del_success")) {
                    reply.put("errno", sessionOk ? unregister(p) : ERRNO_SIGN);
                } else {
                    send(ex, 404, "{}".getBytes("UTF-8"), "application/json");
                    return;
                }
            } catch (Exception e) {
                send(ex, 400, "{}".getBytes("UTF-8"), "application/json");
                return;
            }
            send(ex, 200, reply.toString().getBytes("UTF-8"), "application/json");
        }

        private synchronized int register(Map<String, String> p) throws IOException {
            String storePath = CloudStore.pathOfUrl(p.get("url"));
            File file = storePath == null ? null : CloudStore.file(storePath);
            if (file == null || !file.isFile()) {
                return ERRNO_NO_FILE;
            }
            Registration r = new Registration();
            r.accountId = p.get("accountid");
            r.fileId = CloudStore.normalize(p.get("fileid"));
            r.storePath = storePath;
            r.md5 = CloudStore.digest(file, "MD5");
            for (Registration other : registered.values()) {
                if (other.accountId.equals(r.accountId) && other.md5.equals(r.md5) && !other.fileId.equals(r.fileId)) {
                    return ERRNO_DUPLICATE;
                }
            }
            registered.put(r.fileId, r);
            return ERRNO_OK;
        }

        /** The file id may come as given at upload or as its full /appid/bucket/ store path. */
        private synchronized int unregister(Map<String, String> p) {
            String id = CloudStore.normalize(p.get("fileid"));
            for (Iterator<Registration> it = registered.values().iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if ((r.fileId.equals(id) || r.storePath.equals(id)) && r.accountId.equals(p.get("accountid"))) {
                    it.remove();
                    return ERRNO_OK;
                }
            }
            return ERRNO_NO_FILE;
        }
    }

    /** Serves the stored files, honouring "Range: bytes=N-". */
    private static final class StoreServer implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath().substring(STORE_PATH.length() - 1);
            File file = CloudStore.file(path);
            if (file == null || !file.isFile()) {
                send(ex, 404, new byte[0], "text/plain");
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            // Only the open-ended form bytes=N- is honoured here; a bounded range such as
            // bytes=0-99 or a suffix range such as bytes=-100 falls through to a 200 with the
            // whole file, whereas Tencent COS serves those ranges as well.
            if (range != null && range.matches("bytes=\\d+-")) {
                int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), data.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                byte[] part = new byte[data.length - from];
                System.arraycopy(data, from, part, 0, part.length);
                send(ex, 206, part, "application/octet-stream");
                return;
            }
            send(ex, 200, data, "application/octet-stream");
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        String form = body.toString("UTF-8");
        Map<String, String> map = new HashMap<String, String>();
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
