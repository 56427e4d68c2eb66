/*
 * Shows the details of one executed trade that arrives through the intent. onCreate reads the
 * DealOrder before binding views because bindViews uses it directly. bindViews fills each field
 * from the order, masks the stored account, and reveals the extra-fee row only when there is a
 * commission.
 */
package com.lannovan.cmzc.act.business.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.DealOrder;
import com.lannovan.cmzc.util.SharedPrefs;

/**
 * 成交查询详情
 */
public class BusinessDealDetailActivity extends BaseActivity {

    protected TextView productName, productCode, direction, price;
    protected TextView volume, amount, dateTime, account, orderNum, otherFee;
    protected View otherFeeLayout, otherFeeDivider;

    private DealOrder dealOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_deal_detail);
        loadDealOrder();
        bindViews();
    }

    private void loadDealOrder() {
        // The caller must put a DealOrder under this key, as the history list fragment does on
        // item click. bindViews reads it without a null check, so the extra is required.
        dealOrder = (DealOrder) getIntent().getSerializableExtra("extra_deal_order_item_detail");
    }

    private void bindViews() {
        productName = (TextView) findViewById(R.id.tv_name);
        productCode = (TextView) findViewById(R.id.tv_code);
        direction = (TextView) findViewById(R.id.tv_direction);

        price = (TextView) findViewById(R.id.tv_price);
        volume = (TextView) findViewById(R.id.tv_count_deal);
        amount = (TextView) findViewById(R.id.tv_amount);
        dateTime = (TextView) findViewById(R.id.tv_date_time);

        account = (TextView) findViewById(R.id.tv_account);
        orderNum = (TextView) findViewById(R.id.tv_order_num);

        otherFee = (TextView) findViewById(R.id.tv_other_fee);
        otherFeeLayout = findViewById(R.id.ll_other_fee);
        otherFeeDivider = findViewById(R.id.v_line_other_fee);

        productName.setText(dealOrder.getpName());
        productCode.setText(dealOrder.getpCode());
        // The direction code is used as an index into ORDER_DIRECTION_NAMES, so it must fall
        // inside that array.
        direction.setText(ApiConstants.ORDER_DIRECTION_NAMES[dealOrder.getDirection()]);

        price.setText(String.valueOf(dealOrder.getPrice()));
        volume.setText(String.valueOf(dealOrder.getVolume()));
        amount.setText(String.valueOf(dealOrder.getAmount()));

        dateTime.setText(dealOrder.getContractDate() + " " + dealOrder.getContractTime());
        String act = SharedPrefs.getString(this, "sharedpreference_account");
        // Characters 5 to 8 of the stored account are replaced by asterisks, so the value needs at
        // least 9 characters. For example, the 11-character value abcdefghijk displays as
        // abcde****jk.
        account.setText(act.substring(0, 5) + "****" + act.substring(9, act.length()));
        orderNum.setText(dealOrder.getOrderNum());

        // The fee row and its divider are made visible only for a positive commission. For zero or
        // negative values they keep whatever visibility the layout gives them.
        if(dealOrder.getCommission()>0){
            otherFeeLayout.setVisibility(View.VISIBLE);
            otherFeeDivider.setVisibility(View.VISIBLE);
            otherFee.setText(String.valueOf(dealOrder.getCommission()));
        }
    }
}
