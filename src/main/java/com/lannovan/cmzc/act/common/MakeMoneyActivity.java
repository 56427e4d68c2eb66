/*
 * Shows a static page: onCreate only sets the activity_money_secret layout and loads no data.
 */
package com.lannovan.cmzc.act.common;

import android.os.Bundle;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;

public class MakeMoneyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_secret);
    }
}
