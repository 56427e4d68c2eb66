/*
 * Exercises the analyst list and an analyst's profile: paging with load-more, the collapsing bio
 * and header, the question and opinion tabs, asking and replying, and the error answers the server
 * can give. Lists are read through rows, which unwraps the header and footer adapter so that
 * counts and items cover data rows only. Child views, however, include the header, which is why a
 * profile page's first data row is child 1. LoopbackServer.fail makes the named endpoint answer
 * with a chosen status or error code, which the tests set before the action they check.
 */
package com.lannovan.cmzc.analyst;

import static com.lannovan.cmzc.analyst.Screens.scrollToEnd;
import static com.lannovan.cmzc.analyst.Screens.settle;
import static com.lannovan.cmzc.analyst.Screens.shows;
import static com.lannovan.cmzc.analyst.Screens.started;
import static com.lannovan.cmzc.analyst.Screens.tapRow;
import static com.lannovan.cmzc.analyst.Screens.text;
import static com.lannovan.cmzc.analyst.Screens.toastAfter;
import static com.lannovan.cmzc.analyst.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.analyst.AnalystActivity;
import com.lannovan.cmzc.act.analyst.AnalystDetailActivity;
import com.lannovan.cmzc.act.analyst.AnalystDetailOpinionListFragment;
import com.lannovan.cmzc.act.analyst.AnalystDetailQAListFragment;
import com.lannovan.cmzc.act.analyst.AnalystOpinionDetailActivity;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import androidx.test.platform.app.InstrumentationRegistry;

/** N1–N6: analysts, an analyst's profile, questions and answers, opinions. */
@RunWith(RobolectricTestRunner.class)
public class AnalystTest {

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        // Runs before each test so that failures set by one test and questions posted by another
        // do not carry over.
        LoopbackServer.reset();
        // out of touch mode a ListView keeps its selection in view and undoes list scrolling
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private static ListAdapter rows(ListView list) {
        // Assumes the list's adapter is a HeaderViewListAdapter, which is how a ListView wraps its
        // adapter once headers or footers are added. Any other adapter type throws
        // ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static AnalystDetailActivity detail(int analystId) {
        Intent intent = new Intent().putExtra("extra_analyst_id", analystId);
        // The analyst id is the only extra the profile screen is given.
        AnalystDetailActivity a = Robolectric.buildActivity(AnalystDetailActivity.class, intent).setup().get();
        settle(50);
        return a;
    }

