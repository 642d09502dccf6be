/*
 * Reads a Reader to its end into one String, and writes or appends a String to a path. Write
 * failures come back as false instead of an exception.
 */
package com.kwai.common.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/** Whole-text reads and writes of small files. */
public class IOUtils {

    /** Reads everything the reader holds, then closes it. */
    public static String readAll(Reader reader) throws IOException {
        // The finally closes the reader even when read throws, so the caller hands ownership of
        // the reader to this method.
        try {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[4096];
            // Loops until read returns -1 at the end of the stream, and each pass appends only the
            // n chars it actually filled.
            for (int n; (n = reader.read(buf)) > 0; ) {
                text.append(buf, 0, n);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    /** Writes the text to the file at path, appended or in place of what it held; false on failure. */
    public static boolean write(String path, String text, boolean append) {
        if (path == null) {
            return false;
        }
        // try-with-resources closes the writer, which flushes the text. An IOException while
        // opening, writing or closing gives false.
        try (Writer writer = new FileWriter(path, append)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
