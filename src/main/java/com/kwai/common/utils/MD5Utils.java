/*
 * Computes MD5 digests of text or of a file's bytes, and turns digest bytes into lower-case hex.
 * Every failure path returns "" or null instead of throwing.
 */
package com.kwai.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

    /** The MD5 of the text (UTF-8) as 32 lower-case hex digits; "" for null. */
    public static String getMd5Digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff maps a negative byte into 0..255 so that %02x prints two
                // digits: byte -1 becomes "ff" and byte 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The MD5 digest of a file's bytes; null when it cannot be read. */
    public static byte[] getFileMD5Digest(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is streamed in 8 KB blocks, so memory use stays the same whatever the file
            // size.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return md.digest();
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on every path. A failure while closing is ignored, so it cannot
            // replace a digest that was already computed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Lower-case hex of the bytes; "" for null. */
    public static String toHexString(byte[] bytes) {
        // When paired with getFileMD5Digest, that method's null on failure comes out here as "".
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
