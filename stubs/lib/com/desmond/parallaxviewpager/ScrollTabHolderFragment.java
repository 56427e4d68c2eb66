// Stand-in for ParallaxHeaderViewPager (com.desmond.parallaxviewpager), not served by Maven Central: a header over a ViewPager that scrolls with the current page.
package com.desmond.parallaxviewpager;

import android.support.v4.app.Fragment;

/** A page of the parallax pager: reports its scroll to the activity and can be scrolled to the header. */
public abstract class ScrollTabHolderFragment extends Fragment {
    protected int mPosition;

    /** Scrolls the page so that its content sits under the header moved up by scrollY. */
    abstract void adjustScroll(int scrollY, boolean headerCollapsed);

    void onPageScroll(int scrollY) {
        if (getActivity() instanceof ParallaxViewPagerBaseActivity) {
            ((ParallaxViewPagerBaseActivity) getActivity()).onPageScroll(mPosition, scrollY);
        }
    }
}
