/*
 * Displays one help topic by taking the string array passed under "QAarray" and giving it to a
 * HelpQaAdapter, which backs a LinearListView.
 */
package com.lannovan.cmzc.act.common;

import android.os.Bundle;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.HelpQaAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.linearlistview.LinearListView;

public class HelpCenterDetailActivity extends BaseActivity {

    private LinearListView listView;
    private HelpQaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_help_center_detail);
        // Read under the same key that HelpCenterActivity writes. If the intent lacks that extra,
        // this is null.
        String[] dataArray = getIntent().getStringArrayExtra("QAarray");
        listView = (LinearListView) findViewById(R.id.lv);
        adapter = new HelpQaAdapter(this, dataArray);
        listView.setAdapter(adapter);
    }
}
