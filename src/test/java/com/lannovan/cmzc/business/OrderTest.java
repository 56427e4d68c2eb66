package com.lannovan.cmzc.business;

import static com.lannovan.cmzc.business.Trading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.BusinessBuyFragment;
import com.lannovan.cmzc.act.business.BusinessCancelFragment;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.business.BusinessSaleFragment;
import com.lannovan.cmzc.act.business.search.BusinessEntrustSearchCompatActivity;
import com.lannovan.cmzc.act.business.search.BusinessSearchEntrustTodayFragment;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B8 buy, B9 sell, B10 cancel, B18 the trading tabs; the order checks and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private static final int[] ORDER = {R.id.tv_entrust_title, R.id.tv_entrust_code, R.id.tv_entrust_name,
            R.id.tv_entrust_price, R.id.tv_entrust_quantity};
    private static final int[] ROW = {R.id.tv_code, R.id.tv_type, R.id.tv_status, R.id.tv_count};

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void login() {
        loggedIn(Session.PHONE);
    }

    private static BusinessCompatActivity trading(int tab, String code) {
        Intent intent = new Intent().putExtra("extra_tabindex", tab);
        return open(BusinessCompatActivity.class, code == null ? intent : intent.putExtra("extra_market_product_code", code));
    }

    private static View buyForm(BusinessCompatActivity trading) {
        return fragment(trading, BusinessBuyFragment.class).getView();
    }

    private static View saleForm(BusinessCompatActivity trading) {
        return fragment(trading, BusinessSaleFragment.class).getView();
    }

    private static ListView cancelList(BusinessCompatActivity trading) throws InterruptedException {
        return rows(fragment(trading, BusinessCancelFragment.class).getView().findViewById(R.id.rlv));
    }

    /** Types a code and waits for its quote to fill the form. */
    private static void quote(View form, String code) throws InterruptedException {
        type(form, R.id.et_code, code);
        until(() -> !text(form, R.id.tv_name).isEmpty() && !text(form, R.id.et_price).isEmpty());
    }

    /** Fills price and count and presses 买入/卖出; returns the toast of a failed check, else null. */
    private static String order(View form, String price, String count) {
        type(form, R.id.et_price, price);
        type(form, R.id.et_count, count);
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.reset();
        form.findViewById(form.findViewById(R.id.btn_buy) != null ? R.id.btn_buy : R.id.btn_sale).performClick();
        settle(20);
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** Confirms the dialog shown and returns the toast the server's answer brings. */
    private static String confirm() throws InterruptedException {
        return toastAfter(() -> dialog().findViewById(R.id.btn_entrust_ok).performClick());
    }

    private static ListView rows(View pullList) throws InterruptedException {
        ListView rows = list(pullList);
        until(() -> count(rows) > 0);
        return rows;
    }

    private static ListView entrustsToday() throws InterruptedException {
        BusinessEntrustSearchCompatActivity query = open(BusinessEntrustSearchCompatActivity.class, new Intent());
        return rows(fragment(query, BusinessSearchEntrustTodayFragment.class).getView());
    }

    /** Waits until the list, scrolled through its pages, has the row; returns its position (the day's orders sort by
     *  time, so a test's orders come before or after the seed's by the hour the test runs). */
    private static int listed(ListView list, String row, int... ids) throws InterruptedException {
        until(() -> {
            scrollToEnd(list);
            return find(list, row, ids) >= 0;
        });
        return find(list, row, ids);
    }

    @Test
    public void buyQuotesFillsAndOpensTheEntrustQuery() throws Exception {
        BusinessCompatActivity trading = trading(0, null);
        View buy = buyForm(trading);
        quote(buy, "100001");
        assertEquals("绿源生态农业 10.20 涨停:11.0 跌停:9.0 19607", texts(buy, R.id.tv_name, R.id.et_price,
                R.id.tv_price_max, R.id.tv_price_min, R.id.tv_max_count));  // 19607 = 200000 / 10.20
        click(buy.findViewById(R.id.tv_price_min));
        assertEquals("9.0 22222", texts(buy, R.id.et_price, R.id.tv_max_count));
        assertNull(order(buy, "10.2", "1000"));
        assertEquals("买入委托 100001 绿源生态农业 10.2 1000", texts(dialog(), ORDER));
        assertEquals("委托成功", confirm());
        assertEquals("BusinessEntrustSearchCompatActivity", screen(started()));
        // at the market price it filled at once: cash and holding moved, the entrust is 已成
        until(() -> text(buy, R.id.tv_max_count).equals("18607"));  // (200000 - 10200 - fees 3.26) / 10.20
        quote(saleForm(trading), "100001");
        assertEquals("3000", text(saleForm(trading), R.id.tv_max_count));
        listed(entrustsToday(), "100001 买入 已成 1000", ROW);
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/order"));
    }

    @Test
    public void sellIsLimitedByTheHoldingAndOpenSales() throws Exception {
        View sale = saleForm(trading(1, "100001"));
        until(() -> text(sale, R.id.tv_max_count).equals("2000"));
        assertEquals("卖出份数超出您持有份数", order(sale, "10.20", "2100"));
        // above the market the sale stays open and ties up its quantity
        assertNull(order(sale, "10.50", "1500"));
        assertEquals("卖出委托 100001 绿源生态农业 10.50 1500", texts(dialog(), ORDER));
        assertEquals("委托成功", confirm());
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/market/sale"));
        assertEquals("BusinessEntrustSearchCompatActivity", screen(started()));
        until(() -> text(sale, R.id.tv_max_count).equals("500"));
        assertNull(order(sale, "10.20", "500"));
        assertEquals("委托成功", confirm());
        until(() -> text(sale, R.id.tv_max_count).equals("0"));
        ListView today = entrustsToday();
        listed(today, "100001 卖出 已成 500", ROW);
        listed(today, "100001 卖出 已报 1500", ROW);
    }

    @Test
    public void cancelTakesTheSelectedOrderOffTheList() throws Exception {
        BusinessCompatActivity trading = trading(2, null);
        ListView open = cancelList(trading);
        assertEquals(5, count(open));
        scrollToEnd(open);  // 5 a page: the 6th comes on scrolling
        until(() -> count(open) == 6);
        View cancel = trading.findViewById(R.id.btn_cancel);
        assertEquals(View.GONE, cancel.getVisibility());
        tapRow(open, 0);  // newest open order: 100007, 200 of 400 filled
        assertEquals(View.VISIBLE, cancel.getVisibility());
        click(cancel);
        assertEquals("撤单信息 100007 金穗粮油加工 8.8 200", texts(dialog(), ORDER));
        assertEquals("委托已提交，请到委托查询中核查！", confirm());
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/market/cancel"));
        until(() -> count(open) == 5);
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals("100005", cells(open, 0, R.id.tv_code));
        listed(entrustsToday(), "100007 买入 部撤 400", ROW);
    }

    /** Switching back to a tab queries again: the order forms quote the code anew, the cancel list reloads. */
    @Test
    public void reselectedTabsQueryAgain() throws Exception {
        BusinessCompatActivity trading = trading(0, "100001");
        until(() -> text(buyForm(trading), R.id.et_price).equals("10.20") && text(saleForm(trading), R.id.et_price).equals("10.20"));
        LoopbackServer.tick();  // 100001: 10.20 -> 10.25
        selectTab(trading, 1);
        until(() -> text(saleForm(trading), R.id.et_price).equals("10.25"));
        selectTab(trading, 0);
        until(() -> text(buyForm(trading), R.id.et_price).equals("10.25"));
        selectTab(trading, 2);
        ListView open = cancelList(trading);
        assertEquals("100007", cells(open, 0, R.id.tv_code));
        selectTab(trading, 1);
        assertNull(order(saleForm(trading), "10.50", "100"));
        assertEquals("委托成功", confirm());
        selectTab(trading, 2);
        listed(open, "100001 卖出", R.id.tv_code, R.id.tv_type);
    }

    /** Every check of the buy form, in the order the code makes them, and the quote's refusal. */
    @Test
    public void buyChecksAndTheirMessages() throws Exception {
        View buy = buyForm(trading(0, null));
        assertEquals("未获得交易产品信息，请重新输入交易代码", order(buy, "10", "100"));
        assertEquals("未获得交易产品信息，请重新输入交易代码", toastAfter(() -> type(buy, R.id.et_code, "999999")));
        quote(buy, "100001");
        assertEquals("请输入价格", order(buy, "", "100"));
        assertEquals("价格不能高于涨停价或低于跌停价", order(buy, "11.01", "100"));
        assertEquals("价格不能高于涨停价或低于跌停价", order(buy, "8.99", "100"));
        assertEquals("请输入份数", order(buy, "10.00", ""));
        assertEquals("账户余额不足，请先去银证转账", order(buy, "10.00", "20100"));  // at most 200000 / 10.00
        assertEquals("份数不能为0", order(buy, "10.00", "0"));
        assertEquals("份数必须为100的倍数", order(buy, "10.00", "150"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(order(buy, "11.00", "100"));  // the limit itself is allowed
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // refresh quotes the code shown, not the last whole one
        type(buy, R.id.et_code, "10000");
        assertEquals("未获得交易产品信息，请重新输入交易代码", toastAfter(() -> click(buy.findViewById(R.id.iv_refresh))));
        assertEquals("", text(buy, R.id.tv_name));
    }

    /** What the server refuses reaches the user through ErrorMessages; a failed request only ends the wait. */
    @Test
    public void serverRefusalsOfOrders() throws Exception {
        View buy = buyForm(trading(0, "100001"));
        until(() -> text(buy, R.id.et_price).equals("10.20"));
        assertNull(order(buy, "10.00", "20000"));  // the form allows all the cash, the fees do not fit
        assertEquals("冻结新经板金额异常", confirm());
        LoopbackServer.setTradingOpen(false);
        assertNull(order(buy, "10.00", "100"));
        assertEquals("非交易时间，不接受委托", confirm());
        assertNull(started());
        LoopbackServer.setTradingOpen(true);
        LoopbackServer.fail("/api/market/buy", 500);
        assertNull(order(buy, "10.00", "100"));
        int toasts = ShadowToast.shownToastCount();
        dialog().findViewById(R.id.btn_entrust_ok).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());  // the loading dialog closes, nothing else
        assertEquals(toasts, ShadowToast.shownToastCount());
        LoopbackServer.fail("/api/market/product/100002/1", 500);
        assertEquals("未获得交易产品信息，请重新输入交易代码", toastAfter(() -> type(buy, R.id.et_code, "100002")));
    }

    /** An order that fills while it is on the cancel list can no longer be cancelled; list and cancel errors. */
    @Test
    public void cancelOfAFilledOrderAndCancelErrors() throws Exception {
        BusinessCompatActivity trading = trading(1, "100001");
        View sale = saleForm(trading);
        until(() -> text(sale, R.id.tv_max_count).equals("2000"));
        assertNull(order(sale, "10.25", "500"));  // above 10.20: stays open
        assertEquals("委托成功", confirm());
        selectTab(trading, 2);
        ListView open = cancelList(trading);
        int at = listed(open, "100001 卖出", R.id.tv_code, R.id.tv_type);
        LoopbackServer.tick();  // the price rises to 10.25: the sale fills
        tapRow(open, at);
        click(trading.findViewById(R.id.btn_cancel));
        assertEquals("不合法的参数", confirm());
        listed(entrustsToday(), "100001 卖出 已成 500", ROW);

        LoopbackServer.fail("/api/market/cancel", 500);
        tapRow(open, at == 0 ? 1 : 0);
        click(trading.findViewById(R.id.btn_cancel));
        assertEquals("连接服务器失败", confirm());
        LoopbackServer.fail("/api/order/cancel", 10120);
        selectTab(trading, 1);
        assertEquals("服务器错误", toastAfter(() -> selectTab(trading, 2)));
    }
}
