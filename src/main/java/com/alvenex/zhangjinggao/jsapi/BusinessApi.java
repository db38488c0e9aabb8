/*
 * Serves the web page in a DWebView as a set of native commands and returns their results through
 * the page's own JavaScript handlers. Every @JavascriptInterface method takes an object whose
 * "args" field holds the inputs and a JsCallback that is answered through the host activity's
 * returnSuccess, returnParamError, returnFileError, returnErrorMessage or returnException. Results
 * that arrive later (recordings, auth codes, uploads, chosen dates) are pushed to the page with
 * webView.callHandler under names such as getRecordVoiceResult, getCode, getUploadResult and
 * getDate. State shared across calls (pending callback, recorder, contact fields, progress dialog)
 * lives on the BaseActivity. Steps that need a permission go through an EasyPermissions check
 * first, and SharedPreferences carry settings from one command to the next.
 */
package com.alvenex.zhangjinggao.jsapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;

import network.ApiCallback;
import network.AuthApiService;
import network.CallbackRequestBody;
import network.LoadingDialogHelper;
import network.UploadCallback;

import com.google.gson.Gson;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.utils.HttpUtil;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.bean.LoginBean;
import com.alvenex.zhangjinggao.bean.ServerUploadBean;
import com.alvenex.zhangjinggao.ddshare.ShareHelper;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.dsbridge.JsCallback;
import com.alvenex.zhangjinggao.dsbridge.JsValueCallback;
import com.alvenex.zhangjinggao.face.FaceDetectExpActivity;
import com.alvenex.zhangjinggao.face.FaceLivenessExpActivity;
import com.alvenex.zhangjinggao.scan.ScanActivity;
import com.alvenex.zhangjinggao.util.DatePickerUtil;
import com.alvenex.zhangjinggao.util.MediaUtil;
import com.alvenex.zhangjinggao.util.NumberProgressBar;
import com.alvenex.zhangjinggao.util.PermissionCodes;
import com.alvenex.zhangjinggao.util.PreferenceHelper;
import com.alvenex.zhangjinggao.util.TempFileUtil;
import com.alvenex.zhangjinggao.util.ToastUtil;
import com.alvenex.zhangjinggao.view.BaseActivity;
import com.alvenex.zhangjinggao.view.FaceCheckInActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;

import event.FaceCheckInSuccessEvent;

import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import model.PersonInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds no state of its own beyond the two references below, so the same activity and web view
 * must stay valid for as long as the page can call in.
 */
public class BusinessApi {

    /**
     * Host that owns the recorder, progress dialog, pending callback and contact fields, and that
     * sends every JsCallback reply.
     */
    private BaseActivity activity;
    /**
     * Target for callHandler, which delivers the asynchronous results back into the page's
     * JavaScript.
     */
    private DWebView webView;

    public BusinessApi(BaseActivity activity, DWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecordVoice(Object obj, final JsCallback handler) {
        // The handler is kept on the activity so the recording code there can answer it later;
        // storing it first means it is set even when the permission prompt interrupts the flow.
        activity.pendingCallback = handler;
        requestPermissionsToRecordAudio();
    }

    /**
     * Acknowledges the call at once, then pushes the fixed string "1.0.0" to the page's
     * getAppVersion handler; the page reads the value from that handler, not from the callback.
     */
    @JavascriptInterface
    public void getVersionName(Object obj, final JsCallback handler) {
        activity.returnSuccess(handler);
        webView.callHandler("getAppVersion", new Object[]{"1.0.0"}, value -> {

        });
    }

    /**
     * 结束录音
     */
    @JavascriptInterface
    public void stopRecordVoice(Object obj, JsCallback handler) {
        finishRecording();
    }

    /**
     * Only does anything while activity.mediaRecorder is non-null, so a stop without a running
     * recording is silently ignored.
     */
    private void finishRecording() {
        if (activity.mediaRecorder != null) {
            Toast.makeText(activity, "录音完成!", Toast.LENGTH_SHORT).show();

            // stop, release and clearing the field must happen in this order; clearing it means a
            // second stopRecordVoice falls through the null check instead of stopping a released
            // recorder.
            activity.mediaRecorder.stop();
            activity.mediaRecorder.release();
            activity.mediaRecorder = null;

            // Rebuilds the output file from the app-specific Downloads directory and
            // activity.recordFileName, so it only finds the recording if the activity wrote it to
            // that same place.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), activity.recordFileName);
            Uri uri = Uri.fromFile(file);

            String path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(activity, "com.alvenex.sanhangsan.provider", file);
                path = contentUri.toString();
            } else {
                path = uri.toString();
            }
            // The URI is turned into a media id tagged as audio/mp3, and that id, not the path, is
            // what the page receives and later passes back as mediaId to the upload commands.
            String base = MediaUtil.createMediaId(path, "audio/mp3");

            webView.callHandler("getRecordVoiceResult", new Object[]{base}, value -> {

            });
        }
    }

