/*
 * Takes an app update from download to install. downloadAPK starts a DownloadTask into the cache
 * directory and, while it runs, reposts a timer that reports progress, which stops on success or
 * failure. installAPK then hands the saved file to the system installer. The callbacks come in
 * this order: onStart, repeated onLoading, and then either onComplete with the file path or
 * onFail.
 */
package com.mivono.charge.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.mivono.charge.android.util.DownloadTask;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the update apk through DownloadTask and installs it. Progress is reported every
 * 500 ms as (100, percent); every callback runs on the main thread.
 */
public class InstallUtils {
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws
     * and installAPK reports onFail.
     */
    private static final String AUTHORITY = "com.mivono.charge.fileprovider";
    private final Context context;
    private final String httpUrl;
    private final String saveName;
    private final DownloadCallBack downloadCallBack;

    public InstallUtils(Context context, String httpUrl, String saveName, DownloadCallBack downloadCallBack) {
        this.context = context;
        this.httpUrl = httpUrl;
        this.saveName = saveName;
        this.downloadCallBack = downloadCallBack;
    }

    /**
     * Must be called on the main thread. The apk goes to the app's external cache directory, or
     * its internal one when there is no external storage.
     */
    public void downloadAPK() {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The file name is saveName plus ".apk", e.g. "update" gives update.apk in the chosen
        // directory.
        final DownloadTask task = new DownloadTask(httpUrl, new File(dir, saveName + ".apk"));
        // A main-looper handler keeps all progress reports on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable progress = new Runnable() {
            @Override
            public void run() {
                downloadCallBack.onLoading(100, task.getProgress());
                // Reposting itself gives a report every 500 ms until removeCallbacks stops it.
                handler.postDelayed(this, 500);
            }
        };
        downloadCallBack.onStart();
        task.downloadAsyn(context, new DownloadTask.OnDownloadTaskCompleted() {
            @Override
            public void onDownloadTaskCompleted(DownloadTask task) {
                // The timer is stopped first, so no late progress report can follow onComplete.
                handler.removeCallbacks(progress);
                // A final 100 out of 100 fills the bar even if the last timed report was lower.
                downloadCallBack.onLoading(100, 100);
                downloadCallBack.onComplete(task.getLocFile().getPath());
            }
        }, new DownloadTask.OnDownloadTaskFailed() {
            @Override
            public void onDownloadTaskFailed(DownloadTask task) {
                handler.removeCallbacks(progress);
                downloadCallBack.onFail(new IOException("下载失败: " + httpUrl));
            }
        });
        // The first report comes 500 ms after the task starts; a download that ends sooner removes
        // it, so no timed report is sent.
        handler.postDelayed(progress, 500);
    }

    /**
     * Opens the system installer on the apk; from Android 7 on the file is shared through the
     * app's FileProvider.
     */
    public static void installAPK(Context context, String path, InstallCallBack callBack) {
        try {
            File apk = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // onComplete only means the installer was opened, not that the user finished
            // installing.
            callBack.onComplete();
        } catch (Exception e) {
            // Any failure, such as no app handling the intent, goes to onFail instead of being
            // thrown.
            callBack.onFail(e);
        }
    }

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);
    }

    public interface InstallCallBack {
        void onComplete();

        void onFail(Exception e);
    }
}
