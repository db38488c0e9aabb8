/*
 * Runs the login screen and drives the in-app update. onCreate fills the fields from stored
 * preferences, then either opens the web main page at once when a saved session token exists, or
 * asks the server for the latest version. A newer version with a download URL starts
 * startUpdateFlow, which checks the storage and unknown-sources install permissions and shows the
 * update dialog. From there the package is downloaded behind a progress dialog and handed to the
 * system installer through UpdateInstallHandler. login posts the credentials as JSON, stores the
 * returned token as the session and opens the main page. Request code 7006 ties together the
 * install permission prompt, the return from the settings page and the retry.
 */
package com.alvenex.zhangjinggao.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import databinding.LoginActivityBinding;

import network.ApiCallback;
import network.AuthApiService;
import network.DownloadListener;
import network.LoadingDialogHelper;

import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
import com.alvenex.zhangjinggao.bean.ShsLoginBean;
import com.alvenex.zhangjinggao.util.CustomDialog;
import com.alvenex.zhangjinggao.util.NetworkInfoUtils;
import com.alvenex.zhangjinggao.util.NumberProgressBar;
import com.alvenex.zhangjinggao.util.PermissionCodes;
import com.alvenex.zhangjinggao.util.PreferenceEditorUtil;
import com.alvenex.zhangjinggao.util.PreferenceHelper;
import com.alvenex.zhangjinggao.util.ToastUtil;
import com.alvenex.zhangjinggao.util.VersionCodeUtil;
import com.alvenex.zhangjinggao.view.BaseActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ShsLoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private LoginActivityBinding binding;
    private AlertDialog updateDialog;
    private AlertDialog permissionDialog;
    /**
     * Filled by checkForUpdate from the version response, and reused whenever the update dialog is
     * reopened after a permission round-trip.
     */
    private String apkUrl = null;
    private int forceInstall;
    private String updateContent;
    /**
     * Both start as true. startUpdateFlow overwrites the storage flag from Android M and the
     * install flag from O, so on M through N the install flag keeps its initial true and the
     * dialog is shown.
     */
    boolean storagePermissionGranted = true;
    boolean installPermissionGranted = true;

    /**
     * Asks for the picture-saving permissions on M and above. Because of the annotation,
     * EasyPermissions calls this method again once request 7010 is granted; the check then finds
     * the permissions held and does nothing.
     */
    @AfterPermissionGranted(7010)
    public void requestPermissionsToSavePic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, PermissionCodes.SAVE_PIC_PERMISSIONS)) {
                EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage),
                        7010, PermissionCodes.SAVE_PIC_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 7006 is the install permission asked for by requestInstallPermission and is
        // handled here directly. Every other code goes to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied.
        if (requestCode == 7006) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已经有安装app的权限，可以下载了
                installPermissionGranted = true;
            } else {
                DialogInterface.OnClickListener onClickListener = ShsLoginActivity.this::openUnknownSourcesSettings;
                // The dialog is built once and reused, so repeated denials never stack dialogs. It
                // cannot be dismissed except through its button, which leads to the
                // unknown-sources settings page.
                if (permissionDialog == null) {
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(getResources()
                                    .getString(R.string.message_permission_install_tip))
                            .setPositiveButton("确定", onClickListener)
                            .create();
                }
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }

            // On a grant, the update dialog reappears with the values saved by checkForUpdate.
            if (installPermissionGranted) {
                showUpdateDialog(this, apkUrl, updateContent, forceInstall);
            }
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ShsLoginActivity.this);
        }
    }

    /**
     * Opens the system page where the user can allow installs from this app. The result comes back
     * to onActivityResult under the same code 7006.
     */
    private void openUnknownSourcesSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, 7006);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permission denied with the don't-ask-again choice can only be granted from the system
        // settings page, so the dialog sends the user there. Otherwise only a toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.message_permission_failed)
                    .setNegativeButton(R.string.bt_cancel)
                    .setPositiveButton(R.string.bt_setting).build()
                    .show();
        } else {
            Toast.makeText(this, "必要的权限被拒绝", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("TAGA", "onResume: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAGA", "onCreate: ");

        binding = LoginActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        requestPermissionsToSavePic();

        int networkType = NetworkInfoUtils.getNetworkType(this);
        Log.d("aaaa", "onCreate: " + networkType);
        Log.d("aaaa", "onCreate: " + NetworkInfoUtils.getNetworkTypeName(this, networkType));

        PreferenceHelper helper = new PreferenceHelper(this);
        // Both fields are prefilled from preferences. login stores the username and an empty
        // password, so the password field is normally blank.
        String login_username = helper.get("username", "").toString();
        String login_password = helper.get("password", "").toString();

        binding.etUsername.setText(login_username);
        binding.etPassword.setText(login_password);

        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        binding.debugEntry.setOnClickListener(v -> startActivity(new Intent(this, SetHostUrlActivity.class)));

        //检查是否有缓存session
        String session = helper.get("session", "").toString();
        //如果有就直接跳转到H5页面
        if (!session.isEmpty()) {
            // A stored session is reused as the token without a server check, and the update check
            // is skipped on this path.
            AppConfig.getInstance().setToken(session);
            jumpToMain();
        } else {
            //如果没有就检查更新
            checkForUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // startUpdateFlow reads canRequestPackageInstalls again, so the dialog appears only if the
        // user actually allowed installs on that page.
        if (requestCode == 7006) {
            //从安装未知应用的设置页返回后，重新走更新流程
            startUpdateFlow();
        }
    }

    private void checkForUpdate() {

        // The request runs behind a loading dialog. The result is cast to NewVersionModel, so
        // getLastVersion must deliver that type.
        AuthApiService.getInstance().getLastVersion("https://api.service-host.example/app-service/app/version/last/YOUR_APP_ID")
                .compose(LoadingDialogHelper.withLoading(this, false, ""))
                .subscribe(new ApiCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        onVersionResult((NewVersionModel) data);
                    }

                    public void onVersionResult(NewVersionModel versionModel) {

                        // Codes are compared here as strings, unlike the int codes used by login.
                        // "401" goes to onUnauthorized and stops; only "200" with data fills the
                        // update fields.
                        if (versionModel.getCode().equals("401")) {
                            onUnauthorized();
                            return;
                        }

                        if (versionModel.getCode().equals("200") && versionModel.getData() != null) {
                            apkUrl = versionModel.getData().getUrl();
                            forceInstall = versionModel.getData().getForceInstall();
                            updateContent = versionModel.getData().getContent();

                            // The update flow starts only when VersionCodeUtil reports the server
                            // number as newer and a download URL exists. The fields are stored
                            // even when no update is needed.
                            if (VersionCodeUtil.hasNewVersion(versionModel.getData().getNumber())) {
                                if (!TextUtils.isEmpty(apkUrl)) {
                                    startUpdateFlow();
                                }
                            }
                        }
                    }
                });
    }

    public void startUpdateFlow() {

        // Below M, permissions are granted at install time, so the dialog is shown straight away.
        // From M on, both flags are refreshed and any missing permission is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(this, apkUrl, updateContent, forceInstall);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermissionGranted = EasyPermissions.hasPermissions(this, PermissionCodes.STORAGE_PERMISSIONS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installPermissionGranted = getPackageManager().canRequestPackageInstalls();
        }
        // The storage request does not hold the dialog back; only the install flag gates it. When
        // installs are not yet allowed, the 7006 result or the return from settings shows the
        // dialog later.
        if (!storagePermissionGranted) {
            requestStoragePermission();
        }
        if (!installPermissionGranted) {
            requestInstallPermission();
        }

        //如果已经允许安装app，就弹出更新对话框
        if (installPermissionGranted) {
            showUpdateDialog(this, apkUrl, updateContent, forceInstall);
        }

    }

    /**
     * Once request 7001 is granted, EasyPermissions calls this method again; it then finds the
     * permissions held and returns.
     */
    @AfterPermissionGranted(7001)
    private void requestStoragePermission() {
        if (!EasyPermissions.hasPermissions(this, PermissionCodes.STORAGE_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.message_permission_storage),
                    7001,
                    PermissionCodes.STORAGE_PERMISSIONS
            );
        }
    }

    /**
     * Uses the platform request instead of EasyPermissions, so the result arrives in
     * onRequestPermissionsResult under code 7006.
     */
    private void requestInstallPermission() {
        ActivityCompat.requestPermissions(this,
                PermissionCodes.INSTALL_PERMISSIONS,
                7006);
    }

    protected void showUpdateDialog(final Context context, String url, String content, int forceInstall) {

        // Without a URL there is nothing to download, so no dialog is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Empties the "apk" preferences every time the dialog is about to show, even when the
        // dialog already exists.
        SharedPreferences.Editor editor = PreferenceEditorUtil.getEditor(this, "apk");
        editor.clear();
        editor.commit();
        // The dialog is built only once. Its url, its content and the forceInstall checked by the
        // cancel button all come from the first call, so cancelling with 1 closes the screen.
        // Later calls only change whether the dialog can be cancelled.
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this).setTitle("发现新版本，是否更新版本？").setMessage("版本更新内容:\n\n" + content).setPositiveButton("好", (dialog, which) -> downloadApk(url, dialog, which)).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (forceInstall == 1) {
                        finish();
                    }
                }
            }).create();
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        // With forceInstall 0, back or a tap outside dismisses the dialog; any other value keeps
        // it modal.
        if (forceInstall == 0) {
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
        } else {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        updateDialog.show();
    }

    /**
     * Shows a progress dialog that cannot be cancelled and starts the download. Each listener
     * callback moves its view work to the UI thread with runOnUiThread.
     */
    private void downloadApk(String url, DialogInterface di, int which) {

        View view = View.inflate(this, R.layout.dialog_update_show_progress, null);
        CustomDialog dialog = new CustomDialog(this, view, R.style.DialogTheme);
        Button installBtn = dialog.findViewById(R.id.installBtn);
        NumberProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        downloader.download(url, new DownloadListener() {

            @Override
            public void onDownloadSuccess(final String uri) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The install button appears only once the file is complete. Each tap
                        // sends an INSTALL_APK message carrying the file uri to installHandler.
                        installBtn.setVisibility(View.VISIBLE);
                        installBtn.setOnClickListener(v -> installApk(uri, v));
                    }

                    private void installApk(String uri, View v) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("uri", uri);
                        message.setData(bundle);
                        message.what = INSTALL_APK;
                        installHandler.sendMessage(message);
                    }
                });
            }


            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed(String msg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // On failure, the message is appended to the toast and the progress dialog
                        // closes. The update dialog is not shown again from here.
                        ToastUtil.show("下载失败,请检查网络然后关闭app重新打开。" + msg);
                        dialog.dismiss();
                    }
                });

            }

        });

    }


    /**
     * Message code matched in UpdateInstallHandler.handleMessage; any other code is ignored.
     */
    private static final int INSTALL_APK = 4098;
    private UpdateInstallHandler installHandler = new UpdateInstallHandler(this);

    /**
     * Static, with only a weak reference to the activity, so a queued message does not keep the
     * activity alive.
     */
    private static class UpdateInstallHandler extends Handler {

        WeakReference<ShsLoginActivity> activityRef;

        UpdateInstallHandler(ShsLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShsLoginActivity activity = activityRef.get();

            switch (msg.what) {
                case INSTALL_APK:
                    // Builds a view intent with the package-archive MIME type so the system
                    // installer opens the file. From Android N, the read grant lets the installer
                    // read a content uri.
                    Uri uri = Uri.parse(msg.getData().getString("uri"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判读版本是否在7.0以上
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }


    private void login() {

        // Both values are trimmed, so spaces around the password are dropped before sending.
        String username = binding.etUsername.getText().toString().trim();
        String password = binding.etPassword.getText().toString().trim();

        if (username.isEmpty()) {
            ToastUtil.show("请输入用户名");
            return;
        }

        if (password.isEmpty()) {
            ToastUtil.show("请输入密码");
            return;
        }

        // Sent as a JSON body of username and password built with Gson.
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                new Gson().toJson(map));

        AuthApiService.getInstance().login(requestBody)
                .compose(LoadingDialogHelper.withLoading(this, true, "登录中..."))
                .subscribe(new ApiCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        onLoginResult((ShsLoginBean) data);

                    }

                    public void onLoginResult(ShsLoginBean loginBean) {

                        // The username is saved whatever the result code, even when the login
                        // fails.
                        PreferenceHelper helper = new PreferenceHelper(ShsLoginActivity.this);
                        helper.put("username", username);
                        helper.put("password", ""); // 不保存明文密码

                        // Code 200 stores the token in AppConfig for this run and also as session,
                        // so the next onCreate skips login. Code 40001 offers the forgot-password
                        // page, and any other code shows the server message.
                        if (loginBean.getCode() == 200) {
                            String token = loginBean.getData().getToken();
                            AppConfig.getInstance().setToken(token);
                            helper.put("session", token);
                            jumpToMain();
                        } else if (loginBean.getCode() == 40001) {
                            new AlertDialog.Builder(ShsLoginActivity.this)
                                    .setMessage(loginBean.getMsg())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            openForgotPasswordPage("修改密码");
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            ToastUtil.show(loginBean.getMsg());
                        }
                    }
                });
    }

    private void openForgotPasswordPage(String title) {

        startActivity(new Intent(this, FeiBoWebActivity.class)
                .putExtra("url", "https://portal.service-host.example/h5/portal/forgotPassword")
                .putExtra("title", title));
    }

    private void jumpToMain() {
        Log.d("LOADTIME", "JUMP START: ");
        Intent intent = new Intent(ShsLoginActivity.this, FeiBoWebActivity.class);
        intent.putExtra("verify", true);
        intent.putExtra("checkVersion", true);
        intent.putExtra("showTitle", false);
        // The push alias is the trimmed username. Its sequence number is the current month, day,
        // hour and minute formatted as MMddHHmm and parsed, which at most reaches 12312359 and so
        // fits in an int.
        JPushInterface.setAlias(ShsLoginActivity.this, Integer.parseInt(new SimpleDateFormat("MMddHHmm").format(new Date())), binding.etUsername.getText().toString().trim());
        // A stored login_jump_url overrides the default start page; an empty value falls back to
        // the built-in one.
        String jumpUrl = new PreferenceHelper(this).get("login_jump_url", "").toString();
        intent.putExtra("url", jumpUrl.isEmpty() ? "https://sit-platform.service-host.example/h5/platform/loadjs" : jumpUrl);
        startActivity(intent);
        // Finishing removes the login screen, so back from the main page does not return to it.
        finish();
        Log.d("LOADTIME", "JUMP END: ");
    }


}
