/*
 * Wraps one NotificationCompat.Builder and one notification id. initChannel must come first, since
 * it creates the builder that every other method uses. The setters then fill the builder in a
 * chain, and build marks it ongoing. setProgress and updateProgress post it with notify under the
 * same id, so each post replaces the last one, and cancel removes it.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** One progress notification, built in a chain and then updated in place. */
public class NotificationHelper {
    private final NotificationManager manager;
    private final Context context;
    private NotificationCompat.Builder builder;
    private int id;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationHelper initChannel(int id, String channelId, String channelName, boolean vibration, boolean lights, Uri sound) {
        this.id = id;
        // Channels exist only from Android O on; before that the sound is set on the builder
        // alone, and the vibration and lights flags are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibration);
            channel.enableLights(lights);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // setOnlyAlertOnce keeps repeated progress updates from sounding again.
        builder = new NotificationCompat.Builder(context, channelId).setSound(sound).setOnlyAlertOnce(true);
        return this;
    }

    public NotificationHelper setTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationHelper setContent(String content) {
        builder.setContentText(content);
        return this;
    }

    public NotificationHelper setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public NotificationHelper setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public NotificationHelper build() {
        // build only sets the notification ongoing; nothing is shown until setProgress is called.
        builder.setOngoing(true);
        return this;
    }

    public void setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        manager.notify(id, builder.build());
    }

    /** Shows the text and progress; a finished notification loses its bar and can be swiped away. */
    public void updateProgress(String content, int max, int progress, boolean finished) {
        // When finished, the notification stops being ongoing and cancels itself on tap; the bar
        // is still drawn as determinate, for example 100 of 100.
        builder.setContentText(content).setOngoing(!finished).setAutoCancel(finished);
        setProgress(max, progress, false);
    }

    public void cancel() {
        manager.cancel(id);
    }
}
