/*
 * Robolectric tests of the account tab and its entries, run against a loopback server that stands
 * in for the backend. Each test logs in a test phone number, opens either the main screen with the
 * 账户 tab tapped or the account screen alone, and waits until tv_zzc leaves "0.00", the sign that
 * the account info answer has been applied. It then checks texts, stored preferences, toasts and
 * the Intents of the screens started. Server state is steered between steps with
 * LoopbackServer.tick, fail and expireTokens.
 */
package com.lannovan.cmzc.business;

import static com.lannovan.cmzc.business.Trading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.bean.Msg;
import com.lannovan.cmzc.data.MessageStore;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B1–B7 the account tab (账户) and its entries; A4 log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    /**
     * Application context, used to seed the message store and to read the stored preferences the
     * screens write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Started before any test, since every screen here loads from it.
        LoopbackServer.ensureStarted();
    }

    /** The app's main screen with the 账户 tab tapped; returns the tab's screen once its totals are in. */
    private static BusinessActivity accountTab(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.rl_business).performClick();
        // 600 ms lets the delayed auto refresh (500 ms) run, so the tab's first load has started.
        settle(600);
        // Inside the TabActivity the tab's screen is the local activity manager's current
        // activity, not a separate started activity.
        BusinessActivity tab = (BusinessActivity) ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
        PullToRefreshScrollView page = (PullToRefreshScrollView) tab.findViewById(R.id.sv);
        // Waits for the opening refresh to end too, so later pull-downs and tab switches in the
        // tests begin a new load.
        until(() -> !text(tab, R.id.tv_zzc).equals("0.00") && !page.isRefreshing());  // the opening refresh is over
        return tab;
    }

    /**
     * Opens the account screen on its own, without the main screen and its tabs.
     */
    private static BusinessActivity accountScreen() throws InterruptedException {
        BusinessActivity a = open(BusinessActivity.class, new Intent());
        until(() -> !text(a, R.id.tv_zzc).equals("0.00"));
        return a;
    }

    private static String totals(BusinessActivity a) {
        // Space-separated in id order; the seeded account gives "319371.00 108611.00 3911.00
        // 200000.00", its last value the cash.
        return texts(a, R.id.tv_zzc, R.id.tv_zsz, R.id.tv_zyk, R.id.tv_kyje);
    }

    private static void switchTabs(MainActivity main) {
        // Leaving for the home tab and coming back shows the account tab again, which the tests
        // use to make it load anew.
        main.findViewById(R.id.rl_home).performClick();
        main.findViewById(R.id.rl_business).performClick();
        settle(20);
    }

    @Test
    public void accountTabShowsGreetingTotalsAndUnreadMessages() throws Exception {
        MessageStore store = new MessageStore(app);
        // Three messages with nids 0 to 2, only nid 0 marked read, so the unread badge must show
        // 2.
        for (int i = 0; i < 3; i++) {
            Msg m = new Msg();
            m.setNid(i);
            m.setIsRead(i == 0 ? 1 : 0);
            m.setTitle("消息" + i);
            m.setDatetime("2024-05-0" + (i + 1) + " 10:00");
            store.insert(m);
        }
        loggedIn(Session.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusinessActivity tab = accountTab(main);
        assertEquals("您好：13800****00", text(tab, R.id.tv_phone));
        // cash 200000, 6 holdings at their last prices
        assertEquals("319371.00 108611.00 3911.00 200000.00", totals(tab));
        // 443 is the HTTPS default port, so the account info request went over HTTPS.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/accountinfo"));
        assertEquals("2", text(tab, R.id.tv_msg_unread_count));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_msg_unread_count).getVisibility());
        // The account info answer is stored: name and user id end up in the shared preferences.
        assertEquals("张三", SharedPrefs.getString(app, "sharedpreference_real_name"));
        assertEquals("1001", SharedPrefs.getString(app, "sharedpreference_user_id"));

        // prices move: pulling the page down shows the new values, so does coming back to the tab
        String before = totals(tab);
        // Prices move but cash does not, so after the pull only the last value, 200000.00, stays
        // the same.
        LoopbackServer.tick();
        pullDown(tab.findViewById(R.id.sv));
        until(() -> !totals(tab).equals(before));
        assertTrue(totals(tab).endsWith(" 200000.00"));
        String pulled = totals(tab);
        // A second tick, so the tab switch must bring values different from the pulled ones.
        LoopbackServer.tick();
        switchTabs(main);
        until(() -> !totals(tab).equals(pulled));
    }

    /** A failed load only says so; an expired session (401) logs out and asks for a new login. */
    @Test
    public void failedLoadAndExpiredSession() throws Exception {
        loggedIn(Session.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusinessActivity tab = accountTab(main);
        LoopbackServer.fail("/api/user/accountinfo", 500);
        // A 500 only brings the connection toast; the login status stays true.
        assertEquals("连接服务器失败", toastAfter(() -> pullDown(tab.findViewById(R.id.sv))));
        assertTrue(SharedPrefs.getBoolean(app, "sharedpreference_login_status"));

        // Code 0 is set in place of the 500 above, so the 401 case below gets its own toast rather
        // than the failure one.
        LoopbackServer.fail("/api/user/accountinfo", 0);
        LoopbackServer.expireTokens();
        // Takes one pending started activity off the queue, so the next call returns the Intent
        // started by the expiry.
        started();
        assertEquals("身份信息过期，请重新登录", toastAfter(() -> switchTabs(main)));
        assertFalse(SharedPrefs.getBoolean(app, "sharedpreference_login_status"));
        assertEquals("", SharedPrefs.getString(app, "sharedpreference_access_token"));
        // Expiry logs out and falls back to the home tab.
        assertEquals(MainActivity.TAB_HOME, main.getTabHost().getCurrentTabTag());
        Intent login = started();
        assertEquals("LoginActivity", screen(login));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    @Test
    public void logOutFromTheTitleMenu() throws Exception {
        loggedIn(Session.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusinessActivity tab = accountTab(main);
        // The title menu asks for confirmation first; cancelling leaves the login in place.
        click(tab, R.id.ll_title_menu);
        assertEquals("确认退出当前账户吗?", text(dialog(), R.id.tv_confirm2_message));
        dialog().findViewById(R.id.btn_confirm2_cancel).performClick();
        assertTrue(SharedPrefs.getBoolean(app, "sharedpreference_login_status"));

        click(tab, R.id.ll_title_menu);
        dialog().findViewById(R.id.btn_confirm2_ok).performClick();
        settle(20);
        assertFalse(SharedPrefs.getBoolean(app, "sharedpreference_login_status"));
        // The five stored login values are each cleared to "", the key named in a failing
        // assertion.
        for (String key : new String[]{"access_token", "refresh_token", "real_name", "user_id", "cookie_string"})
            assertEquals(key, "", SharedPrefs.getString(app, "sharedpreference_" + key));
        assertEquals(MainActivity.TAB_HOME, main.getTabHost().getCurrentTabTag());
        // The application's tab index is reset to 0 along with the tab host.
        assertEquals(0, XJBApplication.getIns().getTabIndex());
        // the 账户 tab now asks for a login
        assertEquals("LoginActivity", screen(click(main, R.id.rl_business)));
    }

    /** B2 充值, B4 总资产, B5 the account web pages, B6 the menu. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        loggedIn(Session.PHONE);
        BusinessActivity a = accountScreen();
        // Paired by index with pages: each entry opens the account base URL plus its page name,
        // with hide_share set.
        int[] web = {R.id.btn_charge, R.id.tv_zzc, R.id.rl_menu_fund, R.id.rl_menu_card, R.id.rl_menu_collect};
        String[] pages = {"Recharge", "CapitalRecords", "JijinList", "SecurityCertification", "collectList.aspx"};
        for (int k = 0; k < web.length; k++) {
            Intent page = click(a, web[k]);
            assertEquals("https://m.brokerage.example/Account/" + pages[k], url(page));
            assertTrue(page.getBooleanExtra("hide_share", false));
        }
        // The five trading entries open the same screen; their position, 0 to 4, becomes
        // extra_tabindex.
        int[] trade = {R.id.rl_menu_buy, R.id.rl_menu_sale, R.id.rl_menu_order_cancel, R.id.rl_menu_hold, R.id.rl_menu_search};
        for (int k = 0; k < trade.length; k++) {
            Intent tab = click(a, trade[k]);
            assertEquals("BusinessCompatActivity", screen(tab));
            assertEquals(k, tab.getIntExtra("extra_tabindex", -1));
        }
        assertEquals("MarketSelfSelectActivity", screen(click(a, R.id.rl_menu_select)));
        assertEquals("MessageActivity", screen(click(a, R.id.rl_menu_msg)));
        assertEquals("BusinessGuideActivity", screen(click(a, R.id.rl_menu_guide)));
        assertEquals("SettingsActivity", screen(click(a, R.id.rl_menu_settings)));
    }

    /** B3: 提现 opens the withdrawal with the withdrawable amount when a card is bound, else the card page. */
    @Test
    public void withdrawNeedsABoundCard() throws Exception {
        loggedIn(Session.PHONE);
        Intent withdraw = click(accountScreen(), R.id.btn_withdraw);
        assertEquals("WithdrawActivity", screen(withdraw));
        // The withdrawable amount passed on is the cash, 200000.
        assertEquals(200000.0, withdraw.getDoubleExtra("extra_desirable_amount", 0), 0.001);

        // A phone whose account has no bound card.
        loggedIn("13800138001");  // no card
        BusinessActivity a = open(BusinessActivity.class, new Intent());
        // The request body is seen before the answer is applied; the extra 100 ms lets the answer
        // reach the screen before the tap.
        until(() -> LoopbackServer.lastBodies().containsKey("POST /api/user/accountinfo"));
        settle(100);
        assertEquals("https://m.brokerage.example/Account/BankCardCertification", url(click(a, R.id.btn_withdraw)));
    }

    /** B7: member → organisation page; under review / rejected (with the reason) → the result page; none → apply. */
    @Test
    public void organisationEntryFollowsTheReviewStatus() throws Exception {
        loggedIn(Session.PHONE);
        assertEquals("OrganizationPageActivity", screen(click(accountScreen(), R.id.rl_organization)));

        // An application under review: the result page gets type 1.
        loggedIn("13800138002");
        Intent review = click(accountScreen(), R.id.rl_organization);
        assertEquals("OrgApplySuccessActivity", screen(review));
        assertEquals(1, review.getIntExtra("type", 0));

        loggedIn("13800138003");  // rejected: known once the status check answers
        BusinessActivity rejected = open(BusinessActivity.class, new Intent());
        Intent[] next = new Intent[1];
        // The tap is repeated until the status check has answered; each try stores its Intent in
        // next[0], so the last one, the matching Intent, is checked below.
        until(() -> "OrgApplySuccessActivity".equals(screen(next[0] = click(rejected, R.id.rl_organization))));
        assertEquals(2, next[0].getIntExtra("type", 0));
        assertEquals("资料不完整，请补充营业执照", next[0].getStringExtra("reason"));

        loggedIn("13800138001");
        BusinessActivity none = open(BusinessActivity.class, new Intent());
        // Waits for the status check request, which also goes to port 443.
        until(() -> LoopbackServer.lastBodies().containsKey("POST /Handler/APP_API.ashx"));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /Handler/APP_API.ashx"));
        // Real time for the server thread to answer, then a short settle runs the answer on the
        // main looper before the tap.
        Thread.sleep(300);
        settle(20);
        assertEquals("OrganizationApplyActivity", screen(click(none, R.id.rl_organization)));
    }
}
