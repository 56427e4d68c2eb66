// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats the dates under the K-line chart, e.g. "2018/03/23". */
public class DateFormatter {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    public String format(Date date) {
        return date == null ? "" : format.format(date);
    }
}
