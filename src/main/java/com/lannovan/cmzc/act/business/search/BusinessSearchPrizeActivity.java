/*
 * Shows a paged list of prize records fetched from a JSON endpoint, with pull-down to reload from
 * the first page and scroll loading to fetch the next one. initViews builds the list, registers
 * the refresh callbacks and then starts the first refresh. Each callback sets isRefresh and page
 * before calling loadPrizes, which posts page and rows as JSON with a bearer token from the login
 * check's onComplete callback. The shared httpHandler reads isRefresh when the response arrives to
 * replace or append the list, and on failure rolls back a load-more page counter. Tapping a row
 * opens BusinessPurchaseDistributeActivity with that prize.
 */
package com.lannovan.cmzc.act.business.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.adapter.PrizeAdapter;
import com.lannovan.cmzc.bean.Prize;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务查询
 * 奖项信息
 *
 */

public class BusinessSearchPrizeActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private PrizeAdapter prizeAdapter;

    private List<Prize> prizes = new ArrayList<>();
    /**
     * Page numbers start at 1: pull-down resets to 1, load-more increments before the request, and
     * a failed load-more decrements it back.
     */
    private int page = 1;
    /**
     * Written by each refresh callback before the request and read later by httpHandler, so it
     * must match the request in flight to choose replace or append.
     */
    private boolean isRefresh = true;
    /**
     * Sent as "rows", so each request asks for 5 prizes.
     */
    private int pageSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_business_search_prize);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        prizeAdapter = new PrizeAdapter(this, prizes);
        listView.setAdapter(prizeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BusinessSearchPrizeActivity.this, BusinessPurchaseDistributeActivity.class);
                // The position indexes the same list handed to the adapter through setPrizes, so
                // the extra is the prize shown in that row; putExtra accepts an object only as
                // Serializable or Parcelable.
                intent.putExtra("extra_prize_item_detail", prizes.get(position));
                startActivity(intent);
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                page = 1;
                loadPrizes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                page++;
                loadPrizes();
            }
        });

        updateRefreshTime(refreshListView);
        // Runs after setOnRefreshListener so that a refresh started here reaches
        // onPullDownToRefresh and loads page 1.
        refreshListView.doPullRefreshing(true, 500L);

    }

    private void loadPrizes() {
        // The request is built inside onComplete, so page and pageSize are read when the login
        // check finishes, not when loadPrizes is called.
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
            @Override
            public void onComplete() {
                com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                // The access token is read from shared preferences on every request, so a token
                // refreshed by the login check is picked up.
                client.addHeader("Authorization", "Bearer "+SharedPrefs.getString(BusinessSearchPrizeActivity.this, "sharedpreference_access_token"));
                Map<String, Object> params = new HashMap<>();
                // After one scroll load the body carries page 2 and rows 5.
                params.put("page", page);
                params.put("rows", pageSize);
                Gson gson = new Gson();
                String jsonParams = gson.toJson(params);
                // getBytes with no argument encodes the JSON with the platform default charset.
                ByteArrayEntity entity = new ByteArrayEntity(jsonParams.getBytes());
                client.post(BusinessSearchPrizeActivity.this, "https://api.service.example/api/product/number", entity, "application/json", httpHandler);
            }
        });
    }

    private JsonHttpResponseHandler httpHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Stays false on any path that does not reach the total-count check, so the widget is
            // told no more data on errors.
            boolean hasMoreData = false;
            // Only status 200 is examined; other statuses go straight to resetting the widget.
            if (statusCode == 200) {
                try {
                    int errorCode = response.getInt("errcode");
                    if(errorCode == 0) {
                        List<Prize> list = BeanParser.parsePrizes(response.getJSONObject("data").getJSONArray("list"));
                        if (isRefresh) {
                            // The empty view is switched only on a refresh; a load-more leaves it
                            // as the first page set it.
                            if(list != null && list.size() != 0 && !list.isEmpty()) {
                                refreshListView.showEmptyView(false);
                            } else {
                                refreshListView.showEmptyView(true);
                            }
                            // The field now points at the parsed list, so later appends go into it
                            // and setPrizes hands the adapter the new reference.
                            prizes = list;
                        } else {
                            prizes.addAll(list);
                        }
                        prizeAdapter.setPrizes(prizes);
                        int count = response.getJSONObject("data").getInt("totalcount");
                        // More data remains while the loaded count differs from totalcount: with
                        // totalcount 12, after two pages of 5 the size is 10 and loading
                        // continues, and after the third page the size is 12 and it stops.
                        if (prizes.size() != count) hasMoreData = true;
                    } else {
                        // A non-zero errcode shows its mapped message and leaves the current list
                        // untouched.
                        showLongToast(ErrorMessages.getMessage(errorCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Both completion calls run whatever the outcome, so the widget leaves its loading
            // state after success, server errors and parse errors alike.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMoreData, isRefresh);
            updateRefreshTime(refreshListView);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (!isRefresh) {
                // Undoes the increment made by onPullUpToRefresh: if page 3 fails, page returns to
                // 2 and the next scroll load asks for 3 again.
                page--;
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // Failure sets the notice flag that a successful response clears.
            refreshListView.setNotice(true);
        }
    };

}
