/*
 * Shows a help-center menu of six entries and sends each tap to another screen. Four entries open
 * HelpCenterDetailActivity with a question-and-answer string array from resources, passed under
 * the "QAarray" extra. The other two open BusinessGuideActivity and SafeguardActivity directly.
 * initViews binds the six views and makes this activity their shared click listener, and onClick
 * dispatches on the id of the tapped view.
 */
package com.lannovan.cmzc.act.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;

/**
 * Serves as the one click listener for all six entries, so every id registered in initViews needs
 * a matching case in onClick.
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {

    private View aboutView;
    private View registerLoginView;
    private View chargeCashView;
    private View buySaleView;
    private View newerGuideView;
    private View safeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls. Each of the six ids has to exist
        // in it, or the setOnClickListener call that follows throws on a null view.
        setContentView(R.layout.activity_help_center);
        aboutView = findViewById(R.id.tv_about);
        registerLoginView = findViewById(R.id.tv_register_login);
        chargeCashView = findViewById(R.id.tv_charge_cash);
        buySaleView = findViewById(R.id.tv_buy_sale);
        newerGuideView = findViewById(R.id.tv_newer_guide);
        safeView = findViewById(R.id.tv_safe);

        aboutView.setOnClickListener(this);
        registerLoginView.setOnClickListener(this);
        chargeCashView.setOnClickListener(this);
        buySaleView.setOnClickListener(this);
        newerGuideView.setOnClickListener(this);
        safeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id with no case falls through the switch, and the tap does nothing.
        switch (v.getId()) {
            case R.id.tv_about:
                Intent aboutIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
                // The "QAarray" key must match the one HelpCenterDetailActivity reads. The array
                // is looked up in resources at tap time, once per topic.
                aboutIntent.putExtra("QAarray", getResources().getStringArray(R.array.QA_array_about_cm));
                startActivity(aboutIntent);
                break;
            case R.id.tv_register_login:
                Intent registerLoginIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
                registerLoginIntent.putExtra("QAarray", getResources().getStringArray(R.array.QA_array_register_login));
                startActivity(registerLoginIntent);
                break;
            case R.id.tv_charge_cash:
                Intent chargeCashIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
                chargeCashIntent.putExtra("QAarray", getResources().getStringArray(R.array.QA_array_charge_cash));
                startActivity(chargeCashIntent);
                break;
            case R.id.tv_buy_sale:
                Intent buySaleIntent = new Intent(HelpCenterActivity.this, HelpCenterDetailActivity.class);
                buySaleIntent.putExtra("QAarray", getResources().getStringArray(R.array.QA_array_purchase_sale));
                startActivity(buySaleIntent);
                break;
            // The guide and safety entries open their own activities and pass no extra.
            case R.id.tv_newer_guide:
                startActivity(new Intent(this, BusinessGuideActivity.class));
                break;
            case R.id.tv_safe:
                startActivity(new Intent(this, SafeguardActivity.class));
                break;
        }
    }
}
