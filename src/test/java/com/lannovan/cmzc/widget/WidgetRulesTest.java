package com.lannovan.cmzc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.MarketData;
import com.lannovan.cmzc.widget.chart.LineChart;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;
import com.lannovan.cmzc.widget.customclocktext.CustomDigitalClock;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rules of the own widgets that the list screens rest on: pull-to-refresh and load-more state,
 * the countdown text, the price line's Y axis and the progress ring's size.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private int pullDowns;
    private int pullUps;

    @Test
    public void refreshAndLoadMoreState() {
        Context context = RuntimeEnvironment.getApplication();
        PullToRefreshListView view = new PullToRefreshListView(context);
        view.setScrollLoadEnabled(true);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDowns++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUps++;
            }
        });

        // A refresh started from code reaches the listener after the delay, once. (Screens left open by other
        // tests may move the shared clock on by a frame or more meanwhile, so no millisecond edge is checked.)
        view.doPullRefreshing(true, 500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pullDowns);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, pullDowns);
        assertTrue(view.isRefreshing());

        // No load-more while refreshing, even with the last row on screen.
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        layout(view);
        assertEquals(0, pullUps);

        // Once refreshed, reaching the last row loads more, once, and the footer says so.
        view.onPullDownRefreshComplete();
        view.setHasMoreData(true, true);
        assertFalse(view.isRefreshing());
        layout(view);
        assertEquals(1, pullUps);
        assertTrue(view.isLoading());
        assertEquals("正在加载…", footerHint(view).getText().toString());
        layout(view);
        assertEquals(1, pullUps);

        // Without more data nothing is loaded and the footer tells it, except after a first page.
        view.onPullUpRefreshComplete();
        view.setHasMoreData(false, false);
        layout(view);
        assertEquals(1, pullUps);
        assertEquals("没有更多数据了", footerHint(view).getText().toString());
        view.setHasMoreData(false, true);
        assertEquals(View.GONE, ((View) footerHint(view).getParent()).getVisibility());

        view.setEmptyView(R.mipmap.list_empty_pic);
        view.showEmptyView(true);
        view.setNotice(true);
        view.setLastUpdatedLabel("06-01 09:30");
        assertEquals("最后更新：06-01 09:30",
                ((TextView) view.findViewById(R.id.pull_to_refresh_last_updated_textview)).getText().toString());
    }

    @Test
    public void countdownText() {
        CustomDigitalClock clock = new CustomDigitalClock(RuntimeEnvironment.getApplication(), null);
        // The end time is wall-clock time; the extra 500 ms absorbs the time the call takes.
        long remaining = ((2 * 24 + 3) * 3600 + 4 * 60 + 5) * 1000L + 500;
        clock.setEndTime(System.currentTimeMillis() + remaining);
        assertEquals("剩余2天03:04:05", clock.getText().toString());

        clock.setEndTime(System.currentTimeMillis() - 1);
        assertEquals("已结束", clock.getText().toString());
    }

    @Test
    public void lineChartAndProgressRing() {
        Context context = RuntimeEnvironment.getApplication();
        // a price line's Y axis starts just under its lowest close
        ArrayList<MarketData> closes = new ArrayList<>();
        for (String close : new String[] {"15", "10", "20"}) {
            MarketData data = new MarketData();
            data.setClose(close);
            closes.add(data);
        }
        LineChart chart = new LineChart(context);
        chart.buildChart(closes);
        Object renderer = ReflectionHelpers.getField(chart, "renderer");
        assertEquals(9.8, (double) ReflectionHelpers.getField(renderer, "yAxisMin"), 1e-9);

        // in a scrolling column the ring takes the size it draws (two 10dp strokes around a 50dp radius)
        ScrollView scroll = new ScrollView(context);
        CircleProgressBarView ring = new CircleProgressBarView(context, null);
        scroll.addView(ring, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(scroll);
        assertEquals(120, ring.getMeasuredHeight());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static TextView footerHint(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        View footer = list.getChildAt(list.getChildCount() - 1);
        return (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
    }
}
