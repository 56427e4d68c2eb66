/*
 * Shows one of two paged lists, chosen by the intent's "type" extra: 0 uses HotUnderwritingModel
 * rows and the AppliedFinancingProject request, any other value uses OrgLedProductModel rows and
 * Get_MyLingTouProduct_List. The user id comes from shared preferences in initListeners, just
 * before the first pull-down refresh calls requestList(true); scrolling to the end calls
 * requestList(false) for the next page. Only the list and adapter matching type are created, and
 * requestList and handleListData branch on the same value, so type must stay fixed after
 * initViews. An empty-state panel replaces the list when a refresh brings no rows.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.HotUnderwritingAdapter;
import com.lannovan.cmzc.adapter.OrgLedProductAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.HotUnderwritingModel;
import com.lannovan.cmzc.bean.OrgLedProductModel;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我申请的融资项目、我的领投项目
 */
public class OrgProductsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView rightIcon;
    private LinearLayout emptyLayout;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    // 申请融资列表
    private List<HotUnderwritingModel> financingList;
    private HotUnderwritingAdapter financingAdapter;

    // 领投产品列表
    private List<OrgLedProductModel> investList;
    private OrgLedProductAdapter investAdapter;

    /**
     * Read from the intent in initViews before initAdapter. It fixes which list, adapter, request
     * name, labels and apply screen are used.
     */
    private int type = 0; // 0 申请融资列表， 1 领投产品列表

    /**
     * Set in initListeners. When it is empty, requestList sends an empty data string with no HyId
     * or paging keys.
     */
    private String userId;
    private int pageIndex = 1;
    /**
     * Starts true and is recomputed only after a successful reply.
     */
    private boolean hasMoreData = true;

    private TextView applyButton;
    private TextView applyDesText;
    private ImageView emptyImage;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_org_products);
        titleView = (TextView) findViewById(R.id.tv_title_common);
        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        rightIcon.setImageResource(R.mipmap.add_white);
        // Type 1 opens OrgConsultActivity with a type extra of 2, and every other type opens
        // OrgProductApplyActivity. For types 0 and 1 this matches the empty-state link below,
        // which tests for type 0 instead.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // 申请领投
                    Intent applyInvestIntent = new Intent(OrgProductsActivity.this, OrgConsultActivity.class);
                    applyInvestIntent.putExtra("type", 2);
                    startActivity(applyInvestIntent);
                } else {
                    // 申请融资
                    Intent applyFinancingIntent = new Intent(OrgProductsActivity.this, OrgProductApplyActivity.class);
                    startActivity(applyFinancingIntent);
                }
            }
        });

        // Read here, before the labels below and initAdapter, because both depend on it.
        type = getIntent().getIntExtra("type", 0);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_org_products);
        emptyImage = (ImageView) findViewById(R.id.iv_empty_org_products);
        applyButton = (TextView) findViewById(R.id.tv_apply_org_products);
        applyDesText = (TextView) findViewById(R.id.tv_apply_des_org_products);
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing is
        // switched back on in the next line.
        applyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        applyButton.getPaint().setAntiAlias(true);

        if (type == 0) {
            applyButton.setText("申请挂牌融资");
            applyDesText.setText("暂无融资项目");
            titleView.setText("我申请的融资项目");
            emptyImage.setImageResource(R.mipmap.icon_empty_financing_org);
        } else {
            applyButton.setText("申请领投");
            applyDesText.setText("暂无领投项目");
            titleView.setText("我的领投项目");
            emptyImage.setImageResource(R.mipmap.icon_empty_investment);
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    Intent applyFinancingIntent = new Intent(OrgProductsActivity.this, OrgProductApplyActivity.class);
                    startActivity(applyFinancingIntent);
                } else {
                    // 申请领投
                    Intent applyInvestIntent = new Intent(OrgProductsActivity.this, OrgConsultActivity.class);
                    applyInvestIntent.putExtra("type", 2);
                    startActivity(applyInvestIntent);
                }
            }
        });


        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_org_products);
        // Pull-down reloads from page 1, and more rows are loaded by scrolling to the end rather
        // than by a pull-up gesture.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        listView = refreshListView.getRefreshableView();

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                requestList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList(false);
            }
        });

        initAdapter();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // userId is loaded just before the first refresh starts, because requestList reads it when
        // building the payload.
        userId = SharedPrefs.getString(OrgProductsActivity.this, "sharedpreference_user_id");
        refreshListView.doPullRefreshing(true, 500);
    }

    /**
     * Creates only the list and adapter for the current type; the other pair stays null. That is
     * consistent because every later use branches on the same type.
     */
    private void initAdapter() {
        listView = refreshListView.getRefreshableView();
        if (type == 0) {
            financingList = new ArrayList<>();
            financingAdapter = new HotUnderwritingAdapter(OrgProductsActivity.this, financingList);
            listView.setAdapter(financingAdapter);
        } else {
            investList = new ArrayList<>();
            investAdapter = new OrgLedProductAdapter(OrgProductsActivity.this, investList);
            listView.setAdapter(investAdapter);
        }

    }

    /**
     * 请求数据列表
     */
    private void requestList(final Boolean isRefresh) {
        Gson gson = new Gson();
        String requestString = "";
        // Without a user id, requestString stays empty, so the sign covers only the timestamp and
        // no page parameters are sent.
        if (!StringUtils.isEmpty(userId)) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("HyId", userId);
            // Pages hold 4 rows. With totalRows 10, the row count goes 4, 8 and then 10, and
            // hasMoreData becomes false after the third page.
            paramMap.put("pageSize", "4");
            paramMap.put("pageIndex", pageIndex + "");
            requestString = gson.toJson(paramMap);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, String> requestMap = new HashMap<>();
        if (type == 0) {
            requestMap.put("application", "AppliedFinancingProject");
        } else {
            requestMap.put("application", "Get_MyLingTouProduct_List");
        }
        String timeStamp = System.currentTimeMillis() + "";
        requestMap.put("timestamp", timeStamp);
        // The sign is computed over the data string followed by the timestamp, and both are also
        // sent in the envelope.
        requestMap.put("sign", SignUtil.sign(requestString + timeStamp));
        requestMap.put("data", requestString);
        params.put("data", gson.toJson(requestMap));
        Logger.logDebug(tag, "params " + params.toString());
        client.post("https://m.api.example/Handler/APP_API.ashx", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.logDebug(tag, new String(responseBody));
                if (statusCode == 200) {
                    OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody),
                            OrgnizationResponseModel.class);
                    // Success requires HTTP 200, respCode "1" and respDesc exactly "成功". Otherwise
                    // only a toast is shown and the rows stay as they were.
                    if (responseModel.getRespCode().equals("1") &&
                            responseModel.getRespDesc().equals("成功")) {
                        // 获取列表数据
                        handleListData(responseModel.getData(), isRefresh);
                        // 是否有更多数据
                        if (type == 0) {
                            hasMoreData = !(financingList.size() == responseModel.getTotalRows());
                        } else {
                            hasMoreData = !(investList.size() == responseModel.getTotalRows());
                        }
                    } else {
                        showLongToast(responseModel.getRespDesc());
                    }
                } else {
                    showLongToast("网络连接失败，请重试");
                }

                // Both spinners stop and the more-data state is applied on every onSuccess path,
                // even after an error toast.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(hasMoreData, isRefresh);
                updateRefreshTime(refreshListView);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure stops both spinners without changing hasMoreData or the
                // empty-state panel.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                Logger.logError(tag, statusCode + " " + error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    private void handleListData(String data, Boolean isRefresh) {
        Gson gson = new Gson();
        // The empty-state panel replaces the list only on a refresh that brings an empty data
        // string or an empty array. During a load-more, an empty data string changes nothing.
        if (type == 0) {
            if (!StringUtils.isEmpty(data)) {
                List<HotUnderwritingModel> list = gson.fromJson(data, new TypeToken<List<HotUnderwritingModel>>() {
                }.getType());
                if (isRefresh && list.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // A refresh clears the old rows before appending, and pageIndex advances after
                    // each append so the next scroll load asks for the following page.
                    if (isRefresh) {
                        financingList.clear();
                    }
                    financingList.addAll(list);
                    financingAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            } else {
                if (isRefresh) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
            }
        } else {
            // Same steps as the type 0 branch, applied to investList and investAdapter.
            if (!StringUtils.isEmpty(data)) {
                List<OrgLedProductModel> list = gson.fromJson(data, new TypeToken<List<OrgLedProductModel>>() {
                }.getType());
                if (isRefresh && list.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (isRefresh) {
                        investList.clear();
                    }
                    investList.addAll(list);
                    investAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            } else {
                if (isRefresh) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
            }


        }

    }
}
