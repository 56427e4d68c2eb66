/*
 * Drives the market list screen under Robolectric against the loopback server. Each test opens
 * MarketActivity through open(), which keeps the activity, the pull-to-refresh wrapper and its
 * inner ListView in fields that the helpers below read. browseQuotes walks one session through the
 * tabs, the sort order, paging, a socket push, refresh and the two screens a tap starts.
 * unreachable checks the network notice and the recovery on resume. Every wait goes through
 * Quotes.until, which idles the main looper between checks, and each test ends with Quotes.close
 * so no socket callback reaches the next test.
 */
package com.lannovan.cmzc.market;

import static com.lannovan.cmzc.market.Quotes.close;
import static com.lannovan.cmzc.market.Quotes.row;
import static com.lannovan.cmzc.market.Quotes.shows;
import static com.lannovan.cmzc.market.Quotes.started;
import static com.lannovan.cmzc.market.Quotes.text;
import static com.lannovan.cmzc.market.Quotes.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.market.DigitKeyboardPopWindowActivity;
import com.lannovan.cmzc.act.market.MarketActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** M1: the 行情 tab's live quote list. */
@RunWith(RobolectricTestRunner.class)
public class MarketListTest {

    private ActivityController<MarketActivity> screen;
    private MarketActivity activity;
    private PullToRefreshListView refresh;
    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        // Runs before each test, so every test starts from the server's reset data with a tick
        // interval of 0; open() comes after it in every test.
        LoopbackServer.reset();
        LoopbackServer.setTickMillis(0);
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the rows and footers live
        // in the inner ListView, not in the pull-to-refresh wrapper.
        screen = Robolectric.buildActivity(MarketActivity.class).setup();
        activity = screen.get();
        refresh = (PullToRefreshListView) activity.findViewById(R.id.lv);
        list = refresh.getRefreshableView();
    }

    private Market market(int position) {
        // Position 0 is cast to Market, so the list must have no header rows ahead of the
        // products.
        return (Market) list.getItemAtPosition(position);
    }

    private int rows() {
        // getCount also counts footer views, so they are subtracted to leave product rows; with 10
        // products and one footer this gives 11 - 1 = 10.
        return list.getCount() - list.getFooterViewsCount();
    }

    private Button tab(int index) {
        // The type tabs are the children of ll_type_layout in server order, so index 0 is the
        // all-types tab and index 2 is the third tab.
        return (Button) ((ViewGroup) activity.findViewById(R.id.ll_type_layout)).getChildAt(index);
    }

    @Test
    public void browseQuotes() throws Exception {
        open();
        // tabs from the server, rows by change, highest first
        until(() -> rows() == 10 && ((ViewGroup) activity.findViewById(R.id.ll_type_layout)).getChildCount() == 4);
        assertEquals("全部|新经板|创新板|成长板", tab(0).getText() + "|" + tab(1).getText() + "|" + tab(2).getText() + "|" + tab(3).getText());
        assertTrue(tab(0).isSelected());
        View first = row(list, 0);
        assertEquals("晨光新能源 100004 15.6 4.0%", text(first, R.id.tv_name) + " " + text(first, R.id.tv_code) + " "
                + text(first, R.id.tv_price) + " " + text(first, R.id.tv_range));

        // the arrow turns the order: lowest change first
        activity.findViewById(R.id.cb_up_down).performClick();
        // Reversing the order puts the largest fall first, so 100005 at -3.0 heads the list.
        until(() -> "100005".equals(market(0).getpCode()));
        assertEquals(-3.0f, market(0).getRange(), 0.001);

        // a type tab shows its products only
        tab(2).performClick();
        until(() -> rows() == 3);
        assertEquals("100007 100008 100009", market(0).getpCode() + " " + market(1).getpCode() + " " + market(2).getpCode());
        assertTrue(tab(2).isSelected());
        assertFalse(tab(0).isSelected());

        // all types again; scrolling to the end loads the next 10 (2 more) and then refreshes all 12 at once
        tab(0).performClick();
        // Waiting for 100001 at the top, and not just for the count, makes sure the reloaded page
        // is on screen instead of the previous one.
        until(() -> rows() == 10 && "100001".equals(market(0).getpCode()));
        // Selecting the last of the 10 rows reaches the list end, which asks for the second page;
        // that page holds only 2 products, so the count goes to 12.
        list.setSelection(9);
        until(() -> rows() == 12);
        list.setSelection(11);
        // Scrolling to the end again and letting 200 ms pass must add no rows, because the short
        // second page ends the data and the footer shows the no-more-data text.
        Quotes.settle(200);
        assertEquals(12, rows());
        assertEquals("100012", market(11).getpCode());
        assertTrue(shows(refresh, "没有更多数据了"));

        // the market moves: the socket pushes the rows again
        LoopbackServer.tick();
        until(() -> market(0).getPrice() == 10.25f);

        // refresh menu: page one again
        activity.findViewById(R.id.ll_title_menu_refresh).performClick();
        // The refresh menu drops the second page, so the 12 rows go back to 10.
        until(() -> rows() == 10);

        // a row opens its quote; the search menu the code keypad
        list.performItemClick(row(list, 1), 1, 1);
        // started() takes intents in the order they were started, so the detail intent must be
        // read before the search click queues the keypad.
        Intent detail = started();
        assertEquals(MarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100002", detail.getStringExtra("extra_market_product_code"));
        activity.findViewById(R.id.ll_title_menu_search).performClick();
        assertEquals(DigitKeyboardPopWindowActivity.class.getName(), started().getComponent().getClassName());
        // The screen was opened without the extra_is_back_btn_show flag, so its back button stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_back).getVisibility());
        close(screen);
    }

    @Test
    public void unreachable() throws Exception {
        // no socket and no types: the network notice, no tab bar, an empty list
        LoopbackServer.fail("/market/product", 503);
        LoopbackServer.fail("/api/product/typelist", 500);
        open();
        until(() -> shows(refresh, "网络不给力，请检查网络设置"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_type_tab).getVisibility());
        assertEquals(0, rows());

        // back on the screen once the server answers again: tabs and rows come, the notice goes
        LoopbackServer.fail("/market/product", 0);
        LoopbackServer.fail("/api/product/typelist", 0);
        // Pausing and then resuming is the only step in this test that can make the screen ask the
        // server again.
        screen.pause().resume();
        until(() -> rows() == 10 && activity.findViewById(R.id.ll_type_tab).getVisibility() == View.VISIBLE);
        assertFalse(shows(refresh, "网络不给力，请检查网络设置"));
        close(screen);
    }
}
