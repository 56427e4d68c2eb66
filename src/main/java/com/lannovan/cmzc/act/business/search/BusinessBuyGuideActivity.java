/*
 * Shows the subscription guide screen by inflating a fixed layout; it loads no data and has no
 * interaction of its own.
 */
package com.lannovan.cmzc.act.business.search;

import android.os.Bundle;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;

/**
 * 申购指引
 */
public class BusinessBuyGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_guide);
    }
}
