/*
 * Holds the Context, dataset and renderer shared by each concrete chart, and gives the renderer a
 * common dark style in its constructor. The constructor creates the renderer, styles it, then
 * calls the subclass hook configureRenderer, so a subclass can override any default set here. Each
 * subclass's buildChart later creates a new dataset and adds labels, axis ranges and series
 * renderers to this same renderer.
 */
package com.lannovan.cmzc.widget.chart;

import android.content.Context;
import android.graphics.Paint;

import com.lannovan.cmzc.R;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * chart框架，内部包含{@link XYSeries}数据及{@link XYSeriesRenderer}渲染
 */
public abstract class BaseChart {
    private static final String TAG = BaseChart.class.getSimpleName();
    protected Context context;
    /**
     * Null until a subclass's buildChart creates it.
     */
    protected XYMultipleSeriesDataset dataset;
    protected XYMultipleSeriesRenderer renderer;

    protected BaseChart(Context context) {
        this.context = context;
        renderer = new XYMultipleSeriesRenderer();
        // Must come after the renderer is created, since initRenderer and the hook it calls both
        // write to it.
        initRenderer();
    }

    private void initRenderer() {
        renderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_34));
        renderer.setBackgroundColor(context.getResources().getColor(R.color.black_bg));
        renderer.setMarginsColor(context.getResources().getColor(R.color.black_bg));
        renderer.setApplyBackgroundColor(true);
        renderer.setXLabelsColor(context.getResources().getColor(R.color.text_deep_gray));
        renderer.setYLabelsColor(0, context.getResources().getColor(R.color.text_deep_gray));
        renderer.setShowGrid(true);
        renderer.setGridColor(context.getResources().getColor(R.color.chart_grid));
        renderer.setYLabels(6);
        renderer.setXLabels(10);

        int left = context.getResources().getDimensionPixelSize(R.dimen.len_30);
        // A negative bottom margin pulls the plot area down toward the bottom edge of the view.
        int bottom = 0 - context.getResources().getDimensionPixelSize(R.dimen.len_50);
        renderer.setMargins(new int[] { left, 0, bottom, 0 });
        // This later call replaces the gray set above, so X labels are drawn in the background
        // color.
        renderer.setXLabelsColor(context.getResources().getColor(R.color.black_bg));

        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setAntialiasing(true);
        renderer.setFitLegend(true);

        renderer.setShowAxes(false);
        renderer.setShowLegend(false);

        // Pan, zoom and clicks are all off, so the chart only displays data.
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setClickEnabled(false);
        renderer.setSelectableBuffer(20);
        // This runs inside the superclass constructor, before the subclass constructor body.
        // Overrides may rely only on context and renderer, which are already set at this point.
        configureRenderer(renderer);

    }

    /**
     * 配置Renderer
     * 
     * @param renderer
     */
    protected abstract void configureRenderer(XYMultipleSeriesRenderer renderer);
}
