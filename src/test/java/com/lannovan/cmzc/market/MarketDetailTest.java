/*
 * Opens the quote screen for one product code at a time through Quotes.quote and checks what it
 * shows and where its taps lead, against the loopback server. seed resets the server and sets a
 * zero tick; open keeps the controller, which close needs, and the activity. texts joins several
 * views' text with spaces, so one assertion covers a row of figures. LoopbackServer.tick moves the
 * market during a test, and lastBodies and lastPort show which requests were made and on which
 * port.
 */
package com.lannovan.cmzc.market;

import static com.lannovan.cmzc.market.Quotes.close;
import static com.lannovan.cmzc.market.Quotes.started;
import static com.lannovan.cmzc.market.Quotes.text;
import static com.lannovan.cmzc.market.Quotes.texts;
import static com.lannovan.cmzc.market.Quotes.until;
import static com.lannovan.cmzc.market.Quotes.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.analyst.AnalystActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.data.MarketStore;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** M3–M8: a product's quote screen: quote, charts, trades, self-select, share, trading and the links. */
@RunWith(RobolectricTestRunner.class)
public class MarketDetailTest {

    private ActivityController<MarketDetailActivity> screen;
    private MarketDetailActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
        LoopbackServer.setTickMillis(0);
    }

    /**
     * Both fields are replaced on each call, so a test that opens a second screen must set them
     * back, as chartTabs does.
     */
    private void open(String code) throws InterruptedException {
        screen = Quotes.quote(code);
        activity = screen.get();
    }

    private ListView trades() {
        return (ListView) activity.findViewById(R.id.lv_contract_detail);
    }

    /**
     * Checks only the class of the Intent that started() returns.
     */
    private void assertStarted(Class<?> screenClass) {
        assertEquals(screenClass.getName(), started().getComponent().getClassName());
    }

    @Test
    public void quoteAndTrades() throws Exception {
        open("100001");
        assertEquals("绿源生态农业 100001", texts(activity, R.id.tv_title, R.id.tv_code));
        assertEquals("10.20 2.00% 10.05 10.00 11.00 9.00", texts(activity, R.id.tv_now_price, R.id.tv_increase_percent,
                R.id.tv_today_init_price, R.id.tv_yest_price, R.id.tv_up_stop_price, R.id.tv_down_stop_price));
        // The market value is shown scaled with 亿; for the deal amount below, only the 万 unit is
        // checked.
        assertEquals("152300 0.76% 1523 10.19 10.21 2.04亿", texts(activity, R.id.tv_deal_count, R.id.tv_exchange_percent,
                R.id.tv_market_lot, R.id.tv_buy_price_1, R.id.tv_sale_price_1, R.id.tv_market_value));
        assertTrue(view(activity, R.id.tv_deal_amount).getText().toString().endsWith("万"));
        assertEquals("农业龙头合作社 AAAA A 华创领投基金", texts(activity, R.id.tv_part_info, R.id.tv_growth_value1,
                R.id.tv_growth_value2, R.id.tv_invest_leader));

        // five levels ↔ trade-by-trade; 10 trades, then the older 2
        activity.findViewById(R.id.rb_detail).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_chart_detail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_five_level).getVisibility());
        // Eleven adapter items: ten trades plus the footer at position 10.
        until(() -> trades().getAdapter().getCount() == 11);
        View footer = trades().getAdapter().getView(10, null, trades());
        assertEquals("点击加载更多", text(footer, R.id.pull_to_load_footer_hint_textview));
        footer.performClick();
        footer.performClick();
        until(() -> trades().getAdapter().getCount() >= 13);
        Thread.sleep(300);
        Quotes.settle(100);
        // Thirteen items after two taps: twelve trades plus the footer, so the second tap fetched
        // nothing extra. Position 11 is the last older trade, at 10:19.
        assertEquals(13, trades().getAdapter().getCount());
        assertEquals("10:19", text(trades().getAdapter().getView(11, null, trades()), R.id.tv_time));

        // the base info opens and closes
        activity.findViewById(R.id.iv_open_close).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_base_info_more).getVisibility());
        activity.findViewById(R.id.iv_open_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_base_info_more).getVisibility());

        // the market moves: the socket pushes the new quote; the refresh menu fetches the new minute and trade
        LoopbackServer.tick();
        // The now price changes with no request from the screen, through the socket's push.
        until(() -> "10.25".equals(texts(activity, R.id.tv_now_price)));
        activity.findViewById(R.id.ll_title_menu_refresh).performClick();
        // The refresh asks for the minutes from 1030 and puts the newest trade, 10:31, at row 0;
        // the count returns to eleven, so the trade list is reloaded from its first page.
        until(() -> LoopbackServer.lastBodies().containsKey("POST /api/minute/market/100001/1030")
                && "10:31".equals(text(trades().getAdapter().getView(0, null, trades()), R.id.tv_time)));
        assertEquals(11, trades().getAdapter().getCount());
        close(screen);
    }

    @Test
    public void chartTabs() throws Exception {
        open("100001");
        // its search keypad opens a second quote, which is closed again: the tabs below are the first screen's
        ActivityController<MarketDetailActivity> first = screen;
        // Opening and closing a second quote replaces screen and activity, so both are set back to
        // the first screen before its tabs are used.
        close(Quotes.quote("100002"));
        screen = first;
        activity = first.get();
        String[] keys = {"day", "week", "month"};
        int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3};
        for (int k = 0; k < 3; k++) {
            activity.findViewById(tabs[k]).performClick();
            String key = "GET /api/kline/" + keys[k] + "/100001";
            // Each K-line tab must request its own day, week or month path and show the K chart;
            // the key is removed once seen.
            until(() -> LoopbackServer.lastBodies().containsKey(key)
                    && activity.findViewById(R.id.ll_k_chart).getVisibility() == View.VISIBLE);
            LoopbackServer.lastBodies().remove(key);
            assertEquals(View.GONE, activity.findViewById(R.id.ll_min_chart).getVisibility());
            assertTrue(activity.findViewById(tabs[k]).isSelected());
            assertTrue(!activity.findViewById(R.id.tab_0).isSelected());
        }
        // back to 分时: the minute chart, and it refreshes itself every 15 s
        activity.findViewById(R.id.tab_0).performClick();
        until(() -> activity.findViewById(R.id.ll_min_chart).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_k_chart).getVisibility());
        LoopbackServer.tick();
        // A MarketStore opened on the activity reads the minute data the screen stored for type 0
        // and this code; after tick it must reach the count given.
        MarketStore store = new MarketStore(activity);
        until(() -> store.queryByCodeAndType(0, "100001").size() == 62);
        close(screen);
    }

    @Test
    public void selfSelectNeedsLogin() throws Exception {
        open("100012");
        assertEquals("添加自选", texts(activity, R.id.tv_select));
        activity.findViewById(R.id.ll_select).performClick();
        // Logged out, the self-select tap asks for login through startActivityForResult; a
        // RESULT_CANCELED result fed back must give the 需要登录 toast.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("需要登录", ShadowToast.getTextOfLatestToast());
        close(screen);

        Session.login(Session.PHONE, Session.PASSWORD);
        Quotes.forgetStarted();
        open("100012");
        activity.findViewById(R.id.ll_select).performClick();
        until(() -> "删除自选".equals(texts(activity, R.id.tv_select)));
        // Both the product request and the add must go to port 443.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/market/product/100012"));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/collect/add"));
        close(screen);
        // the server keeps it: the quote says so next time; removing it again
        open("100012");
        until(() -> "删除自选".equals(texts(activity, R.id.tv_select)));
        activity.findViewById(R.id.ll_select).performClick();
        until(() -> "添加自选".equals(texts(activity, R.id.tv_select)));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/collect/Delete"));
        close(screen);
    }

    @Test
    public void tradeShareAndLinks() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        Quotes.forgetStarted();
        open("100001");
        activity.findViewById(R.id.btn_buy).performClick();
        // Buy and sale open the same business screen, on tab 0 and tab 1, with the product code as
        // an extra.
        Intent buy = started();
        assertEquals(BusinessCompatActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(0, buy.getIntExtra("extra_tabindex", -1));
        assertEquals("100001", buy.getStringExtra("extra_market_product_code"));
        activity.findViewById(R.id.btn_sale).performClick();
        assertEquals(1, started().getIntExtra("extra_tabindex", -1));

        // share to QQ from the share sheet
        activity.findViewById(R.id.ll_btn_share).performClick();
        // The share sheet is a popup window, found through the application's shadow as the latest
        // one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_qq_share).performClick();
        until(() -> "分享成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        activity.findViewById(R.id.ll_btn_ask).performClick();
        assertStarted(AnalystActivity.class);
        activity.findViewById(R.id.btn_detail).performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.stockapp.example/Products/Detail?pcode=100001", web.getStringExtra("extra_weburl"));
        // The search icon opens the code keypad screen.
        activity.findViewById(R.id.ll_title_menu_search).performClick();
        assertStarted(com.lannovan.cmzc.act.market.DigitKeyboardPopWindowActivity.class);
        close(screen);
    }
}
