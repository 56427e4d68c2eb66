/*
 * Shows the details of one order that arrives through the intent. The Entrust is loaded before
 * views are bound because bindViews reads it directly. Each field is filled from the order, the
 * account is masked, and the cancelled quantity is derived from the status and the two volumes.
 */
package com.lannovan.cmzc.act.business.search;

import android.os.Bundle;
import android.widget.TextView;

import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.Entrust;
import com.lannovan.cmzc.util.SharedPrefs;

/**
 * 委托查询详情
 */
public class BusinessEntrustDetailActivity extends BaseActivity {

    protected TextView productName, productCode, direction, price;
    protected TextView entrustCount, dealCount, cancelCount, dateTime, account, orderNum, status;

    private Entrust entrust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_entrust_detail);
        loadEntrust();
        bindViews();
    }

    private void loadEntrust() {
        // This extra is required: the detail views are filled from it without a null check.
        entrust = (Entrust) getIntent().getSerializableExtra("extra_entrust_item_detail");
    }

    private void bindViews() {
        productName = (TextView) findViewById(R.id.tv_name);
        productCode = (TextView) findViewById(R.id.tv_code);
        direction = (TextView) findViewById(R.id.tv_direction);

        price = (TextView) findViewById(R.id.tv_price);
        entrustCount = (TextView) findViewById(R.id.tv_count_entrust);
        dealCount = (TextView) findViewById(R.id.tv_count_deal);
        cancelCount = (TextView) findViewById(R.id.tv_count_cancel);
        dateTime = (TextView) findViewById(R.id.tv_date_time);

        account = (TextView) findViewById(R.id.tv_account);
        orderNum = (TextView) findViewById(R.id.tv_order_num);
        status = (TextView) findViewById(R.id.tv_status);

        productName.setText(entrust.getpName());
        productCode.setText(entrust.getpCode());
        // Direction and status codes are both used as indices into ApiConstants name arrays, so
        // each must lie within its array.
        direction.setText(ApiConstants.ORDER_DIRECTION_NAMES[entrust.getDirection()]);
        price.setText(String.valueOf(entrust.getOrderPrice()));
        entrustCount.setText(String.valueOf(entrust.getOrderVolume()));
        dealCount.setText(String.valueOf(entrust.getVolume()));
        dateTime.setText(entrust.getOrderDate() + " " + entrust.getOrderTime());
        String act = SharedPrefs.getString(this, "sharedpreference_account");
        // Uses the same masking as the trade detail. It keeps the first five characters and
        // everything from index 9 on, so the account needs at least 9 characters.
        account.setText(act.substring(0, 5) + "****" + act.substring(9, act.length()));
        orderNum.setText(entrust.getOrderNum());
        status.setText(ApiConstants.ORDER_STATUS_NAMES[entrust.getStatus()]);
        // 状态 4、5 时撤单数量 = 委托数量 - 成交数量，其余为 0
        int cancelNum = entrust.getStatus()==4 ||entrust.getStatus()==5 ?
                entrust.getOrderVolume()-entrust.getVolume() : 0;
        // For example, an order of 1000 with 300 filled shows 700 cancelled in status 4. In status
        // 2 it shows 0, whatever the volumes are.
        cancelCount.setText(String.valueOf(cancelNum));
    }
}
