/*
 * Reports whether external storage is mounted and measures free and total space on it and on the
 * internal data partition. Each size has a wrapper that uses the external storage directory and a
 * form that takes any directory. That form returns -1 for null input and, below API 9, for a
 * missing directory. From API 9 the File space methods answer directly. Older levels multiply the
 * StatFs block size by a block count, using the long variants from API 18 on.
 */
package com.velvenia.sdo.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount returns false.
     */
    public static boolean ExistSDCard() {
        String state = Environment.getExternalStorageState();
        if(state != null) {
            if (state.equals(Environment.MEDIA_MOUNTED))
                return true;
        }
        return false;
    }

    /**
     * 获得sd卡总大小
     */
    public static long getSDAllSize() {
        return getAllSize(Environment.getExternalStorageDirectory());
    }

    /**
     * 获得sd卡总大小
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getAllSize(File dir) {
        if(dir == null)
            return -1;
        // The literal 9 is Gingerbread, the level named in @TargetApi. getTotalSpace returns 0,
        // not -1, when the path does not name a partition.
        if(Build.VERSION.SDK_INT >= 9) {
            return dir.getTotalSpace();
        }else {
            if(!dir.exists()) {
                return -1;
            }
            final StatFs statFs = new StatFs(dir.getPath());

            final long blockSize;
            final long allSize;

            if(Build.VERSION.SDK_INT >= 18) {
                blockSize = statFs.getBlockSizeLong();
                allSize = statFs.getBlockCountLong();
            }else {
                blockSize = statFs.getBlockSize();
                allSize = statFs.getBlockCount();
            }

            // Both factors are long, so 4096-byte blocks times 1,000,000 blocks gives
            // 4,096,000,000 without int overflow.
            return blockSize * allSize;
        }
    }

    /**
     * 获取当前可用内存大小
     */
    public static long getSDAvailableSize() {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    /**
     * 获取当前可用内存大小
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getAvailableSize(File dir) {
        if(dir == null)
            return -1;
        if(Build.VERSION.SDK_INT >= 9) {
            // Usable space counts only the bytes this app can write, which can be less than free
            // space.
            return dir.getUsableSpace();
        }else {
            if(!dir.exists()) {
                return -1;
            }
            final StatFs statFs = new StatFs(dir.getPath());

            final long blockSize;
            final long availableSize;

            if(Build.VERSION.SDK_INT >= 18) {
                blockSize = statFs.getBlockSizeLong();
                // Available blocks exclude those reserved for the system, which matches what
                // getUsableSpace reports on newer levels.
                availableSize = statFs.getAvailableBlocksLong();
            }else {
                blockSize = statFs.getBlockSize();
                availableSize = statFs.getAvailableBlocks();
            }

            return blockSize * availableSize;
        }
    }

    /**
     * 获取当前剩余内存大小
     */
    public static long getSDFreeSize() {
        return getFreeSize(Environment.getExternalStorageDirectory());
    }

    /**
     * 获取当前剩余内存大小
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getFreeSize(File dir) {
        if(dir == null)
            return -1;
        if(Build.VERSION.SDK_INT >= 9) {
            // Free space includes blocks reserved for the system, so it can be larger than the
            // value from getAvailableSize.
            return dir.getFreeSpace();
        }else {
            if(!dir.exists()) {
                return -1;
            }
            final StatFs statFs = new StatFs(dir.getPath());

            final long blockSize;
            final long availableSize;

            if(Build.VERSION.SDK_INT >= 18) {
                blockSize = statFs.getBlockSizeLong();
                availableSize = statFs.getFreeBlocksLong();
            }else {
                blockSize = statFs.getBlockSize();
                availableSize = statFs.getFreeBlocks();
            }

            return blockSize * availableSize;
        }
    }

    /**
     * 获取磁盘空间剩余大小
     */
    public static long getSystemFreeSize() {
        // Measures the internal data partition, not external storage, and reports available,
        // non-reserved bytes. It has no null check or API 9 branch because it always goes through
        // StatFs.
        final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        final long blockSize;
        final long availableSize;
        long sdCardSize = 0;

        if(Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            availableSize = statFs.getAvailableBlocksLong();
        }else {
            blockSize = statFs.getBlockSize();
            availableSize = statFs.getAvailableBlocks();
        }
        sdCardSize = availableSize * blockSize;

        return sdCardSize;
    }
}
