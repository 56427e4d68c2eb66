// Stand-in for ParallaxHeaderViewPager (com.desmond.parallaxviewpager), not served by Maven Central: a header over a ViewPager that scrolls with the current page.
package com.desmond.parallaxviewpager;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Subclasses fill the fields in initValues(), set mHeader and mViewPager, build mAdapter in
 * setupAdapter() and move mHeader in scrollHeader(scrollY). The pages report their scroll here;
 * only the current page moves the header, and a page that becomes current is scrolled to match it.
 */
public abstract class ParallaxViewPagerBaseActivity extends AppCompatActivity {
    protected View mHeader;
    protected ViewPager mViewPager;
    protected ParallaxFragmentPagerAdapter mAdapter;
    protected int mMinHeaderHeight;
    protected int mHeaderHeight;
    protected int mMinHeaderTranslation;
    protected int mNumFragments;

    protected abstract void initValues();

    protected abstract void setupAdapter();

    protected abstract void scrollHeader(int scrollY);

    protected ViewPager.OnPageChangeListener getViewPagerChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ScrollTabHolderFragment page = mAdapter.getScrollTabHolders().get(position);
                if (page != null) {
                    float translationY = mHeader.getTranslationY();
                    page.adjustScroll((int) -translationY, translationY <= mMinHeaderTranslation);
                }
            }
        };
    }

    void onPageScroll(int position, int scrollY) {
        if (mViewPager != null && mViewPager.getCurrentItem() == position) {
            scrollHeader(scrollY);
        }
    }
}
