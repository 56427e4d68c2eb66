// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.chart.EntityImpl;

/** One candle of the K-line chart. */
public interface KLineImpl {
    float getOpenPrice();

    float getHighPrice();

    float getLowPrice();

    float getClosePrice();

    float getVolume();
}
