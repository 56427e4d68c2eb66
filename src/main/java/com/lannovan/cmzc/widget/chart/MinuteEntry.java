/*
 * One intraday chart point. ChartDataConverter builds it from a row's time, close, price and
 * count, so the row's close becomes the price and the row's price becomes the average price. No
 * member changes the values after construction.
 */
package com.lannovan.cmzc.widget.chart;

import com.github.tifezh.kchartlib.chart.EntityImpl.MinuteLineImpl;

import java.util.Date;

/**
 * 分时图的一个点：时间、价格、均价、成交量
 */
public class MinuteEntry implements MinuteLineImpl {
    private Date date;
    private float price;
    private float avgPrice;
    private float volume;

    public MinuteEntry(Date date, float price, float avgPrice, float volume) {
        this.date = date;
        this.price = price;
        this.avgPrice = avgPrice;
        this.volume = volume;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    public float getAvgPrice() {
        return avgPrice;
    }

    @Override
    public float getVolume() {
        return volume;
    }
}
