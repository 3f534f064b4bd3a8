/*
 * Reports and clears Glide's image caches. getCacheSize walks the photo cache directory and
 * formats its total bytes, and clearImageAllCache empties the memory cache and then the disk
 * cache. The single instance holds no state, so getInstance only saves building new objects.
 */
package com.mivono.charge.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of Glide's image caches.
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance;

    public static GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /** The disk cache's size as text, e.g. "0KB", "356.5KB" or "12.03MB". */
    public String getCacheSize(Context context) {
        return getFormatSize(getFolderSize(Glide.getPhotoCacheDir(context)));
    }

    /**
     * Clears the memory cache at once (this must run on the main thread) and the disk cache on a
     * worker thread.
     */
    public void clearImageAllCache(Context context) {
        // Using the application context keeps the worker thread from holding on to an activity
        // that has finished.
        final Context appContext = context.getApplicationContext();
        Glide.get(appContext).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
    }

    private long getFolderSize(File dir) {
        long size = 0;
        // A null directory or a failed listing counts as 0 bytes, so a missing cache reads "0KB".
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are added up recursively, so nested cache folders count too.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private String getFormatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.##");
        // Sizes under 1 MB are shown in KB, even below 1 KB, e.g. 512 bytes gives "0.5KB"; 1536 KB
        // gives "1.5MB", and 1024 MB or more is shown in GB.
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return df.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return df.format(mb) + "MB";
        }
        return df.format(mb / 1024) + "GB";
    }
}
