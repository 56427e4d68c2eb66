/*
 * Drives the home tab under Robolectric against the in-process LoopbackServer. Each test opens the
 * main screen and takes its home tab through the HomeScreens helpers, then waits with until for
 * the server answers to fill the views. It then taps views and checks the Intent each tap starts,
 * by screen name or by URL. ensureStarted runs once for the class and reset runs before every
 * test, so a setting such as setAppVersion or fail affects only the test that makes it. A few
 * tests go past the UI: one feeds a JSON answer straight into the activity's goldServiceHandler
 * field, and the update-check tests build HomeActivity alone to see which requests it posts.
 */
package com.lannovan.cmzc.home;

import static com.lannovan.cmzc.home.HomeScreens.click;
import static com.lannovan.cmzc.home.HomeScreens.current;
import static com.lannovan.cmzc.home.HomeScreens.home;
import static com.lannovan.cmzc.home.HomeScreens.main;
import static com.lannovan.cmzc.home.HomeScreens.pullDown;
import static com.lannovan.cmzc.home.HomeScreens.screen;
import static com.lannovan.cmzc.home.HomeScreens.settle;
import static com.lannovan.cmzc.home.HomeScreens.text;
import static com.lannovan.cmzc.home.HomeScreens.until;
import static com.lannovan.cmzc.home.HomeScreens.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.home.BLBActivity;
import com.lannovan.cmzc.act.home.HomeActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.widget.customdialog.UpdateNoticeDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

