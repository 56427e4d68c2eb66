// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.tifezh.kchartlib.chart.EntityImpl.MinuteLineImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** Keeps the points and the trading hours of the minute chart; draws nothing of its own. */
public class MinuteChartView extends View {
    private final List<MinuteLineImpl> points = new ArrayList<>();
    private Date startTime;
    private Date endTime;
    private Date firstEndTime;
    private Date secondStartTime;
    private float yesClosePrice;

    public MinuteChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Trading runs from startTime to firstEndTime and from secondStartTime to endTime. */
    public void initData(Collection<? extends MinuteLineImpl> datas, Date startTime, Date endTime,
                         Date firstEndTime, Date secondStartTime, float yesClosePrice) {
        points.clear();
        points.addAll(datas);
        this.startTime = startTime;
        this.endTime = endTime;
        this.firstEndTime = firstEndTime;
        this.secondStartTime = secondStartTime;
        this.yesClosePrice = yesClosePrice;
        invalidate();
    }
}
