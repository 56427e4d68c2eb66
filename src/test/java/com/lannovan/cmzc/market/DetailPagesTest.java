/*
 * Checks the pages a product's quote screen holds in its ViewPager, plus one comment list added by
 * hand. seed resets the server, sets the tick to 0 and opens the quote for 100001 through
 * Quotes.quote. Each test finds its page's view by fragment class through page, drives it, and
 * ends with close(screen). The load-more checks tap a footer twice, then sleep and settle before
 * an exact count, so a second request from the extra tap would have time to show as extra rows.
 */
package com.lannovan.cmzc.market;

import static com.lannovan.cmzc.market.Quotes.close;
import static com.lannovan.cmzc.market.Quotes.settle;
import static com.lannovan.cmzc.market.Quotes.started;
import static com.lannovan.cmzc.market.Quotes.text;
import static com.lannovan.cmzc.market.Quotes.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.act.market.MarketDetailCommentListFragment;
import com.lannovan.cmzc.act.market.MarketDetailMarketFragment;
import com.lannovan.cmzc.act.market.MarketDetailNoticeListFragment;
import com.lannovan.cmzc.act.market.MarketWebViewFragment;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

/** M9–M11: the seven pages under a product's quote: web pages, 行情吧 and 信息披露. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    private ActivityController<MarketDetailActivity> screen;
    private MarketDetailActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() throws Exception {
        LoopbackServer.reset();
        LoopbackServer.setTickMillis(0);
        screen = Quotes.quote("100001");
        activity = screen.get();
    }

    /**
     * Returns the view of the first attached fragment of the given class; if none is attached it
     * throws an AssertionError naming the class, so a missing page fails plainly.
     */
    private View page(Class<? extends Fragment> kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return f.getView();
        throw new AssertionError(kind.getSimpleName());
    }

    /** The page is dark: an input's text is white and its hint gray. */
    private void readable(EditText input) {
        assertEquals(activity.getResources().getColor(R.color.white), input.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.text_gray), input.getCurrentHintTextColor());
    }

    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPages() throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a space, so the expected string ends with one too.
        for (int k = 0; k < pager.getAdapter().getCount(); k++) titles.append(pager.getAdapter().getPageTitle(k)).append(' ');
        assertEquals("分析师诊断 行情吧 信息披露 公司概况 产品与市场 财务指标 团队与股权 ", titles.toString());
        TreeSet<String> urls = new TreeSet<>();
        // Only MarketWebViewFragment pages are read. Seven titles minus 行情吧 and 信息披露 leave five
        // web pages, and the TreeSet ignores order and duplicates, so five distinct URLs must be
        // loaded.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MarketWebViewFragment) urls.add(shadowOf((WebView) f.getView().findViewById(R.id.mwv)).getLastLoadedUrl());
        TreeSet<String> expected = new TreeSet<>();
        // Each name gives Products/<name>.aspx with the product code as pcode.
        for (String name : "Investment CompanyIntroduce ProductMarket Financial Equity".split(" "))
            expected.add("http://m.stockapp.example/Products/" + name + ".aspx?pcode=100001");
        assertEquals(expected, urls);
        close(screen);
    }

    @Test
    public void commentsAndReplies() throws Exception {
        View bar = page(MarketDetailMarketFragment.class);
        ViewGroup list = (ViewGroup) bar.findViewById(R.id.llv_comment);
        View footer = bar.findViewById(R.id.ll_comment_footer);
        // The first page gives five comment rows with the load-more footer under them.
        until(() -> list.getChildCount() == 5);
        assertEquals("点击加载更多", text(footer, R.id.pull_to_load_footer_hint_textview));
        // a second tap while the page is on its way asks for nothing more
        footer.performClick();
        footer.performClick();
        until(() -> list.getChildCount() >= 6);
        // Waiting for six rows alone cannot rule out a repeated page, so the sleep and settle let
        // any second answer land before the exact count; the footer then hides as no more comments
        // remain.
        Thread.sleep(300);
        settle(100);
        assertEquals(6, list.getChildCount());
        assertEquals(View.GONE, footer.getVisibility());

        // posting needs a session; an empty comment is refused; a comment goes first, the list starts over
        Session.login(Session.PHONE, Session.PASSWORD);
        // An empty comment is refused with a toast before any request, so no wait is needed.
        bar.findViewById(R.id.btn_comment_submit).performClick();
        assertEquals("请输入评论内容", toast());
        EditText input = (EditText) bar.findViewById(R.id.et_comment_content);
        readable(input);
        input.setText("看好后市");
        bar.findViewById(R.id.btn_comment_submit).performClick();
        // After posting, the new comment is row 0 and the count is back to five, which shows the
        // list reloaded from its first page rather than appending.
        until(() -> "发布成功".equals(toast()) && "看好后市".equals(text(list.getChildAt(0), R.id.tv_content))
                && list.getChildCount() == 5);
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/topic/createproducttopic"));
        assertEquals("", input.getText().toString());

        // 回复 opens the reply box of a comment (the last of the first page); the reply shows under that comment
        View topic = list.getChildAt(4);
        String content = text(topic, R.id.tv_content);
        // The reply count is taken first so the new reply can be found at index before.
        int before = ((ViewGroup) topic.findViewById(R.id.llv_reply)).getChildCount();
        topic.findViewById(R.id.tv_reply).performClick();
        assertEquals(View.VISIBLE, topic.findViewById(R.id.ll_reply).getVisibility());
        topic.findViewById(R.id.btn_reply).performClick();
        assertEquals("请输入回复内容", toast());
        readable((EditText) topic.findViewById(R.id.et_content));
        ((EditText) topic.findViewById(R.id.et_content)).setText("谢谢解答");
        topic.findViewById(R.id.btn_reply).performClick();
        // The wait reads row 4 afresh because the reply refresh can rebuild the row views; again
        // is then checked to be the same comment by its content.
        until(() -> "回复成功".equals(toast())
                && ((ViewGroup) list.getChildAt(4).findViewById(R.id.llv_reply)).getChildCount() == before + 1);
        View again = list.getChildAt(4);
        assertEquals(content, text(again, R.id.tv_content));
        ViewGroup replies = (ViewGroup) again.findViewById(R.id.llv_reply);
        assertEquals("谢谢解答", text(replies.getChildAt(before), R.id.tv_content));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/reply/create"));

        // a reply the server fails is told, and its text is back in the box
        LoopbackServer.fail("/api/reply/create", 500);
        EditText box = (EditText) again.findViewById(R.id.et_content);
        box.setText("还有一问");
        again.findViewById(R.id.btn_reply).performClick();
        until(() -> "连接服务器失败".equals(toast()));
        assertEquals("还有一问", box.getText().toString());
        close(screen);
    }

    /** The analysts' comment list (no page of the pager holds it): a tap while its first page is on its way asks nothing more. */
    @Test
    public void analystComments() throws Exception {
        // commitNow adds the fragment at once so its view exists; the last adapter item, the
        // footer, is tapped while the first page is still on its way.
        Fragment comments = MarketDetailCommentListFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(comments, "comments").commitNow();
        ListView list = (ListView) comments.getView().findViewById(R.id.listview);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // header placeholder + the product's 2 comments + footer
        until(() -> list.getCount() >= 4);
        Thread.sleep(300);
        settle(100);
        // The count must be exactly four after the sleep and settle, so the early tap added no
        // second copy of the comments.
        assertEquals(4, list.getCount());
        close(screen);
    }

    @Test
    public void notices() throws Exception {
        ListView list = (ListView) page(MarketDetailNoticeListFragment.class).findViewById(R.id.listview);
        // header placeholder + notices + footer
        until(() -> list.getCount() == 7);
        View footer = list.getAdapter().getView(6, null, list);
        assertEquals("点击加载更多", text(footer, R.id.pull_to_load_footer_hint_textview));
        footer.performClick();
        footer.performClick();
        until(() -> list.getCount() >= 8);
        Thread.sleep(300);
        settle(100);
        // Eight after two taps: one more notice, not two more pages.
        assertEquals(8, list.getCount());
        // Position 1 is the first notice, after the header placeholder.
        News first = (News) list.getItemAtPosition(1);
        assertTrue(first.getTitle().startsWith("绿源生态农业"));
        // The item is changed in place and its row view rebuilt from the adapter, so the empty
        // date reaches tv_date directly.
        first.setCreated("");   // a notice without its date shows none
        assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.tv_date));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web page opened uses the clicked notice's id as nid.
        assertEquals("https://m.market.example/Account/MessageDetail?nid=" + first.getId(), web.getStringExtra("extra_weburl"));
        close(screen);
    }
}
