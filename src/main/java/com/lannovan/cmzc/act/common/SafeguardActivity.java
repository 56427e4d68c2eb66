/*
 * Screen that only shows the activity_safeguard layout, with nothing beyond what BaseActivity
 * provides.
 */
package com.lannovan.cmzc.act.common;

import android.os.Bundle;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;

public class SafeguardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safeguard);
    }

}
