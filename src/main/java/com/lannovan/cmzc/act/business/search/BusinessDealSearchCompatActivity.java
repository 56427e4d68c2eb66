/*
 * Hosts the trade-query screen as two indicator tabs, one for today's trades and one for
 * historical trades, each backed by its own fragment. The activity also registers itself with the
 * shared ActivityStack on creation.
 */
package com.lannovan.cmzc.act.business.search;

import android.os.Bundle;
import android.widget.TextView;

import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.widget.indicatorfragment.IndicatorFragmentActivity;

import java.util.List;

/**
 * 成交查询
 */
public class BusinessDealSearchCompatActivity extends IndicatorFragmentActivity {

    public static final int TAB_TODAY = 0;
    public static final int TAB_HISTORY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initTitle(TextView tvTitle) {
        tvTitle.setText("成交查询");
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(TAB_TODAY, "当日成交", BusinessSearchDealTodayFragment.class));
        tabs.add(new TabInfo(TAB_HISTORY, "历史成交", BusinessSearchDealHistoryFragment.class));
        // The returned value selects the starting tab: extra_tabindex if the caller set it,
        // otherwise TAB_TODAY. The TAB constants match the order in which the tabs are added
        // above.
        return getIntent().hasExtra("extra_tabindex") ?
                getIntent().getIntExtra("extra_tabindex", TAB_TODAY) : TAB_TODAY;
    }
}
