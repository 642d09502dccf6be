// Part of the Tencent upload SDK stand-in (cloud-storage outside code): the "cloud" itself, a folder
// under java.io.tmpdir holding /appid/bucket/fileId, its URLs (served by the stand-in server when it
// has set baseUrl, else file:// URLs) and the upload signs (HMAC with a key made at start) that the
// stand-in sign server hands out and every task checks.
package com.tencent.upload;

import android.graphics.BitmapFactory;

import com.tencent.upload.task.data.FileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudStore {
    public static final int ERROR_LOCAL_FILE = -1;
    public static final int ERROR_SIGN = -96;
    public static final int ERROR_PATH_CONFLICT = -177;
    public static final int ERROR_NOT_EXIST = -197;

    /** "http://host:port/cos" when the stand-in server serves the store; null for file:// URLs. */
    public static volatile String baseUrl;

    /**
     * A new random key is made each time the class loads, so signs handed out before a restart
     * fail verify. A sign from Tencent's cloud storage stays valid until it expires, because it is
     * made from a lasting secret key.
     */
    private static final byte[] KEY = new byte[20];
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> ATTRIBUTES = new ConcurrentHashMap<String, String>();
    private static File root;

    static {
        RANDOM.nextBytes(KEY);
    }

    private CloudStore() {
    }

    public static synchronized File root() {
        if (root == null) {
            try {
                // Each process gets a fresh temp folder, so files uploaded in an earlier run are
                // not found again. Tencent's cloud storage keeps them.
                root = Files.createTempDirectory("cos-standin").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return root;
    }

    /** "/appid/bucket/fileId" with repeated slashes collapsed. */
    public static String path(String appid, String bucket, String fileId) {
        return normalize("/" + appid + "/" + bucket + "/" + fileId);
    }

    public static String normalize(String p) {
        return ("/" + p).replaceAll("/+", "/");
    }

    /** The stored file of a path, or null for a path that leaves the store. */
    public static File file(String path) {
        File f = new File(root(), normalize(path).substring(1));
        try {
            return f.getCanonicalPath().startsWith(root().getCanonicalPath()) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String url(String path) {
        String base = baseUrl;
        return base != null ? base + normalize(path) : file(path).toURI().toString();
    }

    /** The store path a URL made by {@link #url} points at, or null. */
    public static String pathOfUrl(String url) {
        String base = baseUrl;
        if (url == null) {
            return null;
        }
        if (base != null && url.startsWith(base + "/")) {
            return normalize(url.substring(base.length()));
        }
        String rootUri = root().toURI().toString();
        return url.startsWith(rootUri) ? normalize(url.substring(rootUri.length())) : null;
    }

    public static void setAttribute(String path, String attribute) {
        ATTRIBUTES.put(normalize(path), attribute == null ? "" : attribute);
    }

    public static String getAttribute(String path) {
        String a = ATTRIBUTES.get(normalize(path));
        return a == null ? "" : a;
    }

    public static void remove(String path) {
        ATTRIBUTES.remove(normalize(path));
    }

    /** A sign valid for the given seconds, for one file id, or for the whole bucket when fileId is empty. */
    public static String sign(String fileId, long seconds) {
        String plain = "e=" + (System.currentTimeMillis() / 1000 + seconds) + "&r=" + RANDOM.nextInt(Integer.MAX_VALUE)
                + "&f=" + (fileId == null ? "" : fileId);
        return hmac(plain) + ":" + plain;
    }

    /** Whether the sign is ours, unexpired, and for this file (given as fileId or as its store path). */
    public static boolean verify(String auth, String path, String fileId) {
        int colon = auth == null ? -1 : auth.indexOf(':');
        if (colon < 0) {
            return false;
        }
        String plain = auth.substring(colon + 1);
        int r = plain.indexOf("&r=");
        int f = plain.indexOf("&f=");
        if (!plain.startsWith("e=") || r < 0 || f < 0 || !hmac(plain).equals(auth.substring(0, colon))) {
            return false;
        }
        try {
            if (Long.parseLong(plain.substring(2, r)) < System.currentTimeMillis() / 1000) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        String signed = plain.substring(f + 3);
        return signed.isEmpty() || normalize(signed).equals(normalize(fileId)) || normalize(signed).equals(normalize(path));
    }

    /** What the store knows of a file: its URL, id and md5/size/type (and width/height for photos). */
    public static FileInfo fileInfo(String path, String fileId, Const.FileType type) throws IOException {
        File f = file(path);
        FileInfo info = new FileInfo();
        info.url = url(path);
        info.fileId = fileId;
        info.extendInfo = new HashMap<String, String>();
        info.extendInfo.put("file_md5", digest(f, "MD5"));
        info.extendInfo.put("file_size", String.valueOf(f.length()));
        String fileType = "file";
        if (type == Const.FileType.Photo) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = new BufferedInputStream(new FileInputStream(f));
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                in.close();
            }
            info.extendInfo.put("photo_width", String.valueOf(Math.max(o.outWidth, 0)));
            info.extendInfo.put("photo_height", String.valueOf(Math.max(o.outHeight, 0)));
            fileType = o.outMimeType == null ? "" : o.outMimeType.substring(o.outMimeType.indexOf('/') + 1);
        }
        info.extendInfo.put("file_type", fileType);
        return info;
    }

    public static String digest(File f, String algorithm) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return hex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String hmac(String plain) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(KEY, "HmacSHA1"));
            return hex(mac.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] d) {
        return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
    }
}
