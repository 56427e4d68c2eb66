// Stand-in for ParallaxHeaderViewPager (com.desmond.parallaxviewpager), not served by Maven Central: a header over a ViewPager that scrolls with the current page.
package com.desmond.parallaxviewpager;

import android.widget.ScrollView;

/** A scroll-view page; its content starts with a space as tall as the header. */
public abstract class ScrollViewFragment extends ScrollTabHolderFragment {
    protected NotifyingScrollView mScrollView;

    protected void setScrollViewOnScrollListener() {
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                onPageScroll(t);
            }
        });
    }

    @Override
    void adjustScroll(int scrollY, boolean headerCollapsed) {
        if (mScrollView == null || headerCollapsed && mScrollView.getScrollY() >= scrollY) {
            return;
        }
        mScrollView.scrollTo(0, scrollY);
    }
}
