// Stand-in for AChartEngine (org.achartengine, the wangjia55 fork with renderer.support), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries series) {
        this.series.add(series);
    }
}
