/*
 * Tests of the JavaScript bridge that the web screen registers as _dsbridge, driven the way a page
 * would drive it. call wraps the arguments in the envelope the bridge expects and names the
 * callback stub cb. bridge invokes the interface, idles the looper and returns either the bridge's
 * direct error answer or the JavaScript the activity evaluated last. ScanFaceTest reuses openPage
 * and call, so changes to the envelope or the return rule affect both classes. Each test gets a
 * fresh page from open.
 */
package com.alvenex.zhangjinggao.view;

import static com.alvenex.zhangjinggao.TestSupport.backend;
import static com.alvenex.zhangjinggao.TestSupport.idle;
import static com.alvenex.zhangjinggao.TestSupport.resetFileProvider;
import static com.alvenex.zhangjinggao.TestSupport.started;
import static com.alvenex.zhangjinggao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.login.ShsLoginActivity;
import com.alvenex.zhangjinggao.util.MediaUtil;
import com.alvenex.zhangjinggao.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The callback stub name cb comes from the envelope built in call, so every callback answer
     * evaluates as cb(...).
     */
    static final String SUCCESS = "cb({\"msg\":\"success\",\"code\":0})";
    static final String PARAM_ERROR = "cb({\"msg\":\"参数错误\",\"code\":1001})";
    private final Application app = RuntimeEnvironment.getApplication();
    private FeiBoWebActivity page;

    @Before
    public void open() throws Exception {
        page = openPage();
    }

    /**
     * Static so ScanFaceTest can open the same page. The file provider is reset first so each test
     * starts without earlier shared files.
     */
    static FeiBoWebActivity openPage() throws Exception {
        resetFileProvider();
        return Robolectric.buildActivity(FeiBoWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeiBoWebActivity.class)
                .putExtra("url", "http://127.0.0.1/h5/index.html").putExtra("title", "首页")).setup().get();
    }

    /** Plays the page: calls the bridge method with {"args": args} and returns what the app evaluated last. */
    static String call(FeiBoWebActivity page, String method, String args) {
        // For example, call(page, "getLoginToken", "{}") sends
        // {"data":{"args":{}},"_dscbstub":"cb"}.
        return bridge(page, method, "{\"data\":{\"args\":" + args + "},\"_dscbstub\":\"cb\"}");
    }

    String call(String method, String args) {
        return call(page, method, args);
    }

    static String bridge(FeiBoWebActivity page, String method, String argument) {
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(page.webView).getJavascriptInterface("_dsbridge");
        String answer = bridge.call(method, argument);
        idle();
        // Error answers from the bridge carry code -1 and come back directly. Any other call
        // returns the last evaluated script, which may be stale if the method evaluated nothing.
        return answer.contains("-1") ? answer : shadowOf(page.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageShowsItsUrlWithTitleAndGetsTokenAndVersion() {
        assertEquals("http://127.0.0.1/h5/index.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("首页", page.getTitle());
        AppConfig.getInstance().setToken("t0k\"en");
        // The token's embedded quote must come out escaped inside the JavaScript string literal.
        assertEquals("window.getToken(\"t0k\\\"en\")", call("getLoginToken", "{}"));
        assertEquals("window.getAppVersion(\"1.0.0\")", call("getVersionName", "{}"));
    }

    @Test
    public void bridgeAnswersUnknownMethodsAndCallsWithoutCallback() {
        assertEquals("{\"code\":-1,\"message\":\"method not found: nothing\"}", call("nothing", "{}"));
        // Input that is not JSON is refused before the method runs.
        assertEquals("{\"code\":-1,\"message\":\"argument is not JSON\"}", bridge(page, "getLoginToken", "not json"));
        // Without _dscbstub the method still runs (the clipboard is filled) but nothing is
        // evaluated back into the page.
        bridge(page, "setDataToClipboard", "{\"data\":{\"args\":{\"text\":\"复制我\"}}}");
        assertNull(shadowOf(page.webView).getLastEvaluatedJavascript());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void authorizationCodeComesFromTheServerOrTheLoginReturns() throws Exception {
        // A real login against the stub backend supplies a token the server will accept for the
        // authorization-code request.
        String body = new OkHttpClient().newCall(new Request.Builder().url(backend() + "api/login").post(RequestBody.create(
                MediaType.parse("application/json"), "{\"username\":\"zhangsan\",\"password\":\"123456\"}")).build()).execute().body().string();
        AppConfig.getInstance().setHostUrl(backend());
        // The regex keeps only the token value; it assumes a token made of word characters.
        AppConfig.getInstance().setToken(body.replaceAll(".*\"token\":\"(\\w+)\".*", "$1"));
        call("getAuthoizationCode", "{\"appId\":\"a1\"}");
        // The code arrives asynchronously and must be exactly 16 lowercase hex characters.
        waitFor(() -> shadowOf(page.webView).getLastEvaluatedJavascript().matches("window\\.getCode\\(\"[0-9a-f]{16}\"\\)"));

        new PreferenceHelper(page).put("session", "old");
        // An expired token makes the server reject the request. The page then clears the stored
        // session, finishes, and starts the login screen.
        AppConfig.getInstance().setToken("expired");
        call("getAuthoizationCode", "{\"appId\":\"a1\"}");
        waitFor(page::isFinishing);
        assertEquals("", new PreferenceHelper(page).get("session", ""));
        assertNotNull(started(ShsLoginActivity.class));
    }

    @Test
    public void linkToNewPageOpensAnotherWebScreen() {
        assertEquals(SUCCESS, call("linkToNewPage", "{\"url\":\"http://127.0.0.1/h5/b.html\",\"title\":\"详情\",\"module\":\"m1\"}"));
        // The module argument is stored under refresh_module before the new screen starts.
        assertEquals("m1", new PreferenceHelper(page).get("refresh_module", ""));
        Intent next = started(FeiBoWebActivity.class);
        assertEquals("详情", next.getStringExtra("title"));
        // The intent for the new web screen is reused to build a PadWebActivity, with showTitle
        // false to check that the action bar is hidden.
        PadWebActivity pad = Robolectric.buildActivity(PadWebActivity.class, next.setClass(app, PadWebActivity.class).putExtra("showTitle", false)).setup().get();
        assertEquals("http://127.0.0.1/h5/b.html", shadowOf(pad.webView).getLastLoadedUrl());
        assertFalse(pad.getSupportActionBar().isShowing());
    }

    @Test
    public void recordingAsksForTheMicrophoneAndHandsTheRecordingOn() {
        call("startRecordVoice", "{}");
        // Without the microphone permission, the request under 7012 is made and no recorder is
        // created.
        assertEquals(7012, shadowOf(page).getLastRequestedPermission().requestCode);
        assertNull(page.mediaRecorder);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.onRequestPermissionsResult(7012, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(page.mediaRecorder);
        String name = page.recordFileName;
        String handed = call("stopRecordVoice", "{}");
        assertNull(page.mediaRecorder);
        // The script returns an id, not a path. MediaUtil maps that id back to the recording's
        // provider URI and MIME type.
        String id = handed.replaceAll("window\\.getRecordVoiceResult\\(\"(.*)\"\\)", "$1");
        assertEquals("content://com.alvenex.sanhangsan.provider/external_files/Download/" + name, MediaUtil.getUriString(id));
        assertEquals("audio/mp3", MediaUtil.getMimeType(id));
    }

    @Test
    public void selectDateOpensOnTheCheckedDefaultAndHandsThePickOn() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Each row is format, default date and expected prefix. A valid default such as the leap
        // day 2024-02-29 is kept, while an impossible or refused default such as 2023-02-29,
        // 2024-13-45, 1951-05-01 or hour 24 falls back to today. A null expectation means "now",
        // used for the invalid time 23:60.
        String[][] cases = {{"yyyy-MM-dd", "2024-02-29", "2024-02-29"}, {"yyyy-MM-dd", "2023-02-29", today},
                {"yyyy-MM-dd", "2024-13-45", today}, {"yyyy-MM-dd", "1951-05-01", today},
                {"yyyy-MM-dd HH:mm", "2024-03-05 08:30", "2024-03-05 08:30"}, {"yyyy-MM-dd HH:mm", "2024-03-05 24:30", today},
                {"HH:mm", "23:59", "23:59"}, {"HH:mm", "23:60", null},
                {"yyyy-MM-dd HH", "2020-01-01 08", today}, {"yyyy-MM-dd E HH:mm", "", today}};
        for (String[] c : cases) {
            assertEquals(SUCCESS, call("selectDate", "{\"format\":\"" + c[0] + "\",\"defaultDate\":\"" + c[1] + "\"}"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // Only the pure HH:mm format opens without a DatePicker as the first child. The format
            // is used as the assertion message.
            assertEquals(c[0], c[0].equals("HH:mm"), !(content.getChildAt(0) instanceof DatePicker));
            // The last child of the dialog content is clicked to commit the pick, which evaluates
            // window.getDate(...).
            content.getChildAt(content.getChildCount() - 1).performClick();
            idle();
            String picked = shadowOf(page.webView).getLastEvaluatedJavascript().replaceAll("window\\.getDate\\(\"(.*)\"\\)", "$1");
            if (c[2] == null) {
                // The minute gap allows for crossing midnight. Picked 23:59 against now 00:00
                // gives 1439 minutes, which passes the >= 1438 arm.
                long minutes = Math.abs(java.time.Duration.between(java.time.LocalTime.parse(picked), java.time.LocalTime.now()).toMinutes());
                assertTrue(c[1] + " -> " + picked, minutes <= 1 || minutes >= 1438);
            } else {
                assertTrue(c[1] + " -> " + picked, picked.startsWith(c[2]));
            }
            // The answer must have the same length as the format applied to now. For example,
            // yyyy-MM-dd HH:mm gives 16 characters.
            assertEquals(c[0], new SimpleDateFormat(c[0]).format(new Date()).length(), picked.length());
        }
    }

    @Test
    public void clearCacheCallPhoneAndSaveToContacts() {
        assertEquals(SUCCESS, call("clearCache", "{}"));
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(SUCCESS, call("callPhone", "{\"phoneNumber\":\"10086\"}"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        call("saveToContacts", "{\"phoneNumber\":\"10086\",\"name\":\"客服\"}");
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
        assertEquals("客服", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("10086", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void shareSendsTheWebPageToDingTalk() {
        // A share without linkUrl answers with the parameter error before any target app is looked
        // up.
        assertEquals(PARAM_ERROR, call("share", "{\"title\":\"t\"}"));
        // A fake package with the share SDK metadata entry is installed so the share path finds a
        // target and starts it.
        PackageInfo dingTalk = new PackageInfo();
        dingTalk.packageName = "com.alibaba.android.rimet";
        dingTalk.applicationInfo = new android.content.pm.ApplicationInfo();
        dingTalk.applicationInfo.packageName = dingTalk.packageName;
        dingTalk.applicationInfo.metaData = new android.os.Bundle();
        dingTalk.applicationInfo.metaData.putInt("android.intent.ding.SHARE_SDK_KEY", 20200101);
        shadowOf(app.getPackageManager()).installPackage(dingTalk);
        assertEquals(SUCCESS, call("share", "{\"linkUrl\":\"http://127.0.0.1/a\",\"title\":\"标题\",\"content\":\"内容\",\"thumbnail\":\"http://127.0.0.1/t.png\"}"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1/a", sent.getStringExtra("android.intent.ding.EXTRA_WEB_PAGE_OBJECT_URL"));
        assertEquals("标题", sent.getStringExtra("android.intent.ding.EXTRA_AP_OBJECT_TITLE"));
        assertEquals("内容", sent.getStringExtra("android.intent.ding.EXTRA_AP_OBJECT_DESCRIPTION"));
        assertEquals("http://127.0.0.1/t.png", sent.getStringExtra("android.intent.ding.EXTRA_AP_OBJECT_THUMB_URL"));
    }

    @Test
    public void missingRequiredArgumentsAnswerAParameterErrorOnly() {
        // A missing isFront argument answers with the parameter error and starts no camera
        // activity.
        assertEquals(PARAM_ERROR, call("ocrIdCard", "{}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
