/*
 * Built once at class load from the external storage root; the trailing slash lets file names be
 * appended directly.
 */
package com.kwai.sdk.share.platform;

import android.os.Environment;

/**
 * Where QQ shares put the images they hand to QQ (QQ reads them from shared storage).
 */
public class QQConfig {
    public static final String QQ_SHARE_DIR = Environment.getExternalStorageDirectory().getPath() + "/allin/share/qq/";
}
