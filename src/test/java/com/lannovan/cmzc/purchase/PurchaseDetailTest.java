/*
 * Exercises a product detail page opened by trade code, against the data seeded in
 * `LoopbackServer`. `open` stores the activity in a field and waits for the trade code and for all
 * three lower lists (subscribers, notices, comments) to settle. This wait matters because one test
 * opens several products in turn and each call replaces the field. The tests cover the summary
 * figures, paged lists with a tap-to-load footer, empty and status states, posting comments and
 * replies with their failure cases, the quantity controls, and the buy, sell and subscribe links.
 */
package com.lannovan.cmzc.purchase;

import static com.lannovan.cmzc.purchase.Screens.settle;
import static com.lannovan.cmzc.purchase.Screens.shows;
import static com.lannovan.cmzc.purchase.Screens.started;
import static com.lannovan.cmzc.purchase.Screens.text;
import static com.lannovan.cmzc.purchase.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.purchase.PurchaseDetailActivity;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;
import com.linearlistview.LinearListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** P4–P7: a product's detail page (opened with its trade code, as my purchases do). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the product picture goes through ImageDecoder
public class PurchaseDetailTest {

    private Activity activity;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    /** Opens the product and waits for it and its three lists. */
    private void open(String code) throws InterruptedException {
        Intent intent = new Intent().putExtra("extra_market_product_code", code);
        activity = Robolectric.buildActivity(PurchaseDetailActivity.class, intent).setup().get();
        // The wait needs the trade code to match as well, so a field left over from an earlier
        // product cannot pass. Each list must also be settled as either having rows or showing its
        // "no data" footer.
        until(() -> text(activity.getWindow().getDecorView(), R.id.tv_trade_code).equals(code)
                && loaded(R.id.llv_investor, R.id.ll_investor_footer) && loaded(R.id.llv_notice, R.id.ll_notice_footer)
                && loaded(R.id.llv_comment, R.id.ll_comment_footer));
    }

    /** A list has its first page: rows, or its footer's "no data" line. */
    private boolean loaded(int list, int footer) {
        // A list counts as loaded as soon as it has one row, or when its footer says there is no
        // data.
        return rows(list) > 0 || shows(footer(footer), "抱歉，暂时没有数据");
    }

    private View footer(int id) {
        return activity.findViewById(id);
    }

    private int rows(int list) {
        // The rows are the `LinearListView`'s own child views, so the child count is the number of
        // rows drawn.
        return ((LinearListView) activity.findViewById(list)).getChildCount();
    }

