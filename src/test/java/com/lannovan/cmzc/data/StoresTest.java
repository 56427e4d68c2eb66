/*
 * Robolectric tests of the two SQLite stores, each built on the test application. Messages are
 * inserted with rising dates, read back by page, by nid and by unread count, and then one is
 * marked read. Market points are saved in two batches so the second can be checked to replace rows
 * rather than add them, and then one type is deleted by code and type.
 */
package com.lannovan.cmzc.data;

import static org.junit.Assert.assertEquals;

import com.lannovan.cmzc.bean.MarketData;
import com.lannovan.cmzc.bean.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SQLite stores that the message list and the quote charts rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Title and URL are derived from the nid, so a row read back can be matched to the one
     * inserted.
     */
    private static Msg msg(int nid, String datetime) {
        Msg m = new Msg();
        m.setNid(nid);
        m.setTitle("消息" + nid);
        m.setUrl("http://m.company.example/msg/" + nid);
        m.setDatetime(datetime);
        return m;
    }

    @Test
    public void messagesPageNewestFirstAndTrackReadState() {
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 5; i++) {
            // Dates 2026-12-01 to 2026-12-05 follow nids 1 to 5, so newest-first order is 5, 4, 3,
            // 2, 1.
            store.insert(msg(i, "2026-12-0" + i + " 10:00:00"));
        }
        List<Integer> nids = new ArrayList<>();
        for (Msg m : store.queryPage(2, 2)) nids.add(m.getNid());
        assertEquals(Arrays.asList(3, 2), nids);                 // page 2 of 2 rows: the 3rd and 4th newest
        // Page 3 of size 2 holds only the one remaining row, nid 1, and all five rows start
        // unread.
        assertEquals(1, store.queryPage(3, 2).size());
        assertEquals(5, store.countUnread());

        Msg third = store.queryByNid(3);
        assertEquals("消息3", third.getTitle());
        // updateReadStatus takes the row id, not the nid, and returns the number of rows changed.
        assertEquals(1, store.updateReadStatus(third.getId(), 1));
        assertEquals(4, store.countUnread());
        assertEquals(1, store.queryByNid(3).getIsRead());
        assertEquals(0, store.queryByNid(99).getId());            // no row: a blank message with id 0
        assertEquals(0, store.updateReadStatus(999, 1));
    }

    /**
     * Price and close are given the same value, so minute rows are checked by price and day rows
     * by close.
     */
    private static MarketData point(int type, String date, String time, String price) {
        MarketData d = new MarketData();
        d.setCode("600001");
        d.setType(type);
        d.setDate(date);
        d.setTime(time);
        d.setPrice(price);
        d.setClose(price);
        return d;
    }

    @Test
    public void marketCacheUpdatesMinutesByTimeAndDaysByDateAndType() {
        MarketStore store = new MarketStore(RuntimeEnvironment.getApplication());
        store.saveAll(new ArrayList<>(Arrays.asList(
                point(0, "2026-12-16", "09:31", "10.00"), point(0, "2026-12-16", "09:30", "9.90"),
                point(1, "2026-12-15", "", "9.80"), point(2, "2026-12-15", "", "9.70"))));
        // The second batch repeats the 09:31 minute and the type-1 date with new prices. Type 0
        // stays at 2 rows with 10.10 at 09:31, and type 1 stays at 1 row with 9.85.
        store.saveAll(new ArrayList<>(Arrays.asList(
                point(0, "2026-12-16", "09:31", "10.10"), point(1, "2026-12-15", "", "9.85"))));

        List<MarketData> minutes = store.queryByCodeAndType(0, "600001");
        assertEquals(2, minutes.size());
        assertEquals("09:30", minutes.get(0).getTime());          // in time order
        assertEquals("10.10", minutes.get(1).getPrice());         // same minute replaced, not added
        List<MarketData> days = store.queryByCodeAndType(1, "600001");
        assertEquals(1, days.size());
        assertEquals("9.85", days.get(0).getClose());
        assertEquals("9.70", store.queryByCodeAndType(2, "600001").get(0).getClose()); // weekly row kept apart

        // Only the two minute rows are removed; the type-1 day row stays.
        assertEquals(2, store.deleteByCodeAndType("600001", 0));
        assertEquals(0, store.queryByCodeAndType(0, "600001").size());
        assertEquals(1, store.queryByCodeAndType(1, "600001").size());
    }
}
