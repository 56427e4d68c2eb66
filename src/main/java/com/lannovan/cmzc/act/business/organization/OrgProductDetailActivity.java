/*
 * Shows one product's header summary above a paged list, with labels, request names and ids chosen
 * by the intent's "type" extra: 1 keys requests by zid, any other value by pid. A pull-down
 * refresh resets paging and fetches the product info first. Only when that reply carries data does
 * bindProductInfo fill the header and then call requestList(true), which replaces the rows;
 * scrolling to the end calls requestList(false) to append the next page. Both requests post a
 * signed JSON envelope with application name, timestamp, sign and data. The info reply can supply
 * ltOrgHyid, which later list requests for types other than 1 then include, so the info request
 * has to run first.
 */
package com.lannovan.cmzc.act.business.organization;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.OrgProductDetailAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.MyUnderwritingModel;
import com.lannovan.cmzc.bean.OrgProductDetailListModel;
import com.lannovan.cmzc.bean.OrgProductDetailModel;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;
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
 * 产品详情（融资、承销、领投）
 */
public class OrgProductDetailActivity extends BaseActivity {
    private TextView titleView;
    private ImageView rightIcon;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View headerView;
    private List<OrgProductDetailListModel> dataList;
    private OrgProductDetailAdapter adapter;

    private TextView nameText;
    private TextView amountText;
    private TextView rzAmountText;
    private TextView progressDesText;
    private TextView amountDesText;
    private TextView rzAmountDesText;
    private CircleProgressBarView progressBar;


