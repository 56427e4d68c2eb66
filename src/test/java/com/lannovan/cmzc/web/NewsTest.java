/*
 * Drives the news screen against the loopback server: three tab fragments, each with a
 * pull-to-refresh list, are checked for titles, paging of 10 items, the link an item opens, short
 * dates and error handling. Helpers find a tab's list by fragment class, count items through the
 * header wrapper so header and footer rows are left out, and read the URL of the web screen an
 * item started. The scroll, wait and text helpers come from the analyst package.
 */
package com.lannovan.cmzc.web;

import static com.lannovan.cmzc.analyst.Screens.scrollToEnd;
import static com.lannovan.cmzc.analyst.Screens.settle;
import static com.lannovan.cmzc.analyst.Screens.shows;
import static com.lannovan.cmzc.analyst.Screens.started;
import static com.lannovan.cmzc.analyst.Screens.tapRow;
import static com.lannovan.cmzc.analyst.Screens.text;
import static com.lannovan.cmzc.analyst.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.common.NewOpinionFragment;
import com.lannovan.cmzc.act.common.NewsCompatActivity;
import com.lannovan.cmzc.act.common.NewsMediaFragment;
import com.lannovan.cmzc.act.common.NewsNoticeFragment;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** C6: news in three tabs (媒体报道, 公告, 新观点), 10 a page, each item opening its page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    /**
     * A null tab leaves the extra unset, so the screen opens on its default tab, index 0 as
     * readNews checks; 600 ms of looper time lets its delayed first load start.
     */
    private static NewsCompatActivity open(Integer tab) {
        Intent intent = new Intent();
        if (tab != null) intent.putExtra("extra_tabindex", tab);
        NewsCompatActivity a = Robolectric.buildActivity(NewsCompatActivity.class, intent).setup().get();
        settle(600);
        return a;
    }

    /**
     * The fragment's root view is the list itself; no fragment of that class means the tab is not
     * built yet, and the test fails.
     */
    private static PullToRefreshListView list(NewsCompatActivity a, Class<? extends Fragment> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return (PullToRefreshListView) f.getView();
        throw new AssertionError("no tab " + kind.getSimpleName());
    }

    private static int count(PullToRefreshListView refresh) {
        return ((HeaderViewListAdapter) refresh.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** The date a list's first item shows, drawn afresh once its date is cut short. */
    private static String shortDate(ListView rows) {
        ((News) rows.getItemAtPosition(rows.getHeaderViewsCount())).setCreated("2024-06-21");
        return text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_date);
    }

    private static String openedUrl() {
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_weburl");
    }

    @Test
    public void readNews() throws Exception {
        NewsCompatActivity a = open(null);
        assertEquals("动态", text(a.getWindow().getDecorView(), R.id.tv_indicator_title));
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tl_indicator);
        assertEquals("媒体报道", tabs.getTabAt(0).getText());
        assertEquals("公告", tabs.getTabAt(1).getText());
        assertEquals("新观点", tabs.getTabAt(2).getText());
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_indicator);
        assertEquals(0, pager.getCurrentItem());

        // media reports: 10, then the 11th on scrolling; an item opens its own link
        PullToRefreshListView media = list(a, NewsMediaFragment.class);
        ListView rows = media.getRefreshableView();
        until(() -> count(media) == 10);
        assertEquals("财经日报：新经板服务实体经济", text(rows.getChildAt(0), R.id.tv_title));
        // A full timestamp is shown to the minute.
        assertEquals("2024-06-21 07:00", text(rows.getChildAt(0), R.id.tv_date));
        // The first scroll loads page 2, holding one item (11 in all); the second finds nothing
        // more and the list says so.
        scrollToEnd(rows);
        until(() -> count(media) == 11);
        scrollToEnd(rows);
        assertTrue(shows(media, "没有更多数据了"));
        // Index 10 is the eleventh item, the one page 2 brought.
        tapRow(rows, 10);
        assertEquals("http://m.newsapp.example/media/311", openedUrl());
        assertEquals("2024-06-21", shortDate(rows));   // a date shorter than the 16 shown is shown whole

        // notices: an item opens its detail page by id
        tabs.getTabAt(1).select();
        settle(600);
        PullToRefreshListView notices = list(a, NewsNoticeFragment.class);
        until(() -> count(notices) == 10);
        tapRow(notices.getRefreshableView(), 0);
        assertEquals("https://m.company.example/Account/MessageDetail?nid=201", openedUrl());
        assertEquals("2024-06-21", shortDate(notices.getRefreshableView()));

        // new opinions, opened on their tab
        a = open(NewsCompatActivity.OPINION_TAB);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_indicator)).getCurrentItem());
        PullToRefreshListView opinions = list(a, NewOpinionFragment.class);
        until(() -> count(opinions) == 10);
        tapRow(opinions.getRefreshableView(), 1);
        assertEquals("https://m.newsapp.example/Account/MessageDetail?nid=102", openedUrl());
    }

    @Test
    public void newsErrors() throws Exception {
        // A business error code ends in the 服务器错误 toast; code 500 ends in the network notice
        // inside the list, with no items.
        LoopbackServer.fail("/api/news/list", 10120);
        open(NewsCompatActivity.NOTICE_TAB);
        until(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));

        LoopbackServer.fail("/api/news/list", 500);
        NewsCompatActivity a = open(NewsCompatActivity.MEDIA_TAB);
        PullToRefreshListView media = list(a, NewsMediaFragment.class);
        until(() -> shows(media, "网络不给力，请检查网络设置"));
        assertEquals(0, count(media));
    }

    /** On each tab a next page that fails is asked for again on the next scroll: none is skipped. */
    @Test
    public void failedPageComesAgain() throws Exception {
        List<Class<? extends Fragment>> kinds = Arrays.asList(NewsMediaFragment.class, NewsNoticeFragment.class,
                NewOpinionFragment.class);
        // The loop index doubles as the tab constant and as the index into kinds.
        for (int tab = 0; tab < 3; tab++) {   // MEDIA_TAB, NOTICE_TAB, OPINION_TAB
            // Code 0 lets calls answer normally again, which also clears a failure left by the
            // previous round.
            LoopbackServer.fail("/api/news/list", 0);
            PullToRefreshListView news = list(open(tab), kinds.get(tab));
            ListView rows = news.getRefreshableView();
            until(() -> count(news) == 10);
            LoopbackServer.fail("/api/news/list", 500);
            scrollToEnd(rows);
            until(() -> shows(news, "网络不给力，请检查网络设置"));
            LoopbackServer.fail("/api/news/list", 0);
            // Jumping to the top lets the next scroll reach the end afresh and ask again; a count
            // of 11 shows page 2 was fetched, not page 3.
            rows.setSelection(0);
            settle(20);
            scrollToEnd(rows);
            until(() -> count(news) == 11);
        }
    }
}
