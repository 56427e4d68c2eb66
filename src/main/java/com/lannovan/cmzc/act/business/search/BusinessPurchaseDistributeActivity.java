/*
 * Shows the number-allocation and prize details for one Prize that arrives through the intent.
 * Both times are trimmed to a compact date form and the counts are shown as numbers. The
 * comma-separated number list is split so that the first number and the rest go to separate
 * fields.
 */
package com.lannovan.cmzc.act.business.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.Prize;

/**
 * 配号派彩信息
 */
public class BusinessPurchaseDistributeActivity extends BaseActivity {

    protected TextView purchaseDate, numCount, prizeDate, zqCount, firstNumber, lastNumber;

    private Prize prize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_purchase_distribute_detail);
        loadPrize();
        bindViews();
    }

    private void loadPrize() {
        prize = (Prize) getIntent().getSerializableExtra("extra_prize_item_detail");
    }

    private void bindViews() {
        purchaseDate = (TextView) findViewById(R.id.tv_purchase_date);
        numCount = (TextView) findViewById(R.id.tv_num_count);
        prizeDate = (TextView) findViewById(R.id.tv_prize_date);
        zqCount = (TextView) findViewById(R.id.tv_zq_count);
        firstNumber = (TextView) findViewById(R.id.tv_first_num);
        lastNumber = (TextView) findViewById(R.id.tv_last_number);

        String jptime = prize.getJptime();
        String phtime = prize.getPhtime();
        // A value shorter than 10 characters shows as ----. Otherwise the first 10 characters are
        // kept with dashes removed, so YYYY-MM-DD hh:mm becomes YYYYMMDD.
        if (jptime.length() < 10) {
            jptime = "----";
        } else {
            jptime = jptime.substring(0, 10).replace("-", "");
        }
        if (phtime.length() < 10) {
            phtime = "----";
        } else {
            phtime = phtime.substring(0, 10).replace("-", "");
        }
        purchaseDate.setText(jptime);
        numCount.setText(String.valueOf(prize.getNumCount()));
        prizeDate.setText(phtime);
        zqCount.setText(String.valueOf(prize.getZqNum()));

        String zq = prize.getZqList();
        // An empty or null list leaves both number fields as laid out. For a,b,c the first field
        // shows a and the second shows b,c. A single number leaves the second field unchanged.
        if (!TextUtils.isEmpty(zq)) {
            String[] numbers = zq.split("\\,");
            firstNumber.setText(numbers[0]);
            if(numbers.length>1){
                StringBuffer buffer = new StringBuffer();
                for (int i = 1; i < numbers.length; i++) {
                    buffer.append(numbers[i]);
                    if (i < numbers.length - 1) {
                        buffer.append(",");
                    }
                }
                lastNumber.setText(buffer.toString());
            }
        }
    }
}
