/*
 * Checks rules the market screens depend on. These cover text colours measured against a product's
 * reference price, both on the detail screen and in the list. They also cover the conversion of
 * server rows into minute and K-line chart points, and the per-day minute cache that MarketStore
 * and the shared preferences hold. The colours are resolved from resources before each test and
 * compared with each view's current text colour. The chart test runs the parsers and converters
 * directly without a screen, while the cache test opens the detail screen twice and reads which
 * requests reached the loopback server.
 */
package com.lannovan.cmzc.market;

import static com.lannovan.cmzc.market.Quotes.close;
import static com.lannovan.cmzc.market.Quotes.color;
import static com.lannovan.cmzc.market.Quotes.quote;
import static com.lannovan.cmzc.market.Quotes.row;
import static com.lannovan.cmzc.market.Quotes.texts;
import static com.lannovan.cmzc.market.Quotes.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.market.MarketActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.bean.MarketData;
import com.lannovan.cmzc.data.MarketStore;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.chart.ChartDataConverter;
import com.lannovan.cmzc.widget.chart.KChartAdapter;
import com.lannovan.cmzc.widget.chart.KLineEntry;
import com.lannovan.cmzc.widget.chart.MinuteEntry;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules the market jobs rest on: colours against the reference price, chart data, the minute cache. */
@RunWith(RobolectricTestRunner.class)
public class QuoteRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read from resources in seed() for each test and compared as raw colour ints.
     */
    private int red, green, white;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
        LoopbackServer.setTickMillis(0);
        red = app.getResources().getColor(R.color.text_red1);
        green = app.getResources().getColor(R.color.text_green);
        white = app.getResources().getColor(android.R.color.white);
    }

    @Test
    public void coloursAgainstReference() throws Exception {
        // falling product (reference 8.50): below it green, above it red
        ActivityController<MarketDetailActivity> c = quote("100002");
        MarketDetailActivity a = c.get();
        // 8.31 against a reference of 8.50 gives (8.31 - 8.50) / 8.50 = -0.0224, shown as -2.24%;
        // 8.45 also lies below 8.50.
        assertEquals("8.31 -2.24% 8.45", texts(a, R.id.tv_now_price, R.id.tv_increase_percent, R.id.tv_today_init_price));
        // Every price below the reference is green: the current price, the lowest price, the first
        // bid and ask, and the lower limit.
        for (int id : new int[]{R.id.tv_now_price, R.id.tv_increase_percent, R.id.tv_today_init_price, R.id.tv_min_price,
                R.id.tv_buy_price_1, R.id.tv_sale_price_1, R.id.tv_down_stop_price}) {
            assertEquals(green, color(a, id));
        }
        // The upper limit lies above the reference, so it is the one red price here.
        assertEquals(red, color(a, R.id.tv_up_stop_price));
        close(c);

        // unchanged product: the price equal to the reference is white, as is a change of 0
        c = quote("100006");
        a = c.get();
        // 6.80 equals the reference, which gives 0.00% and white for the price, the change and
        // tv_today_init_price; the first ask lies above the reference and is therefore red.
        assertEquals("6.80 0.00%", texts(a, R.id.tv_now_price, R.id.tv_increase_percent));
        for (int id : new int[]{R.id.tv_now_price, R.id.tv_increase_percent, R.id.tv_today_init_price}) assertEquals(white, color(a, id));
        assertEquals(red, color(a, R.id.tv_sale_price_1));
        close(c);

        // the list: rising red, falling green, unchanged white
        ActivityController<MarketActivity> m = Robolectric.buildActivity(MarketActivity.class).setup();
        ListView list = ((PullToRefreshListView) m.get().findViewById(R.id.lv)).getRefreshableView();
        // The search below walks positions from 0, so all three codes must already be among the
        // loaded entries when this wait ends.
        until(() -> list.getCount() > 10);
        String[] codes = {"100001", "100008", "100006"};
        // Parallel to codes: 100001 is rising, 100008 falling and 100006 unchanged, and each
        // colour is checked on both the change text and the price text.
        int[] colours = {red, green, white};
        for (int k = 0; k < 3; k++) {
            int position = 0;
            while (!codes[k].equals(((Market) list.getItemAtPosition(position)).getpCode())) position++;
            // row() scrolls the found position into view, because only laid-out rows have child
            // views to read.
            View row = row(list, position);
            assertEquals(colours[k], ((TextView) row.findViewById(R.id.tv_range)).getCurrentTextColor());
            assertEquals(colours[k], ((TextView) row.findViewById(R.id.tv_price)).getCurrentTextColor());
        }
        close(m);
    }

    @Test
    public void chartData() throws Exception {
        // minute rows time,close,open,max,min,count,amount,avg: the price is the close, the average the last field
        ArrayList<MarketData> minutes = BeanParser.parseMarketData(
                "09:30,10.05,10.05,10.05,10.05,2500,25125.00,10.05;10:31,10.25,10.20,10.30,10.18,500,5125.00,10.12;bad", "100001");
        // The third entry, bad, does not have the eight fields and yields no point, so two points
        // remain.
        List<MinuteEntry> points = ChartDataConverter.toMinuteEntries(minutes);
        assertEquals(2, points.size());
        MinuteEntry p = points.get(1);
        assertEquals("10:31", new SimpleDateFormat("HH:mm", Locale.ROOT).format(p.getDate()));
        // For the second row the price 10.25 is the close (second field), the average 10.12 is the
        // last field, and the volume 500.0 is the count (sixth field) as a float.
        assertEquals("10.25 10.12 500.0", p.getPrice() + " " + p.getAvgPrice() + " " + p.getVolume());

        // K-line rows date,open,max,min,close,count
        ArrayList<MarketData> days = BeanParser.parseMarketDataWithType(
                "2024-06-19,9.90,10.10,9.80,10.00,120000;2024-06-20,10.05,10.30,10.00,10.20,152300", "100001", 1);
        List<KLineEntry> candles = ChartDataConverter.toKLineEntries(app, days);
        KLineEntry k = candles.get(1);
        // Second day: open 10.05, high 10.30, low 10.00, close 10.20, volume 152300; float
        // toString prints these as 10.3, 10.0, 10.2 and 152300.0.
        assertEquals("10.05 10.3 10.0 10.2 152300.0", k.getOpenPrice() + " " + k.getHighPrice() + " " + k.getLowPrice()
                + " " + k.getClosePrice() + " " + k.getVolume());
        KChartAdapter adapter = new KChartAdapter();
        adapter.setData(candles);
        // The adapter keeps the input order, so index 0 is the first row's day.
        assertEquals("2024-06-19", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(adapter.getDate(0)));
    }

    @Test
    public void minuteCache() throws Exception {
        // The mark key joins a prefix, today's date from DateUtil and the product code, so a mark
        // written under another day's key is not read here.
        String key = "sharedpreference_market_min_cache_" + DateUtil.getToday() + "100001";
        MarketStore store = new MarketStore(app);
        // rows kept without a mark for today: dropped, all of today's minutes asked for
        ArrayList<MarketData> old = BeanParser.parseMarketData("14:59,9.00,9.00,9.00,9.00,100,900.00,9.00", "100001");
        // The rows are stored without writing a mark under today's key, so the screen has to treat
        // them as stale.
        store.saveAll(old);
        ActivityController<MarketDetailActivity> c = quote("100001");
        until(() -> SharedPrefs.contains(app, key));
        // lastBodies is keyed by method and path; an empty segment after the code means all of
        // today's minutes were requested.
        assertTrue(LoopbackServer.lastBodies().containsKey("POST /api/minute/market/100001/"));
        List<MarketData> rows = store.queryByCodeAndType(0, "100001");
        // The 61 rows are the minutes from 09:30 through 10:30 inclusive (60 + 1), and the kept
        // 14:59 row is not among them.
        assertEquals(61, rows.size());
        assertEquals("09:30 10:30", rows.get(0).getTime() + " " + rows.get(60).getTime());
        // The mark is the last stored minute without its colon, so 10:30 becomes 1030.
        assertEquals("1030", SharedPrefs.getString(app, key));
        close(c);

        // the same day again: only the minutes after the mark are fetched and added to the kept ones
        LoopbackServer.tick();
        // Cleared so that the checks below see only the requests from the second opening.
        LoopbackServer.lastBodies().clear();
        c = quote("100001");
        until(() -> "1031".equals(SharedPrefs.getString(app, key)));
        // The request carries the mark 1030, and no full-day request is made alongside it.
        assertTrue(LoopbackServer.lastBodies().containsKey("POST /api/minute/market/100001/1030"));
        assertFalse(LoopbackServer.lastBodies().containsKey("POST /api/minute/market/100001/"));
        // One new minute appended to the 61 kept rows gives 62.
        assertEquals(62, store.queryByCodeAndType(0, "100001").size());
        close(c);
    }
}
