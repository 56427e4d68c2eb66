/*
 * Drives the trading screens through Robolectric against a loopback server that stays up for the
 * whole class and is reset to its seed before each test, with the seeded phone logged in through
 * the static helpers of Trading. Most tests open a screen, passing an intent extra that picks the
 * tab when one is needed. They then wait for a first page of five rows, scroll to the end so a
 * sixth row arrives, and check that the last request of that list went to port 443. Rows are
 * tapped and the detail screen is built from the intent the tap started, so its views and colours
 * can be compared with seeded values. Assertions join several views into one space-separated
 * string, so one mismatch shows the whole row.
 */
package com.lannovan.cmzc.business;

import static com.lannovan.cmzc.business.Trading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.business.BusinessHoldFragment;
import com.lannovan.cmzc.act.business.BusinessSearchFragment;
import com.lannovan.cmzc.act.business.search.BusinessBuyGuideActivity;
import com.lannovan.cmzc.act.business.search.BusinessDealSearchCompatActivity;
import com.lannovan.cmzc.act.business.search.BusinessEntrustSearchCompatActivity;
import com.lannovan.cmzc.act.business.search.BusinessSearchDealHistoryFragment;
import com.lannovan.cmzc.act.business.search.BusinessSearchDealTodayFragment;
import com.lannovan.cmzc.act.business.search.BusinessSearchEntrustHistoryFragment;
import com.lannovan.cmzc.act.business.search.BusinessSearchPrizeActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** B11 holdings, B12 holding detail, B13 the query menu, B14 deals, B15 entrusts, B16 allotments, B17 the guide. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    /**
     * Runs once before any test of the class, so later tests reuse the same server and only reset
     * its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    /**
     * Runs before every test: loggedIn resets the seed, stops price ticks, logs Session.PHONE in
     * and clears the intents login started, so each test's first started() sees only its own taps.
     */
    @Before
    public void login() {
        loggedIn(Session.PHONE);
    }

    /**
     * Unwraps the ListView of a pull-to-refresh view and waits until exactly `expected` data rows
     * are present; count leaves header and footer views out, so a page with more or fewer rows
     * keeps the wait going.
     */
    private static ListView rows(View pullList, int expected) throws InterruptedException {
        ListView rows = list(pullList);
        until(() -> count(rows) == expected);
        return rows;
    }

    /** The screen a list row opens, built from the intent the tap sent. */
    private static Activity detail(ListView rows, int position) throws ClassNotFoundException {
        // tapRow performs the item click and returns the next started intent; a tap that starts
        // nothing gives null and fails on getComponent.
        Intent intent = tapRow(rows, position);
        // The target class is loaded by name, so any screen a row opens can be built with the same
        // intent and its extras.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Reads the colour the TextView currently draws with, a resolved colour int, so it is compared
     * with getColor results and not with resource ids.
     */
    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void holdingsAndTheirDetail() throws Exception {
        // Tab index 3 shows the holdings fragment; open also idles 600 ms so the list's refresh at
        // 500 ms has fired.
        BusinessCompatActivity trading = open(BusinessCompatActivity.class, new Intent().putExtra("extra_tabindex", 3));
        View page = fragment(trading, BusinessHoldFragment.class).getView();
        ListView holds = rows(page.findViewById(R.id.lv), 5);  // 5 a page, by code
        // Waits for the header totals to hold a value other than empty or 0.00, so the check below
        // does not read the values shown before the totals load.
        until(() -> !text(page, R.id.tv_kq).isEmpty() && !text(page, R.id.tv_kq).equals("0.00"));
        // Five header totals in the order of their ids, joined by spaces, against the seeded
        // account.
        assertEquals("319371.00 108611.00 3911.00 200000.00 200000.00", text(page, R.id.tv_zzc) + " " + text(page, R.id.tv_zsz)
                + " " + text(page, R.id.tv_zyk) + " " + text(page, R.id.tv_ky) + " " + text(page, R.id.tv_kq));
        // cells counts header rows, so position 2 is the first holding and the count carries its
        // unit suffix.
        assertEquals("100001 2000份", cells(holds, 2, R.id.tv_code, R.id.tv_count));
        // Scrolling past the last row asks for page two, which brings one more holding: 5 + 1 = 6.
        scrollToEnd(holds);
        until(() -> count(holds) == 6);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_list_header).getVisibility());  // the sticky column header
        // The recharge button opens a web screen; url reads its extra_weburl.
        assertEquals("https://m.service.example/Account/Recharge", url(click(page.findViewById(R.id.btn_charge))));
        // The last holdings POST went to 443, the HTTPS default port.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/market/hold"));

        // 100001: bought at 9.80, now 10.20 (red); 100005: bought at 21.00, now 19.40 (green)
        Activity gain = detail(holds, 2);  // two header rows come first
        // Worked numbers: 2000 × 10.2 = 20400.0 market value; (10.2 − 9.8) × 2000 = 800.0 profit;
        // 800 / (9.8 × 2000 = 19600) ≈ 4.08%.
        assertEquals("绿源生态农业 100001 20400.0 2000 800.0 4.08% 10.2 9.8 2000", texts(gain, R.id.tv_title, R.id.tv_code,
                R.id.tv_market_value, R.id.tv_equity, R.id.tv_profit, R.id.tv_profit_percent, R.id.tv_now_price,
                R.id.tv_cost_price, R.id.tv_available_equity));
        int red = gain.getResources().getColor(R.color.text_red1), green = gain.getResources().getColor(R.color.text_green);
        // A price above cost paints both profit and current price red; the loss below paints them
        // green.
        assertEquals(red, color(gain, R.id.tv_profit));
        assertEquals(red, color(gain, R.id.tv_now_price));
        // Position 6 is the fifth data row, the last of the first page; −1.60 a unit makes −1280.0
        // for 800 units.
        Activity loss = detail(holds, 6);
        assertEquals("100005 -1280.0", texts(loss, R.id.tv_code, R.id.tv_profit));
        assertEquals(green, color(loss, R.id.tv_profit));
        assertEquals(green, color(loss, R.id.tv_now_price));

        // Each click returns the intent it started; buy and sell open the trading screen on tabs 0
        // and 1, the price opens the market detail.
        Intent buy = click(gain, R.id.ll_btn_buy), sell = click(gain, R.id.ll_btn_sale), quote = click(gain, R.id.ll_now_price);
        assertEquals("BusinessCompatActivity 0 100001", screen(buy) + " " + buy.getIntExtra("extra_tabindex", -1) + " "
                + buy.getStringExtra("extra_market_product_code"));
        assertEquals(1, sell.getIntExtra("extra_tabindex", -1));
        assertEquals("MarketDetailActivity 100001", screen(quote) + " " + quote.getStringExtra("extra_market_product_code"));
    }

    @Test
    public void queryMenuOpensEachQuery() throws Exception {
        // Tab index 4 shows the query menu fragment.
        BusinessCompatActivity trading = open(BusinessCompatActivity.class, new Intent().putExtra("extra_tabindex", 4));
        View menu = fragment(trading, BusinessSearchFragment.class).getView();
        Intent assets = click(menu.findViewById(R.id.rl_search_assets));
        assertEquals("BusinessActivity", screen(assets));
        // The assets entry's intent, used to build the account screen, makes it show its back
        // control.
        BusinessActivity account = Robolectric.buildActivity(BusinessActivity.class, assets).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_back).getVisibility());
        assertEquals("BusinessDealSearchCompatActivity", screen(click(menu.findViewById(R.id.rl_search_deal))));
        assertEquals("BusinessEntrustSearchCompatActivity", screen(click(menu.findViewById(R.id.rl_search_entrust))));
        Intent purchase = click(menu.findViewById(R.id.rl_search_new_buy));
        assertEquals("PurchaseActivity", screen(purchase));
        // false as the default makes a missing extra fail the check.
        assertTrue(purchase.getBooleanExtra("extra_is_back_btn_show", false));
        assertEquals("BusinessSearchPrizeActivity", screen(click(menu.findViewById(R.id.rl_search_prize))));
        // Two entries open web screens, each told its page by extra_weburl.
        assertEquals("https://m.trading.example/Account/SubscribeList", url(click(menu.findViewById(R.id.rl_search_buy_history))));
        assertEquals("https://m.trading.example/Account/FundSubscribeList", url(click(menu.findViewById(R.id.rl_search_zcb))));
        Intent guide = click(menu.findViewById(R.id.rl_search_guide));
        assertEquals("BusinessBuyGuideActivity", screen(guide));
        Activity page = Robolectric.buildActivity(BusinessBuyGuideActivity.class, guide).setup().get();
        // The guide screen is only checked to have put some content into its window.
        assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void dealsTodayAndEarlierWithDetail() throws Exception {
        // An empty intent opens the deal query on its first tab, today's deals.
        BusinessDealSearchCompatActivity query = open(BusinessDealSearchCompatActivity.class, new Intent());
        ListView today = rows(fragment(query, BusinessSearchDealTodayFragment.class).getView(), 5);
        Activity deal = detail(today, 0);  // newest: 100004 bought 10:15:48
        // The date comes from LocalDate.now(), so the seed stamps this deal on the day the test
        // runs; 14.2 × 1000 = 14200.0 is the amount.
        assertEquals("晨光新能源 100004 买入 14.2 1000 14200.0 " + LocalDate.now() + " 10:15:48 13800****00 4.26", texts(deal,
                R.id.tv_name, R.id.tv_code, R.id.tv_direction, R.id.tv_price, R.id.tv_count_deal, R.id.tv_amount,
                R.id.tv_date_time, R.id.tv_account, R.id.tv_other_fee));
        assertEquals(View.VISIBLE, deal.findViewById(R.id.ll_other_fee).getVisibility());
        // Tab 1 switches to earlier deals; selectTab idles 600 ms for that fragment's first load.
        selectTab(query, 1);
        ListView earlier = rows(fragment(query, BusinessSearchDealHistoryFragment.class).getView(), 5);
        // substring(5) drops the year and hyphen of an ISO date, turning yyyy-MM-dd into MM-dd as
        // the row shows it.
        assertEquals("100001 " + LocalDate.now().minusDays(1).toString().substring(5) + " 09:35",
                cells(earlier, 0, R.id.tv_code, R.id.tv_date));
        // a load-more that fails is asked for again: the next one brings the 6th deal
        LoopbackServer.fail("/api/contract/bak", 500);
        // With the failure set, the load-more answer is a 500, and the list shows its notice
        // instead of a sixth row.
        scrollToEnd(earlier);
        View notice = fragment(query, BusinessSearchDealHistoryFragment.class).getView().findViewById(R.id.pull_to_refresh_notice_textview);
        until(() -> notice.getVisibility() == View.VISIBLE);
        // Passing 0 lets the next request through, as the sixth row arriving below shows.
        LoopbackServer.fail("/api/contract/bak", 0);
        scrollToEnd(earlier);
        until(() -> count(earlier) == 6);
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/contract/bak"));
        assertEquals("卖出", cells(earlier, 4, R.id.tv_type));
    }

    /** The cancelled quantity shows for 部撤 and 已撤 only. */
    @Test
    public void entrustsEarlierWithDetailByStatus() throws Exception {
        // Tab index 1 opens the entrust query on its earlier tab.
        BusinessEntrustSearchCompatActivity query = open(BusinessEntrustSearchCompatActivity.class,
                new Intent().putExtra("extra_tabindex", 1));
        ListView earlier = rows(fragment(query, BusinessSearchEntrustHistoryFragment.class).getView(), 5);
        scrollToEnd(earlier);
        until(() -> count(earlier) == 6);
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/order/bak"));
        // Entrusted, dealt and cancelled counts add up for each row: 1000 = 1000 + 0, 1000 = 0 +
        // 1000, 600 = 200 + 400.
        int[] shown = {R.id.tv_code, R.id.tv_direction, R.id.tv_count_entrust, R.id.tv_count_deal, R.id.tv_count_cancel, R.id.tv_status};
        assertEquals("100001 买入 1000 1000 0 已成", texts(detail(earlier, 0), shown));
        assertEquals("100004 买入 1000 0 1000 已撤", texts(detail(earlier, 3), shown));
        // Position 5 is the sixth entrust, present only after page two loaded.
        Activity partly = detail(earlier, 5);
        assertEquals("100007 卖出 600 200 400 部撤", texts(partly, shown));
        // Stamped six days before the run at 11:05:00, with the account number masked in the
        // middle.
        assertEquals(LocalDate.now().minusDays(6) + " 11:05:00 13800****00", texts(partly, R.id.tv_date_time, R.id.tv_account));
    }

    /** Allotments newest first; undrawn ones show "----", drawn ones the first winning number and the others. */
    @Test
    public void allotmentsAndTheirNumbers() throws Exception {
        BusinessSearchPrizeActivity prizes = open(BusinessSearchPrizeActivity.class, new Intent());
        ListView rows = rows(prizes.findViewById(R.id.lv), 5);
        scrollToEnd(rows);
        until(() -> count(rows) == 6);
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/product/number"));
        // Newest first: row 0 has 30 numbers given out and none won yet.
        assertEquals("金穗粮油加工 100007 30 0", cells(rows, 0, R.id.tv_name, R.id.tv_code,
                R.id.tv_distribute_count, R.id.tv_prize_count));
        int[] shown = {R.id.tv_purchase_date, R.id.tv_num_count, R.id.tv_prize_date, R.id.tv_zq_count, R.id.tv_first_num, R.id.tv_last_number};
        // Allotment dates are compact, yyyyMMdd with the hyphens removed.
        String day = LocalDate.now().minusDays(1).toString().replace("-", "");
        // An undrawn row shows ---- for the draw date, 0 won and two empty number views, so the
        // joined text ends "0" + " " + "" + " " + "", two trailing spaces.
        assertEquals(day + " 30 ---- 0  ", texts(detail(rows, 0), shown));
        // 100004: numbers 40000051..40000200, winning tails 21 and 74
        String drawn = LocalDate.now().minusDays(12).toString().replace("-", "") + " 150 "
                + LocalDate.now().minusDays(11).toString().replace("-", "") + " 3 40000074 40000121,40000174";
        // Drawn row: 40000051..40000200 is 200 − 51 + 1 = 150 numbers, 3 won; the first view holds
        // the lowest winner, the last the other two joined by a comma.
        assertEquals(drawn, texts(detail(rows, 2), shown));
    }
}