/** H1–H11: the home tab, its taps, the update check and 倍利宝. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is shared by all tests of the class; seed resets it before each one so a
        // failing path or version set by one test does not reach the next.
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    /**
     * Reads the container as a plain ViewGroup, so index counts laid-out child rows; an index past
     * the end gives null from getChildAt rather than an exception.
     */
    private static View row(HomeActivity home, int listId, int index) {
        return ((ViewGroup) home.findViewById(listId)).getChildAt(index);
    }

    private static int rows(HomeActivity home, int listId) {
        return ((ViewGroup) home.findViewById(listId)).getChildCount();
    }

    /**
     * A TextSwitcher holds two TextViews and shows one at a time, so getCurrentView gives the
     * notice now on screen; it reads empty until the first answer fills it.
     */
    private static String notice(HomeActivity home) {
        return ((TextView) ((TextSwitcher) home.findViewById(R.id.vtv_notice)).getCurrentView()).getText().toString();
    }

    @Test
    public void pageFillsOnOpen() throws Exception {
        HomeActivity home = home(main());
        // Reading the notice right after it first turns non-empty catches the first notice, before
        // the switcher rolls on to the next.
        until(() -> !notice(home).isEmpty());
        assertEquals("绿源生态农业申购公告", notice(home));   // rolls on every 3 s
        // The sections fill from separate answers that can arrive in any order. The test therefore
        // waits on one combined condition: three rows each in the purchase and zcb lists, a
        // non-empty market list, the gold service block shown, and the last headline set.
        until(() -> rows(home, R.id.llv_purchase) == 3 && rows(home, R.id.llv_zcb) == 3 && rows(home, R.id.llv_market) > 0
                && home.findViewById(R.id.ll_gold_service).getVisibility() == View.VISIBLE
                && !text(home, R.id.tv_news_3).isEmpty());
        // dot_layout holds one dot per banner; bannerFailureShowsNoticeAndPullRecovers shows it
        // stays empty while banners fail and returns to three after a reload.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.dot_layout)).getChildCount());
        assertEquals("2570", text(home, R.id.tv_zcb_people));
        assertEquals("资产宝一号", text(row(home, R.id.llv_zcb, 0), R.id.tv_title));
        assertEquals("绿源生态农业", text(row(home, R.id.llv_purchase, 0), R.id.tv_title));
        assertEquals("新经板本周挂牌项目一览", text(home, R.id.tv_news_0));
        assertEquals("如何看懂项目公告", text(home, R.id.tv_news_3));
        assertEquals("林华", text(home, R.id.tv_gold_name_1));
        // the market socket's quotes, all products by code
        assertEquals(12, rows(home, R.id.llv_market));
        assertEquals("绿源生态农业", text(row(home, R.id.llv_market, 0), R.id.tv_name));
        // Row 1 is tapped rather than row 0, so a row other than the first is shown to open the
        // market detail screen too.
        assertEquals("MarketDetailActivity", screen(click(row(home, R.id.llv_market, 1))));
    }

    @Test
    public void zcbRowsWhereTheDecimalSeparatorIsAComma() throws Exception {
        // Locale.GERMANY formats decimals with a comma; the old default is kept and restored in
        // finally so later tests in the same JVM keep their locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            HomeActivity home = home(main());
            until(() -> rows(home, R.id.llv_zcb) == 3);
            // Under the comma locale the first row's yield still reads 5 and .25%+ across its two
            // views, that is, split at a period and not at a comma.
            assertEquals("5", text(row(home, R.id.llv_zcb, 0), R.id.tv_sy_num1));
            assertEquals(".25%+", text(row(home, R.id.llv_zcb, 0), R.id.tv_sy_num2));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void bannerOpensItsLink() throws Exception {
        HomeActivity home = home(main());
        // Banner pages are looked up by tag; tag 0 exists only once the banner answer has built
        // the pager's pages, so the wait guards the click.
        until(() -> home.findViewById(R.id.vp_post).findViewWithTag(0) != null);
        assertEquals("http://m.app.example/Activity/b1", url(click(home.findViewById(R.id.vp_post).findViewWithTag(0))));
    }

    @Test
    public void noticeOpensMessageAndMoreOpensNoticeTab() throws Exception {
        HomeActivity home = home(main());
        until(() -> !notice(home).isEmpty());
        // The notice bar opens the message of the notice it shows, so the nid follows the first
        // notice waited for above.
        assertEquals("https://m.app.example/Account/MessageDetail?nid=201", url(click(home, R.id.vtv_notice)));
        // -1 is the default for the tab extra, so an Intent without it fails the tab check.
        Intent more = click(home, R.id.ll_notice_more);
        assertEquals("NewsCompatActivity", screen(more));
        assertEquals(1, more.getIntExtra("extra_tabindex", -1));
    }

    @Test
    public void headlineOpensMessageAndTitleOpensOpinionTab() throws Exception {
        HomeActivity home = home(main());
        until(() -> !text(home, R.id.tv_news_3).isEmpty());
        // rl_news_1 is the second headline and opens its own message id, which differs from the
        // notice's.
        assertEquals("https://m.app.example/Account/MessageDetail?nid=102", url(click(home, R.id.rl_news_1)));
        Intent title = click(home, R.id.rl_news_title);
        assertEquals("NewsCompatActivity", screen(title));
        // The headline title opens the same news screen as the notice's more link, but on tab 2
        // instead of 1.
        assertEquals(2, title.getIntExtra("extra_tabindex", -1));
    }

    @Test
    public void productsOpenDetailConfirmLiveAndPurchase() throws Exception {
        HomeActivity home = home(main());
        until(() -> rows(home, R.id.llv_purchase) == 3 && rows(home, R.id.llv_zcb) == 3);
        View first = row(home, R.id.llv_purchase, 0);
        // A row tap, its 申购 button and its live icon each open a different URL, and the button's
        // URL is on a different host from the detail page.
        assertEquals("http://m.app.example/Products/Detail?pid=1", url(click(first)));
        assertEquals("申购", text(first, R.id.btn_purchase));
        assertEquals("http://m.invest.example/Invest/Confirm?pid=1", url(click(first.findViewById(R.id.btn_purchase))));
        assertEquals("http://m.app.example/live/7", url(click(first.findViewById(R.id.iv_live))));
        // The second purchase row has no live link, so its live icon is hidden.
        assertEquals(View.GONE, row(home, R.id.llv_purchase, 1).findViewById(R.id.iv_live).getVisibility());
        // The zcb list's second row opens pid 32, so zcb rows carry their own product ids apart
        // from the purchase rows.
        assertEquals("http://m.app.example/Products/Detail?pid=32", url(click(row(home, R.id.llv_zcb, 1))));
        Intent purchase = click(home, R.id.rl_purchase_title);
        assertEquals("PurchaseActivity", screen(purchase));
        // The extra is read with false as default, so true shows the home tab sets it.
        assertTrue(purchase.getBooleanExtra("extra_is_back_btn_show", false));
    }

    @Test
    public void goldAdvisorOpensAnalystAndGoldService() throws Exception {
        HomeActivity home = home(main());
        until(() -> home.findViewById(R.id.ll_gold_service).getVisibility() == View.VISIBLE);
        Intent analyst = click(home, R.id.ll_gold_analyst);
        assertEquals("AnalystDetailActivity", screen(analyst));
        assertEquals(2, analyst.getIntExtra("extra_analyst_id", 0));
        assertEquals("http://m.app.example//About/GoldService", url(click(home, R.id.ll_qtzb_home)));

        // an answer with one advisor only leaves the screen running
        JsonHttpResponseHandler gold = ReflectionHelpers.getField(home, "goldServiceHandler");
        gold.onSuccess(200, new Header[0], new JSONObject("{\"errcode\":0,\"data\":{\"row\":[{\"id\":1,\"imageUrl\":\"\","
                + "\"title\":\"资深\",\"name\":\"陈明\",\"type\":\"分析师\",\"data1\":\"4\",\"data2\":\"2\"}]}}"));
        assertEquals("陈明", text(home, R.id.tv_gold_name_0));
    }

    @Test
    public void shortcutsOpenTheirPages() throws Exception {
        HomeActivity home = home(main());
        // These shortcuts need no server answer, so no wait comes before the taps.
        assertEquals("BLBActivity", screen(click(home, R.id.ll_blb)));
        assertEquals("http://m.app.example/about/TradingGuideNew.aspx", url(click(home, R.id.ll_trading_guide)));
        assertEquals("http://m.app.example/invesment.aspx", url(click(home, R.id.ll_inveset_class)));
        assertEquals("SafeguardActivity", screen(click(home, R.id.ll_safe_home)));
    }

    @Test
    public void loginTileOpensLoginOrAccountTab() throws Exception {
        HomeActivity home = home(main());
        // Logged out, the account tile is hidden and the register tile opens the login screen;
        // SINGLE_TOP is checked by masking the Intent's flags.
        assertEquals(View.GONE, home.findViewById(R.id.ll_account).getVisibility());
        Intent login = click(home, R.id.ll_register);
        assertEquals("LoginActivity", screen(login));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // The login happens before a new MainActivity is built, so the new home tab starts logged
        // in; the screen built at the start of the test is not reused.
        Session.login(Session.PHONE, Session.PASSWORD);
        MainActivity main = main();
        assertEquals(View.GONE, home(main).findViewById(R.id.ll_register).getVisibility());
        home(main).findViewById(R.id.ll_account).performClick();
        // settle lets the tab switch run; the switch must show up in three places: the tab host's
        // tag, the current activity, and the application's tab index 3.
        settle(20);
        assertEquals(MainActivity.TAB_BUSINESS, main.getTabHost().getCurrentTabTag());
        assertTrue(current(main) instanceof BusinessActivity);
        assertEquals(3, XJBApplication.getIns().getTabIndex());
    }

    @Test
    public void moreAndTitleMenuOpenAllServices() throws Exception {
        HomeActivity home = home(main());
        assertEquals("HomeAllServiceActivity", screen(click(home, R.id.ll_more)));
        assertEquals("HomeAllServiceActivity", screen(click(home, R.id.ll_title_menu)));
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        // The server now answers the version check with 1.1 and this update text, and 1.1 must
        // count as newer.
        LoopbackServer.setAppVersion("1.1", "修复若干问题");
        main();
        // Only main() is called; the dialog comes from opening the screen, with no tap on the home
        // tab.
        until(() -> ShadowDialog.getLatestDialog() instanceof UpdateNoticeDialog);
        UpdateNoticeDialog dialog = (UpdateNoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/promo/AppVersion"));
        Intent update = click(dialog.findViewById(R.id.btn_update_ok));
        assertEquals("VersionUpdateActivity", screen(update));
        // The download URL is built from the version in the answer. isDownload is true afterwards,
        // and updateCheckBranches shows that this flag stops the next check.
        assertEquals("http://api.app.example:80/download/app-1.1.apk", update.getStringExtra("extra_download_url"));
        assertTrue(XJBApplication.getIns().isDownload());
    }

    /** The same or an older version (compared by number, part by part) offers nothing; errcode≠0 tells so. */
    @Test
    public void updateCheckBranches() throws Exception {
        // By the rule above, 1.0.0 must equal 1.0 once a missing part counts as zero. 0.9.10 must
        // rank lower by its first part even though its last part has two digits. None of the three
        // may open a dialog.
        for (String version : new String[]{"1.0", "1.0.0", "0.9.10"}) {
            // Resetting on each pass clears the bodies recorded by the pass before, so the wait
            // below sees this pass's own request.
            LoopbackServer.reset();
            LoopbackServer.setAppVersion(version, "");
            // A bare HomeActivity is enough for the check to run, with no MainActivity around it.
            Robolectric.buildActivity(HomeActivity.class).setup();
            until(() -> LoopbackServer.lastBodies().containsKey("POST /api/promo/AppVersion"));
            // The request being recorded does not mean its answer has been handled, so the null
            // check waits out both sleep and settle before it could miss a late dialog.
            Thread.sleep(500);                  // the answer's handler runs shortly after
            settle(20);
            // version is the assertion message, naming the pass that fails.
            assertNull(version, ShadowDialog.getLatestDialog());
        }
        LoopbackServer.fail("/api/promo/AppVersion", 10120);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A failing version check must end in this toast, not in a dialog.
        until(() -> "获取新版本信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // no check while a download runs
        LoopbackServer.reset();
        LoopbackServer.setAppVersion("2.0", "");
        // The download flag lives on the shared application and is read when HomeActivity starts.
        XJBApplication.getIns().setDownload(true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        settle(600);
        // The banners request proves the screen did load, so the missing AppVersion entry is not
        // just a slow start.
        until(() -> LoopbackServer.lastBodies().containsKey("POST /api/promo/banners"));
        assertFalse(LoopbackServer.lastBodies().containsKey("POST /api/promo/AppVersion"));
    }

    @Test
    public void bannerFailureShowsNoticeAndPullRecovers() throws Exception {
        // With banners failing at HTTP 500, three signs are checked: the toast, the visible notice
        // bar and an empty dot_layout.
        LoopbackServer.fail("/api/promo/banners", 500);
        HomeActivity home = home(main());
        until(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        View noticeBar = home.findViewById(R.id.pull_to_refresh_notice_textview);
        assertEquals(View.VISIBLE, noticeBar.getVisibility());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.dot_layout)).getChildCount());

        // A code of 0 lifts the failure. Pulling the scroll view down reloads, and three dots with
        // the notice bar hidden show the recovery.
        LoopbackServer.fail("/api/promo/banners", 0);
        pullDown(home.findViewById(R.id.sv));
        until(() -> ((ViewGroup) home.findViewById(R.id.dot_layout)).getChildCount() == 3);
        assertEquals(View.GONE, noticeBar.getVisibility());
    }

    @Test
    public void blbTabsFundsAndLinks() throws Exception {
        Intent open = click(home(main()), R.id.ll_blb);
        // BLBActivity is built from the Intent the home shortcut started, so it gets the same
        // extras a real tap would give.
        BLBActivity blb = Robolectric.buildActivity(BLBActivity.class, open).setup().get();
        ListView funds = (ListView) blb.findViewById(R.id.lv_blb);
        until(() -> funds.getChildCount() == 3);
        View qa4 = blb.findViewById(R.id.layout_qa_blb);
        // Only tab 3 shows the fourth question block; switching to tab 4 hides it again, and each
        // tab puts its own string resources into the question views.
        assertEquals(View.GONE, qa4.getVisibility());
        blb.findViewById(R.id.tv_title3_blb).performClick();
        assertEquals(View.VISIBLE, qa4.getVisibility());
        assertEquals(blb.getString(R.string.question4_title3_blb), text(blb, R.id.tv_question4_blb));
        blb.findViewById(R.id.tv_title4_blb).performClick();
        assertEquals(View.GONE, qa4.getVisibility());
        assertEquals(blb.getString(R.string.question1_title4_blb), text(blb, R.id.tv_question1_blb));

        View first = funds.getChildAt(0);
        assertEquals("资产宝一号", text(first, R.id.tv_name_pro_item));
        // The fund row and its join button open different paths on the same host for the same pid.
        assertEquals("http://m.shop.example/Products/Detail?pid=31", url(click(first.findViewById(R.id.layout_proitem))));
        assertEquals("http://m.shop.example/Invest/Confirm?pid=31", url(click(first.findViewById(R.id.btn_join_pro_item))));
    }
}
