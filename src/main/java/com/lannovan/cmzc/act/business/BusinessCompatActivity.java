/*
 * Hosts the five trading tabs (buy, sell, cancel, hold, query) in an indicator-and-pager activity.
 * supplyTabs picks the tab to open first from the "extra_tabindex" intent extra, defaulting to
 * buy. Whenever a page is selected, the activity calls onAttach on that tab's fragment again, and
 * the cancel and hold fragments respond by reloading their lists.
 */
package com.lannovan.cmzc.act.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.widget.indicatorfragment.IndicatorFragmentActivity;

import java.util.List;

/**
 * The TAB_ constants are both the ids given to TabInfo and the values accepted in
 * "extra_tabindex".
 */
public class BusinessCompatActivity extends IndicatorFragmentActivity {

    public static final int TAB_BUY = 0;
    public static final int TAB_SELL = 1;
    public static final int TAB_CANCEL = 2;
    public static final int TAB_HOLD = 3;
    public static final int TAB_QUERY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the ActivityStack singleton.
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initTitle(TextView textView) {
        textView.setText("交易");
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabInfoList) {
        tabInfoList.add(new TabInfo(TAB_BUY, "买入", BusinessBuyFragment.class));
        tabInfoList.add(new TabInfo(TAB_SELL, "卖出", BusinessSaleFragment.class));
        tabInfoList.add(new TabInfo(TAB_CANCEL, "撤单", BusinessCancelFragment.class));
        tabInfoList.add(new TabInfo(TAB_HOLD, "持有", BusinessHoldFragment.class));
        tabInfoList.add(new TabInfo(TAB_QUERY, "查询", BusinessSearchFragment.class));

        // The value returned here is the index of the tab shown first; without the extra, the buy
        // tab opens.
        return getIntent().hasExtra("extra_tabindex") ? getIntent().getIntExtra("extra_tabindex", TAB_BUY) : TAB_BUY;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Only fragments that are already added get the extra onAttach call, so a page that has
        // not been created yet loads through its own onCreateView.
        Fragment fragment = tabs.get(position).getFragment();
        if(fragment.isAdded()) {
            fragment.onAttach(getApplicationContext());
        }
    }
}
