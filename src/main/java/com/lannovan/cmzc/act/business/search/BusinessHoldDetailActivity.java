/*
 * Shows one holding that arrives through the intent and offers three actions: view its market
 * quote, buy more, or sell. loadHoldData must run before bindViews because it sets productHold,
 * the product code and the three colours that the text setters use. Gains and prices above cost
 * are drawn red, losses and prices below cost green, and exact zero or equality gray. The buy and
 * sell actions first pass through a login check, and they open the trading screen only from that
 * check's completion callback.
 */
package com.lannovan.cmzc.act.business.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.bean.ProductHold;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;

/**
 * 持仓详情
 */
public class BusinessHoldDetailActivity extends BaseActivity implements View.OnClickListener {

    protected TextView title, productCode, marketValue, equity, profit, profitPercent, nowPrice, costPrice, availableEquity;

    private int redColor, greenColor, grayColor;
    private View nowPriceLayout;
    private LinearLayout buyLayout, saleLayout;

    private ProductHold productHold;

    /**
     * The product code is kept separately so the click handlers and their login callbacks can pass
     * it on without reading productHold again.
     */
    private String productCodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_hold_detail);
        loadHoldData();
        bindViews();
    }

    private void loadHoldData() {
        productHold = (ProductHold) getIntent().getSerializableExtra("extra_product_hold_item_detail");
        productCodeValue = productHold.getpCode();

        // The colours are resolved once here and then reused by setProfitText and setPriceColor
        // for every field.
        redColor = getResources().getColor(R.color.text_red1);
        greenColor = getResources().getColor(R.color.text_green);
        grayColor = getResources().getColor(R.color.text_deep_gray);
    }

    private void bindViews() {
        title = (TextView) findViewById(R.id.tv_title);
        productCode = (TextView) findViewById(R.id.tv_code);
        marketValue = (TextView) findViewById(R.id.tv_market_value);
        equity = (TextView) findViewById(R.id.tv_equity);
        profit = (TextView) findViewById(R.id.tv_profit);
        profitPercent = (TextView) findViewById(R.id.tv_profit_percent);
        nowPrice = (TextView) findViewById(R.id.tv_now_price);
        costPrice = (TextView) findViewById(R.id.tv_cost_price);
        availableEquity = (TextView) findViewById(R.id.tv_available_equity);

        nowPriceLayout = findViewById(R.id.ll_now_price);
        nowPriceLayout.setOnClickListener(this);

        buyLayout = (LinearLayout) findViewById(R.id.ll_btn_buy);
        saleLayout = (LinearLayout) findViewById(R.id.ll_btn_sale);
        buyLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);

        title.setText(productHold.getpName());
        productCode.setText(productHold.getpCode());
        marketValue.setText(String.valueOf(productHold.getMarketValue()));
        equity.setText(String.valueOf(productHold.getEquity()));

        // Both profit fields share one colouring rule, and only the percent field gets a suffix.
        // For example, -2.5 displays as -2.5% in green.
        setProfitText(profit, productHold.getFloatingProfitLoss(), "");
        setProfitText(profitPercent, productHold.getProportionProfitLoss(), "%");

        // The current price is coloured by comparing it with the cost price, not by the sign of
        // the profit.
        setPriceColor(nowPrice, productHold.getPrice(), productHold.getCostPrice());
        costPrice.setText(String.valueOf(productHold.getCostPrice()));
        availableEquity.setText(String.valueOf(productHold.getAvailableEquity()));
    }

    /**
     * Chooses the colour by the sign of value and writes the value with the suffix appended. For
     * example, 3.2 with an empty suffix shows as red 3.2, and 0.0 shows as gray.
     */
    private void setProfitText(TextView tv, float value, String suffix) {
        if (value > 0) {
            tv.setTextColor(redColor);
        } else if (value == 0) {
            tv.setTextColor(grayColor);
        } else {
            tv.setTextColor(greenColor);
        }
        tv.setText(String.valueOf(value) + suffix);
    }

    /**
     * Chooses the colour by comparing price with costPrice and writes only price. A price of 10.5
     * against a cost of 10.0 is red, 9.8 is green, and exactly 10.0 is gray, since exact float
     * equality decides the gray case.
     */
    private void setPriceColor(TextView tv, float price, float costPrice) {
        if (price < costPrice) {
            tv.setTextColor(greenColor);
        } else if (price == costPrice) {
            tv.setTextColor(grayColor);
        } else {
            tv.setTextColor(redColor);
        }
        tv.setText(String.valueOf(price));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view id; only the three views registered in bindViews reach
        // this method.
        switch (v.getId()) {
            case R.id.ll_now_price:
                intent = new Intent(this, MarketDetailActivity.class);
                intent.putExtra("extra_market_product_code", productCodeValue);
                startActivity(intent);
                break;
            case R.id.ll_btn_buy:
                // The trading screen opens only when the login check completes. The tab extra
                // picks the buy page, and the product code preselects this holding.
                LoginUtils.checkLoginAndRefresh(BusinessHoldDetailActivity.this, new LoginCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(BusinessHoldDetailActivity.this, BusinessCompatActivity.class);
                        intent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_BUY);
                        intent.putExtra("extra_market_product_code", productCodeValue);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ll_btn_sale:
                // Follows the same flow as buy but opens the sell tab.
                LoginUtils.checkLoginAndRefresh(BusinessHoldDetailActivity.this, new LoginCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(BusinessHoldDetailActivity.this, BusinessCompatActivity.class);
                        intent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_SELL);
                        intent.putExtra("extra_market_product_code", productCodeValue);
                        startActivity(intent);
                    }
                });
                break;
        }
    }
}
