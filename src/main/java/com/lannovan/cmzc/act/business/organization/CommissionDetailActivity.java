/*
 * Shows one commission record, chosen by the "zid" extra from the list screen. The header holds
 * the record's title, amounts and settlement status, and below it is a paged list of detail
 * entries. It reuses the commission list layout with a different header. A pull-down requests the
 * header info and page 1 of the list; scrolling to the bottom requests the next page. Both
 * requests send HyId and zid inside the same signed envelope of application name, timestamp and
 * data. The entry list, page counter and more-data flag are shared between the listener and the
 * callbacks.
 */
package com.lannovan.cmzc.act.business.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.CommissionDetailAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.CommissionDetailListModel;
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

public class CommissionDetailActivity extends BaseActivity{

    private TextView titleText;
    private ImageView rightIcon;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private View headerView;
    private TextView productTitleText,leftAmountText,midAmountText,rightAmountText,statusText;

    /**
     * The adapter reads this list directly. It is filled in place by parseDetailList and never
     * reassigned.
     */
    private List<CommissionDetailListModel> detailList;
    private CommissionDetailAdapter adapter;
    private String userId = "";
    /**
     * Read from the launching intent in initData. getStringExtra returns null if the extra is
     * absent, and Gson's default settings then leave the zid key out of the request JSON.
     */
    private String zid = "";
    /**
     * The 1-based number of the next detail page to request. It is set back to 1 on pull-down and
     * goes up by one for each non-empty parsed page.
     */
    private int pageIndex = 1;
    private Boolean hasMoreData = false;

    @Override
    protected void initViews() {
        super.initViews();
        // Reuses the list screen's layout, so the same title, icon and pull-list ids are found
        // here.
        setContentView(R.layout.activity_commission);
        titleText = (TextView) findViewById(R.id.tv_title_common);
        titleText.setText("佣金明细");
        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        rightIcon.setVisibility(View.GONE);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_pullrefresh_commission);

        // Inflated with no parent, so the header keeps its own layout size and is added to the
        // list only through addHeaderView.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_commission_detail_list,null);
        productTitleText = (TextView) headerView.findViewById(R.id.tv_title_commision);
        leftAmountText = (TextView) headerView.findViewById(R.id.tv_amount_left_commission);
        midAmountText = (TextView) headerView.findViewById(R.id.tv_amount_mid_commision);
        rightAmountText = (TextView) headerView.findViewById(R.id.tv_amount_right_commssion);
        statusText = (TextView) headerView.findViewById(R.id.tv_status_commission);

