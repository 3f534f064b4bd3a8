/*
 * Shows and updates one download-progress notification under a fixed id. notify_progress creates
 * the builder and posts it; setNotifyProgress and setNotifyProgressComplete change that builder
 * and post it again; clear removes it. notify_progress must run first, because the other two use
 * cBuilder, which it creates.
 */
package com.mivono.charge.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * One progress notification, shown while the update downloads in the background.
 */
public class NotifyUtil {
    private static final String CHANNEL_ID = "download";
    private final Context mContext;
    private final int notifyId;
    private final NotificationManager nm;
    private NotificationCompat.Builder cBuilder;

    public NotifyUtil(Context context, int id) {
        // The application context keeps this object from holding on to the screen that made it.
        mContext = context.getApplicationContext();
        notifyId = id;
        nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 on, a notification without a registered channel is not shown, so the
        // channel is created before any notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void notify_progress(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                                String content, boolean sound, boolean vibrate, boolean lights) {
        // Sound, vibration and lights are OR-ed into one defaults mask, e.g. sound and lights only
        // gives DEFAULT_SOUND | DEFAULT_LIGHTS.
        int defaults = 0;
        if (sound) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }
        // Ongoing keeps the user from swiping the notification away during the download, and
        // setOnlyAlertOnce stops frequent progress reposts from sounding or vibrating again.
        cBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(defaults)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        nm.notify(notifyId, cBuilder.build());
    }

    public void setNotifyProgress(int max, int progress, boolean indeterminate) {
        // The builder is reused, so the title and text stay as they are and only the bar changes
        // on each repost.
        cBuilder.setProgress(max, progress, indeterminate);
        nm.notify(notifyId, cBuilder.build());
    }

    public void setNotifyProgressComplete() {
        // Progress 0 of 0 removes the bar, and clearing ongoing lets the user dismiss the finished
        // notification.
        cBuilder.setContentText("下载完成").setProgress(0, 0, false).setOngoing(false);
        nm.notify(notifyId, cBuilder.build());
    }

    public void clear() {
        nm.cancel(notifyId);
    }
}
