/*
 * Feeds the chart library the candles held in a private list and parses each entry's date string.
 */
package com.lannovan.cmzc.widget.chart;

import com.github.tifezh.kchartlib.chart.BaseKChartAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * K线图数据适配器
 */
public class KChartAdapter extends BaseKChartAdapter {
    /**
     * The date format matches the yyyy-MM-dd date strings held by the entries.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private List<KLineEntry> entries = new ArrayList<>();

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from the list.
        return entries.get(position);
    }

    /** The entry's date, or null when it is not yyyy-MM-dd. */
    @Override
    public Date getDate(int position) {
        try {
            return dateFormat.parse(entries.get(position).getDate());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Replaces the candles and redraws the chart. */
    public void setData(List<KLineEntry> data) {
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // chart until setData is called again.
        entries = new ArrayList<>(data);
        notifyDataSetChanged();
    }
}
