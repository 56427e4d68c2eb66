/*
 * Draws two lines from market data against a dotted horizontal target line at the previous close.
 * The first line plots closes with a filled area, and the second plots each item's price as a
 * smoothed curve. The Y range comes from the previous close rather than the data. Both lines are
 * drawn in one combined chart on the renderer styled by BaseChart.
 */
package com.lannovan.cmzc.widget.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.MarketData;

import java.util.ArrayList;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;

/**
 * 带目标值折线图
 * 
 * <p>
 * 使用方法：创建TargetLineChart对象，调用buildChart显示
 * </p>
 */
public class TargetLineChart extends BaseChart {
    public TargetLineChart(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void configureRenderer(XYMultipleSeriesRenderer renderer) {
        // A point size of 0 hides the circle markers that both series renderers request.
        renderer.setPointSize(0f);
    }

    // 初始化曲线样式
    private XYSeriesRenderer createLineRenderer() {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(context.getResources().getColor(R.color.chart_line_color));
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(false);
        renderer.setLineWidth(2f);
        renderer.setPointStrokeWidth(2f);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setChartValuesTextSize(14);
        // Fills the area between the close line and the chart bounds; the price curve built below
        // has no fill.
        XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
        fillOutsideLine.setColor(context.getResources().getColor(R.color.chart_line_fill_color));
        renderer.addFillOutsideLine(fillOutsideLine);
        return renderer;
    }

    // 初始化曲线样式
    private XYSeriesRenderer createCubicRenderer() {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(context.getResources().getColor(R.color.chart_cubic_line_color));
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(false);
        renderer.setLineWidth(2f);
        renderer.setPointStrokeWidth(2f);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setChartValuesTextSize(14);
        return renderer;
    }

    /**
     * lastClose sets both the target line and the Y range. Example: lastClose 10 puts the dotted
     * line at 10 and spans Y from 8.82 to 11.055, so values outside that band fall off the plot.
     */
    public View buildChart(ArrayList<MarketData> histogram, float lastClose) {

        dataset = new XYMultipleSeriesDataset();
        renderer.setTargetLineVisible(true);
        renderer.setTargetLineColor(Color.parseColor("#7b7f82"));
        renderer.setTargetValue(lastClose);
        renderer.setTargetLineStyle(SupportTargetLineStyle.Line_Dotted);
        // Indices 0 to 362 fit, with one empty slot left of index 0.
        renderer.setXAxisMax(363);
        renderer.setXAxisMin(-1);
        renderer.setYAxisMax(lastClose * 1.1055);
        renderer.setYAxisMin(lastClose * 0.882);
        renderer.setXLabels(33);
        XYSeries currentSeries = new XYSeries("折线");
        XYSeries cubicSeries = new XYSeries("曲线");
        // Both series get one point per index: close feeds the filled line and getPrice the curve.
        // Non-numeric text throws NumberFormatException.
        for (int i = 0; i < histogram.size(); i++) {
            MarketData data = histogram.get(i);
            currentSeries.add(i, Double.parseDouble(data.getClose()));
            renderer.addXTextLabel(i, data.getTime());
            cubicSeries.add(i, Double.parseDouble(data.getPrice()));

        }

        // Renderer index i pairs with dataset series i, so the filled style goes to closes and the
        // plain style to prices.
        renderer.addSeriesRenderer(0, createLineRenderer());
        renderer.addSeriesRenderer(1, createCubicRenderer());
        renderer.addSupportRenderer(new SupportSeriesRender());
        renderer.addSupportRenderer(new SupportSeriesRender());
        dataset.addSeries(currentSeries);
        dataset.addSeries(cubicSeries);
        // Series 0 is drawn as a straight line and series 1 as a smoothed cubic curve, in the same
        // order as the dataset.
        String[] chartTypes = new String[] { "Line", "Cubic" };
        return org.achartengine.ChartFactory.getCombinedXYChartView(context, dataset, renderer, chartTypes);
    }
}