    /**
     * Read from the intent in initTitleByType before initAdapter hands it to the adapter. It
     * selects the captions, the application names, which id key is sent and which model class the
     * info reply is parsed into.
     */
    private int type = 0;  // 0 融资, 1 承销, 其他 领投
    /**
     * zid is sent only when type is 1, and pid only for other types. Both are replaced by intent
     * extras in initTitleByType, and the isEmpty checks decide whether the key is put into the
     * payload at all.
     */
    private String zid = "";  // 承销
    private String pid = "";  // 融资、领投
    /**
     * Next page to request. It is reset to 1 on pull-down and incremented only after a non-empty
     * page has been appended.
     */
    private int pageIndex = 1;
    /**
     * Recomputed from each successful list reply by comparing rows held with the server's total,
     * then passed to setHasMoreData to allow or stop further scroll loading.
     */
    private Boolean hasMoreData = false;
    /**
     * Filled from the product info reply for types other than 1 and overwritten only by a
     * non-empty value. It is sent as ltOrgHyId in list requests.
     */
    private String ltOrgHyid = "";

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_org_product_detail);
        titleView = (TextView) findViewById(R.id.tv_title_common);

        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        rightIcon.setVisibility(View.GONE);

        headerView = View.inflate(this, R.layout.layout_header_org_product_detail, null);
        nameText = (TextView) headerView.findViewById(R.id.tv_name_org_producut_header);
        amountText = (TextView) headerView.findViewById(R.id.tv_amount_org_producut_header);
        amountDesText = (TextView) headerView.findViewById(R.id.tv_amount_des_org_producut_header);
        rzAmountText = (TextView) headerView.findViewById(R.id.tv_rz_amount_org_producut_header);
        rzAmountDesText = (TextView) headerView.findViewById(R.id.tv_rz_amount_des_org_producut_header);
        progressDesText = (TextView) headerView.findViewById(R.id.tv_des_progress_org_producut_header);
        progressBar = (CircleProgressBarView) headerView.findViewById(R.id.progress_org_product_header);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_org_product_detail);
        listView = refreshListView.getRefreshableView();
        // The header is added before initAdapter sets the adapter, because older ListView versions
        // do not accept addHeaderView after setAdapter.
        listView.addHeaderView(headerView);
        listView.setDividerHeight(1);
        // Pull-down reloads everything, and more rows are loaded by scrolling to the end rather
        // than by a pull-up gesture.
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);

        // initTitleByType must run before initAdapter: it is what reads type from the intent, and
        // the adapter is constructed with that value.
        initTitleByType();
        initAdapter();
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is not reloaded here directly. It reloads only after the product info
                // returns data, so the header and ltOrgHyid are current before the first page is
                // fetched.
                pageIndex = 1;
                // 获取产品信息
                requestProductInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Scroll loading appends the page at pageIndex without refetching the product
                // info.
                requestList(false);
            }
        });
    }

    /**
     * Reads type, zid and pid from the intent and sets the title and the three header captions.
     * Any type other than 0 or 1 takes the last branch.
     */
    private void initTitleByType() {
        type = getIntent().getIntExtra("type", 0);
        zid = getIntent().getStringExtra("zid");
        pid = getIntent().getStringExtra("pid");

        // 0 融资，1 承销，其他 领投
        if (type == 0) {
            titleView.setText("融资详情");
            amountDesText.setText("融资金额（万元）");
            rzAmountDesText.setText("已申购（万元）");
            progressDesText.setText("申购进度");
        } else if (type == 1) {
            titleView.setText("承销详情");
            amountDesText.setText("承销金额（万元）");
            rzAmountDesText.setText("实际承销（万元）");
            progressDesText.setText("承销进度");
        } else {
            titleView.setText("领投详情");
            amountDesText.setText("融资金额（万元）");
            rzAmountDesText.setText("领投金额（万元）");
            progressDesText.setText("领投比例");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Starts the first load by triggering a pull-down refresh. It relies on refreshListView
        // having been assigned in initViews.
        refreshListView.doPullRefreshing(true, 500);
    }

    private void initAdapter() {
        dataList = new ArrayList<>();
        // dataList is shared with the adapter. Later replies change this same list and call
        // notifyDataSetChanged instead of installing a new adapter.
        adapter = new OrgProductDetailAdapter(this, dataList, type);
        listView.setAdapter(adapter);
    }

    /**
     * 请求产品信息数据
     */
    private void requestProductInfo() {
        Gson gson = new Gson();
        String requestString;
        Map<String, String> paramMap = new HashMap<>();
        // When the id is empty, no key is put, and the data sent is "{}".
        if (type == 1) {
            if (!StringUtils.isEmpty(zid)) {
                paramMap.put("zid", zid);
            }
        } else {
            if (!StringUtils.isEmpty(pid)) {
                paramMap.put("pid", pid);
            }
        }
        requestString = gson.toJson(paramMap);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, String> requestMap = new HashMap<>();
        if (type == 1) {
            requestMap.put("application", "GetChengXiaoDetailProductInfo");
        } else {
            requestMap.put("application", "Get_Product_Info");
        }
        String times = System.currentTimeMillis() + "";
        requestMap.put("timestamp", times);
        // The sign is computed over the JSON data string followed by the timestamp, and both are
        // sent alongside it. The data string therefore must not change after signing.
        requestMap.put("sign", SignUtil.sign(requestString + times));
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
                    // Success needs HTTP 200, respCode "1" and respDesc exactly "成功". Every other
                    // outcome stops the pull-down spinner here and shows a toast, because
                    // requestList will not run to stop it.
                    if (responseModel.getRespCode().equals("1") &&
                            responseModel.getRespDesc().equals("成功")) {
                        // With non-empty data the spinner is left running; the reply to
                        // requestList completes it.
                        if (!StringUtils.isEmpty(responseModel.getData())) {
                            // 显示产品信息
                            bindProductInfo(responseModel.getData());
                        } else {
                            refreshListView.onPullDownRefreshComplete();
                            showLongToast(responseModel.getRespDesc());
                        }
                    } else {
                        refreshListView.onPullDownRefreshComplete();
                        showLongToast(responseModel.getRespDesc());
                    }
                } else {
                    refreshListView.onPullDownRefreshComplete();
                    showLongToast("网络连接失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                refreshListView.onPullDownRefreshComplete();
                Logger.logError(tag, statusCode + " " + error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    /**
     * Fills the header from the info reply's data string, then requests the first list page with
     * isRefresh true, which replaces the rows and finishes the pull-down.
     */
    private void bindProductInfo(String data) {
        Gson gson = new Gson();
        // Type 1 data is parsed as MyUnderwritingModel and other types as OrgProductDetailModel.
        // In both branches, amounts of zero or below are displayed as "--".
        if (type == 1) {
            MyUnderwritingModel model = gson.fromJson(data, MyUnderwritingModel.class);
            try {
                nameText.setText(model.getCpName());
                if (model.getAmount_CX() > 0) {
                    amountText.setText(model.getAmount_CX() + "");
                } else {
                    amountText.setText("--");
                }
                if (model.getAmount_SX() > 0) {
                    rzAmountText.setText(model.getAmount_SX() + "");
                } else {
                    rzAmountText.setText("--");
                }
                // Progress is Amount_SX over Amount_CX as a percentage, left at 0 when Amount_CX
                // is 0 so no division by zero happens. The float cast keeps the division
                // fractional: 30 over 120 gives 0.25, so progress is set to 25.
                float percent = 0;
                if (model.getAmount_CX() != 0) {
                    percent = (float) model.getAmount_SX() / model.getAmount_CX();
                }
                progressBar.setProgress(percent * 100);
            } catch (Exception e) {
                // A failure while filling the header is only printed, and the list request at the
                // end of the method still runs.
                e.printStackTrace();
            }
        } else {
            OrgProductDetailModel model = gson.fromJson(data, OrgProductDetailModel.class);
            try {
                nameText.setText(model.getCpTitle());
                if (model.getAmount() > 0) {
                    amountText.setText(model.getAmount() + "");
                } else {
                    amountText.setText("--");
                }
                if (model.getAmount_SG() > 0) {
                    rzAmountText.setText(model.getAmount_SG() + "");
                } else {
                    rzAmountText.setText("--");
                }
                // Unlike the type 1 branch, the reply's percent is passed through without scaling
                // by 100.
                progressBar.setProgress(model.getPercent() * 1.0F);
                if (!StringUtils.isEmpty(model.getLtOrgHyid())) {
                    ltOrgHyid = model.getLtOrgHyid();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // 请求数据列表
        requestList(true);
    }

    /**
     * 请求数据列表
     */
    private void requestList(final Boolean isRefresh) {
        // isRefresh true comes from bindProductInfo after a pull-down and makes handleListData
        // clear dataList before appending; scroll loading passes false. The flag is also handed to
        // setHasMoreData.
        Gson gson = new Gson();
        String requestString;
        Map<String, String> paramMap = new HashMap<>();
        if (type == 1) {
            if (!StringUtils.isEmpty(zid)) {
                paramMap.put("zid", zid);
            }
        } else {
            if (!StringUtils.isEmpty(pid)) {
                paramMap.put("pid", pid);
            }
            if (!StringUtils.isEmpty(ltOrgHyid)) {
                paramMap.put("ltOrgHyId", ltOrgHyid);
            }
        }
        // Pages hold 6 rows. With totalRows 14, successive replies bring dataList to 6, 12 and
        // then 14 rows, at which point hasMoreData turns false.
        paramMap.put("pageSize", "6");
        paramMap.put("pageIndex", pageIndex + "");
        requestString = gson.toJson(paramMap);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, String> requestMap = new HashMap<>();
        if (type == 1) {
            requestMap.put("application", "GetChengXiaoDetailShenGouList");
        } else {
            requestMap.put("application", "Get_Product_ShenGouList");
        }
        String times = System.currentTimeMillis() + "";
        requestMap.put("timestamp", times);
        // As in requestProductInfo, the sign covers the data string plus the timestamp, so paging
        // keys must be put before this line.
        requestMap.put("sign", SignUtil.sign(requestString + times));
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
                    if (responseModel.getRespCode().equals("1") &&
                            responseModel.getRespDesc().equals("成功")) {
                        // 获取列表数据
                        handleListData(responseModel.getData(), isRefresh);
                        // 是否有更多数据
                        hasMoreData = !(dataList.size() == responseModel.getTotalRows());
                    } else {
                        showLongToast(responseModel.getRespDesc());
                    }
                } else {
                    showLongToast("网络连接失败，请重试");
                }

                // Both spinners are stopped and the more-data state is applied on every onSuccess
                // path, including error toasts. After an error reply, hasMoreData keeps its
                // previous value.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(hasMoreData, isRefresh);
                updateRefreshTime(refreshListView);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure stops both spinners but leaves the more-data state as it
                // was.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                Logger.logError(tag, statusCode + " " + error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    private void handleListData(String data, Boolean isRefresh) {
        Gson gson = new Gson();
        try {
            // Rows change only when the parsed page is non-empty: an empty page leaves the current
            // rows and pageIndex as they are, and a parse exception is printed and ignored.
            List<OrgProductDetailListModel> list = gson.fromJson(data, new TypeToken<List<OrgProductDetailListModel>>() {
            }.getType());
            Logger.logError(tag, "list size " + list.size());
            if (null != list && list.size() > 0) {
                if (isRefresh) {
                    dataList.clear();
                }
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                // Incrementing after the append means the next scroll load asks for the following
                // page.
                pageIndex++;
                Logger.logError(tag, "adapter notify  " + dataList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
