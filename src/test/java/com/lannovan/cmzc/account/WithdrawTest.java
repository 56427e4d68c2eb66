/*
 * Covers the withdraw screen with its popups for bank card, coupon, province and city, checking
 * the amounts and notices shown, the requests sent and the balance the server reports. Before each
 * test the server is reset and the fixture account logged in, so the access token from that login
 * authorises accountInfo. open builds the screen directly. pick performs one popup round trip: it
 * clicks a row, builds the started popup, taps an item and feeds the popup's result back through
 * receiveResult, as the system would. The tests then read the screen's views, and for submits they
 * read LoopbackServer's recorded request bodies and ports.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.account.BankCardPopWindowActivity;
import com.lannovan.cmzc.act.account.CouponPopWindowActivity;
import com.lannovan.cmzc.act.account.ProvinceCityPopWindowActivity;
import com.lannovan.cmzc.act.account.WithdrawActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.testserver.Wait;
import com.lannovan.cmzc.util.SharedPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** A5 withdraw, A6 bank card, A7 coupon, A8 province and city, A9 records and the info dialog. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    /**
     * The application context, used for building intents and reading shared prefs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void logIn() {
        // Reset comes before login, so the logged-in session belongs to the fresh server state.
        LoopbackServer.reset();
        Session.login(Session.PHONE, Session.PASSWORD);
    }

    /** The withdraw screen as the 账户 tab's 提现 button opens it, once the first card shows. */
    private Activity open(double desirable) throws Exception {
        // The desirable amount extra is the balance the screen may withdraw; the amount rules test
        // passes 45000 to exercise the "not enough" notice.
        Intent intent = new Intent(app, WithdrawActivity.class).putExtra("extra_desirable_amount", desirable);
        Activity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // The first card's name fills in only after the card list arrives, so waiting on it means
        // the card data is on screen.
        Wait.until(() -> !text(withdraw, R.id.tv_bank_name).isEmpty());
        return withdraw;
    }

    /** Clicks a row of the screen, runs the popup it starts, picks a row and hands the result back. */
    private Activity pick(Activity withdraw, int rowId, Class<? extends Activity> popupClass, int position) throws Exception {
        withdraw.findViewById(rowId).performClick();
        // This consumes the started-for-result intent, so each pick sees only the popup its own
        // click opened.
        ShadowActivity.IntentForResult started = shadowOf(withdraw).getNextStartedActivityForResult();
        assertEquals(popupClass.getName(), started.intent.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(popupClass, started.intent).setup().get();
        ListView list = popup.findViewById(R.id.lv);
        // Items arrive asynchronously. Tapping before the row exists would fail on getView.
        Wait.until(() -> list.getAdapter().getCount() > position);
        // The row view is created fresh, passing null as convertView, just so performItemClick has
        // a view to pass. The position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(popup.isFinishing());
        // Hands the popup's result code and intent to the withdraw screen's result handling, keyed
        // by the original request intent.
        shadowOf(withdraw).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        return popup;
    }

    private static int indexOf(ListView list, String name) {
        // Compares each adapter item with the name by equals. A name that is not listed fails the
        // test with that name as its message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (name.equals(list.getAdapter().getItem(i))) return i;
        throw new AssertionError(name);
    }

    /** The logged-in account's data from the server (/api/user/accountinfo, as the 账户 tab reads it). */
    private JSONObject accountInfo() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/user/accountinfo").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + SharedPrefs.getString(app, "sharedpreference_access_token"));
        // The \A delimiter makes the Scanner return the whole response body as one token, which is
        // then parsed as JSON. The try block closes both the stream and the Scanner.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONObject("data");
        }
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void withdrawFromTheAccountTabWithACouponReducesTheAvailableBalance() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Switches MainActivity to the account tab. getCurrentActivity then returns that tab's
        // activity.
        main.findViewById(R.id.rl_business).performClick();
        Activity account = main.getCurrentActivity();
        TextView available = account.findViewById(R.id.tv_kyje);
        // Each poll idles the main looper for 20 ms, so the tab's posted updates run. The wait
        // ends once the available balance from the server is displayed.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "200000.00".equals(available.getText().toString());
        });
        account.findViewById(R.id.btn_withdraw).performClick();
        // The tab starts the withdraw screen, and that start is read from the application's shadow
        // rather than from main's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), opened.getComponent().getClassName());
        Activity withdraw = Robolectric.buildActivity(WithdrawActivity.class, opened).setup().get();
        Wait.until(() -> !text(withdraw, R.id.tv_bank_name).isEmpty());
        assertEquals("张三", text(withdraw, R.id.tv_name));
        assertEquals("招商银行", text(withdraw, R.id.tv_bank_name));
        assertEquals("(6225********5678)", text(withdraw, R.id.tv_card_no));
        assertEquals("150000.00", text(withdraw, R.id.tv_card_withdraw_max));
        assertEquals("200000.00", text(withdraw, R.id.tv_account_withdraw_max));
        assertEquals(View.GONE, withdraw.findViewById(R.id.ll_province_city).getVisibility());

        // For 1000 the fee is 3.00 and the amount received is 997.00. Submit stays disabled while
        // the notice still asks for the SMS code.
        type(withdraw, R.id.et_withdraw, "1000");
        assertEquals("3.00", text(withdraw, R.id.tv_withdraw_spent));
        assertEquals("997.00", text(withdraw, R.id.tv_withdraw_real));
        assertEquals("请输入验证码", text(withdraw, R.id.tv_notice));
        assertFalse(withdraw.findViewById(R.id.btn_submit).isEnabled());

        // Row 1 is the first real coupon, after the "no coupon" row.
        Activity coupons = pick(withdraw, R.id.rl_coupon, CouponPopWindowActivity.class, 1);
        assertEquals(3, ((ListView) coupons.findViewById(R.id.lv)).getAdapter().getCount());   // none, 21, 22
        // a row reused for "no coupon" shows no coupon's value or date; reused again, the coupon's with its labels
        ListView couponList = coupons.findViewById(R.id.lv);
        // Row 2's view is passed back as convertView for row 0, so the "no coupon" binding must
        // clear the value and date a coupon left behind. The next step reuses that view for row 1,
        // whose labels must become visible again.
        View none = couponList.getAdapter().getView(0, couponList.getAdapter().getView(2, null, couponList), couponList);
        assertEquals("不使用优惠券", rowText(none, R.id.tv_name));
        assertEquals("", rowText(none, R.id.tv_value) + rowText(none, R.id.tv_date));
        View reused = couponList.getAdapter().getView(1, none, couponList);
        assertEquals("3 2099-12-31", rowText(reused, R.id.tv_value) + " " + rowText(reused, R.id.tv_date));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_mark).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_date_label).getVisibility());
        assertEquals("3元提现折扣券", text(withdraw, R.id.tv_coupon));
        // The 3-yuan coupon covers the 3.00 fee on 1000, so the amount received rises from 997.00
        // to 1000.00.
        assertEquals("1000.00", text(withdraw, R.id.tv_withdraw_real));

        assertEquals("发送成功", toastAfterClick(withdraw, R.id.btn_code));
        type(withdraw, R.id.et_code, LoopbackServer.lastSmsCode(Session.PHONE));
        assertEquals("请输入交易密码", text(withdraw, R.id.tv_notice));
        type(withdraw, R.id.et_pwd, Session.TRADE_PASSWORD);
        // The notice empties only once the amount, the code and the trade password are all given,
        // and only then is submit enabled.
        assertEquals("", text(withdraw, R.id.tv_notice));
        assertTrue(withdraw.findViewById(R.id.btn_submit).isEnabled());

        assertEquals("您的提现申请已提交", toastAfterClick(withdraw, R.id.btn_submit));
        // The server must have received the withdraw request on port 443.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/withdrawrequest"));
        Intent records = nextStarted(withdraw);
        assertEquals(WebActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("https://m.cashapp.example/Account/WithdrawRecords", records.getStringExtra("extra_weburl"));
        assertTrue(withdraw.isFinishing());
        // The server's balance drops by exactly the amount withdrawn: 200000 minus 1000 gives
        // 199000. The coupon paid the fee.
        assertEquals(199000.0, accountInfo().getDouble("availableamount"), 0.001);
        // Tears down the main screen before a second withdraw screen is built.
        controller.pause().stop().destroy();

        // the coupon is used up: the coupon list offers only the other one now
        Activity again = open(199000);
        again.findViewById(R.id.rl_coupon).performClick();
        Activity popup = Robolectric.buildActivity(CouponPopWindowActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        ListView list = popup.findViewById(R.id.lv);
        // The coupon used above is gone, so the list holds only "no coupon" and the remaining
        // coupon.
        Wait.until(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aCardWithoutBranchInfoNeedsBranchProvinceAndCity() throws Exception {
        Activity withdraw = open(200000);
        // Row 1 of the card popup is a card without branch details. Picking it shows the province
        // and city section.
        pick(withdraw, R.id.rl_card, BankCardPopWindowActivity.class, 1);
        assertEquals("工商银行", text(withdraw, R.id.tv_bank_name));
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.ll_province_city).getVisibility());

        type(withdraw, R.id.et_withdraw, "100");
        // Once a branch card is chosen, the notices ask in order for the branch name, then the
        // province, then the city, and only then for the code.
        assertEquals("请输入支行信息", text(withdraw, R.id.tv_notice));
        type(withdraw, R.id.et_bank, "城东支行");
        assertEquals("请选择省份", text(withdraw, R.id.tv_notice));
        assertEquals("请先选择省份", toastAfterClick(withdraw, R.id.rl_city));
        // Clicking the city row with no province chosen only toasts and starts no popup.
        assertNull(shadowOf(withdraw).getNextStartedActivityForResult());

        withdraw.findViewById(R.id.rl_province).performClick();
        // peek leaves the intent queued. The popup built from it serves only to find the row index
        // of the province by name, so the test does not depend on list order.
        Intent provinceIntent = shadowOf(withdraw).peekNextStartedActivityForResult().intent;
        assertFalse(provinceIntent.getBooleanExtra("isCity", true));
        ListView provinces = Robolectric.buildActivity(ProvinceCityPopWindowActivity.class, provinceIntent).setup().get()
                .findViewById(R.id.lv);
        pick(withdraw, R.id.rl_province, ProvinceCityPopWindowActivity.class, indexOf(provinces, "河北省"));
        assertEquals("河北省", text(withdraw, R.id.tv_province));
        assertEquals("请选择城市", text(withdraw, R.id.tv_notice));

        Activity cities = pick(withdraw, R.id.rl_city, ProvinceCityPopWindowActivity.class, 1);
        // The city popup receives the province code chosen in the previous pick.
        assertEquals("130000", cities.getIntent().getStringExtra("provinceCode"));
        assertEquals("唐山市", text(withdraw, R.id.tv_city));
        assertEquals("请输入验证码", text(withdraw, R.id.tv_notice));
        // For 100 the fee is the 3.00 minimum, so 97.00 is received.
        assertEquals("97.00", text(withdraw, R.id.tv_withdraw_real));

        // another province clears the city: it must be chosen again
        pick(withdraw, R.id.rl_province, ProvinceCityPopWindowActivity.class, 0);
        assertEquals("北京市", text(withdraw, R.id.tv_province));
        assertEquals("", text(withdraw, R.id.tv_city));
        assertEquals("请选择城市", text(withdraw, R.id.tv_notice));
        pick(withdraw, R.id.rl_city, ProvinceCityPopWindowActivity.class, 0);
        assertEquals("北京市", text(withdraw, R.id.tv_city));

        toastAfterClick(withdraw, R.id.btn_code);
        type(withdraw, R.id.et_code, LoopbackServer.lastSmsCode(Session.PHONE));
        type(withdraw, R.id.et_pwd, Session.TRADE_PASSWORD);
        assertEquals("您的提现申请已提交", toastAfterClick(withdraw, R.id.btn_submit));
        // The request body must carry the card id from the popup and the province and city codes
        // from the last picks, not the ones chosen earlier.
        JSONObject sent = new JSONObject(LoopbackServer.lastBodies().get("POST /api/user/withdrawrequest"));
        assertEquals(12, sent.getInt("bankcardid"));
        assertEquals("110000", sent.getString("provincecode"));
        assertEquals("110100", sent.getString("citycode"));
        assertEquals("城东支行", sent.getString("bankname"));
    }

    @Test
    public void amountFeeAndCouponRules() throws Exception {
        Activity withdraw = open(45000);
        // Reading the rows: the fee is 0.3% of the amount, at least 3.00 and at most 100.00 (2000
        // gives 6.00; 40000 would give 120 and is capped at 100). The amount received is truncated
        // to two places: 1000.129 minus 3 shows 997.12, not 997.13. The notices order the limits:
        // the 50 minimum, then the 45000 balance, then the 50000 per-withdrawal cap.
        String[][] cases = {         // amount typed, fee, received, notice
                {"", "0.00", "0.00", "请输入正确的提现金额"},
                {".", "0.00", "0.00", "请输入正确的提现金额"},
                {"49.99", "3.00", "46.99", "提现金额不能小于50元"},
                {"50", "3.00", "47.00", "请输入验证码"},
                {"1000.129", "3.00", "997.12", "请输入验证码"},
                {"2000", "6.00", "1994.00", "请输入验证码"},
                {"40000", "100.00", "39900.00", "请输入验证码"},
                {"45000.01", "100.00", "44900.01", "可提现金额不足"},
                {"50000.01", "100.00", "49900.01", "单笔提现金额最高不能超过5万"},
        };
        for (String[] c : cases) {
            type(withdraw, R.id.et_withdraw, c[0]);
            assertEquals(c[0], c[1], text(withdraw, R.id.tv_withdraw_spent));
            assertEquals(c[0], c[2], text(withdraw, R.id.tv_withdraw_real));
            assertEquals(c[0], c[3], text(withdraw, R.id.tv_notice));
            // Every case, valid ones included, keeps submit disabled, because no code or trade
            // password has been typed.
            assertFalse(withdraw.findViewById(R.id.btn_submit).isEnabled());
        }
        // a coupon larger than the fee never gives more than the amount; "no coupon" takes it off again
        type(withdraw, R.id.et_withdraw, "1000");
        pick(withdraw, R.id.rl_coupon, CouponPopWindowActivity.class, 2);
        assertEquals("5元提现折扣券", text(withdraw, R.id.tv_coupon));
        // The 5-yuan coupon exceeds the 3.00 fee on 1000, yet the amount received stays at 1000.00
        // rather than 1002.00.
        assertEquals("1000.00", text(withdraw, R.id.tv_withdraw_real));
        type(withdraw, R.id.et_withdraw, "3000");
        // At 3000 the fee is 9.00, and the 5-yuan coupon leaves 4.00 of it: 2996.00.
        assertEquals("2996.00", text(withdraw, R.id.tv_withdraw_real));
        pick(withdraw, R.id.rl_coupon, CouponPopWindowActivity.class, 0);
        assertEquals("不使用优惠券", text(withdraw, R.id.tv_coupon));
        // Without the coupon the full 9.00 fee applies: 2991.00.
        assertEquals("2991.00", text(withdraw, R.id.tv_withdraw_real));
    }

    @Test
    public void refusedCodeOrTradePasswordAndServerErrorsLeaveTheBalance() throws Exception {
        Activity withdraw = open(200000);
        type(withdraw, R.id.et_withdraw, "1000");
        type(withdraw, R.id.et_code, "000000x");
        type(withdraw, R.id.et_pwd, Session.TRADE_PASSWORD);
        // The code was never issued, so the server refuses it before checking the trade password.
        assertEquals("短信验证码错误", toastAfterClick(withdraw, R.id.btn_submit));

        toastAfterClick(withdraw, R.id.btn_code);
        type(withdraw, R.id.et_code, LoopbackServer.lastSmsCode(Session.PHONE));
        type(withdraw, R.id.et_pwd, "654321");
        assertEquals("交易密码错误", toastAfterClick(withdraw, R.id.btn_submit));

        // The number given to fail is either a server error code or an HTTP status. Error code
        // 10104 shows the server's message as a toast, while status 503 shows the generic
        // connection failure.
        LoopbackServer.fail("/api/message/sendsmsvercode", 10104);
        assertEquals("请输入正确的手机号", toastAfterClick(withdraw, R.id.btn_code));
        LoopbackServer.fail("/api/message/sendsmsvercode", 503);
        assertEquals("连接服务器失败", toastAfterClick(withdraw, R.id.btn_code));
        LoopbackServer.fail("/api/user/withdrawrequest", 500);
        assertEquals("连接服务器失败", toastAfterClick(withdraw, R.id.btn_submit));

        assertFalse(withdraw.isFinishing());
        // None of these refusals or failures changed the balance on the server.
        assertEquals(200000.0, accountInfo().getDouble("availableamount"), 0.001);

        // the card list failed to load: submitting asks for a card instead of sending without one
        LoopbackServer.fail("/api/user/bankcardlist", 500);
        // With the card list failing, no card is ever selected. Typing valid-looking inputs still
        // enables submit, so the screen's own check must catch the missing card.
        Activity noList = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent(app, WithdrawActivity.class).putExtra("extra_desirable_amount", 200000.0)).setup().get();
        type(noList, R.id.et_withdraw, "1000");
        type(noList, R.id.et_code, "123456");
        type(noList, R.id.et_pwd, Session.TRADE_PASSWORD);
        assertTrue(noList.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("请选择银行卡", toastAfterClick(noList, R.id.btn_submit));
        assertFalse(noList.isFinishing());
    }

    @Test
    public void recordsInfoDialogAndAnAccountWithoutCard() throws Exception {
        Activity withdraw = open(200000);
        withdraw.findViewById(R.id.ll_title_menu).performClick();
        // The title menu opens the withdraw records page in the web screen.
        assertEquals("https://m.cashapp.example/Account/WithdrawRecords", nextStarted(withdraw).getStringExtra("extra_weburl"));
        withdraw.findViewById(R.id.iv_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("什么是该卡可提金额？", ((TextView) info.findViewById(R.id.tv_alert_title)).getText().toString());
        // The confirm button dismisses the info dialog.
        info.findViewById(R.id.btn_alert_confirm).performClick();
        assertFalse(info.isShowing());

        // This seeded account has no bank card, so the screen toasts and then starts the card
        // certification web page without waiting for any input.
        Session.login("13800138001", Session.PASSWORD);
        Activity noCard = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Wait.until(() -> shadowOf(noCard).peekNextStartedActivity() != null);
        assertEquals("您还没绑定银行卡", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("https://m.cashapp.example/Account/BankCardCertification", nextStarted(noCard).getStringExtra("extra_weburl"));
    }
}
