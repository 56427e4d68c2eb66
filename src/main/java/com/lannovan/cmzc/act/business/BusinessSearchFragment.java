/*
 * Shows a menu of query entries. Each of the eight row layouts is registered with the fragment as
 * its click listener, and onClick switches on the clicked view's id to start the matching screen.
 * Some targets get extras: the assets and subscription screens receive extra_is_back_btn_show set
 * to true, and two rows open WebActivity with a page given in extra_weburl.
 */
package com.lannovan.cmzc.act.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.search.BusinessBuyGuideActivity;
import com.lannovan.cmzc.act.business.search.BusinessDealSearchCompatActivity;
import com.lannovan.cmzc.act.business.search.BusinessEntrustSearchCompatActivity;
import com.lannovan.cmzc.act.business.search.BusinessSearchPrizeActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.purchase.PurchaseActivity;

/**
 * 交易查询Fragment
 */
public class BusinessSearchFragment extends Fragment implements View.OnClickListener {
    /**
     * Taken from getActivity in onAttach; clicks arrive only after the view exists, so it is set
     * by the time intents are built.
     */
    private Context context;
    /**
     * Kept so initViews can look up the rows without a parameter.
     */
    private View rootView;

    protected RelativeLayout assetsLayout;
    protected RelativeLayout dealLayout;
    protected RelativeLayout entrustLayout;
    protected RelativeLayout newBuyLayout;
    protected RelativeLayout prizeLayout;
    protected RelativeLayout buyHistoryLayout;
    protected RelativeLayout zcbLayout;
    protected RelativeLayout guideLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_business_search, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Each id here must match a case label in onClick; a registered row with no matching case
        // falls to default and does nothing.
        assetsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_assets);
        dealLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_deal);
        entrustLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_entrust);
        newBuyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_new_buy);
        prizeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_prize);
        buyHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_buy_history);
        zcbLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_zcb);
        guideLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_guide);

        // The fragment itself handles all eight rows, so new rows need both a listener here and a
        // case below.
        assetsLayout.setOnClickListener(this);
        dealLayout.setOnClickListener(this);
        entrustLayout.setOnClickListener(this);
        newBuyLayout.setOnClickListener(this);
        prizeLayout.setOnClickListener(this);
        buyHistoryLayout.setOnClickListener(this);
        zcbLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_search_assets:// 我的资产
                // The assets entry opens BusinessActivity with extra_is_back_btn_show set to true,
                // the same flag the subscription entry passes.
                intent = new Intent(context, BusinessActivity.class);
                intent.putExtra("extra_is_back_btn_show", true);
                startActivity(intent);
                break;
            case R.id.rl_search_deal:// 成交查询
                intent = new Intent(context, BusinessDealSearchCompatActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_search_entrust:// 委托查询
                intent = new Intent(context, BusinessEntrustSearchCompatActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_search_new_buy:// 申购信息
                intent = new Intent(context, PurchaseActivity.class);
                intent.putExtra("extra_is_back_btn_show", true);
                startActivity(intent);
                break;
            case R.id.rl_search_prize:// 中签信息
                intent = new Intent(context, BusinessSearchPrizeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_search_buy_history:// 申购历史
                // The subscription history entry opens a web page in WebActivity and also passes
                // hide_share set to true.
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("extra_weburl", "https://m.trading.example/Account/SubscribeList");
                intent.putExtra("hide_share", true);
                startActivity(intent);
                break;
            case R.id.rl_search_zcb:
                // This entry also opens WebActivity but sets no hide_share extra, unlike the
                // subscription history entry.
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("extra_weburl", "https://m.trading.example/Account/SubscribeList");
                intent.putExtra("extra_weburl", "https://m.trading.example/Account/FundSubscribeList");
                startActivity(intent);
                break;
            case R.id.rl_search_guide:// 新手指导
                // The guide entry starts its screen without extras, like the deal, entrust and
                // prize entries.
                intent = new Intent(context, BusinessBuyGuideActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
