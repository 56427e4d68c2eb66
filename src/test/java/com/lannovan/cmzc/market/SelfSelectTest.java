/*
 * Tests the self-select list screen. In each test with a session, Session.login sets up the
 * account on the loopback server and Quotes.forgetStarted drains the intents already started,
 * before open() builds the screen and keeps its inner ListView. The tests cover paging and sort
 * order, the taps that start other screens, the title popup menu, and a socket push that reorders
 * the page. They also cover the cases of no session, an empty list and a failing request. Each
 * test ends with Quotes.close, so the screen's sockets are shut before the next test.
 */
package com.lannovan.cmzc.market;

import static com.lannovan.cmzc.market.Quotes.close;
import static com.lannovan.cmzc.market.Quotes.row;
import static com.lannovan.cmzc.market.Quotes.shows;
import static com.lannovan.cmzc.market.Quotes.started;
import static com.lannovan.cmzc.market.Quotes.text;
import static com.lannovan.cmzc.market.Quotes.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.market.DigitKeyboardPopWindowActivity;
import com.lannovan.cmzc.act.market.MarketActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.act.market.MarketSelfSelectActivity;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** M12: my self-select list. */
@RunWith(RobolectricTestRunner.class)
public class SelfSelectTest {

    private ActivityController<MarketSelfSelectActivity> screen;
    private MarketSelfSelectActivity activity;
    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
        LoopbackServer.setTickMillis(0);
    }

    private void open() {
        screen = Robolectric.buildActivity(MarketSelfSelectActivity.class).setup();
        activity = screen.get();
        list = ((PullToRefreshListView) activity.findViewById(R.id.lv)).getRefreshableView();
    }

    private int rows() {
        // getCount also counts the load-more footer, so it is subtracted; for example, 11 entries
        // with one footer give 10 products.
        return list.getCount() - list.getFooterViewsCount();
    }

    private Market market(int position) {
        return (Market) list.getItemAtPosition(position);
    }

    private void assertMarketWithBack() {
        // Reads the next started intent, so it must be called right after the action that starts
        // the market list; the false default makes a missing back flag fail the check.
        Intent market = started();
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertTrue(market.getBooleanExtra("extra_is_back_btn_show", false));
    }

    @Test
    public void mySelfSelect() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        Quotes.forgetStarted();
        open();
        // 11 products: the first 10 by change, highest first; scrolling to the end brings the 11th, and it stays
        until(() -> rows() == 10);
        assertEquals("100004", market(0).getpCode());
        list.setSelection(9);
        until(() -> rows() == 11);
        // Real sleep and looper time together give any late second load a chance to run, and the
        // count must still be 11 afterwards.
        Thread.sleep(300);
        Quotes.settle(300);
        assertEquals(11, rows());

        // the arrow turns the order
        activity.findViewById(R.id.cb_up_down).performClick();
        // Reversing reloads page one, so the 11th row goes and 100005 leads.
        until(() -> "100005".equals(market(0).getpCode()) && rows() == 10);

        // a row opens its quote; search opens the keypad
        list.performItemClick(row(list, 0), 0, 0);
        Intent detail = started();
        assertEquals(MarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100005", detail.getStringExtra("extra_market_product_code"));
        activity.findViewById(R.id.ll_title_menu_search).performClick();
        assertEquals(DigitKeyboardPopWindowActivity.class.getName(), started().getComponent().getClassName());

        // the title menu: 添加自选 opens the market list with a back button; 刷新行情 reloads
        activity.findViewById(R.id.ll_title_menu).performClick();
        // The title menu's popup is read from Robolectric's latest popup window, and its
        // title_list holds two entries.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.title_list);
        assertEquals(2, menu.getCount());
        // Entry 1 starts the market list with the back button flag set.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        assertMarketWithBack();
        // The menu is opened again and the list is scrolled to 11 rows, so the refresh entry has a
        // second page to drop; the menu view taken from the first popup is used again.
        activity.findViewById(R.id.ll_title_menu).performClick();
        list.setSelection(9);
        until(() -> rows() == 11);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Entry 0 reloads page one, which takes the 11 rows back to 10.
        until(() -> rows() == 10);
        close(screen);
    }

    @Test
    public void aMarketTickChangesThePricesWithoutATap() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        Quotes.forgetStarted();
        open();
        // The wait checks the price as well as the count, so the test starts from the prices as
        // they were before the tick.
        until(() -> rows() == 10 && "100004 15.6".equals(codeAndPrice(0)));
        assertEquals("100011 11.45", codeAndPrice(1));

        // the market moves (100004: 15.60 -> 15.53, 100011: 11.45 -> 11.57): the socket pushes the page again
        LoopbackServer.tick();
        until(() -> "100011 11.57".equals(codeAndPrice(0)));
        assertEquals("100004 15.53", codeAndPrice(1));
        // The push replaces the page instead of appending to it, so there are still 10 rows.
        assertEquals(10, rows());
        close(screen);
    }

    private String codeAndPrice(int position) {
        View row = row(list, position);
        return text(row, R.id.tv_code) + " " + text(row, R.id.tv_price);
    }

    @Test
    public void emptyListAndNoSession() throws Exception {
        // without a session the log-in opens; cancelled, coming back does not ask again
        open();
        // Without a session, the screen starts LoginActivity for a result as soon as it is set up.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // After a cancelled result, pausing and resuming must not start the log-in again.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        screen.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        close(screen);

        // nothing selected yet: the empty picture leads to the market list
        Session.login("13800138001", Session.PASSWORD);
        Quotes.forgetStarted();
        open();
        View empty = activity.findViewById(R.id.iv_empty);
        until(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        // Clicking the empty picture starts the market list with its back button shown.
        assertMarketWithBack();
        close(screen);

        // no connection: the network notice
        LoopbackServer.fail("/product/collect", 503);
        open();
        until(() -> shows(activity.findViewById(R.id.lv), "网络不给力，请检查网络设置"));
        close(screen);
    }
}
