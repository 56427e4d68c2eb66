// Stand-in for ParallaxHeaderViewPager (com.desmond.parallaxviewpager), not served by Maven Central: a header over a ViewPager that scrolls with the current page.
package com.desmond.parallaxviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/** Subclasses give getItem (a ListViewFragment or ScrollViewFragment) and getPageTitle. */
public abstract class ParallaxFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<ScrollTabHolderFragment> scrollTabHolders = new SparseArray<>();
    private final int numFragments;

    public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
        super(fm);
        this.numFragments = numFragments;
    }

    @Override
    public int getCount() {
        return numFragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        scrollTabHolders.put(position, (ScrollTabHolderFragment) page);
        return page;
    }

    SparseArray<ScrollTabHolderFragment> getScrollTabHolders() {
        return scrollTabHolders;
    }
}
