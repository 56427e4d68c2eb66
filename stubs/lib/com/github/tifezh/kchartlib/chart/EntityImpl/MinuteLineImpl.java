// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.chart.EntityImpl;

import java.util.Date;

/** One point of the minute chart. */
public interface MinuteLineImpl {
    float getPrice();

    float getAvgPrice();

    float getVolume();

    Date getDate();
}
