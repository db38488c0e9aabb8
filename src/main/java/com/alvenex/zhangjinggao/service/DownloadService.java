/*
 * A bound Android service that keeps the CPU running for as long as it exists. onCreate takes a
 * partial wake lock and onDestroy releases it, so the lock spans the whole service lifetime no
 * matter how many clients bind or unbind.
 */
package com.alvenex.zhangjinggao.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class DownloadService extends Service {
    private String downloadUrl = "";
    private String fileName = "";
    private int progress = 0;
    private boolean downloading = false;
    private NotificationManager notificationManager;
    private PowerManager.WakeLock wakeLock;
    private final IBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The class name serves as the wake lock tag, and no timeout is given, so the lock stays
        // held until the release in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        Log.d("DownloadService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownloadService", "onStartCommand");
        // START_NOT_STICKY means the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakeLock.release();
        Log.d("DownloadService", "onDestroy");
    }

    public class DownloadBinder extends Binder {
    }
}
