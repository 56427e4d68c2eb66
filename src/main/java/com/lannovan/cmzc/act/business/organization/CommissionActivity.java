/*
 * Shows a member's commission summary in a list header, with a paged list of commission records
 * below it; tapping a record opens its detail screen. A pull-down refresh sends two separate
 * signed POSTs: one for the summary amounts and one for the first page of records. Scrolling to
 * the bottom asks for the next page. Each request wraps an application name, a millisecond
 * timestamp, a signature over data plus timestamp, and the data JSON into one envelope. The
 * refresh listener and the response callbacks share the record list, the page counter and the
 * more-data flag, and the counter only moves forward when a non-empty page is parsed.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.CommissionAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.CommisionModel;
import com.lannovan.cmzc.bean.CommissionListModel;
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

public class CommissionActivity extends BaseActivity{

    private TextView titleText;
    private ImageView rightIcon;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private View headerView;
    private TextView totalAmountText,settledAmountText,unsettledAmountText;

    /**
     * The adapter is built on this list in initListView. The list is changed in place and never
     * reassigned, so the adapter and the click handler always read the same rows.
     */
    private List<CommissionListModel> commissionList;
    private CommissionAdapter adapter;
    /**
     * Set in initData from shared preferences. While it is empty, both loaders send an empty data
     * string, so the signature covers only the timestamp.
     */
    private String userId = "";
    /**
     * The 1-based number of the next page to request. A pull-down sets it back to 1, and each
     * non-empty parsed page adds one. For example, after the first refresh returns rows it is 2,
     * so the next scroll load asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * Tells the widget whether the server reports more rows than are loaded, so that scroll
     * loading can stop at the end.
     */
    private Boolean hasMoreData = false;

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_commission);
        titleText = (TextView) findViewById(R.id.tv_title_common);
        titleText.setText("我的佣金");
        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        rightIcon.setVisibility(View.GONE);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_pullrefresh_commission);
        listView = pullListView.getRefreshableView();

        // The header has no parent and is added to the list before setAdapter is called. This
        // keeps it at list position 0, which the click handler relies on.
        headerView = View.inflate(this,R.layout.header_commission,null);
        totalAmountText = (TextView) headerView.findViewById(R.id.tv_amount_commision);
        settledAmountText = (TextView) headerView.findViewById(R.id.tv_amount_yjs_commision);
        unsettledAmountText = (TextView) headerView.findViewById(R.id.tv_amount_djs_commision);

        listView.addHeaderView(headerView);
        initListView();


        // A pull-down reloads everything; more rows come from scrolling to the bottom rather than
        // from a pull-up gesture.
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The summary does not depend on paging, so it is requested before the
                        // page counter is reset.
                        loadCommissionInfo();
                        // loadCommissionList reads pageIndex while building its request, so the
                        // reset has to come first or the refresh would ask for a later page.
                        pageIndex = 1;
                        loadCommissionList(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Appends the page named by the current pageIndex, which the last
                        // successful parse moved forward.
                        loadCommissionList(false);
                    }
                }
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(position!=0){
                    Intent intent = new Intent(CommissionActivity.this,CommissionDetailActivity.class);
                    // Subtracting one skips the header, so position 1 maps to
                    // commissionList.get(0). The record's zid is passed under the "zid" key, which
                    // CommissionDetailActivity reads in initData.
                    intent.putExtra("zid",commissionList.get(position-1).getZid());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The id must be read before the first refresh, because both request builders read userId.
        userId = SharedPrefs.getString(this,"sharedpreference_user_id");
        // Starts the pull-down listener from code, so the first load follows the same path as a
        // user refresh.
        pullListView.doPullRefreshing(true,500);
    }

    private void initListView(){
        commissionList = new ArrayList<>();
        adapter = new CommissionAdapter(this,commissionList);
        listView.setAdapter(adapter);
    }
    //佣金信息
    private void loadCommissionInfo() {
        Gson gson = new Gson();
        String data = "";
        if(!StringUtils.isEmpty(userId)){
            Map<String,String> dataMap = new HashMap<>();
            dataMap.put("HyId",userId);
            data = gson.toJson(dataMap);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String,String> map = new HashMap<>();
        map.put("application","Get_MyYongJin_Info");
        String timestamp = ""+System.currentTimeMillis();
        map.put("timestamp",timestamp);
        // The signature input is the data JSON followed directly by the timestamp digits, such as
        // {"HyId":"42"}1234567890123. Because the timestamp is also sent, each request carries a
        // different signature.
        map.put("sign", SignUtil.sign(data+timestamp));
        map.put("data",data);
        // The whole envelope becomes one form field named data, so the inner data appears as an
        // escaped JSON string inside it.
        params.put("data",gson.toJson(map));
        Logger.logDebug(tag,"params "+params.toString());
        client.post("https://api.example/Handler/APP_API.ashx", params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissLoadingDialog();
                Logger.logDebug(tag,"佣金"+new String(responseBody));
                if(statusCode==200){
                    OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody),OrgnizationResponseModel.class);

                    // A reply counts as success only when the code is "1" and the description
                    // equals the success text. Any other reply shows the server's description as a
                    // toast.
                    if(responseModel.getRespCode().equals("1") && responseModel.getRespDesc().equals("成功")){
                        if(!StringUtils.isEmpty(responseModel.getData())){
                            showCommissionInfo(responseModel.getData());
                        }else{
                            // A success reply with empty data still shows its description as a
                            // toast instead of updating the header.
                            showLongToast(responseModel.getRespDesc());
                        }
                    }else{
                        showLongToast(responseModel.getRespDesc());
                    }

                }else{
                    showLongToast("网络连接失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.logError(tag,statusCode+" "+error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    /**
     * Each amount is written only when it is non-empty, so a blank field leaves the previous text,
     * or the layout's default, in place.
     */
    private void showCommissionInfo(String data) {
        Gson gson = new Gson();
        CommisionModel model = gson.fromJson(data,CommisionModel.class);
        if(!StringUtils.isEmpty(model.getAmount_YJ_Total())){
            totalAmountText.setText(model.getAmount_YJ_Total());
        }
        if(!StringUtils.isEmpty(model.getAmount_YJ_YJS())){
            settledAmountText.setText(model.getAmount_YJ_YJS());
        }
        if(!StringUtils.isEmpty(model.getAmount_YJ_WJS())){
            unsettledAmountText.setText(model.getAmount_YJ_WJS());
        }

    }
    //获取佣金列表
    private void loadCommissionList(final Boolean isRefresh) {
        Gson gson = new Gson();
        String data = "";
        if(!StringUtils.isEmpty(userId)){
            Map<String,String> dataMap = new HashMap<>();
            dataMap.put("HyId",userId);
            // The page number is sent as a string because the data map holds only strings.
            dataMap.put("pageIndex",""+pageIndex);
            data = gson.toJson(dataMap);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String,String> map = new HashMap<>();
        map.put("application","Get_MyYongJin_List");
        String timestamp = ""+System.currentTimeMillis();
        map.put("timestamp",timestamp);
        map.put("sign", SignUtil.sign(data+timestamp));
        map.put("data",data);
        params.put("data",gson.toJson(map));
        Logger.logDebug(tag,"params "+params.toString());
        client.post("https://api.example/Handler/APP_API.ashx", params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissLoadingDialog();
                Logger.logDebug(tag,"佣金列表"+new String(responseBody));
                if(statusCode==200){
                    OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody),OrgnizationResponseModel.class);

                    if(responseModel.getRespCode().equals("1") && responseModel.getRespDesc().equals("成功")){
                        if(!StringUtils.isEmpty(responseModel.getData())){
                            // The size check below needs the list after this page is added, so
                            // parsing must come first. For example, with totalRows 25, pages of 10
                            // and 10 give a size of 20, so there is more data; a third page of 5
                            // gives 25, so there is none.
                            parseCommissionList(responseModel.getData(),isRefresh);
                            hasMoreData = commissionList.size()!=responseModel.getTotalRows();
                        }else{
                            showLongToast(responseModel.getRespDesc());
                        }
                    }else{
                        showLongToast(responseModel.getRespDesc());
                    }

                }else{
                    showLongToast("网络连接失败，请重试");
                }

                // Both completion calls are made because the same handler serves pull-down
                // refreshes and scroll loads, and either one may be in progress.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();

                // Runs on every successful HTTP reply, even when the server reports an error, so
                // the widget always gets the latest flag.
                pullListView.setHasMoreData(hasMoreData,isRefresh);
                updateRefreshTime(pullListView);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure ends the refresh indicator but does not call setHasMoreData, so the
                // previous more-data state stays in effect.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();


                Logger.logError(tag,statusCode+" "+error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    private void parseCommissionList(String data, Boolean isRefresh) {
        Gson gson = new Gson();
        try{
            // A TypeToken is needed because a plain List class would lose its element type at
            // runtime.
            List<CommissionListModel> list = gson.fromJson(data, new TypeToken<List<CommissionListModel>>(){}.getType());
            // A null or empty page leaves the list and pageIndex unchanged.
            if(list!=null && list.size()>0){
                // The old rows are cleared only after a new page has actually arrived, so a
                // refresh that returns nothing keeps what was shown.
                if(isRefresh) commissionList.clear();
                commissionList.addAll(list);

                pageIndex++;
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
