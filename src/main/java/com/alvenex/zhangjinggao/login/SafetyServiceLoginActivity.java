/*
 * Runs the login screen and the in-app update check. On start it restores the saved username; if a
 * saved session exists it goes straight to the web home page, otherwise it asks the server for the
 * latest app version. Pressing login first looks up the user's servers by user name: one match
 * logs in at once, while several open a chooser whose OK button logs in with the static
 * currentServiceUrl/currentOrgId. Login RSA-encrypts the password, posts JSON and, on code "200",
 * saves the username, session and base URL before opening the web page. The update path gathers
 * storage and install permissions, shows the update dialog, downloads the package and passes the
 * saved path to ApkInstallHandler, which starts the system installer.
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import databinding.LoginActivityBinding;

import network.ApiCallback;
import network.AuthApiService;
import network.DownloadListener;
import network.LoadingDialogHelper;
import network.RequestConfig;

import com.google.gson.Gson;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.bean.HostUrlBean;
import com.alvenex.zhangjinggao.bean.HostUrlResponse;
import com.alvenex.zhangjinggao.bean.LoginResponse;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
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
import com.alvenex.zhangjinggao.view.PadWebActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can hand over the results of every permission
 * request except 7006, which onRequestPermissionsResult handles itself.
 */
public class SafetyServiceLoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    private LoginActivityBinding binding;
    /**
     * apkUrl, forceInstall and updateContent are filled by checkVersion and read again later from
     * startUpdateFlow and onRequestPermissionsResult; until then apkUrl is null and
     * showUpdateDialog returns at once.
     */
    private String apkUrl = null;
    /**
     * Built once by showUpdateDialog; later calls only change whether it can be cancelled and show
     * it again.
     */
    private AlertDialog updateDialog;


    /**
     * Both flags start true and are overwritten by startUpdateFlow on Android 6.0+ (storage) and
     * 8.0+ (install); on older releases they keep that starting value.
     */
    boolean storagePermissionGranted = true;
    boolean installPermissionGranted = true;
    private AlertDialog permissionDialog;

    /**
     * Created during construction, so the Handler binds to the main thread's looper; it keeps only
     * a weak reference to this activity.
     */
    private ApkInstallHandler installHandler = new ApkInstallHandler(this);
    /**
     * 1 makes the update dialog's cancel button close this screen; 0 makes the dialog cancellable
     * by back press or outside touch.
     */
    private int forceInstall;
    private String updateContent;
    private List<HostUrlBean> hostUrlList = new ArrayList<>();
    private CustomDialog hostChooserDialog;
    /**
     * Only read here, by the host chooser's OK button; this class never assigns them, so they hold
     * whatever was last set elsewhere, starting as empty strings.
     */
    public static String currentServiceUrl = "";
    public static String currentOrgId = "";
    private HostUrlAdapter hostUrlAdapter;


    /**
     * Once every permission of request 7010 is granted, EasyPermissions calls this method again;
     * the hasPermissions check turns that second call into a no-op. Below Android 6.0 there is
     * nothing to request at runtime.
     */
    @AfterPermissionGranted(7010)
    public void requestPermissionsToSavePic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, PermissionCodes.SAVE_PIC_PERMISSIONS)) {
                // 没有权限
                EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage), 7010, PermissionCodes.SAVE_PIC_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7006) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 手动开启了安装未知来源应用权限
                installPermissionGranted = true;

            }else {
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    dialog.cancel();
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 7006);
                };
                // The dialog is built once and reused, and the isShowing check keeps repeated
                // denials from opening a second copy.
                if (permissionDialog == null) {
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(getResources().getString(R.string.message_permission_install_tip))
                            .setPositiveButton("确定", listener)
                            .create();

                }
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }

            }
            // Only the grant branch sets the flag to true; after a denial it still holds the false
            // value startUpdateFlow set before making the request, so the update dialog is not
            // shown.
            if (installPermissionGranted){
                showUpdateDialog(this, apkUrl, updateContent,forceInstall);
            }
        }else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Permissions the user refused with "don't ask again" can only be changed in system settings,
     * so that case opens the app-settings dialog; any other refusal only shows a toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.message_permission_failed)
                    .setNegativeButton(R.string.bt_cancel)
                    .setPositiveButton(R.string.bt_setting)
                    .build()
                    .show();
        } else {
            Toast.makeText(this, "必要的权限被拒绝", Toast.LENGTH_SHORT).show();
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
        // The network type is only logged; nothing else in this class uses it.
        final int networkType = NetworkInfoUtils.getNetworkType(this);
        Log.d("aaaa", "onCreate: " + networkType);
        Log.d("aaaa", "onCreate: " + NetworkInfoUtils.getNetworkTypeName(this, networkType));
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        String username = preferenceHelper.get("username", "").toString();
        String password = preferenceHelper.get("password", "").toString();
        binding.etUsername.setText(username);
        binding.etPassword.setText(password);

        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryHostUrls();
            }
        });

        String session = preferenceHelper.get("session", "").toString();
        String baseUrl = preferenceHelper.get("BASEURL", "").toString();
        // A non-empty saved session skips both the login and the version check: the session is put
        // back into AppConfig and openWebPage leaves with the stored BASEURL and finishes this
        // screen. Only without a session does checkVersion run.
        if (!session.isEmpty()){
            AppConfig.getInstance().setSession(session);
            openWebPage(baseUrl);
        }else {
            checkVersion();
        }

        // A long press on debugEntry opens PadWebActivity at a fixed page; returning false leaves
        // the long click unconsumed.
        binding.debugEntry.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(SafetyServiceLoginActivity.this, PadWebActivity.class)
                        .putExtra("url", "http://debugtbs.qq.com/"));
                return false;
            }
        });

    }

    /**
     * 根据用户名查询服务器地址
     */
    private void queryHostUrls() {
        // The lookup address is fixed and does not depend on any host saved through
        // SetHostUrlActivity.
        String url = "http://wechat.portal.example/wechatService/api/v1/project/queryByUserName";
        AuthApiService.getDefaultService().queryByUserName(url, binding.etUsername.getText().toString().trim())
                .compose(LoadingDialogHelper.withLoading(this,false,"获取项目地址..."))
                .subscribe(new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        HostUrlResponse response = (HostUrlResponse) o;
                        onHostUrlsLoaded(response);
                    }

                    // Picks a result by row count when the code is "200". For example, 0 rows
                    // gives the "account not found" toast, 1 row logs in straight away with that
                    // row's serviceUrl and orgId, and 3 rows fill hostUrlList and open the chooser
                    // with all 3. A null response or any other code ends in a toast, using the
                    // server's message when it has one.
                    public void onHostUrlsLoaded(HostUrlResponse response) {
                        if (response == null){
                            dismissLoading();
                            Toast.makeText(SafetyServiceLoginActivity.this
                                    ,"请检查网络或服务器请求路径",Toast.LENGTH_SHORT).show();
                        }else if (response.getCode().equals("200")){
                            if (response.getRows().size() == 0){
                                dismissLoading();
                                ToastUtil.show("账号不存在");
                            }else {
                                if (response.getRows().size() <= 1){
                                    String serviceUrl = response.getRows().get(0).getServiceUrl();
                                    String orgId = response.getRows().get(0).getOrgId();
                                    login(serviceUrl,orgId);
                                }else {
                                    dismissLoading();
                                    // Cleared first so the chooser lists only the rows from the
                                    // latest lookup and not those from an earlier press.
                                    hostUrlList.clear();
                                    if (response.getRows() != null){
                                        hostUrlList.addAll(response.getRows());
                                        showHostChooser(hostUrlList);
                                    }

                                }
                            }

                        }else {
                            if (TextUtils.isEmpty(response.getMessage())){
                                dismissLoading();
                                ToastUtil.show("获取服务器地址失败");
                            }else {
                                dismissLoading();
                                ToastUtil.show(response.getMessage());
                            }
                        }
                    }

                    // Each ending callback (failure, completion, error) closes the loading dialog,
                    // so it never stays open whatever way the request ends.
                    @Override
                    public void onFailure(String s) {
                        super.onFailure(s);
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dismissLoading();
                    }


                    @Override
                    public void onError(ApiCallback.ResponseError error) {
                        super.onError(error);
                        dismissLoading();
                    }
                });

    }

    /**
     * 登录
     */
    private void login(String serviceUrl, String orgId) {
        try {
            String baseUrl;
            if (serviceUrl.endsWith("/")){
                baseUrl = serviceUrl;
            }else {
                baseUrl = serviceUrl + "/";
            }
            // 请求参数准备
            Map<String,String> params = new HashMap<>();
            params.put("orgId",orgId);
            params.put("userName",binding.etUsername.getText().toString().trim());

            //加密
            RequestConfig config = new RequestConfig();
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZRb9aQhqxugiLGTgxzlOCbHBAHd6GYD5kEnhS72anKNQ9YG/eZfqA0YbqCwmx1AeRXXf2kRyIYldQRLjhcjBhaNn+NFWjvo0OrGW6/qoO0t3QrK12oF1uvrtmw0NYH1Is8jRVWsSubTdzeit7e4slcexZ1PAiJJJkILD3FXOl2QIDAQAB";
            // The embedded Base64 text is parsed as an X.509 SubjectPublicKeyInfo and turned into
            // an RSA public key by KeyFactory.
            byte[] buffer = Base64.decode(publicKey, Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            // With PKCS#1 v1.5 padding the plaintext can be at most the modulus length in bytes
            // minus 11, so a password longer than that makes doFinal throw and ends in the catch
            // below.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] output = cipher.doFinal(binding.etPassword.getText().toString().trim().getBytes("UTF-8"));
            // Base64.DEFAULT wraps the output with line breaks, and those characters are carried
            // inside the JSON string.
            String outputString = Base64.encodeToString(output, Base64.DEFAULT);
            params.put("password", outputString);

            // Gson turns the map into an object such as {"orgId":…,"userName":…,"password":…}; the
            // order of the keys follows HashMap and is not fixed.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(params));
            AuthApiService.getService(baseUrl).login(body).compose(LoadingDialogHelper
                    .withLoading(SafetyServiceLoginActivity.this, true, "登录中")).subscribe(
                    new ApiCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            LoginResponse response = (LoginResponse) o;
                            onLoginResponse(response);
                        }

                        // On code "200" it stores username, an empty password, whatever session
                        // AppConfig holds at this point, and the raw serviceUrl (not the
                        // slash-normalized baseUrl) under BASEURL; onCreate reads these keys on
                        // the next launch to skip this screen. openWebPage then finishes the
                        // activity.
                        public void onLoginResponse(LoginResponse response) {
                            if (response == null){
                                dismissLoading();
                                Toast.makeText(SafetyServiceLoginActivity.this
                                        ,"请检查网络或服务器请求路径",Toast.LENGTH_SHORT).show();
                            }else {
                                if (response.getCode().equals("200")) {
                                    // 保存相关信息
                                    PreferenceHelper preferenceHelper = new PreferenceHelper(SafetyServiceLoginActivity.this);
                                    preferenceHelper.put("username", binding.etUsername.getText().toString().trim());
                                    preferenceHelper.put("password", ""); // 不保存明文密码
                                    preferenceHelper.put("session", AppConfig.getInstance().getSession());
                                    preferenceHelper.put("BASEURL", serviceUrl);

                                    openWebPage(serviceUrl);
                                } else {
                                    if (TextUtils.isEmpty(response.getMessage())){
                                        dismissLoading();
                                        ToastUtil.show("登录失败");
                                    }else {
                                        dismissLoading();
                                        ToastUtil.show(response.getMessage());
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(String s) {
                            super.onFailure(s);
                            dismissLoading();
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            dismissLoading();
                        }

                    }
            );

        }catch (Exception e){
            e.printStackTrace();
            Log.d("zzz", "加密出错： " + e.getMessage());
            Toast.makeText(this, "加密失败!", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the dialog once and reuses it, but sets a new layout manager and a new adapter over
     * the given list on every call, and replaces the OK button's listener each time.
     */
    private void showHostChooser(List<HostUrlBean> hostUrlList) {
        if (hostChooserDialog == null){
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_url_choose, null);
            hostChooserDialog = new CustomDialog(this,dialogView, R.style.DialogTheme);
        }
        RecyclerView recyclerView = hostChooserDialog.findViewById(R.id.recyclerview_project);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView okButton = hostChooserDialog.findViewById(R.id.tv_ok);
        hostUrlAdapter = new HostUrlAdapter(this,hostUrlList);
        recyclerView.setAdapter(hostUrlAdapter);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs in with the static fields rather than with anything chosen inside this
                // method, then closes the chooser.
                login(currentServiceUrl,currentOrgId);
                hostChooserDialog.dismiss();
            }
        });

        hostChooserDialog.show();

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
        if (requestCode == 7006){
            // 从设置页返回（允许安装未知来源应用权限）后重新检查
            startUpdateFlow();
        }
    }

    /**
     * 获取服务器上最新版本号
     */
    private void checkVersion() {
        // The version address is fixed. A loading dialog with no text is shown while the request
        // runs.
        String url = "https://api.portal.example/app-service/app/version/last/YOUR_APP_ID";
        AuthApiService.getDefaultService().getLatestVersion(url)
                .compose(LoadingDialogHelper.withLoading(SafetyServiceLoginActivity.this,false ,""))
                .subscribe(new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        NewVersionModel versionModel = (NewVersionModel) o;
                        onVersionResponse(versionModel);
                    }

                    // A "401" code goes to onUnauthorized and stops. For a "200" with data, the
                    // URL, force flag and content are stored in fields before the version
                    // comparison so later permission callbacks can reuse them; the update flow
                    // starts only when VersionCodeUtil reports a newer number and the URL is not
                    // empty.
                    public void onVersionResponse(NewVersionModel model) {
                        if (model.getCode().equals("401")){
                            onUnauthorized();
                            return;
                        }
                        if (model.getCode().equals("200") && model.getData() != null){
                            apkUrl = model.getData().getUrl();
                            forceInstall = model.getData().getForceInstall();
                            updateContent = model.getData().getContent();
                            if (VersionCodeUtil.hasNewVersion(model.getData().getNumber())){
                                // 有更新
                                if (!TextUtils.isEmpty(apkUrl)){
                                    startUpdateFlow();
                                }
                            }

                        }

                    }
                });
    }

    /**
     * Below Android 6.0 it shows the update dialog at once. Otherwise it refreshes the storage
     * flag, and on 8.0+ asks PackageManager whether installs are allowed. The permission requests
     * finish later. For example, on 8.0 with storage granted but installs not allowed, only
     * request 7006 is sent and no dialog appears until onRequestPermissionsResult sees the grant.
     */
    public void startUpdateFlow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低于安卓6.0 ,直接打开更新弹窗
            showUpdateDialog(this, apkUrl, updateContent,forceInstall);
            return;
        }

        //6.0以上，检查是否有写SD卡权限、安装未知来源应用权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermissionGranted = EasyPermissions.hasPermissions(this, PermissionCodes.STORAGE_PERMISSIONS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installPermissionGranted = getPackageManager().canRequestPackageInstalls();
        }


        if (!storagePermissionGranted) {
            requestStoragePermission();
        }
        if (!installPermissionGranted) {
            //android 8.0以上需要动态申请允许安装未知来源应用权限
            requestInstallPermission();
        }
        if (installPermissionGranted) {
            // 有安装权限即显示更新弹窗, 不论是否有储存权限
            showUpdateDialog(this, apkUrl, updateContent,forceInstall);
        }

    }

    /**
     * EasyPermissions calls this again after request 7001 is fully granted; it only makes the
     * request and does not restart the update flow.
     */
    @AfterPermissionGranted(7001)
    private void requestStoragePermission() {
        if (!EasyPermissions.hasPermissions(this, PermissionCodes.STORAGE_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage), 7001, PermissionCodes.STORAGE_PERMISSIONS);
        }
    }

    /**
     * Its result comes back through onRequestPermissionsResult under code 7006.
     */
    private void requestInstallPermission() {
        ActivityCompat.requestPermissions(this, PermissionCodes.INSTALL_PERMISSIONS, 7006);
    }

    /**
     * Returns at once when the URL is empty. The "apk" preferences are cleared on every call. The
     * dialog, including its message, download URL and cancel behaviour, is fixed when it is first
     * built; later calls only reapply whether it can be cancelled and show it again.
     */
    protected void showUpdateDialog(final Context context, String apkurl, String content,int forceUpdate) {
        if (TextUtils.isEmpty(apkurl)){
            return;
        }

        // 清空 apk 偏好设置
        SharedPreferences.Editor editor = PreferenceEditorUtil.getEditor(this, "apk");
        // commit writes synchronously, so the cleared preferences are saved before the dialog
        // appears.
        editor.clear();
        editor.commit();

        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle ("发现新版本，是否更新版本？")
                    .setMessage("版本更新内容:\n\n" + content)
                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final View dialogView = View.inflate(SafetyServiceLoginActivity.this, R.layout.dialog_update_show_progress, null);
                            final CustomDialog downloadDialog = new CustomDialog(SafetyServiceLoginActivity.this, dialogView, R.style.DialogTheme);
                            Button installBtn = downloadDialog.findViewById(R.id.installBtn);
                            NumberProgressBar progressBar = downloadDialog.findViewById(R.id.progressBar);

                            // The progress dialog cannot be cancelled by the user; only a download
                            // failure closes it.
                            downloadDialog.show();
                            downloadDialog.setCancelable(false);
                            downloadDialog.setCanceledOnTouchOutside(false);

                            // 传入下载url、listener
                            downloader.download(apkurl, new DownloadListener() {

                                @Override
                                public void onDownloadSuccess(final String name) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            installBtn.setVisibility(View.VISIBLE);

                                            installBtn.setOnClickListener(view -> this.sendUri(name, view));
                                        }

                                        // Sends what=4098 with the path under "uri";
                                        // ApkInstallHandler only acts on that exact code and
                                        // bundle key.
                                        private void sendUri(String path, View view) {
                                            // 通知安装
                                            Message msg = new Message();
                                            Bundle data = new Bundle();
                                            data.putString("uri", path);
                                            msg.setData(data);
                                            msg.what = 4098;
                                            installHandler.sendMessage(msg);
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
                                public void onDownloadFailed(String errInfo) {
                                    Log.d("zzz", "onDownloadFailed: 下载失败");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show("下载失败,请检查网络然后关闭app重新打开。" + errInfo);
                                            downloadDialog.dismiss();
                                        }
                                    });

                                }

                            });

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // forceUpdate here is the value captured when the dialog was first
                            // built; a value of 1 closes this screen after cancelling.
                            dialog.cancel();
                            if (forceUpdate == 1){
                                // 强制升级,点击取消直接关闭页面
                                finish();
                            }

                        }
                    })
                    .create();

            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        // Runs on every call, using the current forceUpdate: 0 allows back press and outside touch
        // to cancel, and any other value blocks both.
        if (forceUpdate == 0){
            // 非强制更新
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
        }else {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);

        }

        updateDialog.show();
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity in memory.
     */
    private static class ApkInstallHandler extends Handler {
        WeakReference<SafetyServiceLoginActivity> activityWeakReference;

        ApkInstallHandler(SafetyServiceLoginActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SafetyServiceLoginActivity activity = activityWeakReference.get();
            switch (msg.what) {
                case 4098:
                    final Bundle data = msg.getData();
                    final String path = data.getString("uri");
                    Uri uri = Uri.parse(path);
                    // 跳转到安装页面安装
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    break;
            }

        }
    }
    private void openWebPage(String baseUrl) {
        Log.d("LOADTIME", "JUMP START: ");
        Intent intent = new Intent(this, FeiBoWebActivity.class);
        intent.putExtra("verify", true);
        intent.putExtra("checkVersion", true);
        intent.putExtra("showTitle",false);
        intent.putExtra("url","https://app.portal.example/aio/home/#/home?"
                + AppConfig.getInstance().getSession() + "&url=" + baseUrl);
        startActivity(intent);


        finish();

    }







}
