/*
 * Runs the two services under Robolectric: the update service must download from the local
 * backend, report progress then the content URI, open the installer and stop itself, and on a
 * missing file show a toast and a failure notification; the download service must hold a wake lock
 * until destroyed.
 */
package com.alvenex.zhangjinggao;

import static com.alvenex.zhangjinggao.TestSupport.backend;
import static com.alvenex.zhangjinggao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.alvenex.zhangjinggao.service.DownloadService;
import com.alvenex.zhangjinggao.service.VersionUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import downloader.DownloadListener;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateServiceDownloadsNotifiesAndInstalls() throws Exception {
        // Clears paths cached by an earlier test so the content URI is built from this test's
        // folders.
        TestSupport.resetFileProvider();
        ServiceController<VersionUpdateService> controller = Robolectric.buildService(VersionUpdateService.class).create();
        // The instance is reached through the binder onBind returns, as a bound client would reach
        // it.
        VersionUpdateService service = ((VersionUpdateService.VersionUpdateBinder) controller.get().onBind(new Intent())).getService();
        // A thread-safe list, since the listener is called on the download thread while waitFor
        // reads it on the test thread.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onSuccess(String uri) {
                events.add(uri);
            }

            @Override
            public void onProgress(int progress) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onFailure(String error) {
                events.add(error);
            }
        };
        service.startDownload(backend() + "files/app.apk", listener);
        // Two events mean one progress report and the URI; the service must also have stopped
        // itself.
        waitFor(() -> events.size() == 2 && shadowOf(service).isStoppedBySelf());
        String uri = events.get(1);
        assertEquals("100", events.get(0));
        assertTrue(uri.startsWith("content://com.alvenex.sanhangsan.provider/"));
        // The install screen is opened with ACTION_VIEW on the same content URI, and no
        // notification is left behind.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(uri, install.getDataString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.startDownload(backend() + "files/missing.apk", listener);
        waitFor(() -> "文件下载失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        Notification failed = shadowOf(notifications).getAllNotifications().get(0);
        // Downloader reports the 404 as HTTP 404, which the service puts after its own prefix in
        // the notification text.
        assertEquals("下载失败：HTTP 404", failed.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadServiceHoldsItsWakeLockWhileItRuns() {
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.destroy();
        assertFalse(lock.isHeld());
    }
}
