/*
 * Builds a volume bar chart much like BarChart, splitting counts into rise, unchanged and fall
 * series. The first item is compared with a previous close passed in by the caller rather than
 * with 0. The X axis is sized for up to 363 slots with 33 labels, and BaseChart's constructor has
 * already styled the shared renderer before buildChart runs.
 */
package com.lannovan.cmzc.widget.chart;

import android.content.Context;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.MarketData;

import java.util.ArrayList;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

/**
 * 无参考线的柱状图
 * 
 */
public class ReferenceBarChart extends BaseChart {

    public ReferenceBarChart(Context context) {
        super(context);
    }

    /**
     * fLastClose is the reference only for index 0; each later close is compared with the close
     * before it. Close and count strings are parsed, and non-numeric text throws
     * NumberFormatException.
     */
    public View buildChart(ArrayList<MarketData> histogram, float fLastClose) {
        float currentPrice;
        dataset = new XYMultipleSeriesDataset();
        XYSeries riseSeries = new XYSeries("");
        XYSeries stableSeries = new XYSeries("");
        XYSeries fallSeries = new XYSeries("");
        float lastPrice;
        MarketData data;
        for (int i = 0; i < histogram.size(); i++) {
            data = histogram.get(i);
            // Example: fLastClose 10.0 with a first close of 9.8 puts the first bar in the fall
            // series, and 10.0 puts it in unchanged.
            if (i == 0) {
                lastPrice = fLastClose;
            } else {
                lastPrice = Float.parseFloat(histogram.get(i - 1).getClose());
            }
            currentPrice = Float.parseFloat(data.getClose());
            // The float comparison is exact, so only closes that parse to the same float count as
            // unchanged.
            if (currentPrice > lastPrice) {
                riseSeries.add(i, Integer.parseInt(data.getCount()));
                stableSeries.add(i, 0);
                fallSeries.add(i, 0);
            } else if (currentPrice == lastPrice) {

                riseSeries.add(i, 0);
                stableSeries.add(i, Integer.parseInt(data.getCount()));
                fallSeries.add(i, 0);
            } else {
                riseSeries.add(i, 0);
                stableSeries.add(i, 0);
                fallSeries.add(i, Integer.parseInt(data.getCount()));

            }
            renderer.addXTextLabel(i, data.getTime());
        }
        // The range -1 to 363 holds indices 0 to 362 with one empty slot on the left. 33 X labels
        // are spread over that range.
        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(363);
        renderer.setXLabels(33);

        // Keeps a single Y label, replacing the 6 set in BaseChart.
        renderer.setYLabels(1);
        // Renderer index i draws dataset series i, so these colors follow the addSeries order
        // below.
        renderer.addSeriesRenderer(0, createSeriesRenderer(context.getResources().getColor(R.color.text_red1)));
        renderer.addSeriesRenderer(1, createSeriesRenderer(context.getResources().getColor(android.R.color.white)));
        renderer.addSeriesRenderer(2, createSeriesRenderer(context.getResources().getColor(R.color.text_green)));
        renderer.addSupportRenderer(new SupportSeriesRender());
        renderer.addSupportRenderer(new SupportSeriesRender());
        renderer.addSupportRenderer(new SupportSeriesRender());
        dataset.addSeries(riseSeries);
        dataset.addSeries(stableSeries);
        dataset.addSeries(fallSeries);
        String[] chartTypes = new String[] { "Bar", "Bar", "Bar" };
        return org.achartengine.ChartFactory.getCombinedXYChartView(context, dataset, renderer, chartTypes);
    }

    /**
     * Runs from the BaseChart constructor and replaces the margins set there, giving a zero left
     * margin and a smaller negative bottom.
     */
    @Override
    protected void configureRenderer(XYMultipleSeriesRenderer renderer) {
        int bottom = 0 - context.getResources().getDimensionPixelSize(R.dimen.len_30);
        int distance = context.getResources().getDimensionPixelSize(R.dimen.len_0_3);
        this.renderer.setMargins(new int[] { 0, 0, bottom, 0 });
        this.renderer.setBarWidth(distance);
        this.renderer.setBarSpacing(distance);
        this.renderer.setTargetLineVisible(false);
    }

    protected XYSeriesRenderer createSeriesRenderer(int color) {
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setDisplayChartValues(false);
        // Stroke width here is 1, against 4 in BarChart.
        r.setPointStrokeWidth(1.0f);
        r.setChartValuesTextSize(14);
        return r;
    }

}
