package com.lannovan.cmzc.purchase;

import static com.lannovan.cmzc.purchase.Screens.settle;
import static com.lannovan.cmzc.purchase.Screens.started;
import static com.lannovan.cmzc.purchase.Screens.text;
import static com.lannovan.cmzc.purchase.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.common.MakeMoneyActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.purchase.PurchaseActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P1–P3: the 申购 tab's product list, its rows and its header. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {

    private PurchaseActivity activity;
    private PullToRefreshListView refresh;
    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    private void open(boolean backButton) throws InterruptedException {
        Intent intent = new Intent();
        if (backButton) intent.putExtra("extra_is_back_btn_show", true);
        activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        refresh = (PullToRefreshListView) activity.findViewById(R.id.lv);
        list = refresh.getRefreshableView();
        settle(600);
    }

    private ListAdapter products() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of a product as the list lays it out (the header is row 0). */
    private View row(int index) {
        return Screens.row(list, index + 1);
    }

    /** Scrolls to the end again and again: each time the next page(s) of 3 come, up to all 12. */
    private void loadAll() throws InterruptedException {
        while (products().getCount() < 12) {
            int before = products().getCount();
            Screens.scrollToEnd(list);
            until(() -> products().getCount() > before);
            assertEquals(0, products().getCount() % 3);
        }
    }

    @Test
    public void browseProducts() throws Exception {
        open(false);
        until(() -> products().getCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_back).getVisibility());
        assertEquals("绿源生态农业", text(row(0), R.id.tv_title));
        // the banner header is filled too
        until(() -> ((ViewPager) activity.findViewById(R.id.vp_post)).getAdapter() != null);
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.dot_layout)).getChildCount());

        // scrolling to the end loads the next page of 3 until all 12 are there
        loadAll();
        Screens.scrollToEnd(list);
        settle(200);
        assertEquals(12, products().getCount());
        assertEquals("远航船舶服务", ((com.lannovan.cmzc.bean.Product) products().getItem(9)).getTitle());
        assertTrue(Screens.shows(refresh, "没有更多数据了"));
        String body = LoopbackServer.lastBodies().get("POST /api/product/list");
        assertTrue(body.contains("\"pageindex\":4") && body.contains("\"pagesize\":3"));

        // pulling down starts over with the first page
        Screens.scrollToTop(list);
        Screens.pullDown(refresh);
        until(() -> products().getCount() == 3);

        // opened from elsewhere it has a back button that closes it
        open(true);
        View back = activity.findViewById(R.id.ll_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productRows() throws Exception {
        open(false);
        until(() -> products().getCount() == 3);
        View first = row(0);
        assertEquals("(100001)", text(first, R.id.tv_code));
        assertEquals("12", text(first, R.id.tv_income));
        assertTrue(text(first, R.id.cdc_deadline).startsWith("剩余"));
        assertEquals("申购", text(first, R.id.btn_purchase));

        first.findViewById(R.id.iv_live).performClick();
        assertWeb("http://m.app.example/live/7");
        first.findViewById(R.id.btn_purchase).performClick();
        assertWeb("http://m.invest.example/Invest/Confirm?pid=1");
        first.performClick();
        assertWeb("http://m.invest.example/Products/Detail?pid=1");
        // a product without a live show has no live icon
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_live).getVisibility());

        loadAll();
        // a row drawn again for another product (as the list recycles rows) keeps nothing of the earlier one:
        // in road show the button shows the status and opens nothing; ended shows the status, not a countdown
        View roadShow = products().getView(7, row(0), list);
        assertEquals("路演中", text(roadShow, R.id.btn_purchase));
        assertEquals("--", text(roadShow, R.id.tv_current_amount));
        assertEquals(View.GONE, roadShow.findViewById(R.id.iv_live).getVisibility());
        roadShow.findViewById(R.id.btn_purchase).performClick();
        assertNull(started());
        View ended = products().getView(9, roadShow, list);
        assertTrue(Screens.shows(ended, "已结束"));
        assertEquals(View.GONE, ended.findViewById(R.id.cdc_deadline).getVisibility());
    }

    @Test
    public void headerShortcutsAndBanner() throws Exception {
        open(false);
        until(() -> products().getCount() == 3
                && ((ViewPager) activity.findViewById(R.id.vp_post)).getChildCount() > 0);
        activity.findViewById(R.id.ll_newer_guide).performClick();
        assertWeb("http://m.app.example/Activity/NewPlate.aspx?pid=70363");
        activity.findViewById(R.id.ll_money_secret).performClick();
        assertEquals(MakeMoneyActivity.class.getName(), started().getComponent().getClassName());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_post);
        pager.findViewWithTag(0).performClick();   // the first banner's page
        settle(10);
        assertWeb("http://m.app.example/Activity/b1");
    }

    @Test
    public void listErrors() throws Exception {
        // an error code: its text as a toast, the list stays empty
        LoopbackServer.fail("/api/product/list", 10120);
        open(false);
        until(() -> "服务器错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, products().getCount());

        // no answer: the network notice, and pulling down again recovers
        LoopbackServer.fail("/api/product/list", 500);
        LoopbackServer.fail("/api/promo/banners", 500);
        Screens.pullDown(refresh);
        until(() -> Screens.shows(refresh, "网络不给力，请检查网络设置")
                && "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        LoopbackServer.fail("/api/product/list", 0);
        Screens.pullDown(refresh);
        until(() -> products().getCount() == 3);
        assertTrue(!Screens.shows(refresh, "网络不给力，请检查网络设置"));

        // a next page that fails is asked for again on the next scroll: no page is skipped
        LoopbackServer.fail("/api/product/list", 500);
        Screens.scrollToEnd(list);
        until(() -> Screens.shows(refresh, "网络不给力，请检查网络设置"));
        LoopbackServer.fail("/api/product/list", 0);
        Screens.scrollToTop(list);
        Screens.scrollToEnd(list);
        until(() -> products().getCount() >= 6);
        assertEquals("晨光新能源", ((com.lannovan.cmzc.bean.Product) products().getItem(3)).getTitle());
    }

    private static void assertWeb(String url) {
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("extra_weburl"));
    }
}
