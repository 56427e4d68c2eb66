/*
 * One candle for the chart library, filled by ChartDataConverter.toKLineEntries in date, open,
 * max, min, close and count order. The date stays a string, and KChartAdapter.getDate parses it.
 * No member changes the values after construction.
 */
package com.lannovan.cmzc.widget.chart;

import com.github.tifezh.kchartlib.chart.EntityImpl.KLineImpl;

/**
 * K线图的一根蜡烛：日期（yyyy-MM-dd）、开高低收、成交量
 */
public class KLineEntry implements KLineImpl {
    private String date;
    private float openPrice;
    private float highPrice;
    private float lowPrice;
    private float closePrice;
    private float volume;

    public KLineEntry(String date, float openPrice, float highPrice, float lowPrice, float closePrice, float volume) {
        this.date = date;
        this.openPrice = openPrice;
        this.highPrice = highPrice;
        this.lowPrice = lowPrice;
        this.closePrice = closePrice;
        this.volume = volume;
    }

    /**
     * This is not part of the library interface; the adapter reads it to build the axis date.
     */
    public String getDate() {
        return date;
    }

    @Override
    public float getOpenPrice() {
        return openPrice;
    }

    @Override
    public float getHighPrice() {
        return highPrice;
    }

    @Override
    public float getLowPrice() {
        return lowPrice;
    }

    @Override
    public float getClosePrice() {
        return closePrice;
    }

    @Override
    public float getVolume() {
        return volume;
    }
}
