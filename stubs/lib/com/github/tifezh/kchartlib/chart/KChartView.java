// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.chart;

import android.content.Context;
import android.util.AttributeSet;

public class KChartView extends BaseKChartView {

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
