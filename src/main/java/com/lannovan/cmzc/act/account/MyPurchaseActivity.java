/*
 * Shows the user's subscription records in a pull-to-refresh list. Pulling down reloads page 1 and
 * replaces the rows, while scrolling to the end appends the next page. Each load passes through
 * LoginUtils.checkLoginAndRefresh and then posts the page index and size, with the stored access
 * token as a bearer header. httpHandler maps each returned row to the keys the SimpleAdapter
 * binds, and decides whether more pages exist by comparing the row count with the server's total.
 */
package com.lannovan.cmzc.act.account;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.purchase.PurchaseDetailActivity;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的申购：当前用户的申购记录，下拉刷新、滚动加载，点击进入产品详情
 */
public class MyPurchaseActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private SimpleAdapter adapter;

    /**
     * Backing list shared with the adapter; it is only cleared or appended to in place, followed
     * by a notify, and never replaced.
     */
    private List<Map<String, String>> purchases = new ArrayList<>();
    private int page = 1;
    /**
     * True for a page-1 reload and false for an append; the response handler reads it to decide
     * whether to clear the list.
     */
    private boolean isRefresh = true;
    /**
     * Five rows per request, so page N covers rows (N-1)*5+1 to N*5; for example, page 3 is rows
     * 11 to 15.
     */
    private int pageSize = 5;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_purchase);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        ListView listView = refreshListView.getRefreshableView();
        adapter = new SimpleAdapter(this, purchases, R.layout.item_my_purchase,
                new String[]{"title", "count", "status", "date"},
                new int[]{R.id.tv_title, R.id.tv_count, R.id.tv_status, R.id.tv_date});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MyPurchaseActivity.this, PurchaseDetailActivity.class);
            intent.putExtra("extra_market_product_code", purchases.get(position).get("code"));
            startActivity(intent);
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                page = 1;
                loadPurchases();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // The page advances before the request is sent, so the handler always sees the
                // page that was just requested.
                page++;
                loadPurchases();
            }
        });
        updateRefreshTime(refreshListView);
        // Schedules a pull-down refresh 500 ms after setup, and the refresh listener above then
        // performs the first load.
        refreshListView.doPullRefreshing(true, 500L);
    }

    private void loadPurchases() {
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
            @Override
            public void onComplete() {
                AsyncHttpClient client = new AsyncHttpClient();
                // The token is read inside onComplete, so it reflects whatever the login check
                // stored before calling back.
                client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(MyPurchaseActivity.this, "sharedpreference_access_token"));
                Map<String, Object> params = new HashMap<>();
                params.put("pageindex", page);
                params.put("pagesize", pageSize);
                ByteArrayEntity entity = new ByteArrayEntity(new Gson().toJson(params).getBytes());
                client.post(MyPurchaseActivity.this, "https://api.app.example/api/user/subscribelist", entity, "application/json", httpHandler);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login request result of RESULT_OK retries the load, and any other result closes this
        // list.
        if (requestCode == LoginUtils.REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                loadPurchases();
            } else {
                finish();
            }
        }
    }

    private JsonHttpResponseHandler httpHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            boolean hasMoreData = false;
            try {
                int errorCode = response.getInt("errcode");
                if (errorCode == 0) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray rows = data.getJSONArray("rows");
                    // Only a page-1 reload clears the old rows and toggles the empty view;
                    // appended pages leave both alone.
                    if (isRefresh) {
                        purchases.clear();
                        refreshListView.showEmptyView(rows.length() == 0);
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        Map<String, String> item = new HashMap<>();
                        item.put("code", row.optString("tradecode"));
                        item.put("title", row.optString("title") + "(" + row.optString("tradecode") + ")");
                        // For example, quantity 3 and amount 300.00 give "3份  300.00元".
                        item.put("count", row.optInt("quantity") + "份  " + row.optString("amount") + "元");
                        item.put("status", row.optString("status"));
                        String created = row.optString("created");
                        // Keeps the first ten characters of created; a string shorter than ten is
                        // kept whole.
                        item.put("date", created.length() >= 10 ? created.substring(0, 10) : created);
                        purchases.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // More data exists until the collected row count equals total. With total 12
                    // and pageSize 5, hasMoreData is true after page 1 (5 rows) and page 2 (10
                    // rows), and false after page 3 (12 rows).
                    hasMoreData = purchases.size() != data.getInt("total");
                } else {
                    // hasMoreData stays false here and also when a JSONException is thrown.
                    showLongToast(ErrorMessages.getMessage(errorCode));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both completion calls run whichever kind of refresh started the load.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMoreData, isRefresh);
            updateRefreshTime(refreshListView);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(true);
        }
    };
}
