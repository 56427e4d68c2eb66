/*
 * Covers the user's list of subscriptions and the purchase-history list, each loaded from
 * `LoopbackServer` into a pull-to-refresh list. `open` builds an activity and stores its refresh
 * wrapper and inner list in fields. `rows`, `emptyShown` and the tests then read those fields, so
 * `open` must run before any of them. The tests check the rows shown, the page a row opens, the
 * login gate, the network notice on failure, and the paging and re-pull of the history list.
 */
package com.lannovan.cmzc.purchase;

import static com.lannovan.cmzc.purchase.Screens.settle;
import static com.lannovan.cmzc.purchase.Screens.shows;
import static com.lannovan.cmzc.purchase.Screens.started;
import static com.lannovan.cmzc.purchase.Screens.text;
import static com.lannovan.cmzc.purchase.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.account.MyPurchaseActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.business.search.BusinessSearchPurchaseHistoryActivity;
import com.lannovan.cmzc.act.purchase.PurchaseDetailActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** B6 我的申购 (the user's subscriptions, each opening its product detail) and B19 the purchase-history list. */
@RunWith(RobolectricTestRunner.class)
public class MyPurchaseTest {

    /**
     * Both fields are replaced on each `open` call and always point to the most recently opened
     * screen.
     */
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

    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // The list id `lv` is looked up right after setup, so every screen passed here must have
        // that view. `settle(600)` then lets the first load start before the test checks anything.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        refresh = (PullToRefreshListView) activity.findViewById(R.id.lv);
        list = refresh.getRefreshableView();
        settle(600);
        return activity;
    }

    private int rows() {
        // The wrapped adapter is counted rather than the list, so header and footer views are left
        // out and only data rows count.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list's empty picture shows. */
    private boolean emptyShown() {
        // The empty picture is looked for among the list's siblings. Any visible `ImageView` there
        // counts as shown.
        ViewGroup content = (ViewGroup) list.getParent();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ImageView && content.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        return false;
    }

    @Test
    public void myPurchases() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        Activity account = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // This first call drains whatever the account screen started during setup, so the next
        // `started()` returns only the menu click's intent.
        started();
        account.findViewById(R.id.rl_menu_purchase).performClick();
        Intent intent = started();
        assertEquals(MyPurchaseActivity.class.getName(), intent.getComponent().getClassName());

        open(MyPurchaseActivity.class, intent);
        // The seeded session has 3 purchases. The short settle lets the rows be laid out before
        // child views are read.
        until(() -> rows() == 3);
        settle(50);
        View first = list.getChildAt(0);
        assertEquals("晨光新能源(100004)", text(first, R.id.tv_title));
        // A count row reads as "30份  3000.00元", with two spaces between the count and the amount.
        assertEquals("30份  3000.00元", text(first, R.id.tv_count));
        assertEquals("立即申购", text(first, R.id.tv_status));
        assertEquals("2024-06-12", text(first, R.id.tv_date));
        assertEquals("蓝海智能制造(100002)", text(list.getChildAt(2), R.id.tv_title));
        // With rows present, neither the empty picture nor the "no more data" footer text may
        // show.
        assertTrue(!emptyShown() && !shows(refresh, "没有更多数据了"));

        // a purchase opens its product's detail page
        list.performItemClick(first, 0, 0);
        Intent detail = started();
        assertEquals(PurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product code in the row title's parentheses (100004) is what the detail page
        // receives.
        assertEquals("100004", detail.getStringExtra("extra_market_product_code"));
    }

    @Test
    public void myPurchasesNeedLogin() throws Exception {
        // logged out: the login page; coming back without logging in closes the list
        Activity activity = open(MyPurchaseActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(activity);
        // Opening with no session starts login for a result. A cancelled result must finish the
        // list screen.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // a session the server no longer takes: the network notice
        Session.login(Session.PHONE, Session.PASSWORD);
        // With the tokens expired, the list shows the network notice rather than a login prompt,
        // and stays at 0 rows.
        LoopbackServer.expireTokens();
        open(MyPurchaseActivity.class, new Intent());
        until(() -> shows(refresh, "网络不给力，请检查网络设置"));
        assertEquals(0, rows());
    }

    @Test
    public void purchaseHistory() throws Exception {
        // the first load brings the posts, 3 a page, and the next pages follow while the list's end is in sight;
        // a pull starts again from the first page
        open(BusinessSearchPurchaseHistoryActivity.class, new Intent());
        // Nine rows means three pages of 3 have loaded on their own.
        until(() -> rows() == 9);
        assertTrue(!emptyShown());
        Screens.scrollToTop(list);
        Screens.pullDown(refresh);
        until(() -> !refresh.isRefreshing());
        // After a pull the count is again 9, so the list starts over from the first page instead
        // of adding to the old rows.
        until(() -> rows() == 9);

        // Every path now answers 500. A failed pull shows the notice and keeps the 9 rows already
        // loaded.
        LoopbackServer.fail("/", 500);
        Screens.scrollToTop(list);
        Screens.pullDown(refresh);
        until(() -> shows(refresh, "网络不给力，请检查网络设置"));
        assertEquals(9, rows());
    }
}
