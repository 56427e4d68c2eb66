// Stand-in for AChartEngine (org.achartengine, the wangjia55 fork with renderer.support), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package org.achartengine.renderer;

import android.graphics.Paint;
import android.util.SparseIntArray;

import org.achartengine.renderer.support.SupportSeriesRender;
import org.achartengine.renderer.support.SupportTargetLineStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The look of an XY chart: labels, grid, margins, axes ranges, series renderers and the target line. */
public class XYMultipleSeriesRenderer {
    private float labelsTextSize;
    private int backgroundColor;
    private int marginsColor;
    private boolean applyBackgroundColor;
    private int xLabelsColor;
    private final SparseIntArray yLabelsColors = new SparseIntArray();
    private boolean showGrid;
    private int gridColor;
    private int xLabels;
    private int yLabels;
    private int[] margins;
    private Paint.Align xLabelsAlign;
    private Paint.Align yLabelsAlign;
    private boolean antialiasing;
    private boolean fitLegend;
    private boolean showAxes;
    private boolean showLegend;
    private boolean panXEnabled;
    private boolean panYEnabled;
    private boolean zoomXEnabled;
    private boolean zoomYEnabled;
    private boolean clickEnabled;
    private int selectableBuffer;
    private float pointSize;
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final List<SupportSeriesRender> supportRenderers = new ArrayList<>();
    private float barWidth;
    private double barSpacing;
    private boolean targetLineVisible;
    private int targetLineColor;
    private float targetValue;
    private SupportTargetLineStyle targetLineStyle;

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        // This stub accepts any scale index. AChartEngine keeps one colour per scale in an array
        // sized by the renderer's scale count, and an index past that count throws.
        yLabelsColors.put(scale, color);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setFitLegend(boolean fitLegend) {
        this.fitLegend = fitLegend;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        this.panXEnabled = enabledX;
        this.panYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        this.zoomXEnabled = enabledX;
        this.zoomYEnabled = enabledY;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setSelectableBuffer(int selectableBuffer) {
        this.selectableBuffer = selectableBuffer;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        seriesRenderers.add(index, renderer);
    }

    public void addSupportRenderer(SupportSeriesRender renderer) {
        supportRenderers.add(renderer);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarSpacing(double barSpacing) {
        this.barSpacing = barSpacing;
    }

    public void setTargetLineVisible(boolean visible) {
        this.targetLineVisible = visible;
    }

    public void setTargetLineColor(int color) {
        this.targetLineColor = color;
    }

    public void setTargetValue(float value) {
        this.targetValue = value;
    }

    public void setTargetLineStyle(SupportTargetLineStyle style) {
        this.targetLineStyle = style;
    }
}