    private static ListView page(AnalystDetailActivity a, Class<? extends Fragment> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return (ListView) f.getView().findViewById(R.id.listview);
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** The "click to load more" footer of a profile page. */
    private static View footer(ListView list) {
        // The footer is the hint text's parent view, since clicking that view triggers the load.
        return (View) list.findViewById(R.id.pull_to_load_footer_hint_textview).getParent();
    }

    @Test
    public void browseAnalysts() throws Exception {
        AnalystActivity a = Robolectric.buildActivity(AnalystActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) a.findViewById(R.id.lv);
        ListView list = refresh.getRefreshableView();
        // A first page of five analysts is expected, and the fifth page entry must not yet trigger
        // more.
        settle(600);
        until(() -> rows(list).getCount() == 5);
        View first = list.getChildAt(0);
        assertEquals("陈明", text(first, R.id.tv_name));
        assertEquals("资深行业研究员", text(first, R.id.tv_intro));
        assertEquals("6", text(first, R.id.tv_opinion_count));
        assertEquals("4", text(first, R.id.tv_answer_count));

        // a load-more that fails skips no page: the next scroll brings the sixth analyst
        LoopbackServer.fail("/api/analyst/list", 500);
        scrollToEnd(list);
        until(() -> shows(refresh, "网络不给力，请检查网络设置"));
        // The failure is then cleared with 0. Scrolling back half a screen and down again triggers
        // a new load-more, which must bring the sixth analyst rather than skip a page.
        LoopbackServer.fail("/api/analyst/list", 0);
        list.scrollListBy(-list.getHeight() / 2);
        scrollToEnd(list);
        until(() -> rows(list).getCount() == 6);
        scrollToEnd(list);
        // After the sixth analyst the server has no more, so the footer reports the end of the
        // data.
        assertTrue(shows(refresh, "没有更多数据了"));

        // Row 5 is the sixth analyst. The started intent carries that analyst's id, 6.
        tapRow(list, 5);
        Intent intent = started();
        assertEquals(AnalystDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("extra_analyst_id", 0));
    }

    @Test
    public void profile() throws Exception {
        AnalystDetailActivity a = detail(1);
        until(() -> "陈明".equals(text(a.findViewById(R.id.header), R.id.tv_name)));
        TextView intro = (TextView) a.findViewById(R.id.tv_intro);
        assertEquals("十五年证券研究经验，专注农业与消费。", intro.getText().toString().trim());
        assertEquals("2024-06-20 09:00:00", text(a.findViewById(R.id.header), R.id.tv_time_last_reply));
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        assertEquals("回答", pager.getAdapter().getPageTitle(0));
        assertEquals("观点", pager.getAdapter().getPageTitle(1));

        // the arrow opens the whole bio and closes it again
        assertEquals(2, intro.getMaxLines());
        a.findViewById(R.id.btn_arrow).performClick();
        assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
        a.findViewById(R.id.btn_arrow).performClick();
        assertEquals(2, intro.getMaxLines());

        // scrolling the answers moves the profile up with them, closing the bio, until only the tabs are left
        ListView qa = page(a, AnalystDetailQAListFragment.class);
        until(() -> rows(qa).getCount() == 5);
        View header = a.findViewById(R.id.header);
        // Expands the bio first, so the test can see that scrolling collapses it again.
        a.findViewById(R.id.btn_arrow).performClick();
        qa.scrollListBy(60);
        settle(20);
        // A 60-pixel scroll of the answers translates the header up by the same 60 pixels.
        assertEquals(-60f, header.getTranslationY(), 1f);
        assertEquals(2, intro.getMaxLines());
        scrollToEnd(qa);
        int tabs = a.getResources().getDimensionPixelSize(R.dimen.parallax_tab_height);
        // At the end of the list the header is pushed up until only the tab strip, of height
        // parallax_tab_height, stays in view.
        assertEquals(tabs - header.getHeight(), header.getTranslationY(), 1f);
    }

    @Test
    public void readQuestions() throws Exception {
        AnalystDetailActivity a = detail(1);
        ListView qa = page(a, AnalystDetailQAListFragment.class);
        until(() -> rows(qa).getCount() == 5);
        // Child 0 is the list's header, so child 1 is the first question.
        View first = qa.getChildAt(1);
        assertEquals("李四", text(first, R.id.tv_name));
        assertEquals("绿源生态农业适合长期持有吗？", text(first, R.id.tv_content));
        assertEquals("2024-06-19 10:00", text(first, R.id.tv_date));
        assertTrue(shows(first, "陈明：基本面稳健，适合长期关注。"));

        scrollToEnd(qa);
        assertTrue(shows(qa, "点击加载更多"));
        // The profile list loads further pages only through the footer click. After the sixth and
        // last question the footer is gone.
        footer(qa).performClick();
        until(() -> rows(qa).getCount() == 6);
        assertFalse(shows(qa, "点击加载更多"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void askAndReply() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        AnalystDetailActivity a = detail(1);
        ListView qa = page(a, AnalystDetailQAListFragment.class);
        until(() -> rows(qa).getCount() == 5);
        EditText input = (EditText) a.findViewById(R.id.et_quetion_content);
        TextView send = (TextView) a.findViewById(R.id.btn_ask);

        // ask: the question heads the list at once, above every one shown before; 7 in all, so more to load
        input.setText("冷链物流怎么看？");
        assertEquals("回复成功", toastAfter(send));
        until(() -> "冷链物流怎么看？".equals(((Topic) rows(qa).getItem(0)).getContent()));
        // The server now holds seven questions, but the list shows the new one plus the first
        // five. The sixth remains for load-more, as the footer below confirms.
        assertEquals(6, rows(qa).getCount());
        assertEquals("餐饮连锁什么时候布局？", ((Topic) rows(qa).getItem(5)).getContent());
        assertEquals("", input.getText().toString());
        assertEquals("张三", ((Topic) rows(qa).getItem(0)).getUsername());
        // the rows moved down one keep their answers in view (row 5 was an unanswered one before)
        View tea = qa.getChildAt(5 - qa.getFirstVisiblePosition());
        assertEquals("茶叶品牌的竞争格局如何？", text(tea, R.id.tv_content));
        assertTrue(shows(tea, "陈明：头部集中度提升。"));
        scrollToEnd(qa);
        assertTrue(shows(qa, "点击加载更多"));

        // reply to a question: tap it, the bar turns to replying to its author
        tapRow(qa, 2);
        assertEquals("回复", send.getText().toString());
        assertEquals("回复 李四:", input.getHint().toString());
        input.setText("同问");
        assertEquals("回复成功", toastAfter(send));
        until(() -> ((Topic) rows(qa).getItem(1)).getReplies().size() == 2);
        // The server received the reply text in the request body, on port 443.
        assertTrue(LoopbackServer.lastBodies().get("POST /api/reply/create").contains("\"content\":\"同问\""));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/reply/create"));

        // 我要提问 turns the bar back to asking
        a.findViewById(R.id.btn_analyst_ask).performClick();
        assertEquals("提问", send.getText().toString());
        assertEquals("说说你的看法", input.getHint().toString());
        input.setText("再问一个");
        assertEquals("回复成功", toastAfter(send));
        until(() -> "再问一个".equals(((Topic) rows(qa).getItem(0)).getContent()));
        // The second question heads the list again, and the count grows by one to seven.
        assertEquals(7, rows(qa).getCount());

        // an analyst with no questions yet: the first one shows in place of 暂时没有数据
        AnalystDetailActivity none = detail(3);
        ListView empty = page(none, AnalystDetailQAListFragment.class);
        // Profile 3 has no questions, so its empty text shows until the first question is posted.
        until(() -> shows(empty, "抱歉，暂时没有数据"));
        ((EditText) none.findViewById(R.id.et_quetion_content)).setText("医疗器械集采影响？");
        assertEquals("回复成功", toastAfter(none.findViewById(R.id.btn_ask)));
        until(() -> rows(empty).getCount() == 1);
        assertFalse(shows(empty, "抱歉，暂时没有数据"));
    }

    @Test
    public void readOpinions() throws Exception {
        AnalystDetailActivity a = detail(1);
        ListView opinions = page(a, AnalystDetailOpinionListFragment.class);
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        until(() -> rows(opinions).getCount() == 5);
        assertEquals("农业板块进入景气周期", text(opinions.getChildAt(1), R.id.tv_title));
        assertEquals("2024-06-20 09:00", text(opinions.getChildAt(1), R.id.tv_date));
        scrollToEnd(opinions);
        footer(opinions).performClick();
        until(() -> rows(opinions).getCount() == 6);

        tapRow(opinions, 1);
        Intent intent = started();
        assertEquals(AnalystOpinionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("extra_analyst_go_detail", true));
        Topic opinion = (Topic) intent.getSerializableExtra("extra_analyst_opinion");
        assertEquals("农业板块进入景气周期", opinion.getTitle());

        // the opinion page: analyst, title, date, text; tapping the analyst only closes it here
        AnalystOpinionDetailActivity page = Robolectric.buildActivity(AnalystOpinionDetailActivity.class, intent).setup().get();
        assertEquals("陈明", text(page.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("资深行业研究员", text(page.getWindow().getDecorView(), R.id.tv_intro));
        assertEquals("冷链渗透率提升带动生态农业估值修复。", text(page.getWindow().getDecorView(), R.id.tv_content));
        page.findViewById(R.id.ll_analyst_info).performClick();
        assertTrue(page.isFinishing());
        assertNull(started());

        // opened to go on, it opens the analyst's profile
        intent.putExtra("extra_analyst_go_detail", true);
        page = Robolectric.buildActivity(AnalystOpinionDetailActivity.class, intent).setup().get();
        page.findViewById(R.id.ll_analyst_info).performClick();
        Intent profile = started();
        assertEquals(AnalystDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("extra_analyst_id", 0));
    }

    @Test
    public void askingRules() throws Exception {
        // logged out: sending asks for the login first, nothing goes out
        AnalystDetailActivity a = detail(1);
        ListView qa = page(a, AnalystDetailQAListFragment.class);
        until(() -> rows(qa).getCount() == 5);
        EditText input = (EditText) a.findViewById(R.id.et_quetion_content);
        input.setText("问题");
        a.findViewById(R.id.btn_ask).performClick();
        // When logged out, sending starts the login screen for a result and posts nothing to the
        // topic endpoint.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertNull(LoopbackServer.lastBodies().get("POST /api/topic/createanalysttopic"));

        Session.login(Session.PHONE, Session.PASSWORD);
        // an empty text is refused on the spot
        input.setText("  ");
        // A text of only spaces is refused locally, without a request.
        assertEquals("请输入评论内容", toastAfter(a.findViewById(R.id.btn_ask)));
        // the server's refusal shows its text, a failed request asks to try again
        input.setText("问题");
        LoopbackServer.fail("/api/topic/createanalysttopic", 10402);
        // Server error code 10402 shows the server's own message, while a 500 shows the retry
        // toast. Either way the typed text is kept and the list still holds five rows.
        assertEquals("分析师ID错误", toastAfter(a.findViewById(R.id.btn_ask)));
        LoopbackServer.fail("/api/topic/createanalysttopic", 500);
        assertEquals("回复失败，请重试", toastAfter(a.findViewById(R.id.btn_ask)));
        assertEquals("问题", input.getText().toString());
        assertEquals(5, rows(qa).getCount());
    }

    @Test
    public void listErrors() throws Exception {
        // On the first load, error code 10120 shows only a toast.
        LoopbackServer.fail("/api/analyst/list", 10120);
        AnalystActivity a = Robolectric.buildActivity(AnalystActivity.class).setup().get();
        settle(600);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());

        LoopbackServer.fail("/api/analyst/list", 500);
        a = Robolectric.buildActivity(AnalystActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) a.findViewById(R.id.lv);
        settle(600);
        // On the first load, a 500 shows the network message in the list and leaves it with no
        // rows.
        until(() -> shows(refresh, "网络不给力，请检查网络设置"));
        assertEquals(0, rows(refresh.getRefreshableView()).getCount());
    }
}
