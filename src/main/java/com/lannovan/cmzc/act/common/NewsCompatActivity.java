/*
 * Hosts three news tabs in an IndicatorFragmentActivity: NewsMediaFragment, NewsNoticeFragment and
 * NewOpinionFragment. It registers itself with ActivityStack on creation and sets the title text.
 */
package com.lannovan.cmzc.act.common;

import android.os.Bundle;
import android.widget.TextView;

import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.widget.indicatorfragment.IndicatorFragmentActivity;

import java.util.List;

public class NewsCompatActivity extends IndicatorFragmentActivity {
    /**
     * Tab ids, each equal to that tab's position in the list that supplyTabs builds.
     */
    public final static int MEDIA_TAB = 0;
    public final static int NOTICE_TAB = 1;
    public static final int OPINION_TAB = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //记录activity
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void initTitle(TextView titleView) {
        titleView.setText("动态");
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        tabs.add(new TabInfo(MEDIA_TAB, "媒体报道", NewsMediaFragment.class));
        tabs.add(new TabInfo(NOTICE_TAB, "公告", NewsNoticeFragment.class));
        tabs.add(new TabInfo(OPINION_TAB, "新观点", NewOpinionFragment.class));
        // The returned index comes from the "extra_tabindex" extra when it is present, otherwise
        // MEDIA_TAB. A caller passing 2, for example, opens on the NewOpinionFragment tab.
        return getIntent().hasExtra("extra_tabindex")
                ? getIntent().getIntExtra("extra_tabindex", MEDIA_TAB)
                : MEDIA_TAB;
    }
}
