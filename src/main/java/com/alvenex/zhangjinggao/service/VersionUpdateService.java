/*
 * Downloads an Android package while showing a progress notification, then opens the system
 * installer on the result. A client binds, gets the instance through
 * VersionUpdateBinder.getService and calls startDownload. The download callbacks update the
 * notification and forward events to the caller's listener. They then post a message to the
 * handler, and handleMessage shows the toast or launches the install before calling stopSelf. The
 * handler is created in onCreate, which runs before any binding, so it exists before startDownload
 * can be called.
 */
package com.alvenex.zhangjinggao.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import downloader.DownloadListener;
import downloader.Downloader;

import storage.StoragePaths;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.NotificationHelper;

public class VersionUpdateService extends Service implements Handler.Callback {
    private final IBinder binder = new VersionUpdateBinder();
    private NotificationHelper downloadNotification;
    private Handler handler;
    private int iconResId;
    private String title = null;
    private Bitmap icon;


    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created on the main thread, so handleMessage runs there whichever thread
        // the Downloader calls back on.
        handler = new Handler(this);
    }

    public void startDownload(String url, final DownloadListener listener) {
        title = "示例应用";

        icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_shs_logo);
        iconResId = R.drawable.icon_shs_logo;
        downloadNotification = new NotificationHelper(this);
        // The chain sets up the notification and starts it at 0 of 100, with indeterminate set to
        // false.
        downloadNotification.initChannel(8193, getPackageName() + "download", "download",
                false, false, Uri.parse("android.resource://" + this.getPackageName() + "/raw/paizhao")).setTitle(title).setContent
                ("正在下载").setSmallIcon(iconResId).setLargeIcon(icon).build().setProgress(100, 0, false);

        Downloader.getInstance().download(getContentResolver(), url, StoragePaths.getDownloadDir(), new DownloadListener() {
            @Override
            public void onSuccess(String data) {
                Log.d("aaaaasx", "下载成功" + data);
                if (downloadNotification != null) {
                    // 更新
                    downloadNotification.updateProgress("下载完成", 0, 0, true);
                }
                // The saved file location is passed as a string under the key "uri", which
                // handleMessage reads back in case 4098.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("uri", data);
                message.setData(bundle);
                message.what = 4098;
                handler.sendMessage(message);
                Log.d("aaaaasx", "handle消息已经发送");
                listener.onSuccess(data);
            }

            @Override
            public void onProgress(int progress) {
                Log.d("aaaaasx", "onDownloading: ing");
                // Odd percentages are dropped to halve the updates: 37 is ignored, while 38
                // reaches the listener and shows as "下载38%".
                if (progress % 2 != 0) {
                    return;
                }
                listener.onProgress(progress);
                // 更新进度
                if (downloadNotification != null) {
                    downloadNotification.updateProgress("下载" + progress + "%", 100, progress, false);
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d("aaaaasx", "下载失败" + error);
                // 下载失败
                if (downloadNotification != null) {
                    downloadNotification.updateProgress("下载失败：" + error, 0, 0,
                            true);
                }
                // A failure message reaches only the toast-and-stop branch, and the caller's
                // listener gets no callback here.
                handler.sendEmptyMessage(4099);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 4099:
                Toast.makeText(this, "文件下载失败，请检查网络设置", Toast.LENGTH_LONG).show();
                stopSelf();
                break;
            case 4098:
                Log.d("aaaaasx", "handle消息已经接收");
                Uri pathUri = Uri.parse(message.getData().getString("uri"));
                // 安装应用
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 24 onward, read permission is granted so that the installer activity
                // can open the URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 临时授予 数据源 对象的访问权限。
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The package-archive MIME type makes ACTION_VIEW resolve to the system installer.
                install.setDataAndType(pathUri, "application/vnd.android.package-archive");
                startActivity(install);
                Log.d("aaaaasx", "跳转");
                if (downloadNotification != null) {
                    // 取消通知
                    downloadNotification.cancel();
                }
                // Both branches call stopSelf, so one download ends with the service stopping.
                stopSelf();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    public class VersionUpdateBinder extends Binder {
        public VersionUpdateService getService() {
            // This hands out the service object itself, so clients in the same process call
            // startDownload on it directly.
            return VersionUpdateService.this;
        }
    }
}
