/*
 * Both public methods walk the same two roots. Sizing adds up file lengths recursively and formats
 * the total; clearing empties each root depth first. The external root is null-checked first
 * because getExternalCacheDir returns null when external storage is not available.
 */
package com.elvarix.mdcar.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and removal of the app's caches: the internal cache dir and, when there is one, the
 * external cache dir (image caches live there).
 */
public class CleanDataUtils {

    /**
     * The cache size as text, for example "0K", "512.00KB" or "1.25MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // Only file contents are counted; directories add nothing of their own.
        long cacheSize = getFolderSize(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes what the directory holds; the directory itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // A directory is emptied before its own delete, because File.delete fails on a non-empty
        // directory. Failed deletes are ignored and leave the file in place.
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, and either counts as
        // 0.
        if (fileList == null) {
            return 0;
        }
        for (File f : fileList) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Bytes to text in the largest unit that is at least 1, two decimals; under 1 KB is "0K".
     */
    private static String getFormatSize(double size) {
        // For 1,310,720 bytes this gives 1280 KB, then 1.25 MB, which is under 1 GB, so the result
        // is "1.25MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString rounds the value as the double prints rather than its
            // binary expansion, so HALF_UP turns 1.005 into 1.01.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        // Anything from 1 GB up stays in GB, so 2048 GB prints as "2048.00GB".
        return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
