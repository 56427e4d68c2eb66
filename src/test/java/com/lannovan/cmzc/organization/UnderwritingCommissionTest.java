/*
 * Drives the underwriting and commission screens through the `Org` helpers against
 * `LoopbackServer`. The server is started once for the class, reset before each test and every
 * opened screen is closed after it, so each test starts from seeded data. A test signs in a
 * member, opens a screen, waits until its lists are filled and checks their rows. It then clicks
 * through to the next screen by taking the intent that the click started. Several checks hand a
 * drawn row back to a fresh adapter as its convert view, to show that binding an empty model
 * clears each field.
 */
package com.lannovan.cmzc.organization;

import static com.lannovan.cmzc.organization.Org.open;
import static com.lannovan.cmzc.organization.Org.root;
import static com.lannovan.cmzc.organization.Org.row;
import static com.lannovan.cmzc.organization.Org.screen;
import static com.lannovan.cmzc.organization.Org.scrolledToEnd;
import static com.lannovan.cmzc.organization.Org.started;
import static com.lannovan.cmzc.organization.Org.text;
import static com.lannovan.cmzc.organization.Org.toastAfterClick;
import static com.lannovan.cmzc.organization.Org.type;
import static com.lannovan.cmzc.organization.Org.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.organization.CommissionActivity;
import com.lannovan.cmzc.act.business.organization.UnderWritingFragment;
import com.lannovan.cmzc.act.business.organization.UnderWritingProductsActivity;
import com.lannovan.cmzc.adapter.CommissionAdapter;
import com.lannovan.cmzc.adapter.CommissionDetailAdapter;
import com.lannovan.cmzc.adapter.MyUnderwritingAdapter;
import com.lannovan.cmzc.adapter.OrgProductDetailAdapter;
import com.lannovan.cmzc.bean.CommissionDetailListModel;
import com.lannovan.cmzc.bean.CommissionListModel;
import com.lannovan.cmzc.bean.MyUnderwritingModel;
import com.lannovan.cmzc.bean.OrgProductDetailListModel;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** O9–O10 underwriting projects and sharing one (O8 its detail), O11 commission and its detail. */
@RunWith(RobolectricTestRunner.class)
public class UnderwritingCommissionTest {

    /**
     * Starting the server once per class is enough, since `seed` resets its data before every
     * test.
     */
    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    @After
    public void close() {
        // Closing every screen opened through `Org` keeps one test's activities and popups out of
        // the next.
        Org.closeAll();
    }

    /** The tab's fragment: type 0 my underwritings, 1 other hot projects. */
    private static Fragment tab(FragmentActivity host, int type) {
        // The tabs are found among the host's fragments by their "type" argument, not by position,
        // so the tab order does not matter.
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (f instanceof UnderWritingFragment && f.getArguments().getInt("type") == type) return f;
        throw new AssertionError("no tab " + type);
    }

