/*
 * Draws closing prices as one filled line, with the Y range fitted to the lowest and highest
 * close. buildChart fills a new dataset with one point per item and labels each X index with the
 * item's time. It then passes the dataset and the renderer styled by BaseChart to the chart
 * factory.
 */
package com.lannovan.cmzc.widget.chart;

import android.content.Context;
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

public class LineChart extends BaseChart {
    public LineChart(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void configureRenderer(XYMultipleSeriesRenderer renderer) {
        // A point size of 0 hides the circle markers that the series renderers ask for.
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
        // Fills the area between the line and the chart bounds with the fill color, under the line
        // color set above.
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
     * One point per item at X = its index, using the close parsed as a double; non-numeric text
     * throws NumberFormatException.
     */
    public View buildChart(ArrayList<MarketData> histogram) {

        dataset = new XYMultipleSeriesDataset();
        XYSeries currentSeries = new XYSeries("折线");
        XYSeries cubicSeries = new XYSeries("曲线");

        // min starts at the first close, so for closes 10..20 the Y axis spans 9.8 to 20.2.
        double max = 0, min = 0;
        for (int i = 0; i < histogram.size(); i++) {
            MarketData data = histogram.get(i);
            currentSeries.add(i, Double.parseDouble(data.getClose()));
            renderer.addXTextLabel(i, data.getTime());
            // max starts at 0, so it tracks the highest close only when closes are positive.
            if (Double.parseDouble(data.getClose()) > max) {
                max = Double.parseDouble(data.getClose());
            }
            if (i == 0 || Double.parseDouble(data.getClose()) < min) {
                min = Double.parseDouble(data.getClose());
            }
        }

        // The top gets 1% headroom and the bottom 2%. With an empty list, max and min stay 0 and
        // the Y range collapses to 0..0.
        renderer.setYAxisMax(max * 1.01);
        renderer.setYAxisMin(min * 0.98);
        // The X range is fixed at -1 to 91, regardless of how many items there are.
        renderer.setXAxisMin(-1);
        renderer.setXAxisMax(91);

        // Only series 0 is added, and this renderer pairs with it by index.
        renderer.addSeriesRenderer(0, createLineRenderer());
        renderer.addSupportRenderer(new SupportSeriesRender());

        dataset.addSeries(currentSeries);

        String[] chartTypes = new String[] { "Line", "Cubic" };
        // getLineChartView draws every series in the dataset as a line.
        return org.achartengine.ChartFactory.getLineChartView(context, dataset, renderer);
    }
}
