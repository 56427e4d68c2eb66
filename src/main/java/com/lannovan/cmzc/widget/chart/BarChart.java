/*
 * Builds a volume bar chart from market data. Each item's count goes into one of three bar series
 * (rise, unchanged, fall), chosen by comparing its close with the previous close. The three series
 * are drawn together in one combined chart view. BaseChart's constructor has already created and
 * styled the shared renderer; buildChart adds labels, the axis range and one renderer per series,
 * then hands dataset and renderer to the chart factory.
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
 * 柱状图
 */
public class BarChart extends BaseChart {

    public BarChart(Context context) {
        super(context);
    }

    /**
     * Every index gets a value in all three series, with 0 in the two that don't apply, so the
     * series stay aligned index by index. Close and count are parsed from strings, and non-numeric
     * text throws NumberFormatException.
     */
    public View buildChart(ArrayList<MarketData> histogram) {
        float currentPrice;
        dataset = new XYMultipleSeriesDataset();
        XYSeries riseSeries = new XYSeries("");
        XYSeries stableSeries = new XYSeries("");
        XYSeries fallSeries = new XYSeries("");
        float lastPrice;
        MarketData data;
        double max = 0, min = 0;
        for (int i = 0; i < histogram.size(); i++) {
            data = histogram.get(i);
            // The first item has no previous close, so it is compared with 0 and any positive
            // close lands in the rise series.
            if (i == 0) {
                lastPrice = 0;
            } else {
                lastPrice = Float.parseFloat(histogram.get(i - 1).getClose());
            }
            currentPrice = Float.parseFloat(data.getClose());
            // Example: closes 10.0, 10.5, 10.5, 10.2 go to rise (10.0 > 0), rise, unchanged and
            // fall.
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

            if (Integer.parseInt(data.getCount()) > max) {
                max = Integer.parseInt(data.getCount());
            }
            if (Integer.parseInt(data.getCount()) < min) {
                min = Integer.parseInt(data.getCount());
            }
        }
        renderer.setLabelsTextSize(context.getResources()
                .getDimensionPixelSize(R.dimen.text_size_30));// 设置顶部和底部字体大小
        // The X range is fixed at -1 to 91 whatever the list size: one empty slot sits left of
        // index 0, and indices past 90 fall beyond the right edge.
        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(91);
        renderer.setYLabels(1);
        // Renderer index i draws dataset series i, so the order here (red rise, white unchanged,
        // green fall) must match the addSeries order below. One support renderer is added per
        // series in the same way.
        renderer.addSeriesRenderer(0, createSeriesRenderer(context.getResources().getColor(R.color.text_red1)));
        renderer.addSeriesRenderer(1, createSeriesRenderer(context.getResources().getColor(android.R.color.white)));
        renderer.addSeriesRenderer(2, createSeriesRenderer(context.getResources().getColor(R.color.text_green)));
        renderer.addSupportRenderer(new SupportSeriesRender());
        renderer.addSupportRenderer(new SupportSeriesRender());
        renderer.addSupportRenderer(new SupportSeriesRender());
        dataset.addSeries(riseSeries);
        dataset.addSeries(stableSeries);
        dataset.addSeries(fallSeries);
        // One chart type per series, in series order; all three are drawn as bars.
        String[] chartTypes = new String[] { "Bar", "Bar", "Bar" };
        return org.achartengine.ChartFactory.getCombinedXYChartView(context, dataset, renderer, chartTypes);
    }

    @Override
    protected void configureRenderer(XYMultipleSeriesRenderer renderer) {
        // Called from the BaseChart constructor while the renderer already exists. The new margins
        // replace those set in initRenderer, so the left margin drops to 0 and the bottom becomes
        // a smaller negative value.
        int bottom = 0 - context.getResources().getDimensionPixelSize(R.dimen.len_30);
        int distance = context.getResources().getDimensionPixelSize(R.dimen.len_0_3);
        this.renderer.setMargins(new int[] { 0, 0, bottom, 0 });
        this.renderer.setBarWidth(distance);
        this.renderer.setBarSpacing(distance);
        this.renderer.setTargetLineVisible(false);
    }

    /**
     * Style for one bar series; values are not printed on the bars.
     */
    protected XYSeriesRenderer createSeriesRenderer(int color) {
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(color);
        r.setDisplayChartValues(false);
        r.setPointStrokeWidth(4.0f);
        r.setChartValuesTextSize(14);
        return r;
    }

}
