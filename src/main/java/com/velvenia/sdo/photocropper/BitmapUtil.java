/*
 * Opens the uri through the ContentResolver and decodes the whole stream at full size, closing the
 * stream whether or not decoding succeeds.
 */
package com.velvenia.sdo.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Reads the image at uri (file or content); null if it is not an image.
     *
     * @throws IOException if it cannot be opened, e.g. the file is missing
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream may return null instead of throwing, and that case is turned into an
        // IOException too.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
