// Stand-in for KChartView's kchartlib (com.github.tifezh.kchartlib), not served by Maven Central: a plain renderer stand-in that keeps what it is handed.
package com.github.tifezh.kchartlib.chart;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import com.github.tifezh.kchartlib.chart.formatter.DateFormatter;

/** Keeps the adapter, formatter, grid and listener; draws nothing of its own. */
public abstract class BaseKChartView extends View {
    private BaseKChartAdapter adapter;
    private DateFormatter dateTimeFormatter;
    private int gridRows = 4;
    private int gridColumns = 4;
    private OnSelectedChangedListener onSelectedChangedListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public interface OnSelectedChangedListener {
        void onSelectedChanged(BaseKChartView view, Object point, int index);
    }

    public BaseKChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseKChartAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        invalidate();
    }

    public void setDateTimeFormatter(DateFormatter dateTimeFormatter) {
        this.dateTimeFormatter = dateTimeFormatter;
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        this.onSelectedChangedListener = listener;
    }

    /** Shows the data at once (no animation in the stand-in). */
    public void startAnimation() {
        invalidate();
    }

    /** Ends a refresh of the data. */
    public void refreshEnd() {
        invalidate();
    }
}
