/*
 * Hosts two underwriting list fragments in a ViewPager under a two-tab TabLayout, the first
 * created with type 0 and the second with type 1. initViews adds the tabs, builds both fragments
 * and sets the adapter. initData then keeps tab selection and page selection in step in both
 * directions.
 */
package com.lannovan.cmzc.act.business.organization;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 承销项目
 */
public class UnderWritingProductsActivity extends BaseActivity {

    private TextView titleView;
    private ImageView rightIcon;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private UnderWritingPagerAdapter pagerAdapter;

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.activity_underwriting_products);
        titleView = (TextView) findViewById(R.id.tv_title_common);
        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        titleView.setText("承销项目");

        rightIcon.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_underwriting);
        tabLayout.addTab(tabLayout.newTab().setText("我承销的项目"));
        tabLayout.addTab(tabLayout.newTab().setText("其它热门承销项目"));
        viewPager = (ViewPager) findViewById(R.id.vp_underwriting);
        initFragments();
        pagerAdapter = new UnderWritingPagerAdapter(getSupportFragmentManager(), fragments);
        // The limit equals the fragment count (2), so the adjacent page stays within the retained
        // range and each fragment keeps its loaded list when the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab. Tab positions line up with page positions
                // because both are added in the same order.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tap on a tab moves the pager to the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the adapter re-read its count; the fragment list itself is built once and not
        // changed here.
        pagerAdapter.notifyDataSetChanged();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        UnderWritingFragment myFragment = new UnderWritingFragment();
        Bundle myArgs = new Bundle();
        // Type 0 takes the "my" branches in UnderWritingFragment, and any other value takes the
        // hot branches.
        myArgs.putInt("type", 0);// type 0我承销的项目 1其它
        myFragment.setArguments(myArgs);

        UnderWritingFragment hotFragment = new UnderWritingFragment();
        Bundle hotArgs = new Bundle();
        hotArgs.putInt("type", 1);// type 0我承销的项目 1其它
        hotFragment.setArguments(hotArgs);
        fragments.add(myFragment);
        fragments.add(hotFragment);
    }

    /**
     * getItem returns the prebuilt instances instead of creating new ones, so the list order, my
     * then hot, must match the order in which the tabs are added.
     */
    class UnderWritingPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;

        public UnderWritingPagerAdapter(FragmentManager fm, List<Fragment> fms) {
            super(fm);
            fragments = fms;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return UnderWritingProductsActivity.this.fragments.size();
        }
    }
}