    /**
     * The annotation value and the request code passed to requestPermissions are both 7012 and
     * must stay equal.
     */
    @AfterPermissionGranted(7012)
    public void requestPermissionsToRecordAudio() {
        // Below Android M permissions are granted at install, so recording starts directly;
        // otherwise recording starts only when the permission is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(activity, PermissionCodes.PERMISSIONS_RECORD_AUDIO)) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_mic), 7012, PermissionCodes.PERMISSIONS_RECORD_AUDIO);
        }else{
            activity.startRecord();
        }
    }

    /**
     * 获取token
     */
    @JavascriptInterface
    public void getLoginToken(Object obj, JsCallback handler) {
        // The token comes from the AppConfig singleton and reaches the page through the getToken
        // handler after the callback has already been answered.
        activity.returnSuccess(handler);
        webView.callHandler("getToken", new Object[]{AppConfig.getInstance().getToken()}, value -> {
        });
    }

    /**
     * h5获取授权码
     */
    @JavascriptInterface
    public void getAuthoizationCode(Object obj, JsCallback handler) {
        // A missing "args" field makes json.get throw JSONException, which is reported through
        // returnException and stops before the request is sent.
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            // appId is optional; an absent key sends an empty string to the server.
            String appId = "";
            if (arg.has("appId")) {
                appId = arg.getString("appId");
            }
            // The request runs asynchronously, so the success reply below only confirms the
            // request was started; the code itself arrives later through getCode.
            requestAuthCode(appId);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
            return;
        }
        activity.returnSuccess(handler);
    }

    /**
     * do getCode from server
     *
     * @param appId
     */
    private void requestAuthCode(String appId) {
        // The observable is wrapped with a loading dialog showing "获取中..." for the length of the
        // request, and the result is handled in onSuccess.
        AuthApiService.getApi().getAuthCode(AppConfig.getInstance().getToken(), appId).compose(LoadingDialogHelper.withLoading(activity, false, "获取中..."))
                .subscribe(new ApiCallback() {
                    @Override
                    public void onSuccess(final Object o) {
                        handleAuthCode((LoginBean) o);
                    }

                    public void handleAuthCode(LoginBean o) {
                        // A 401 hands control to the activity's unauthorized handling and sends
                        // nothing to the page.
                        if (o.getCode() == 401) {
                            activity.onUnauthorized();
                            return;
                        }
                        // Only code 200 delivers the data to the page's getCode handler; any other
                        // code shows the server message as a toast and the page gets no result.
                        if (o.getCode() == 200) {
                            webView.callHandler("getCode", new Object[]{o.getData()},
                                    s -> {
                                    });
                        } else {
                            ToastUtil.show(o.getMsg());
                        }
                    }
                });
    }

    @JavascriptInterface
    public void linkToNewPage(Object obj, JsCallback handler) {
        try {
            // url, title and module are all optional and default to empty strings, so the new page
            // opens even with no arguments.
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            String url = "";
            String title = "";
            String module = "";
            if (arg.has("url")) {
                url = arg.getString("url");
            }
            if (arg.has("title")) {
                title = arg.getString("title");
            }
            if (arg.has("module")) {
                module = arg.getString("module");
            }
            // module is always written, even when empty, so each navigation replaces the
            // refresh_module value left by the previous one.
            PreferenceHelper hlp = new PreferenceHelper(activity);
            hlp.saveString("refresh_module", module);
            Log.d("zzz", "linkToNewPage: " + url);
            // Opens FeiBoWebActivity with the url, an empty mode and the title as extras, then
            // answers the callback.
            Intent intent = new Intent(activity, FeiBoWebActivity.class).putExtra("url", url).putExtra("mode", "").putExtra("title", title);
            activity.startActivity(intent);
            activity.returnSuccess(handler);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ocrIdCard(Object obj, JsCallback handler) {
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            // isFront is required; without it the call ends with a parameter error and the camera
            // never opens.
            boolean isFront = false;
            if (arg.has("isFront")) {
                isFront = arg.getBoolean("isFront");
            } else {
                activity.returnParamError(handler);
                return;
            }
            // The OCR HTTP helper and the native camera model are set up before the camera screen
            // is launched, because the screen is started with nativeEnableManual and so leaves
            // that setup to the caller.
            HttpUtil.getInstance().init();
            // Initialisation errors are only mapped to a message and logged; the camera is still
            // launched and the JS callback still gets success.
            CameraNativeHelper.init(activity, OCR.getInstance(activity).getLicense(), new CameraNativeHelper.CameraNativeInitCallbacks() {
                @Override
                public void onError(final int code, final Throwable error) {
                    String msg = "";
                    switch (code) {
                        case 10:
                            msg = "加载so失败，请确保apk中存在ui部分的so";
                            break;
                        case 11:
                            msg = "授权本地质量控制token获取失败";
                            break;
                        case 12:
                            msg = "本地质量控制";
                            break;
                        default:
                            msg = String.valueOf(code);
                            break;
                    }
                    Log.d("ERRORPD", "onError: " + msg);
                }
            });
            // true opens the front-side capture, false the back-side capture.
            if (isFront) {
                setIdCardFront();
            } else {
                setIdCardBack();
            }
            activity.returnSuccess(handler);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    /**
     * Starts the OCR camera for the ID card front, writing the photo to the temp file from
     * TempFileUtil.
     */
    public void setIdCardFront() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath", TempFileUtil.getSaveFile(activity).getAbsolutePath());
        intent.putExtra("nativeEnable", true);
        // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
        // 请手动使用CameraNativeHelper初始化和释放模型
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", "IDCardFront");
        // The result returns to the activity's onActivityResult with request code 999, which
        // setIdCardBack also uses, so the code alone does not tell front from back.
        activity.startActivityForResult(intent, 999);
    }

    /**
     * Same launch as setIdCardFront with contentType IDCardBack; both write to the path returned
     * by TempFileUtil.getSaveFile.
     */
    public void setIdCardBack() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath", TempFileUtil.getSaveFile(activity).getAbsolutePath());
        intent.putExtra("nativeEnable", true);
        // KEY_NATIVE_MANUAL设置了之后CameraActivity中不再自动初始化和释放模型
        // 请手动使用CameraNativeHelper初始化和释放模型
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", "IDCardBack");
        activity.startActivityForResult(intent, 999);
    }

    @JavascriptInterface
    public void share(Object obj, JsCallback handler) {
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            String linkUrl = "";
            String title = "";
            String content = "";
            String thumbnail = "";
            // linkUrl is the only required field; title, content and thumbnail default to empty
            // strings.
            if (arg.has("linkUrl")) {
                linkUrl = arg.getString("linkUrl");
            } else {
                activity.returnParamError(handler);
                return;
            }
            if (arg.has("title")) {
                title = arg.getString("title");
            }
            if (arg.has("content")) {
                content = arg.getString("content");
            }
            if (arg.has("thumbnail")) {
                thumbnail = arg.getString("thumbnail");
            }
            // ShareHelper receives the four values in this order, and the callback is answered as
            // soon as sharing has been started.
            ShareHelper.share(activity, linkUrl, title, content, thumbnail);
            activity.returnSuccess(handler);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void uploadFileToServer(Object obj, JsCallback handler) {
        // mediaId and url are required and checked in that order, each missing one ending the call
        // with a parameter error before any file work.
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            Log.d("ALSK", "uploadFileToServer: " + arg.toString());
            String mediaId;
            if (arg.has("mediaId")) {
                mediaId = arg.getString("mediaId");
            } else {
                activity.returnParamError(handler);
                return;
            }
            String url;
            if (arg.has("url")) {
                url = arg.getString("url");
            } else {
                activity.returnParamError(handler);
                return;
            }

            // The media id is resolved back to its URI string; an empty result means the id is
            // unknown and is reported as a file error.
            String path = MediaUtil.getUriString(mediaId);
            if (path.isEmpty()) {
                activity.returnFileError(handler);
                return;
            }
            // Empty maps are the defaults, so the upload below still works with no params or
            // headers.
            Map<String, Object> params = new HashMap<>();
            if (arg.has("params")) {
                String paramsStr = arg.get("params").toString();
                // Gson reads the JSON into a plain Map, where numbers become Double; a param of 5
                // therefore reaches the form as "5.0".
                params = new Gson().fromJson(paramsStr, Map.class);
            }
            Map<String, Object> headers = new HashMap<>();
            if (arg.has("headers")) {
                String headersStr = arg.get("headers").toString();
                headers = new Gson().fromJson(headersStr, Map.class);
            }
            //上传
            File file;
            // JPEG media are copied under the "pic" tag and all other types under "other"; a null
            // mime type also takes the "other" branch.
            String mimeType = MediaUtil.getMimeType(mediaId);
            if (mimeType != null && mimeType.equals("image/jpeg")) {
                file = new File(activity.getFilePathFromUri(activity, "pic", Uri.parse(path)));
            } else {
                file = new File(activity.getFilePathFromUri(activity, "other", Uri.parse(path)));
            }
            // A path that yields no existing file ends with a file error before the progress
            // dialog is shown.
            if (!file.exists()) {
                activity.returnFileError(handler);
                return;
            }
            // The dialog must be shown before its progressBar view is looked up, since
            // uploadMultipart keeps that view for progress updates.
            activity.showProgressDialog();
            uploadMultipart(file, activity.progressDialog.findViewById(R.id.progressBar), url, params, headers, handler);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the file as a multipart request to the caller's url, with each params entry as a form
     * field and each headers entry added by an interceptor. One UploadCallback both reports byte
     * progress through the wrapped request body and receives the Retrofit response.
     */
    private void uploadMultipart(File file, final NumberProgressBar progressBar, String url, Map<String, Object> params, Map<String, Object> headers, JsCallback handler) {
        Map<String, RequestBody> maps = new HashMap<>();
        // Each value is sent as text through toString(), so nested objects or arrays are sent as
        // their string form.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String value = entry.getValue().toString();
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), value);
            maps.put(entry.getKey(), body);
        }

        // Progress, success and failure all go through this one object, which is both wrapped into
        // the request body and handed to enqueue.
        final UploadCallback<ServerUploadBean> callbackRef = new UploadCallback<ServerUploadBean>() {
            @Override
            public void onResponse(retrofit2.Call<ServerUploadBean> call, retrofit2.Response<ServerUploadBean> response) {
                // The dialog is dismissed before any result handling, so it closes even when the
                // body is missing.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                ServerUploadBean o = response.body();
                // A response without a parsable body is reported with just the HTTP status, for
                // example "HTTP 500".
                if (o == null) {
                    activity.returnErrorMessage(handler, "HTTP " + response.code());
                    return;
                }
                // On code 200 the page gets the uploaded file's url through getUploadResult; a
                // missing data or url is reported through the callback instead.
                if (o.getCode() == 200) {
                    if (o.getData() != null) {
                        if (o.getData().getUrl() != null) {
                            webView.callHandler("getUploadResult", new Object[]{o.getData().getUrl()},
                                    new JsValueCallback<String>() {
                                        @Override
                                        public void onValue(String retValue) {

                                        }
                                    });
                        } else {
                            activity.returnErrorMessage(handler, "url返回null");
                        }
                    } else {
                        activity.returnErrorMessage(handler, "data返回null");
                    }
                } else {
                    // For a non-200 code the server message goes to the same getUploadResult
                    // handler as a successful url, so the page must tell the two apart itself.
                    webView.callHandler("getUploadResult", new Object[]{o.getMsg()},
                            new JsValueCallback<String>() {
                                @Override
                                public void onValue(String retValue) {
                                }
                            });
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ServerUploadBean> call, Throwable t) {
                // Network-level failure: closes the dialog, shows the message as a toast and
                // reports it through the callback; the "" + prefix turns a null message into
                // "null".
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                Toast.makeText(activity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                activity.returnErrorMessage(handler, "" + t.getMessage());
                Log.d("UUUU", "onFailure: " + t.getMessage());
            }

            @Override
            public void onProgress(long total, long progress) {
                // Converts bytes written into a whole percent with integer arithmetic; 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                progressBar.setProgress((int) ((progress * 100) / total));
            }
        };

        // The file body is wrapped so that writing it drives onProgress on callbackRef.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        CallbackRequestBody<ServerUploadBean> uploadCallbackRequestBody =
                new CallbackRequestBody<>(requestFile, callbackRef);

        // The form field is named "file" and its file name is the full local path from getPath(),
        // not only the last segment.
        MultipartBody.Part part =
                MultipartBody.Part.createFormData("file", file.getPath(), uploadCallbackRequestBody);

        // adds the caller's headers to the upload request
        Interceptor networkInterceptor = new Interceptor() {
            // Copies the request and applies every caller header with header(), which replaces any
            // existing header of the same name; method and body are carried over unchanged.
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                if (headers.size() != 0) {
                    for (Map.Entry<String, Object> entry : headers.entrySet()) {
                        String value = entry.getValue().toString();
                        builder.header(entry.getKey(), value);
                    }
                }
                Request newRequest = builder.method(request.method(), request.body()).build();
                return chain.proceed(newRequest);
            }
        };
        // The interceptor is given to createApi, and enqueue runs the call asynchronously with
        // callbackRef receiving the outcome.
        AuthApiService.createApi(0, networkInterceptor).uploadFile(url, part, maps).enqueue(callbackRef);
    }

    @JavascriptInterface
    public void uploadFileToOSS(Object obj, JsCallback handler) {
        try {
            // The callback is stored on the activity before validation, so it is set even when a
            // parameter error follows.
            activity.pendingCallback = handler;
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            String mediaId;
            if (arg.has("mediaId")) {
                mediaId = arg.getString("mediaId");
            } else {
                activity.returnParamError(handler);
                return;
            }
            // The media id must resolve to a non-empty URI string before the OSS parameters are
            // read.
            String path = MediaUtil.getUriString(mediaId);
            if (path.isEmpty()) {
                activity.returnFileError(handler);
                return;
            }
            String endpoint = "";
            if (arg.has("endpoint")) {
                endpoint = arg.getString("endpoint");

            } else {
                activity.returnParamError(handler);
                return;
            }
            String ossKey = "";
            if (arg.has("ossKey")) {
                ossKey = arg.getString("ossKey");
            } else {
                activity.returnParamError(handler);
                return;
            }
            String ossSecret = "";
            if (arg.has("ossSecret")) {
                ossSecret = arg.getString("ossSecret");
            } else {
                activity.returnParamError(handler);
                return;
            }
            String bucketName = "";
            if (arg.has("bucketName")) {
                bucketName = arg.getString("bucketName");
            } else {
                activity.returnParamError(handler);
                return;
            }
            String objectKey = "";
            if (arg.has("objectKey")) {
                objectKey = arg.getString("objectKey");
            } else {
                activity.returnParamError(handler);
                return;
            }
            // endpoint, ossKey, ossSecret, bucketName and objectKey are all required; after they
            // are read the upload runs asynchronously and the callback is not answered here.
            uploadToOss(Uri.parse(path), endpoint, ossKey, ossSecret, bucketName, objectKey);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    private void uploadToOss(Uri uri, final String endPoint, String ossKey, final String ossSecret, final String bucket, final String objectName) {
        // Signatures are computed on the device from the key and secret passed in from the page,
        // with OSSUtils.sign producing each request signature.
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String signContent) {
                return OSSUtils.sign(ossKey, ossSecret, signContent);
            }
        };
        // 60-second connect and socket timeouts, up to 5 concurrent requests and 2 retries on
        // error for this client.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000);
        conf.setSocketTimeout(60 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        final OSS oss = new OSSClient(activity.getApplicationContext(), endPoint, credentialProvider, conf);
        // The dialog is shown and made non-dismissable by outside touches so the progress bar
        // stays visible for the whole upload.
        activity.showProgressDialog();
        //防止点空白处导致弹窗消失
        activity.progressDialog.setCanceledOnTouchOutside(false);
        NumberProgressBar progressBar = activity.progressDialog.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // The object is uploaded straight from the content URI under the given bucket and object
        // key.
        final PutObjectRequest put = new PutObjectRequest(bucket, objectName, uri);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Computes the percent as a double and rounds it with the "#" pattern; 1 of 3
                // bytes gives 33.33, formatted as "33" and parsed back to 33.
                int progress = Integer.parseInt(new DecimalFormat("#").format(currentSize * 100 / Double.valueOf(totalSize)));
                progressBar.setProgress(progress);
            }
        });

        // On success a HEAD request follows to read the stored size and type, since the put result
        // alone is not used for them.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //返回文件大小
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // Reads metadata of the object just written, using the same bucket and key as the
                // upload.
                HeadObjectRequest head = new HeadObjectRequest(bucket, objectName);
                oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
                    @Override
                    public void onSuccess(HeadObjectRequest headRequest, HeadObjectResult headResult) {
                        // Converts bytes to whole kilobytes with integer division; 1500 bytes
                        // becomes 1.
                        int fileSize = (int) (headResult.getMetadata().getContentLength() / 1024);
                        String contentType = headResult.getMetadata().getContentType();
                        // The returned url is the public object URL built by the client, and it is
                        // sent to getUploadResult together with size and type as a JSON string.
                        String url = oss.presignPublicObjectURL(bucket, objectName);
                        Map<String, Object> returnObj = new HashMap<>();
                        returnObj.put("fileSize", fileSize);
                        returnObj.put("contentType", contentType);
                        returnObj.put("fileUrl", url);
                        String strReturn = new Gson().toJson(returnObj);
                        webView.callHandler("getUploadResult", new Object[]{strReturn},
                                new JsValueCallback<String>() {
                                    @Override
                                    public void onValue(String retValue) {

                                    }
                                });
                    }

                    @Override
                    public void onFailure(HeadObjectRequest headRequest, ClientException clientException, ServiceException serviceException) {
                        // If the HEAD request fails the upload still counts as done: the page gets
                        // the url with fileSize 0 and no contentType.
                        String clientMessage = clientException != null ? clientException.getMessage() : null;
                        String serviceMessage = serviceException != null ? serviceException.getMessage() : null;
                        Log.d("zzzzaa", "onFailure: " + clientMessage + "," + serviceMessage);
                        String url = oss.presignPublicObjectURL(bucket, objectName);
                        // This JSON is built by string concatenation, unlike the Gson output on
                        // the success path.
                        String strReturn = "{\"fileUrl\":\"" + url + "\",\"fileSize\":0}";
                        webView.callHandler("getUploadResult", new Object[]{strReturn},
                                new JsValueCallback<String>() {
                                    @Override
                                    public void onValue(String retValue) {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception can be null, so each message is read only when its exception is
                // present before being logged and shown as a toast.
                String clientMessage = clientException != null ? clientException.getMessage() : null;
                String serviceMessage = serviceException != null ? serviceException.getMessage() : null;
                Log.d("zzzzaa", "onFailure1: " + clientMessage + "," + serviceMessage);
                ToastUtil.show("上传异常:" + clientMessage + "," + serviceMessage);
                // The dialog is closed after the toast; on this path the page gets no
                // getUploadResult call.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void selectDate(Object obj, JsCallback handler) {
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            String title = "";
            // yyyy-MM-dd is the default pattern, and whatever pattern the page sends is also used
            // to format the chosen date in onSure.
            String format = "yyyy-MM-dd";
            if (arg.has("title")) {
                title = arg.getString("title");
            }
            if (arg.has("format")) {
                format = arg.getString("format");
            }
            final String pattern = format;
            // setYearLimt(60) is set before the type and start date are configured below.
            DatePickDialog wheelTime = new DatePickDialog(activity);
            wheelTime.setYearLimt(60);
            // the default date is validated field by field and falls back to now when invalid
            switch (pattern) {
                // The first two patterns set only the wheel type and header format; no defaultDate
                // is read for them.
                case "yyyy-MM-dd E HH:mm":
                    wheelTime.setType(DateType.TYPE_ALL);
                    wheelTime.setMessageFormat("yyyy-MM-dd E HH:mm");
                    break;
                case "yyyy-MM-dd HH":
                    wheelTime.setType(DateType.TYPE_YMDH);
                    wheelTime.setMessageFormat("yyyy-MM-dd HH");
                    break;
                case "yyyy-MM-dd HH:mm":
                    // Without defaultDate the picker opens at the current time.
                    if (arg.has("defaultDate")) {
                        String defaultDateValue = arg.getString("defaultDate");
                        // The value is parsed first; text that SimpleDateFormat cannot parse
                        // throws ParseException, which ends the call through returnException
                        // before the dialog opens.
                        wheelTime.setStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(defaultDateValue));
                        // The checks below do not stop each other: each failing check resets the
                        // start date to now, and later checks still run on the same text.
                        if (defaultDateValue.length() != 16) {
                            wheelTime.setStartDate(new Date());
                        }
                        // The value must be 16 characters long with '-' at indexes 4 and 7, a
                        // space at 10 and ':' at 13, matching yyyy-MM-dd HH:mm.
                        if (!defaultDateValue.substring(4, 5).equals("-") || !defaultDateValue.substring(7, 8).equals("-")
                                || !defaultDateValue.substring(10, 11).equals(" ") || !defaultDateValue.substring(13, 14).equals(":")) {
                            wheelTime.setStartDate(new Date());
                        }
                        // Each field (year 0–4, month 5–7, day 8–10, hour 11–13, minute from 14)
                        // must be all digits before any number is parsed; otherwise the start date
                        // is reset to now.
                        if (Pattern.matches("\\d+$", defaultDateValue.substring(0, 4))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(5, 7))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(8, 10))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(11, 13))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(14))) {
                            // Year is checked against 1952 to 2091 and month against 1 to 12 by
                            // checkRange.
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 0, 4, 1952, 2091);
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 5, 7, 1, 12);
                            // The day is checked against the day count that getDaysOfMonth returns
                            // for the parsed year and month; a day above that count or below 1
                            // resets the start date to now.
                            int daysOfMonth = DatePickerUtil.getDaysOfMonth(Integer.parseInt(defaultDateValue.substring(0, 4)), Integer.parseInt(defaultDateValue.substring(5, 7)));
                            int defaultDay = Integer.parseInt(defaultDateValue.substring(8, 10));
                            if (defaultDay > daysOfMonth || defaultDay < 1) {
                                wheelTime.setStartDate(new Date());
                            }
                            // Hour must fall in 0 to 23 and minute in 0 to 59.
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 11, 13, 0, 23);
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 14, -1, 0, 59);
                        } else {
                            wheelTime.setStartDate(new Date());
                        }
                    } else {
                        wheelTime.setStartDate(new Date());
                    }
                    wheelTime.setType(DateType.TYPE_YMDHM);
                    wheelTime.setMessageFormat("yyyy-MM-dd HH:mm");
                    break;
                case "HH:mm":
                    // Time-only mode: with no defaultDate no start date is set here, unlike the
                    // other two branches that default to now.
                    if (arg.has("defaultDate")) {
                        String defaultDateValue = arg.getString("defaultDate");
                        wheelTime.setStartDate(new SimpleDateFormat("HH:mm").parse(defaultDateValue));
                        // The value must be exactly 5 characters with ':' at index 2; for example
                        // an hour field "24" passes the digit test but fails the 0 to 23 range
                        // check.
                        if (defaultDateValue.length() != 5) {
                            wheelTime.setStartDate(new Date());
                        }
                        if (!defaultDateValue.substring(2, 3).equals(":")) {
                            wheelTime.setStartDate(new Date());
                        }
                        if (Pattern.matches("\\d+$", defaultDateValue.substring(0, 2))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(3))) {
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 0, 2, 0, 23);
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 3, -1, 0, 59);
                        } else {
                            wheelTime.setStartDate(new Date());
                        }
                    }
                    wheelTime.setType(DateType.TYPE_HM);
                    wheelTime.setMessageFormat("HH:mm");
                    break;
                default:
                    // Any pattern not matched above lands here and is treated as yyyy-MM-dd: 10
                    // characters, '-' at indexes 4 and 7, digits in year, month and day.
                    if (arg.has("defaultDate")) {
                        String defaultDateValue = arg.getString("defaultDate");
                        // A bad date string throws ParseException here, before the length and
                        // separator checks run.
                        wheelTime.setStartDate(new SimpleDateFormat("yyyy-MM-dd").parse(defaultDateValue));
                        if (defaultDateValue.length() != 10) {
                            wheelTime.setStartDate(new Date());
                        }
                        if (!defaultDateValue.substring(4, 5).equals("-") || !defaultDateValue.substring(7, 8).equals("-")) {
                            wheelTime.setStartDate(new Date());
                        }
                        if (Pattern.matches("\\d+$", defaultDateValue.substring(0, 4))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(5, 7))
                                && Pattern.matches("\\d+$", defaultDateValue.substring(8))) {
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 0, 4, 1952, 2091);
                            DatePickerUtil.checkRange(wheelTime, defaultDateValue, 5, 7, 1, 12);
                            int daysOfMonth = DatePickerUtil.getDaysOfMonth(Integer.parseInt(defaultDateValue.substring(0, 4)), Integer.parseInt(defaultDateValue.substring(5, 7)));
                            int defaultDay = Integer.parseInt(defaultDateValue.substring(8));
                            if (defaultDay > daysOfMonth || defaultDay < 1) {
                                wheelTime.setStartDate(new Date());
                            }
                        } else {
                            wheelTime.setStartDate(new Date());
                        }
                    } else {
                        wheelTime.setStartDate(new Date());
                    }
                    wheelTime.setType(DateType.TYPE_YMD);
                    wheelTime.setMessageFormat("yyyy-MM-dd");
                    break;
            }

            // No change listener is used; the page only hears about the date once it is confirmed.
            wheelTime.setOnChangeLisener(null);
            wheelTime.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    // Formats with the page's own pattern, so an unmatched pattern still returns
                    // text in the page's requested format even though the wheel showed year, month
                    // and day.
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                    String selectDate = sdf.format(date);
                    webView.callHandler("getDate", new Object[]{selectDate},
                            new JsValueCallback<String>() {
                                @Override
                                public void onValue(String retValue) {

                                }
                            });
                }
            });
            // The dialog is shown and the callback answered right away; the chosen date reaches
            // the page later through getDate.
            wheelTime.show();
            activity.returnSuccess(handler);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        } catch (ParseException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setDataToClipboard(Object obj, JsCallback handler) {
        // The toast appears before parsing, so it also shows when the arguments fail to parse.
        Toast.makeText(activity, "复制文本到剪贴板", Toast.LENGTH_SHORT).show();
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject arg = (JSONObject) json.get("args");
            String text = "";
            if (arg.has("text")) {
                text = arg.getString("text");
            }
            // A missing "text" copies an empty string; the clip label is the fixed "Label".
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            //创建剪贴板数据，分别有：纯文本数据，HTML数据，URI数据，Intent数据
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            activity.returnSuccess(handler);
        } catch (JSONException e) {
            activity.returnException(handler, e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void clearCache(Object obj, JsCallback handler) {
        // The callback is answered before cleanup; the two cache databases are deleted on the
        // calling thread.
        activity.returnSuccess(handler);
        activity.deleteDatabase("webviewCache.db");
        activity.deleteDatabase("webview.db");
        // Methods called from JavaScript run off the UI thread, and WebView methods must be called
        // on the UI thread, so the cache, history and form-data clearing is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
                webView.clearHistory();
                // 清除web视图中用户填写的表单数据
                webView.clearFormData();
                ToastUtil.show("清理完毕");
            }
        });
    }

    @JavascriptInterface
    public void scan(Object obj, JsCallback handler) {
        // Only the start is acknowledged; the scan result comes back through the activity for
        // request code 1002.
        activity.returnSuccess(handler);
        requestPermissionsToScan();
    }

    @AfterPermissionGranted(7013)
    public void requestPermissionsToScan() {
        // Request code 7013 matches the annotation; with permission already held, or below Android
        // M, the scanner opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(activity, PermissionCodes.PERMISSIONS_SCAN)) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_scan), 7013, PermissionCodes.PERMISSIONS_SCAN);
        } else {
            Intent intent = new Intent(activity, ScanActivity.class);
            activity.startActivityForResult(intent, 1002);
        }
    }

    @JavascriptInterface
    public void faceSign(Object obj, JsCallback jsCallback) {
        // Opens the check-in screen without any permission check or arguments.
        activity.returnSuccess(jsCallback);
        Intent intent = new Intent(activity, FaceCheckInActivity.class);
        activity.startActivity(intent);
    }

    @AfterPermissionGranted(7014)
    public void requestCameraPermissionsToFaceSign() {
        // Request code 7014 matches the annotation; once permission is available the face screen
        // is chosen by openFaceLiveness.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(activity, PermissionCodes.PERMISSIONS_FACE_SIGN)) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_scan), 7014, PermissionCodes.PERMISSIONS_FACE_SIGN);
        } else {
            openFaceLiveness();
        }
    }

    private void openFaceLiveness() {
        configureFaceSdk();
        // Reads isOpenLiveness from the "jssdk" preferences that faceSignSingle writes; when it
        // was never set the default "1" selects liveness detection.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("jssdk", Context.MODE_PRIVATE);
        String isOpenLiveness = sharedPreferences.getString("isOpenLiveness", "1");
        // Only the exact string "0" selects plain face detection; any other stored value opens the
        // liveness screen.
        if (isOpenLiveness.equals("0")) {
            //close liveness dection
            Intent intent = new Intent(activity, FaceDetectExpActivity.class);
            activity.startActivity(intent);
        } else {
            //open liveness detection
            Intent intent = new Intent(activity, FaceLivenessExpActivity.class);
            activity.startActivity(intent);
        }
    }

    private void configureFaceSdk() {
        // Changes the face SDK's current config and writes it back, so the settings apply to the
        // next face screen opened.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadRight);

        // 活体检测
        config.setLivenessTypeList(livenessList);
        // Random order is turned on with a count of 3, the same as the number of actions listed
        // above.
        config.setLivenessRandom(true);
        config.setLivenessRandomCount(3);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }


    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(Object o, JsCallback jsCallback) {
        // A missing phoneNumber dials "tel:" with no number.
        try {
            JSONObject json = (JSONObject) o;
            JSONObject arg = (JSONObject) json.get("args");
            String phoneNumber = "";
            if (arg.has("phoneNumber")) {
                phoneNumber = arg.getString("phoneNumber");

            }
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            activity.startActivity(intent);
            activity.returnSuccess(jsCallback);
        } catch (JSONException e) {
            activity.returnException(jsCallback, e);
            e.printStackTrace();
        }
    }

    /**
     * 单人识别
     */
    @JavascriptInterface
    public void faceSignSingle(Object o, JsCallback jsCallback) {
        // The callback is answered before the settings are stored, so a later JSONException sends
        // a second reply through returnException.
        activity.returnSuccess(jsCallback);
        try {
            JSONObject json = (JSONObject) o;
            JSONObject arg = (JSONObject) json.get("args");
            SharedPreferences sharedPreferences = activity.getSharedPreferences("jssdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Each key is written only when present, so values from an earlier call stay in the
            // "jssdk" preferences when the page leaves them out; in this class only isOpenLiveness
            // is read back.
            if (arg.has("group_id_list")) {
                edit.putString("group_id_list", arg.getString("group_id_list"));
            }
            if (arg.has("quality_control")) {
                edit.putString("quality_control", arg.getString("quality_control"));
            }
            if (arg.has("isOpenLiveness")) {
                edit.putString("isOpenLiveness", arg.getString("isOpenLiveness"));
            }
            if (arg.has("liveness_control")) {
                edit.putString("liveness_control", arg.getString("liveness_control"));
            }

            if (arg.has("match_threshold")) {
                edit.putString("match_threshold", arg.getString("match_threshold"));
            }
            if (arg.has("idCardNo")) {
                edit.putString("idCardNo", arg.getString("idCardNo"));
            }
            if (arg.has("accessToken")) {
                edit.putString("accessToken", arg.getString("accessToken"));
            }
            // commit() writes synchronously, so isOpenLiveness is stored before the permission
            // check below can lead to openFaceLiveness reading it.
            edit.commit();
            requestCameraPermissionsToFaceSign();
        } catch (JSONException e) {
            activity.returnException(jsCallback, e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void faceSignReturnPersonInfo(Object o, JsCallback jsCallback) {
        try {
            JSONObject json = (JSONObject) o;
            JSONObject arg = (JSONObject) json.get("args");
            String jobTitle = "";
            String department = "";
            String signInTime = "";
            // The page's postName, departmentName and time fields are copied into PersonInfo, each
            // defaulting to an empty string.
            if (arg.has("postName")) {
                jobTitle = arg.getString("postName");
            }
            if (arg.has("departmentName")) {
                department = arg.getString("departmentName");
            }
            if (arg.has("time")) {
                signInTime = arg.getString("time");
            }
            PersonInfo personInfo = new PersonInfo();
            personInfo.setDepartmentName(department);
            personInfo.setPostName(jobTitle);
            personInfo.setTime(signInTime);
            // Posted on the default EventBus, so any subscriber of FaceCheckInSuccessEvent
            // receives the person info.
            EventBus.getDefault().post(new FaceCheckInSuccessEvent(personInfo));
        } catch (JSONException e) {
            activity.returnException(jsCallback, e);
            e.printStackTrace();
        }
    }

    /**
     * 保存到通讯录
     */
    @JavascriptInterface
    public void saveToContacts(Object o, JsCallback jsCallback) {
        // The name and phone are kept on the activity rather than passed along, so they are still
        // there when the permission flow reaches openContactEditor.
        activity.returnSuccess(jsCallback);
        try {
            JSONObject json = (JSONObject) o;
            JSONObject arg = (JSONObject) json.get("args");
            // Fields not sent keep the values from a previous call instead of being cleared.
            if (arg.has("phoneNumber")) {
                activity.contactPhone = arg.getString("phoneNumber");
            }
            if (arg.has("name")) {
                activity.contactName = arg.getString("name");
            }
            requestPermissionsToOpenContacts();
        } catch (JSONException e) {
            activity.returnException(jsCallback, e);
            e.printStackTrace();
        }
    }

    @AfterPermissionGranted(7011)
    public void requestPermissionsToOpenContacts() {
        // Request code 7011 matches the annotation; with contacts permission available the editor
        // opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(activity, PermissionCodes.PERMISSIONS_CONTACTS)) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_contacts), 7011, PermissionCodes.PERMISSIONS_CONTACTS);
        } else {
            openContactEditor();
        }
    }

    private void openContactEditor() {
        // Opens the system insert-or-edit contact screen prefilled with the stored name and phone
        // for the user to confirm.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // Each setType call replaces the previous type, so the intent carries only the last one,
        // the raw_contact item type.
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.NAME, activity.contactName);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, activity.contactPhone);
        // The phone number is stored as a work number.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);//设置电话号码类型
        activity.startActivity(intent);
    }


}
