// Stand-in for ParallaxHeaderViewPager (com.desmond.parallaxviewpager), not served by Maven Central: a header over a ViewPager that scrolls with the current page.
package com.desmond.parallaxviewpager;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/** A list page; its first row is a placeholder as tall as the header. */
public abstract class ListViewFragment extends ScrollTabHolderFragment {
    protected ListView mListView;

    protected void setListViewOnScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onPageScroll(getListScrollY());
            }
        });
    }

    /** How far the list has moved up (rows past the placeholder counted at the first row's height). */
    private int getListScrollY() {
        View first = mListView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        int position = mListView.getFirstVisiblePosition();
        if (position == 0) {
            return -first.getTop();
        }
        return getHeaderHeight() + (position - 1) * first.getHeight() - first.getTop();
    }

    private int getHeaderHeight() {
        return ((ParallaxViewPagerBaseActivity) getActivity()).mHeaderHeight;
    }

    @Override
    void adjustScroll(int scrollY, boolean headerCollapsed) {
        if (mListView == null || headerCollapsed && getListScrollY() >= scrollY) {
            return;
        }
        // placed by row 1, which stays in view, since a list out of touch mode keeps its selection visible
        mListView.setSelectionFromTop(1, getHeaderHeight() + mListView.getDividerHeight() - scrollY);
    }
}
