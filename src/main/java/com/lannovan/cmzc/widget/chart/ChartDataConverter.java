package com.lannovan.cmzc.widget.chart;

import android.content.Context;

import com.github.tifezh.kchartlib.utils.DateUtil;
import com.lannovan.cmzc.bean.MarketData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 把行情数据转换为分时图、K线图的数据
 */
public class ChartDataConverter {

    /**
     * Intraday rows: time (HH:mm) as the date, close as the price, price as the average price and
     * count as the volume. A non-numeric field throws NumberFormatException.
     */
    public static List<MinuteEntry> toMinuteEntries(List<MarketData> datas) throws ParseException {
        List<MinuteEntry> entries = new ArrayList<>();
        for (MarketData data : datas) {
            entries.add(new MinuteEntry(DateUtil.shortTimeFormat.parse(data.getTime()),
                    Float.parseFloat(data.getClose()),
                    Float.parseFloat(data.getPrice()),
                    Float.parseFloat(data.getCount())));
        }
        return entries;
    }

    /**
     * Period rows: date, open, max, min, close and count, in the order given. A non-numeric field
     * throws NumberFormatException.
     */
    public static List<KLineEntry> toKLineEntries(Context context, List<MarketData> datas) {
        List<KLineEntry> entries = new ArrayList<>();
        for (MarketData data : datas) {
            entries.add(new KLineEntry(data.getDate(),
                    Float.parseFloat(data.getOpen()),
                    Float.parseFloat(data.getMax()),
                    Float.parseFloat(data.getMin()),
                    Float.parseFloat(data.getClose()),
                    Float.parseFloat(data.getCount())));
        }
        return entries;
    }
}
