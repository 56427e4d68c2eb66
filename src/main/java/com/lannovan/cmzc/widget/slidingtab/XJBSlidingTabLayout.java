/*
 * Builds one equal-width TextView tab per pager page and moves the pager when a tab is tapped. An
 * inner listener registered on the pager records the scroll position and offset. onDraw reads that
 * state to slide an underline between tabs. On page selection the listener recolours the titles
 * and scrolls the selected tab toward the centre. Every pager callback is then forwarded to the
 * optional outside listener.
 */
package com.lannovan.cmzc.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * Strip of page titles bound to a ViewPager: a tap selects the page, the selected title is
 * coloured and underlined. It is the pager's page-change listener and passes every callback on
 * to the listener given with setOnPageChangeListener.
 */
public class XJBSlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int selectedColor;
    private final int normalColor;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int scrollPosition;
    private float scrollOffset;

    public XJBSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, so a few weighted tabs fill the whole
        // bar instead of shrinking to their text.
        setFillViewport(true);
        // Needed because the underline is drawn in onDraw, which a ViewGroup skips by default.
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectedColor = ContextCompat.getColor(context, R.color.widget_orange);
        normalColor = ContextCompat.getColor(context, R.color.widget_text_dark);
        indicatorPaint.setColor(selectedColor);
        // The underline is 2 dp thick, converted to pixels for the current screen density.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The pager must already have its adapter, because the tabs and their titles are built from it
     * here.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy lets each click listener select its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new InternalPageListener());
        // Starts the underline and text colours on the pager's current page with no offset, before
        // any scroll callback arrives.
        scrollPosition = pager.getCurrentItem();
        scrollOffset = 0;
        updateSelection(scrollPosition);
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns null before any tabs exist or when the position is out of range, and then
        // nothing is drawn.
        View tab = tabStrip.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(scrollPosition + 1);
        // The underline is interpolated toward the next tab. For example, with tabs spanning 0–200
        // and 200–400 and an offset of 0.25, it spans 50–250.
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Scrolls so the tab sits in the middle. For example, a 100 px tab at left 500 in
                // a 300 px wide bar gives a target scroll of 400.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
