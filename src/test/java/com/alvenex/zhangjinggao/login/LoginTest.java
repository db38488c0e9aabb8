/*
 * Drives both login screens and the server-address screen under Robolectric against the local
 * backend. It checks the input checks and their toasts, what a login keeps in AppConfig and
 * preferences, which web page opens with which extras, and the branches for a wrong password, an
 * expired password, several projects and an unknown user. waitFor runs the main looper until
 * network answers land, and started consumes launched intents in order.
 */
package com.alvenex.zhangjinggao.login;

import static com.alvenex.zhangjinggao.TestSupport.backend;
import static com.alvenex.zhangjinggao.TestSupport.idle;
import static com.alvenex.zhangjinggao.TestSupport.launch;
import static com.alvenex.zhangjinggao.TestSupport.started;
import static com.alvenex.zhangjinggao.TestSupport.type;
import static com.alvenex.zhangjinggao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.AppConfig;
import com.alvenex.zhangjinggao.util.PreferenceHelper;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;
import com.alvenex.zhangjinggao.view.PadWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverAddressIsCheckedThenKept() {
        SetHostUrlActivity a = Robolectric.buildActivity(SetHostUrlActivity.class).setup().get();
        // With nothing saved, the host field opens showing the default address.
        assertEquals("http://192.168.0.0:80/", ((android.widget.EditText) a.findViewById(R.id.et_host_url)).getText().toString());
        // Each row is host, jump address and expected toast, and each breaks exactly one rule, so
        // the toast must name that rule.
        String[][] wrong = {{"ftp://127.0.0.1/", "", "请检查服务器地址是否以http开头"},
                {"http://127.0.0.1", "", "请检查服务器地址是否以/结尾"},
                {"http://127.0.0.1/", "ftp://127.0.0.1/", "请检查跳转地址是否以http开头"}};
        for (String[] c : wrong) {
            type(a, R.id.et_host_url, c[0]);
            type(a, R.id.et_jump_url, c[1]);
            a.findViewById(R.id.btn_save).performClick();
            assertEquals(c[2], toast());
        }
        // None of the rejected saves may close the screen.
        assertFalse(a.isFinishing());
        type(a, R.id.et_jump_url, "http://127.0.0.1:8080/h5");
        type(a, R.id.et_host_url, "http://127.0.0.1:8080/");
        a.findViewById(R.id.btn_save).performClick();
        assertTrue(a.isFinishing());
        // A new instance shows the saved host, so the value outlives the screen.
        SetHostUrlActivity again = Robolectric.buildActivity(SetHostUrlActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8080/", ((android.widget.EditText) again.findViewById(R.id.et_host_url)).getText().toString());
        // Saving again without edits must leave the jump address stored under login_jump_url.
        again.findViewById(R.id.btn_save).performClick();
        assertEquals("http://127.0.0.1:8080/h5", new PreferenceHelper(a).get("login_jump_url", ""));
    }

    @Test
    public void platformLoginKeepsTheTokenAndOpensThePlatform() throws Exception {
        // Points the platform calls at the local backend before any screen is built.
        AppConfig.getInstance().setHostUrl(backend());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alvenex.zhangjinggao");
        assertEquals(ShsLoginActivity.class.getName(), launch.getComponent().getClassName());
        ShsLoginActivity a = Robolectric.buildActivity(ShsLoginActivity.class, launch).setup().get();
        a.findViewById(R.id.debug_entry).performClick();
        // started removes this intent from the queue, so later lookups begin after it.
        assertNotNull(started(SetHostUrlActivity.class));
        // Empty fields are rejected before any request: the username is checked first, then the
        // password.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用户名", toast());
        type(a, R.id.et_username, "zhangsan");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", toast());
        type(a, R.id.et_password, "123456");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(a::isFinishing);
        Intent web = started(FeiBoWebActivity.class);
        assertEquals("https://sit-platform.service-host.example/h5/platform/loadjs", web.getStringExtra("url"));
        String token = AppConfig.getInstance().getToken();
        // The token is 32 characters and saved under session, the password is not kept, and the
        // user name becomes the push alias.
        assertEquals(32, token.length());
        assertEquals(token, new PreferenceHelper(a).get("session", ""));
        assertEquals("", new PreferenceHelper(a).get("password", ""));
        assertEquals("zhangsan", JPushInterface.getAlias());

        // A saved jump address makes a new login screen skip the form: it finishes during setup
        // and opens that address.
        new PreferenceHelper(a).put("login_jump_url", "http://127.0.0.1:8080/h5");
        ShsLoginActivity next = Robolectric.buildActivity(ShsLoginActivity.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals("http://127.0.0.1:8080/h5", started(FeiBoWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void platformLoginAnswersOtherCodes() throws Exception {
        AppConfig.getInstance().setHostUrl(backend());
        ShsLoginActivity a = Robolectric.buildActivity(ShsLoginActivity.class).setup().get();
        // The alert returned here is handed to the later newAlert call, whose result is expected
        // to be the expiry dialog.
        AlertDialog update = UpdateTest.newAlert(null);
        type(a, R.id.et_username, "zhangsan");
        type(a, R.id.et_password, "wrong");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(toast()));
        type(a, R.id.et_username, "wangwu");
        type(a, R.id.et_password, "123456");
        a.findViewById(R.id.btn_login).performClick();
        // Expired password: the dialog's confirm button opens the forgot-password page with the
        // change-password title, while the login screen stays open.
        AlertDialog dialog = UpdateTest.newAlert(update);
        assertEquals("密码已过期，请修改密码", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are dispatched through a handler, so the looper must run before the
        // web screen's intent exists.
        idle();
        Intent forgot = started(FeiBoWebActivity.class);
        assertEquals("https://portal.service-host.example/h5/portal/forgotPassword", forgot.getStringExtra("url"));
        assertEquals("修改密码", forgot.getStringExtra("title"));
        assertFalse(a.isFinishing());
    }

    /**
     * Shared start of the project-login tests: makes sure the backend runs, opens the screen from
     * its launcher entry, fills in the user with a fixed password and submits without waiting.
     */
    private SafetyServiceLoginActivity projectLogin(String user) throws Exception {
        backend();
        SafetyServiceLoginActivity a = launch(SafetyServiceLoginActivity.class);
        type(a, R.id.et_username, user);
        type(a, R.id.et_password, "123456");
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void projectLoginWithOneProjectOpensThePageWithTheSession() throws Exception {
        SafetyServiceLoginActivity a = projectLogin("zhangsan");
        waitFor(a::isFinishing);
        String session = AppConfig.getInstance().getSession();
        // The session is the cookie pair that AuthApiService.keepSession stored from the backend's
        // Set-Cookie header.
        assertTrue(session.startsWith("SESSION="));
        PreferenceHelper prefs = new PreferenceHelper(a);
        assertEquals(session, prefs.get("session", ""));
        assertEquals("zhangsan", prefs.get("username", ""));
        assertEquals("", prefs.get("password", ""));
        assertEquals(backend(), prefs.get("BASEURL", ""));
        // The page URL joins a fixed page, the session pair and, after url=, the saved base URL.
        assertEquals("https://app.portal.example/aio/home/#/home?" + session + "&url=" + backend(),
                started(FeiBoWebActivity.class).getStringExtra("url"));

        // With a session saved, a new screen finishes at setup and goes straight to the web page.
        assertTrue(Robolectric.buildActivity(SafetyServiceLoginActivity.class).setup().get().isFinishing());
        assertNotNull(started(FeiBoWebActivity.class));
    }

    @Test
    public void projectLoginWithSeveralProjectsLogsInWithTheChosenOne() throws Exception {
        SafetyServiceLoginActivity a = projectLogin("lisi");
        // Several projects open a dialog listing them; the test waits for the dialog, then for
        // both rows to be laid out.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_project) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_project);
        waitFor(() -> list.getChildCount() == 2);
        // Choosing the second row checks only its box and sets currentOrgId to that project's id.
        list.getChildAt(1).performClick();
        waitFor(() -> ((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_url)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_url)).isChecked());
        assertEquals("2002", SafetyServiceLoginActivity.currentOrgId);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(a::isFinishing);
        assertNotNull(started(FeiBoWebActivity.class));
    }

    @Test
    public void projectLoginOfAnUnknownUserAndTheDebugEntry() throws Exception {
        SafetyServiceLoginActivity a = projectLogin("nobody");
        waitFor(() -> "账号不存在".equals(toast()));
        // A long press on the debug entry opens the debug web screen with its page in the url
        // extra.
        a.findViewById(R.id.debug_entry).performLongClick();
        assertEquals("http://debugtbs.qq.com/", started(PadWebActivity.class).getStringExtra("url"));
    }
}
