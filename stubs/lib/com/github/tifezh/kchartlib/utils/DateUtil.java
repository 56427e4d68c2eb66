// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.utils;

import java.text.SimpleDateFormat;

public class DateUtil {
    /** Clock times of the minute chart, e.g. "09:30". */
    public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
}