        listView = pullListView.getRefreshableView();
        // The header is added before initListView sets the adapter, which places it at list
        // position 0 ahead of the entries.
        listView.addHeaderView(headerView);
        initListView();

        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        pullListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The header info does not depend on paging, so it is requested before the
                        // page counter is reset.
                        loadDetailInfo();
                        // loadDetailList reads pageIndex while building its body, so the reset has
                        // to come before that call.
                        pageIndex = 1;
                        loadDetailList(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Loads the page named by pageIndex, which is already one past the last
                        // page that returned entries.
                        loadDetailList(false);
                    }
                }
        );

    }

    @Override
    protected void initData() {
        super.initData();
        userId = SharedPrefs.getString(this,"sharedpreference_user_id");
        // zid and userId must both be set before the first refresh, because both loaders put them
        // in the request.
        zid = getIntent().getStringExtra("zid");
        pullListView.doPullRefreshing(true,500);
    }
    private void initListView(){
        detailList = new ArrayList<>();
        adapter = new CommissionDetailAdapter(this,detailList);
        listView.setAdapter(adapter);
        // Sets the divider between list rows to one pixel.
        listView.setDividerHeight(1);
    }

    //佣金信息
    private void loadDetailInfo() {
        Gson gson = new Gson();
        String data = "";
        if(!StringUtils.isEmpty(userId)){
            Map<String,String> dataMap = new HashMap<>();
            dataMap.put("HyId",userId);
            dataMap.put("zid",zid);
            data = gson.toJson(dataMap);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String,String> map = new HashMap<>();
        map.put("application","Get_MyProductYongJin_Info");
        String timestamp = ""+System.currentTimeMillis();
        map.put("timestamp",timestamp);
        // The signature covers the data JSON, including HyId and zid, followed directly by the
        // timestamp digits. An empty userId leaves only the timestamp.
        map.put("sign", SignUtil.sign(data+timestamp));
        map.put("data",data);
        params.put("data",gson.toJson(map));
        Logger.logDebug(tag,"params "+params.toString());
        client.post("https://api.example/Handler/APP_API.ashx", params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissLoadingDialog();
                Logger.logDebug(tag,"佣金明细"+new String(responseBody));
                if(statusCode==200){
                    OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody),OrgnizationResponseModel.class);

                    // A reply counts as success only when the code is "1" and the description
                    // equals the success text. Otherwise the server's description is shown as a
                    // toast.
                    if(responseModel.getRespCode().equals("1") && responseModel.getRespDesc().equals("成功")){
                        if(!StringUtils.isEmpty(responseModel.getData())){
                            showDetailInfo(responseModel.getData());
                        }else{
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

    private void showDetailInfo(String data) {
        Gson gson = new Gson();
        // The header is read into the same model type used for the rows on the list screen.
        CommissionListModel model = gson.fromJson(data,CommissionListModel.class);
        // Only the getter and setter calls are inside the try; the fromJson call above runs before
        // it.
        try{
            // Each field is written only when non-empty, so a blank value keeps the header's
            // current text.
            if(!StringUtils.isEmpty(model.getCpTitle())){
                productTitleText.setText(model.getCpTitle());
            }
            if(!StringUtils.isEmpty(model.getAmount_SX())){
                leftAmountText.setText(model.getAmount_SX());
            }
            if(!StringUtils.isEmpty(model.getPercent())){
                midAmountText.setText(model.getPercent());
            }
            if(!StringUtils.isEmpty(model.getAmount_YongJin())){
                rightAmountText.setText(model.getAmount_YongJin());
            }
            if(!StringUtils.isEmpty(model.getJieSuanStatus())){
                statusText.setText(model.getJieSuanStatus());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //获取佣金列表
    private void loadDetailList(final Boolean isRefresh) {
        Gson gson = new Gson();
        String data = "";
        if(!StringUtils.isEmpty(userId)){
            Map<String,String> dataMap = new HashMap<>();
            dataMap.put("HyId",userId);
            dataMap.put("zid",zid);
            // The page number is sent as a string alongside the record's zid.
            dataMap.put("pageIndex",""+pageIndex);
            data = gson.toJson(dataMap);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String,String> map = new HashMap<>();
        map.put("application","Get_MyProductYongJin_List");
        String timestamp = ""+System.currentTimeMillis();
        map.put("timestamp",timestamp);
        map.put("sign", SignUtil.sign(data+timestamp));
        map.put("data",data);
        params.put("data",gson.toJson(map));
        Logger.logDebug(tag,"params "+params.toString());
        client.post("https://api.example/Handler/APP_API.ashx", params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.logDebug(tag,"佣金明细列表"+new String(responseBody));
                if(statusCode==200){
                    OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody),OrgnizationResponseModel.class);

                    if(responseModel.getRespCode().equals("1") && responseModel.getRespDesc().equals("成功")){
                        if(!StringUtils.isEmpty(responseModel.getData())){
                            // Parsing comes before the size check so that the new entries are
                            // counted. For example, with totalRows 12 and pages of 10 then 2, the
                            // size goes 10 (more data) then 12 (no more).
                            parseDetailList(responseModel.getData(),isRefresh);
                            hasMoreData = detailList.size()!=responseModel.getTotalRows();
                        }else{
                            showLongToast(responseModel.getRespDesc());
                        }
                    }else{
                        showLongToast(responseModel.getRespDesc());
                    }

                }else{
                    showLongToast("网络连接失败，请重试");
                }

                // Both completion calls are made because this handler serves pull-down refreshes
                // and scroll loads alike.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();

                // isRefresh is passed along so the widget knows whether this result came from a
                // refresh or from loading more.
                pullListView.setHasMoreData(hasMoreData,isRefresh);
                updateRefreshTime(pullListView);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure path ends the loading indicator but leaves hasMoreData and the
                // widget's more-data state unchanged.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();


                Logger.logError(tag,statusCode+" "+error.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    private void parseDetailList(String data, Boolean isRefresh) {
        Gson gson = new Gson();
        try{
            // A TypeToken keeps the generic element type, so Gson builds CommissionDetailListModel
            // objects.
            List<CommissionDetailListModel> list = gson.fromJson(data, new TypeToken<List<CommissionDetailListModel>>(){}.getType());
            // A null or empty page leaves the entries and pageIndex as they were.
            if(list!=null && list.size()>0){
                // On refresh, the old entries are cleared only once replacement entries have
                // arrived.
                if(isRefresh)   detailList.clear();
                detailList.addAll(list);
                // The counter moves forward only after a non-empty page, so a failed or empty load
                // will request the same page again.
                pageIndex++;
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