    private static ListView list(View root, int id) {
        // The id names the pull-to-refresh wrapper, and its refreshable view is the `ListView`
        // that holds the rows and header views.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The list's first row drawn afresh, then drawn again (as a list reuses rows) by another adapter's first item. */
    private static View reused(ListView list, BaseAdapter other) {
        // Position `getHeaderViewsCount()` is the first data row, because list positions count
        // header rows first. The row drawn there with no convert view is handed to `other` as its
        // convert view, so any field `other` leaves unbound would still show the first project's
        // text.
        return other.getView(0, list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list);
    }

    private static void blank(View row, int... ids) {
        // An empty string, not a null, is expected, so an adapter must set each of these fields
        // even when its model has no value.
        for (int id : ids) assertEquals("", text(row, id));
    }

    @Test
    public void myUnderwritingsShareAndDetail() throws Exception {
        Org.member("1001");
        // The stored recommender is the prefix of the share title asserted below: "示例承销" followed
        // by the lead investor and the product name.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "recommender", "示例承销");   // the dashboard stores it
        UnderWritingProductsActivity page = open(UnderWritingProductsActivity.class, new Intent());
        assertEquals("承销项目", text(root(page), R.id.tv_title_common));
        Fragment mine = tab(page, 0);
        ListView list = list(mine.getView(), R.id.lv_underwriting);
        // The first tab's rows come from the seeded member 1001, and scrolling to the end must
        // leave 5 of them.
        until(() -> scrolledToEnd(list) == 5);
        View first = row(list, 0);
        assertEquals("绿源生态农业", text(first, R.id.tv_title_org_product));
        assertEquals("分享", text(first, R.id.btn_org_product));
        // reused for a project without a financing amount, a row shows no progress
        View noAmount = reused(list, new MyUnderwritingAdapter(page, Collections.singletonList(new MyUnderwritingModel())));
        assertEquals(0f, ((CircleProgressBarView) noAmount.findViewById(R.id.progress_org_product)).getProgress(), 0f);

        first.findViewById(R.id.btn_org_product).performClick();                       // O10 the share sheet
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The share fields are private to the fragment, so they are read by reflection once the
        // click has filled them.
        assertEquals("示例承销华创领投基金向您推荐绿源生态农业", ReflectionHelpers.getField(mine, "shareTitle"));
        assertEquals("http://m.crowdfund.example/Products/Detail?pid=1&cxid=1", ReflectionHelpers.getField(mine, "shareUrl"));
        assertEquals("本产品由华创领投基金领投，预期收益12.5%", ReflectionHelpers.getField(mine, "shareText"));
        assertEquals("分享成功", toastAfterClick(sheet, R.id.ll_wechat_share));

        // Intents started by the share step are dropped, so `started()` returns the detail intent
        // alone.
        Org.forgetStarted();
        row(list, 0).findViewById(R.id.ll_item_org_product_list).performClick();      // O8 type 1
        Intent detail = started();
        // The project id travels as the string extra "zid". It is "1" here, the same id as pid=1
        // in the share URL.
        assertEquals("1", detail.getStringExtra("zid"));
        Activity d = Org.open(detail);
        assertEquals("承销详情", text(root(d), R.id.tv_title_common));
        ListView subscribers = list(root(d), R.id.lv_org_product_detail);
        // The detail page lists 7 subscribers once scrolled to its end, and its header carries the
        // project name.
        until(() -> scrolledToEnd(subscribers) == 7);
        assertEquals("绿源生态农业", text(root(d), R.id.tv_name_org_producut_header));
        blank(reused(subscribers, new OrgProductDetailAdapter(d, Collections.singletonList(new OrgProductDetailListModel()), 1)),
                R.id.tv_name_org_product_detail, R.id.tv_amount_right_org_product_detail, R.id.tv_date_org_product_detail);
    }

    @Test
    public void hotProjectsApplyToUnderwriteAndNoneYet() throws Exception {
        Org.member("1001");
        UnderWritingProductsActivity page = open(UnderWritingProductsActivity.class, new Intent());
        ListView hot = list(tab(page, 1).getView(), R.id.lv_underwriting);
        until(() -> Org.rows(hot) == 2);                                             // subscribable, not mine
        View row = row(hot, 0);
        assertEquals("星河文化传媒", text(row, R.id.tv_title_org_product));
        row.findViewById(R.id.ll_item_org_product_list).performClick();
        assertTrue(started().getStringExtra("extra_weburl").endsWith("/Products/Detail?pid=6"));
        row.findViewById(R.id.btn_org_product).performClick();                        // 申请承销
        Activity consult = Org.open(started());
        View v = root(consult);
        assertEquals("承销项目", text(v, R.id.tv_title_common));
        type(v, R.id.et_org_consult, "申请承销星河文化传媒项目");
        assertEquals("已完成承销咨询", toastAfterClick(v, R.id.tv_right_title_common));
        String sent = LoopbackServer.received("SubmitZiXun");
        // The consult request must carry IType 1 and the id of the product opened above (pid=6).
        // The captured body is passed as the failure message so a mismatch shows what was sent.
        assertTrue(sent, sent.contains("\"IType\":\"1\"") && sent.contains("\"cpid\":\"6\""));

        // Member 1005 has no underwritings, so the first tab shows its empty layout instead of
        // rows.
        Org.member("1005");                                                          // underwrites nothing yet
        UnderWritingProductsActivity none = open(UnderWritingProductsActivity.class, new Intent());
        View mine = tab(none, 0).getView();
        until(() -> mine.findViewById(R.id.ll_empty_underwriting).getVisibility() == View.VISIBLE);
        Org.forgetStarted();
        mine.findViewById(R.id.tv_underwriting_apply).performClick();
        Intent apply = started();
        assertEquals("OrgConsultActivity", screen(apply));
        // The empty layout's apply link opens the consult screen with type 1, the same IType as
        // the consult request sent above.
        assertEquals(1, apply.getIntExtra("type", -1));
    }

    @Test
    public void commissionTotalsAndPerProjectDetail() throws Exception {
        Org.member("1001");
        CommissionActivity page = open(CommissionActivity.class, new Intent());
        View v = root(page);
        assertEquals("我的佣金", text(v, R.id.tv_title_common));
        ListView list = list(v, R.id.lv_pullrefresh_commission);
        // The wait also requires a total other than "0.00", so the sum check below runs against a
        // filled total and not one that has yet to arrive.
        until(() -> scrolledToEnd(list) == 5 && !text(v, R.id.tv_amount_commision).equals("0.00"));
        double total = Double.parseDouble(text(v, R.id.tv_amount_commision));
        // Each figure is shown to two decimals, so rounding can put the parts one cent off the
        // total. For example, parts of 1.00 and 2.00 against a total of 3.01 still pass within
        // 0.011.
        assertEquals(total, Double.parseDouble(text(v, R.id.tv_amount_yjs_commision))
                + Double.parseDouble(text(v, R.id.tv_amount_djs_commision)), 0.011);
        // a row reused for a commission with empty fields keeps none of the earlier one's
        blank(reused(list, new CommissionAdapter(page, Collections.singletonList(new CommissionListModel()))),
                R.id.tv_title_commision, R.id.tv_amount_left_commission, R.id.tv_amount_mid_commision,
                R.id.tv_amount_right_commssion, R.id.tv_status_commission);
        Org.forgetStarted();
        // The click position is the header count, because header rows come first in the list's
        // positions. This makes the click land on the first commission row.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent detail = started();
        assertEquals("1", detail.getStringExtra("zid"));

        View d = root(Org.open(detail));
        assertEquals("佣金明细", text(d, R.id.tv_title_common));
        ListView entries = list(d, R.id.lv_pullrefresh_commission);
        // The detail reuses the commission list layout and ids, and its header title must show the
        // project before the checks below run.
        until(() -> scrolledToEnd(entries) == 7 && text(d, R.id.tv_title_commision).equals("绿源生态农业"));
        assertEquals("已结算", text(d, R.id.tv_status_commission));
        // The middle amount on the commission detail is the rate, shown with two decimals.
        assertEquals("2.00", text(d, R.id.tv_amount_mid_commision));                  // the commission rate
        blank(reused(entries, new CommissionDetailAdapter(page, Collections.singletonList(new CommissionDetailListModel()))),
                R.id.tv_name_org_product_detail, R.id.tv_amount_mid_org_product_detail,
                R.id.tv_amount_right_org_product_detail, R.id.tv_date_org_product_detail);
        // The last POST to the API handler must have gone to port 443, the HTTPS port.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /Handler/APP_API.ashx"));
    }
}