    private View row(int list, int index) {
        return ((LinearListView) activity.findViewById(list)).getChildAt(index);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void productDetail() throws Exception {
        open("100001");
        View root = activity.getWindow().getDecorView();
        assertEquals("绿源生态农业", text(root, R.id.tv_product_title));
        assertEquals("12", text(root, R.id.tv_income));
        assertEquals("1000", text(root, R.id.tv_start_quantity));
        assertEquals("20240", text(root, R.id.tv_sold_count));
        // The progress is a float compared within 0.001, so 40.48 must come through the page's
        // calculation at that precision.
        assertEquals(40.48f, ((CircleProgressBarView) activity.findViewById(R.id.cpb_progress)).getProgress(), 0.001);
        assertEquals("华创领投基金", text(root, R.id.tv_leadinvestor));
        assertTrue(text(root, R.id.cdc_deadline).startsWith("剩余"));
        assertEquals("申购", text(root, R.id.btn_purchase));
        // the intro picture replaces its loading line
        until(() -> activity.findViewById(R.id.iv_intro).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_image_loading).getVisibility());

        // subscribers (tab), 5 a page: "点击加载更多" loads the last 2 and the footer goes; a second tap while the
        // page is on its way asks for nothing more
        click(R.id.rb_investor);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_investor).getVisibility());
        assertEquals(5, rows(R.id.llv_investor));
        assertEquals("王五", text(row(R.id.llv_investor, 0), R.id.tv_name));
        assertEquals("2000.00", text(row(R.id.llv_investor, 0), R.id.tv_amount));
        assertTrue(shows(footer(R.id.ll_investor_footer), "点击加载更多"));
        // The footer is tapped twice. The second tap falls while the first page request is still
        // on its way and must add nothing, so the count ends at 5 + 2 = 7, not more.
        click(R.id.ll_investor_footer);
        click(R.id.ll_investor_footer);
        until(() -> rows(R.id.llv_investor) >= 7);
        assertEquals(View.GONE, footer(R.id.ll_investor_footer).getVisibility());

        // notices and comments, the same way; their headers fold them away and back
        assertEquals(5, rows(R.id.llv_notice));
        click(R.id.ll_notice_footer);
        click(R.id.ll_notice_footer);
        until(() -> rows(R.id.llv_notice) >= 6);
        assertEquals(5, rows(R.id.llv_comment));
        click(R.id.ll_comment_footer);
        click(R.id.ll_comment_footer);
        until(() -> rows(R.id.llv_comment) >= 6);
        assertEquals(View.GONE, footer(R.id.ll_comment_footer).getVisibility());
        // The sleep and settle give any extra page request time to land before the final counts
        // are checked. "7 6 6" shows that none of the double taps fetched twice.
        Thread.sleep(300);
        settle(100);
        assertEquals("7 6 6", rows(R.id.llv_investor) + " " + rows(R.id.llv_notice) + " " + rows(R.id.llv_comment));
        // A header tap toggles its section. The notice section is folded and opened again, and the
        // comment section is left folded.
        click(R.id.ll_notice_header);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_notice).getVisibility());
        click(R.id.ll_notice_header);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notice).getVisibility());
        click(R.id.ll_comment_header);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_comment).getVisibility());

        // a notice opens its page
        row(R.id.llv_notice, 0).performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL is matched by prefix, with the first notice's id as nid=20.
        assertTrue(web.getStringExtra("extra_weburl").startsWith("https://m.crowdfund.example/Account/MessageDetail?nid=20"));
        // a notice without its date shows none
        LinearListView notices = (LinearListView) activity.findViewById(R.id.llv_notice);
        ((News) notices.getAdapter().getItem(0)).setCreated("");
        assertEquals("", text(notices.getAdapter().getView(0, null, notices), R.id.tv_date));
    }

    @Test
    public void emptyListsAndStates() throws Exception {
        // nobody subscribed, no notice, no comment: each footer says so and loads nothing
        open("100005");
        // For a product with no subscribers, notices or comments, each footer shows the no-data
        // line and cannot be clicked, so no further page is asked for.
        for (int f : new int[]{R.id.ll_investor_footer, R.id.ll_notice_footer, R.id.ll_comment_footer}) {
            assertTrue(shows(footer(f), "抱歉，暂时没有数据"));
            assertFalse(footer(f).isClickable());
        }
        // in road show: the status on the button, which does nothing
        open("100008");
        assertEquals("路演中", text(activity.getWindow().getDecorView(), R.id.btn_purchase));
        click(R.id.btn_purchase);
        // In road show the button shows the status, and clicking it starts no activity.
        assertNull(started());
        // ended: the status instead of the countdown
        open("100010");
        assertEquals("已结束", text(activity.getWindow().getDecorView(), R.id.tv_clock_status));
        assertEquals(View.GONE, activity.findViewById(R.id.cdc_deadline).getVisibility());
    }

    @Test
    public void commentAndReply() throws Exception {
        open("100001");
        EditText comment = (EditText) activity.findViewById(R.id.et_comment_content);
        // logged out: the login page comes first
        comment.setText("看好");
        click(R.id.btn_comment_submit);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        Session.login(Session.PHONE, Session.PASSWORD);
        // A comment of blanks only is refused with a prompt, so the text is trimmed before the
        // check.
        comment.setText("  ");
        click(R.id.btn_comment_submit);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        comment.setText("看好这个项目");
        click(R.id.btn_comment_submit);
        // A posted comment appears as the first row with the session user's name, and the input
        // box is cleared.
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())
                && text(row(R.id.llv_comment, 0), R.id.tv_content).equals("看好这个项目"));
        assertEquals("", comment.getText().toString());
        assertEquals("张三", text(row(R.id.llv_comment, 0), R.id.tv_name));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/topic/createproducttopic"));

        // reply under the second comment: the box opens, empty is refused, the reply shows under that comment
        View second = row(R.id.llv_comment, 1);
        second.findViewById(R.id.tv_reply).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_reply).getVisibility());
        second.findViewById(R.id.btn_reply).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.et_content)).setText("同意");
        second.findViewById(R.id.btn_reply).performClick();
        until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())
                && shows(row(R.id.llv_comment, 1).findViewById(R.id.llv_reply), "同意"));
        assertFalse(shows(row(R.id.llv_comment, 0), "同意"));
        assertFalse(shows(row(R.id.llv_comment, 2), "同意"));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/reply/create"));

        // a reply the server fails is told, and its text is back in the box
        LoopbackServer.fail("/api/reply/create", 500);
        View third = row(R.id.llv_comment, 2);
        EditText box = (EditText) third.findViewById(R.id.et_content);
        box.setText("再议");
        third.findViewById(R.id.btn_reply).performClick();
        until(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("再议", box.getText().toString());

        // the server's refusal is told with its message
        LoopbackServer.fail("/api/topic/createproducttopic", 10403);
        comment.setText("再说一句");
        click(R.id.btn_comment_submit);
        until(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("再说一句", comment.getText().toString());
    }

    @Test
    public void quantityAndSubscribe() throws Exception {
        open("100001");
        View root = activity.getWindow().getDecorView();
        assertEquals("10", text(root, R.id.et_count));
        // The starting quantity is 10 and the amount is 1000, so each unit costs 100. Two taps on
        // add give 12 and 1200.
        assertEquals("1000", text(root, R.id.tv_amount));
        click(R.id.btn_add);
        click(R.id.btn_add);
        assertEquals("12", text(root, R.id.tv_count));
        assertEquals("1200", text(root, R.id.tv_amount));
        // never below the starting quantity
        for (int k = 0; k < 4; k++) click(R.id.btn_reduce);
        assertEquals("10", text(root, R.id.et_count));
        ((EditText) activity.findViewById(R.id.et_count)).setText("");
        // Clearing the box falls back to the starting quantity of 10 in the count display.
        assertEquals("10", text(root, R.id.tv_count));
        ((EditText) activity.findViewById(R.id.et_count)).setText("25");
        assertEquals("2500", text(root, R.id.tv_amount));
        click(R.id.btn_purchase);
        // The subscribe link carries the product id and the typed quantity, pcont=25.
        assertEquals("http://m.crowdfund.example/Invest/Confirm?pid=1&pcont=25", started().getStringExtra("extra_weburl"));
    }

    @Test
    public void buyAndSell() throws Exception {
        open("100001");
        ShadowActivity shadow = shadowOf(activity);
        // logged out: 买入 asks to log in; coming back without it tells so
        click(R.id.ll_btn_buy);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Cancelling the login opened by 买入 leaves the page open with a "login needed" toast.
        shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("需要登录", ShadowToast.getTextOfLatestToast());

        Session.login(Session.PHONE, Session.PASSWORD);
        // This call drains the intent left by the login step, so `started()` next returns the buy
        // intent.
        started();
        click(R.id.ll_btn_buy);
        Intent buy = started();
        assertEquals(BusinessCompatActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(0, buy.getIntExtra("extra_tabindex", -1));
        assertEquals("100001", buy.getStringExtra("extra_market_product_code"));
        click(R.id.ll_btn_sale);
        Intent sale = started();
        // Buy and sell open the same trading screen on tab 0 and tab 1, and both pass the product
        // code.
        assertEquals(1, sale.getIntExtra("extra_tabindex", -1));
        assertEquals("100001", sale.getStringExtra("extra_market_product_code"));
    }
}
