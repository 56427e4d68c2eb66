/*
 * Runs login scenarios under Robolectric against a local loopback server that is started once per
 * class and reset before each test. The submit helper fills in the login form, clicks the button
 * and waits until the screen either finishes or shows a new toast. The tests check what gets
 * stored in SharedPrefs after login, the toasts for bad input and server failure, and navigation
 * and result codes. They also check how a screen's login check reacts to a missing session, an
 * expired token and a refused token refresh.
 */
package com.lannovan.cmzc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.account.RegisterActivity;
import com.lannovan.cmzc.act.account.ResetPwdActivity;
import com.lannovan.cmzc.act.account.WithdrawActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.testserver.Wait;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A1 log in, and the login check (LoginUtils) the other screens go through. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Preferences are read from and written to the Robolectric application context, the same one
     * the app code uses.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void resetServer() {
        // Clears server state before each test, so a session from one test cannot leak into
        // another.
        LoopbackServer.reset();
    }

    private String pref(String key) {
        return SharedPrefs.getString(app, key);
    }

    /** Types into the login screen, clicks 登录 and waits for the screen to close or to toast. */
    private Activity submit(String phone, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        // The count is taken before the click so the wait ends only on a toast raised by this
        // submission.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    @Test
    public void loginFromTheAccountTabStoresTheSessionAndOpensTheTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // While logged out, tapping the account tab asks LoginActivity for a result instead of
        // opening the tab.
        main.findViewById(R.id.rl_business).performClick();
        ShadowActivity.IntentForResult asked = shadowOf((Activity) main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The login screen is started with the exact intent the main screen sent, so its result
        // can later be matched to that request.
        Activity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(Session.PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(Session.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(login::isFinishing);
        // Checks that the login request reached the server on port 443.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/login"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SharedPrefs.getBoolean(app, "sharedpreference_login_status"));
        assertEquals(Session.PHONE, pref("sharedpreference_account"));
        assertEquals("7200", pref("sharedpreference_expires_in"));
        // The stored login date is in epoch milliseconds; a one-minute tolerance allows for test
        // run time.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(pref("sharedpreference_login_date"))) < 60_000);
        // The cookie string must be built from the stored access token under the XJBSESSION name.
        assertEquals("XJBSESSION=" + pref("sharedpreference_access_token"), pref("sharedpreference_cookie_string"));
        assertFalse(pref("sharedpreference_refresh_token").isEmpty());

        // the result reaches the main screen, which now shows the account tab, loaded with the stored token
        shadowOf((Activity) main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Pausing and resuming lets the main screen react to the delivered result before its
        // current tab is inspected.
        controller.pause().resume();
        Activity account = main.getCurrentActivity();
        assertTrue(account instanceof BusinessActivity);
        // The greeting shows the phone number with its middle digits masked.
        assertEquals("您好：13800****00", ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());
        TextView available = account.findViewById(R.id.tv_kyje);
        Wait.until(() -> {
            // Idling the main looper inside the wait lets the posted UI update that fills the
            // balance actually run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "200000.00".equals(available.getText().toString());
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void inputChecksWrongPasswordAndServerErrorKeepTheUserLoggedOut() throws Exception {
        // Each row gives the phone, the password and the toast expected: the first three fail
        // local checks, the last two are rejected by the server.
        String[][] cases = {
                {"", "abc123", "手机号不能为空"},
                {"1380013800", "abc123", "手机号格式不正确"},
                {Session.PHONE, "", "密码不能为空"},
                {Session.PHONE, "abc124", "用户名或密码错误"},
                {"13900000000", "abc123", "用户不存在"},
        };
        for (String[] c : cases) {
            Activity login = submit(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A failed login must leave the screen open.
            assertFalse(login.isFinishing());
        }
        // Makes the login endpoint answer with HTTP 500, which the app must report as a connection
        // failure without storing a session.
        LoopbackServer.fail("/api/user/login", 500);
        Activity login = submit(Session.PHONE, Session.PASSWORD);
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SharedPrefs.getBoolean(app, "sharedpreference_login_status"));
        // An empty access token shows nothing was stored.
        assertEquals("", pref("sharedpreference_access_token"));
    }

    @Test
    public void backCancelsLinksOpenResetAndRegisterAndSingleTopStartsReachTheScreen() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(ResetPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // FLAG_ACTIVITY_SINGLE_TOP delivers the intent to the existing screen, and the test checks
        // that it replaces the screen's intent.
        Intent again = new Intent(app, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("from", "web");
        controller.newIntent(again);
        assertEquals("web", login.getIntent().getStringExtra("from"));

        // Back must finish the screen with RESULT_CANCELED so the caller can tell the login was
        // abandoned.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void loginCheckOpensLoginWhenLoggedOutAndRefreshesAnExpiredToken() throws Exception {
        // logged out: the screen asks LoginActivity for a result (single top) and loads nothing
        Activity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(withdraw).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login request must carry the single-top flag and the shared request code from
        // LoginUtils.
        assertTrue((started.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertEquals(LoginUtils.REQUEST_CODE_LOGIN, started.requestCode);

        // expired locally: refreshed with the refresh token, then the screen loads with the new token
        Session.login(Session.PHONE, Session.PASSWORD);
        String oldToken = pref("sharedpreference_access_token");
        // A login date of 0 makes the stored token look expired, which forces a refresh before the
        // screen loads.
        SharedPrefs.putString(app, "sharedpreference_login_date", "0");
        withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TextView bank = withdraw.findViewById(R.id.tv_bank_name);
        Wait.until(() -> "招商银行".equals(bank.getText().toString()));
        assertNotEquals(oldToken, pref("sharedpreference_access_token"));
        // A new access token and a request to the refresh endpoint together show the refresh path
        // was taken.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/refreshtoken"));

        // refresh refused (the server forgot the session): back to the login screen
        LoopbackServer.reset();
        SharedPrefs.putString(app, "sharedpreference_login_date", "0");
        Activity again = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Wait.until(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The bank name stays empty, which shows the screen loaded nothing after the refused
        // refresh.
        assertEquals("", ((TextView) again.findViewById(R.id.tv_bank_name)).getText().toString());
    }
}
