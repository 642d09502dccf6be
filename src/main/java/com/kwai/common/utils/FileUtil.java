/*
 * Reads and writes UTF-8 text and copies bytes between assets and files, built on two private
 * helpers. readAll drains any stream through an 8 KiB buffer, and write creates missing parent
 * folders and then replaces the target. Errors are logged at debug level and become "" or false.
 * Every stream is closed in a finally block through close, which drops its own failures.
 */
package com.kwai.common.utils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small text-file helpers of the asset downloader: contents are UTF-8 text, and a file that
 * cannot be read gives "".
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /** The trimmed text of an app asset; "" when it is missing. */
    public static String readAssetFileToString(String fileName) {
        InputStream in = null;
        try {
            in = GlobalData.getContext().getAssets().open(fileName);
            // Only asset text is trimmed; readFile keeps surrounding whitespace.
            return new String(readAll(in), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Flog.d(TAG, "no asset " + fileName);
            return "";
        } finally {
            close(in);
        }
    }

    /** The text of a file; "" when it cannot be read. */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Flog.d(TAG, "readFile " + file + ": " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    /** Writes the text over the file at path, making its parent folders; false on failure. */
    public static boolean saveFile(String content, String path) {
        // Null content fails at once and writes nothing.
        if (content == null) {
            return false;
        }
        return write(content.getBytes(StandardCharsets.UTF_8), path);
    }

    /** Copies the file at src to dst (replacing it); false on failure. */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // The whole source is held in memory before writing, so a large file costs its full
            // size in heap.
            return write(readAll(in), dst);
        } catch (IOException e) {
            Flog.d(TAG, "copyFile " + src + ": " + e.getMessage());
            return false;
        } finally {
            close(in);
        }
    }

    private static boolean write(byte[] bytes, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; a failed creation surfaces as the
            // FileOutputStream error below.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // Without the append flag, FileOutputStream truncates, so an existing file is fully
            // replaced.
            out = new FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            Flog.d(TAG, "write " + path + ": " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream; a short read just loops again.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Takes Closeable so one helper serves both input and output streams.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
