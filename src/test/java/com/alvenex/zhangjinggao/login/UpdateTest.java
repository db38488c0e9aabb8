/*
 * Robolectric tests for the update check on the login screens, driven through real dialogs rather
 * than by calling the download code directly. Each test first runs allow (usually through open) to
 * set up the stub backend, the file provider and the install-permission flag, and only then builds
 * the activity, because the update check starts during activity setup. newAlert and click are
 * shared with the tests that follow. click idles the main looper after each press so that posted
 * dialog and intent work finishes before the asserts run.
 */
package com.alvenex.zhangjinggao.login;

import static com.alvenex.zhangjinggao.TestSupport.backend;
import static com.alvenex.zhangjinggao.TestSupport.idle;
import static com.alvenex.zhangjinggao.TestSupport.launch;
import static com.alvenex.zhangjinggao.TestSupport.resetFileProvider;
import static com.alvenex.zhangjinggao.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.NumberProgressBar;
import com.alvenex.zhangjinggao.util.PermissionCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Install permission must be set before setup(), since the activity's update path branches on
     * it during creation.
     */
    private SafetyServiceLoginActivity open(boolean installAllowed) throws Exception {
        allow(installAllowed);
        return Robolectric.buildActivity(SafetyServiceLoginActivity.class).setup().get();
    }

    /**
     * With installAllowed false the activity asks for request code 7006 instead of showing the
     * update dialog. Storage permissions are granted here so their request does not take part in
     * these flows.
     */
    private void allow(boolean installAllowed) throws Exception {
        backend();
        resetFileProvider();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(installAllowed);
        shadowOf(app).grantPermissions(PermissionCodes.STORAGE_PERMISSIONS);
    }

    /**
     * Passing the previous dialog as before makes a second screen's dialog count as new even
     * though the first one is still the latest until it is replaced. Pass null on the first wait.
     */
    static AlertDialog newAlert(AlertDialog before) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void forcedUpdateDownloadsAndInstallsOrClosesTheScreen() throws Exception {
        SafetyServiceLoginActivity a = open(true);
        AlertDialog update = newAlert(null);
        // A forced update must not be dismissable by back or by an outside touch.
        assertFalse(shadowOf(update).isCancelable());
        downloadsAndInstalls(update);
        assertFalse(a.isFinishing());

        // Opening a second activity gives a fresh forced dialog, whose negative button closes the
        // screen instead of downloading.
        SafetyServiceLoginActivity b = open(true);
        click(newAlert(update), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    /** The served version's update: 好 downloads with progress; the install button hands the served APK to the installer. */
    private void downloadsAndInstalls(AlertDialog update) throws Exception {
        assertEquals("版本更新内容:\n\n修复若干问题", shadowOf(update).getMessage().toString());
        click(update, DialogInterface.BUTTON_POSITIVE);
        // The progress dialog is taken right after the positive click, before any download
        // progress arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The install button only becomes visible once the whole file has arrived, so the progress
        // bar must read 100 by then.
        waitFor(() -> progress.findViewById(R.id.installBtn).getVisibility() == View.VISIBLE);
        assertEquals(100, ((NumberProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        progress.findViewById(R.id.installBtn).performClick();
        idle();
        // Other activities may have been started first, so the loop skips ahead to the first
        // ACTION_VIEW intent, which is the installer hand-off.
        Intent install = shadowOf(app).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer URI is read back through the content resolver and compared byte for byte
        // with the APK the stub server serves.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/backend/app.apk")), in.readAllBytes());
        }
    }

    @Test
    public void launcherAsksTheHttpsServerForANewerVersion() throws Exception {
        allow(true);
        launch(ShsLoginActivity.class);
        AlertDialog update = newAlert(null);
        downloadsAndInstalls(update);

        // With the installed version name raised to 1.0.1, the next launch finishes its check (the
        // loading dialog closes) without a new alert, so the latest alert is still the first one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        ShsLoginActivity b = launch(ShsLoginActivity.class);
        waitFor(() -> !b.loadingDialog.isShowing());
        assertEquals(update, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionalUpdateCancelsAndReportsAFailedDownload() throws Exception {
        SafetyServiceLoginActivity a = open(false);
        // open(false) leads the activity to request the install permission under 7006. The test
        // waits for that request before showing its own dialog.
        waitFor(() -> shadowOf(a).getLastRequestedPermission() != null && shadowOf(a).getLastRequestedPermission().requestCode == 7006);
        // The URL points to a file the backend does not have, and the trailing 0 gives a dialog
        // that can be cancelled.
        a.showUpdateDialog(a, backend() + "files/missing.apk", "c", 0);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).isCancelable());
        click(update, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.showUpdateDialog(a, backend() + "files/missing.apk", "c", 0);
        click(update, DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A failed download closes the progress dialog, and the toast carries the HTTP status (404
        // here).
        waitFor(() -> !progress.isShowing());
        assertEquals("下载失败,请检查网络然后关闭app重新打开。HTTP 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installPermissionIsAskedForThenTheUpdateShows() throws Exception {
        SafetyServiceLoginActivity a = open(false);
        waitFor(() -> shadowOf(a).getLastRequestedPermission() != null && shadowOf(a).getLastRequestedPermission().requestCode == 7006);
        // Denying the install permission shows a tip dialog. Its positive button opens the
        // unknown-sources settings page for this package under the same 7006 code.
        a.onRequestPermissionsResult(7006, PermissionCodes.INSTALL_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.message_permission_install_tip), shadowOf(tip).getMessage().toString());
        click(tip, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + a.getPackageName(), settings.intent.getDataString());
        assertEquals(7006, settings.requestCode);
        // The flag is flipped before the result comes back, so the activity sees install allowed
        // and goes on to show the update dialog.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(a).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("版本更新内容:\n\n修复若干问题", shadowOf(newAlert(tip)).getMessage().toString());
    }

    @Test
    public void deniedPermissionsShowTheSettingsDialogOrAToast() throws Exception {
        SafetyServiceLoginActivity a = open(true);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With no rationale to show, a denial counts as permanent and easypermissions starts its
        // settings-dialog holder activity.
        a.onRequestPermissionsResult(7001, PermissionCodes.STORAGE_PERMISSIONS, denied);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", settings.getComponent().getClassName());
        for (String permission : PermissionCodes.STORAGE_PERMISSIONS) {
            // Once a rationale is allowed, the same denial only shows the toast.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        a.onRequestPermissionsResult(7001, PermissionCodes.STORAGE_PERMISSIONS, denied);
        assertEquals("必要的权限被拒绝", ShadowToast.getTextOfLatestToast());
    }
}
