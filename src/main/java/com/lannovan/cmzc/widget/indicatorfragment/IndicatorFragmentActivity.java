/*
 * Base screen that pairs a title, a tab strip and a ViewPager of fragments. onCreate fills the
 * title, asks the subclass to add tabs to the shared list, builds the pager adapter over that
 * list, links the tab strip and then jumps to the tab whose id the subclass returned. Each tab's
 * fragment is created the first time the pager asks for it.
 */
package com.lannovan.cmzc.widget.indicatorfragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lannovan.cmzc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title, tab strip and a ViewPager of fragments. Subclasses set the title in initTitle, add their
 * tabs in supplyTabs and return from it the id of the tab to show first.
 */
public abstract class IndicatorFragmentActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    protected List<TabInfo> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator_fragment);
        initTitle((TextView) findViewById(R.id.tv_indicator_title));
        // Tabs must be in the list before the adapter and tab strip are set up, because both read
        // its size and titles at once.
        int firstTabId = supplyTabs(tabs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_indicator);
        // The adapter reads the shared list on each call, so its positions are the order in which
        // supplyTabs added the tabs.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }
        });
        viewPager.addOnPageChangeListener(this);
        ((TabLayout) findViewById(R.id.tl_indicator)).setupWithViewPager(viewPager);
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getId() == firstTabId) {
                // The jump happens without animation, and if no id matches the pager stays on the
                // first page.
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    protected abstract void initTitle(TextView titleView);

    /** Adds the tabs to the list and returns the id of the tab shown first. */
    protected abstract int supplyTabs(List<TabInfo> tabs);

    /**
     * The page-change callbacks are empty here, and subclasses override the ones they need.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static class TabInfo {
        private final int id;
        private final String title;
        private final Class<? extends Fragment> fragmentClass;
        /**
         * This is null until the first getFragment call and is then reused.
         */
        private Fragment fragment;

        public TabInfo(int id, String title, Class<? extends Fragment> fragmentClass) {
            this.id = id;
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /** The tab's fragment, created on first use. */
        public Fragment getFragment() {
            if (fragment == null) {
                try {
                    // newInstance needs a public no-argument constructor, and a class without one
                    // fails here with a RuntimeException.
                    fragment = fragmentClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            return fragment;
        }
    }
}
