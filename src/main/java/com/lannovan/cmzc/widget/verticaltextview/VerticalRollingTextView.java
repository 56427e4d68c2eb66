/*
 * Shows adapter items one at a time in a TextSwitcher and animates each change as a vertical
 * slide. setDataSetAdapter shows item 0 without animation and resets the index. startRolling
 * schedules rollTask, which advances the index, switches the text and reschedules itself. The
 * click listener reports whichever index is currently displayed.
 */
package com.lannovan.cmzc.widget.verticaltextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * One-line ticker: shows the adapter's items in turn, each rolling up out of view as the next one
 * comes in from below. A tap reports the index of the item shown.
 */
public class VerticalRollingTextView extends TextSwitcher {

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView view, int index);
    }

    private static final long INTERVAL_MILLIS = 3000;

    private DataSetAdapter<?> adapter;
    private OnItemClickListener itemClickListener;
    private int currentIndex;

    /**
     * Rescheduling stops, and so does rolling, when there is no adapter or fewer than two items.
     * For example, with three items the index goes 0, 1, 2, 0.
     */
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                currentIndex = (currentIndex + 1) % adapter.getCount();
                setText(adapter.getText(currentIndex));
                postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return textView;
            }
        });
        // The new text enters from one view-height below and the old one leaves to one view-height
        // above; the fractions are relative to the view itself.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only when there is an item to point at, so an empty adapter produces no
                // click.
                if (itemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    itemClickListener.onItemClick(VerticalRollingTextView.this, currentIndex);
                }
            }
        });
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    /**
     * Does not start rolling by itself; startRolling must be called separately.
     */
    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        currentIndex = 0;
        // setCurrentText replaces the text without running the slide animations.
        setCurrentText(adapter.getCount() > 0 ? adapter.getText(0) : "");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Starts (or restarts) rolling to the next item every few seconds. */
    public void startRolling() {
        // Removing any pending task first keeps repeated calls from running two rolling chains at
        // once.
        removeCallbacks(rollTask);
        postDelayed(rollTask, INTERVAL_MILLIS);
    }
}
