// Stand-in for AChartEngine (org.achartengine, the wangjia55 fork with renderer.support), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    private int color;
    private boolean fillPoints;
    private boolean displayChartValues;
    private float lineWidth;
    private float pointStrokeWidth;
    private PointStyle pointStyle;
    private float chartValuesTextSize;
    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<>();

    /** A fill between the line and the chart's bounds. */
    public static class FillOutsideLine {
        /**
         * Only BOUNDS_ALL exists here. AChartEngine's enum also has NONE, BOUNDS_BELOW,
         * BOUNDS_ABOVE, BELOW and ABOVE.
         */
        public enum Type {
            BOUNDS_ALL
        }

        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        this.pointStrokeWidth = pointStrokeWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fillOutsideLines.add(fill);
    }
}
