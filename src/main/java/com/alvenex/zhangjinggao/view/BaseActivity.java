/*
 * Shared base for the screens that host the page. The return methods answer a JsCallback with a
 * JSON object of code and msg: 0 for success, and 1001 to 1004 for parameter, file, message and
 * exception errors. The class also holds state that subclasses use: the pending callback, the
 * recorder and its file name, the dialogs, the picked contact fields and the update downloader.
 */
package com.alvenex.zhangjinggao.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.dsbridge.JsCallback;
import com.alvenex.zhangjinggao.login.ShsLoginActivity;
import com.alvenex.zhangjinggao.util.CustomDialog;
import com.alvenex.zhangjinggao.util.PreferenceHelper;
import com.alvenex.zhangjinggao.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import downloader.Downloader;
import network.DownloadListener;
import storage.StoragePaths;

/** Base of the login and web screens: answers to the page, recording, dialogs and downloads. */
public class BaseActivity extends AppCompatActivity {
    public JsCallback pendingCallback;
    public MediaRecorder mediaRecorder;
    public String recordFileName;
    public CustomDialog progressDialog;
    public Dialog loadingDialog;
    public String contactPhone = "";
    public String contactName = "";
    protected final ApkDownloader downloader = new ApkDownloader();

    public void returnSuccess(JsCallback callback) {
        answer(callback, 0, "success");
    }

    public void returnParamError(JsCallback callback) {
        answer(callback, 1001, "参数错误");
    }

    public void returnFileError(JsCallback callback) {
        answer(callback, 1002, "文件不存在");
    }

    public void returnErrorMessage(JsCallback callback, String message) {
        answer(callback, 1003, message);
    }

    public void returnException(JsCallback callback, Exception e) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        answer(callback, 1004, String.valueOf(e.getMessage()));
    }

    private void answer(JsCallback callback, int code, String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        // HashMap keeps no fixed order, so msg may come before code; returnSuccess gives
        // {"code":0,"msg":"success"} in some order.
        callback.complete(new JSONObject(result).toString());
    }

    /** The saved login is no longer valid: forget it and go back to the login screen. */
    public void onUnauthorized() {
        // Clears the session in both stores, share_data and app_config, and clears the token too
        // before leaving.
        new PreferenceHelper(this).put("session", "");
        AppConfig.getInstance().setToken("");
        AppConfig.getInstance().setSession("");
        ToastUtil.show("登录已过期，请重新登录");
        // NEW_TASK with CLEAR_TASK drops every screen of the task, so Back cannot return to pages
        // of the old login.
        startActivity(new Intent(this, ShsLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Records from the microphone into the app's downloads folder. */
    public void startRecord() {
        // The time in milliseconds keeps each recording's file name distinct.
        recordFileName = "record_" + System.currentTimeMillis() + ".aac";
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recordFileName);
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // These calls follow the order MediaRecorder requires: audio source, output format,
        // encoder, output file, then prepare and start.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // On failure the recorder is released and set to null, so a null mediaRecorder shows
            // that no recording is running.
            mediaRecorder.release();
            mediaRecorder = null;
            ToastUtil.show("录音失败：" + e.getMessage());
        }
    }

    /** Copies the content of the URI into the cache folder of the type; "" when it can't be read. */
    public String getFilePathFromUri(Context context, String type, Uri uri) {
        try {
            File dir = new File(context.getCacheDir(), type);
            dir.mkdirs();
            // The file is named after the URI's last path segment, so two URIs that end the same
            // way overwrite the same cache file.
            File file = new File(dir, uri.getLastPathSegment());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1; try-with-resources closes both
                // streams even on error.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure, such as a null stream or a null segment, returns "" for
            // the caller to test.
            return "";
        }
    }

    /** Shows the upload progress dialog, whose NumberProgressBar has the id progressBar. */
    public void showProgressDialog() {
        // The dialog cannot be cancelled by the user, so it stays until code dismisses it.
        progressDialog = new CustomDialog(this, View.inflate(this, R.layout.dialog_update_show_progress, null), R.style.DialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissLoading() {
        // Checks for null and for showing first, so the call does nothing when no dialog is
        // visible.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Downloads an update into the app's downloads folder. */
    public class ApkDownloader {
        public void download(String url, DownloadListener listener) {
            // Adapts the downloader library's listener to network.DownloadListener, passing the
            // success uri, the progress and the error through unchanged.
            Downloader.getInstance().download(getContentResolver(), url, StoragePaths.getDownloadDir(), new downloader.DownloadListener() {
                @Override
                public void onSuccess(String uri) {
                    listener.onDownloadSuccess(uri);
                }

                @Override
                public void onProgress(int progress) {
                    listener.onProgress(progress);
                }

                @Override
                public void onFailure(String error) {
                    listener.onDownloadFailed(error);
                }
            });
        }
    }
}
