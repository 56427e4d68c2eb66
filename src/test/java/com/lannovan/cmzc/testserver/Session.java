package com.lannovan.cmzc.testserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: logs in through the app's own LoginActivity (fields filled, 登录 clicked) against the server
 * replacement; the session lands in SharedPrefs as the app stores it.
 *
 * Seeded accounts (stubs/server-data/seed.json), all with password "abc123" and trade password "123456":
 * 13800138000 张三 (PHONE: cash 200000, cards 11 verified / 12 lacking branch info, coupons), 13800138001 李四
 * (no card, no cash), 13800138002..13800138005 (organisation states 1, 3, 2, 2).
 */
public final class Session {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "abc123";
    public static final String TRADE_PASSWORD = "123456";

    private Session() {}

    /** Logs in or fails with the screen's toast; call after LoopbackServer.ensureStarted()/reset(). */
    public static void login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        try {
            Wait.until(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (shadowOf(login).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
