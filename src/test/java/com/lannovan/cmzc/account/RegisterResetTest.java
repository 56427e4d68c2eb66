/*
 * Drives the register and reset-password screens under Robolectric against the loopback test
 * server, checking each click's toast, the SMS button's countdown and what the server holds
 * afterwards. Both flows take the code the server issued from LoopbackServer.lastSmsCode and then
 * prove the outcome through Session.login with the new credentials. Both input-check tests feed
 * one bad field at a time, so each expected toast pins down the order in which the screens
 * validate their fields. LoopbackServer.reset runs before every test, so the account made by one
 * test and the password changed by another do not meet.
 */
package com.lannovan.cmzc.account;

import static com.lannovan.cmzc.account.Ui.text;
import static com.lannovan.cmzc.account.Ui.toastAfterClick;
import static com.lannovan.cmzc.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.account.RegisterActivity;
import com.lannovan.cmzc.act.account.ResetPwdActivity;
import com.lannovan.cmzc.act.home.HomeAllServiceActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A2 register and A3 reset password: SMS code with its countdown, then the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterResetTest {

    /**
     * This number must not be registered on the reset server. The refused-code test asserts that
     * no session exists for it afterwards.
     */
    private static final String NEW_PHONE = "13912345678";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any screen is built, because every screen here sends its
        // requests to this server.
        LoopbackServer.ensureStarted();
    }

    @Before
    public void resetServer() {
        // Runs before each test. Without it the registration in the first test would make this
        // number count as already registered in a later one.
        LoopbackServer.reset();
    }

    @Test
    public void registerFromTheOpenAccountTileMakesAnAccountThatCanLogIn() throws Exception {
        Activity services = Robolectric.buildActivity(HomeAllServiceActivity.class).setup().get();
        services.findViewById(R.id.ll_kh).performClick();
        // The tile starts the register screen. Building the activity from that intent gives it
        // whatever extras the tile put there.
        Intent next = shadowOf(services).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        type(register, R.id.et_account, NEW_PHONE);
        assertEquals("发送成功", toastAfterClick(register, R.id.btn_code));
        // The label counts down in seconds. The pattern accepts 110 to 129 (for example 119s),
        // which leaves room for time passing between the click and the read. The button stays
        // disabled until the countdown ends.
        assertTrue(text(register, R.id.btn_code).matches("重新获取\\(1[12]\\ds\\)"));
        assertFalse(register.findViewById(R.id.btn_code).isEnabled());

        type(register, R.id.et_code, LoopbackServer.lastSmsCode(NEW_PHONE));
        type(register, R.id.et_pwd, "abc1234");
        assertEquals("注册成功，请登录", toastAfterClick(register, R.id.btn_submit));
        // A successful submit finishes the screen. The login below then fails unless the server
        // kept the number with that password, and the stored account pref shows the login used the
        // new number.
        assertTrue(register.isFinishing());

        Session.login(NEW_PHONE, "abc1234");
        assertEquals(NEW_PHONE, SharedPrefs.getString(RuntimeEnvironment.getApplication(), "sharedpreference_account"));
    }

    @Test
    public void registerChecksItsInputsAndShowsTheServersAnswers() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The get-code checks run in this order: empty, then format (1391234567 has only ten
        // digits), then the server's answer for a number it already knows.
        assertEquals("手机号不能为空", toastAfterClick(register, R.id.btn_code));
        type(register, R.id.et_account, "1391234567");
        assertEquals("手机号格式不正确", toastAfterClick(register, R.id.btn_code));
        type(register, R.id.et_account, Session.PHONE);
        assertEquals("该手机号已注册", toastAfterClick(register, R.id.btn_code));

        // submit: phone, code, password each required, then phone and password formats, in that order
        type(register, R.id.et_account, "");
        assertEquals("手机号不能为空", toastAfterClick(register, R.id.btn_submit));
        // A ten-digit number passes the required check, so the next empty field is reported. The
        // phone format is tested only once all three fields are filled.
        type(register, R.id.et_account, "1391234567");
        assertEquals("验证码不能为空", toastAfterClick(register, R.id.btn_submit));
        type(register, R.id.et_code, "123456");
        assertEquals("密码不能为空", toastAfterClick(register, R.id.btn_submit));
        type(register, R.id.et_pwd, "123456");
        assertEquals("手机号格式不正确", toastAfterClick(register, R.id.btn_submit));
        type(register, R.id.et_account, NEW_PHONE);
        // The number is now valid, so the password 123456 is refused for starting with a digit.
        assertEquals("必须字母开头，6-18位字母和数字组成！", toastAfterClick(register, R.id.btn_submit));

        // a code the server did not issue
        type(register, R.id.et_pwd, "abc1234");
        // No code was ever sent to this number, so the server rejects 123456. The screen stays
        // open and no session appears for the number.
        assertEquals("验证码错误", toastAfterClick(register, R.id.btn_submit));
        assertFalse(register.isFinishing());
        assertNull(LoopbackServer.session(NEW_PHONE));
    }

    @Test
    public void resetFromTheLoginScreenSetsTheNewPassword() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();

        type(reset, R.id.et_account, Session.PHONE);
        assertEquals("发送成功", toastAfterClick(reset, R.id.btn_code));
        assertTrue(text(reset, R.id.btn_code).matches("重新获取\\(1[12]\\ds\\)"));
        assertFalse(reset.findViewById(R.id.btn_code).isEnabled());
        // Idling the main looper past the full countdown brings back the plain label and
        // re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("重新获取", text(reset, R.id.btn_code));
        assertTrue(reset.findViewById(R.id.btn_code).isEnabled());

        type(reset, R.id.et_code, LoopbackServer.lastSmsCode(Session.PHONE));
        type(reset, R.id.et_pwd, "xyz789");
        type(reset, R.id.et_repwd, "xyz789");
        assertEquals("密码已重置", toastAfterClick(reset, R.id.btn_submit));
        // The server records the port each request arrived on. The reset request must have come in
        // on 443.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/resetpassword"));
        assertTrue(reset.isFinishing());

        // This login only succeeds if the server now holds the new password.
        Session.login(Session.PHONE, "xyz789");
    }

    @Test
    public void resetChecksEveryInputInOrderAndShowsTheServersMessage() throws Exception {
        Activity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        assertEquals("手机号不能为空", toastAfterClick(reset, R.id.btn_code));
        type(reset, R.id.et_account, "2380013800");
        assertEquals("手机号格式不正确", toastAfterClick(reset, R.id.btn_code));
        type(reset, R.id.et_account, "13900000000");
        // A well-formed number the server does not know gets its refusal at the get-code step.
        assertEquals("用户不存在", toastAfterClick(reset, R.id.btn_code));

        String[][] steps = {          // field to fill before the click, its value, the message that click shows
                {null, null, "手机号不能为空"},
                {"account", "2380013800", "验证码不能为空"},
                {"code", "123456", "密码不能为空"},
                {"pwd", "123456", "确认密码不能为空"},
                {"repwd", "123457", "两次输入的密码不一致"},
                {"repwd", "123456", "手机号格式不正确"},
                {"account", Session.PHONE, "必须字母开头，6-18位字母和数字组成！"},
        };
        // Clears the account left by the get-code checks so that the first row meets an empty
        // phone. The rows then build on each other: the fifth leaves a mismatched confirmation,
        // and the sixth fixes it so that the phone format check is reached.
        type(reset, R.id.et_account, "");
        for (String[] s : steps) {
            if (s[0] != null) {
                // Maps the table's field key to its view. Any key other than these three selects
                // the confirmation field.
                int id = s[0].equals("account") ? R.id.et_account : s[0].equals("code") ? R.id.et_code
                        : s[0].equals("pwd") ? R.id.et_pwd : R.id.et_repwd;
                type(reset, id, s[1]);
            }
            assertEquals(s[2], toastAfterClick(reset, R.id.btn_submit));
        }
        // Every field now passes the local checks. The code was never issued, so only the server
        // can refuse it.
        type(reset, R.id.et_pwd, "abc999");
        type(reset, R.id.et_repwd, "abc999");
        assertEquals("验证码错误", toastAfterClick(reset, R.id.btn_submit));
        assertFalse(reset.isFinishing());

        // With the reset endpoint forced to a 500, the same submit shows the connection-failure
        // toast instead of a server message.
        LoopbackServer.fail("/api/user/resetpassword", 500);
        assertEquals("连接服务器失败", toastAfterClick(reset, R.id.btn_submit));
        Session.login(Session.PHONE, Session.PASSWORD);   // the old password still works
    }
}
