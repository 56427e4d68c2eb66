/*
 * Fetches posts from a GET endpoint and shows them in a pull-to-refresh list with scroll loading.
 * Refresh callbacks set isRefresh and pageIndex before loadHistory sends the request. The request
 * carries only a fixed action parameter, so paging is decided in httpHandler: pages 1 to 3 parse
 * the returned array, and later pages are treated as empty. The handler then replaces or appends
 * the list and tells the widget whether more can be loaded. A failed load-more rolls pageIndex
 * back.
 */
package com.lannovan.cmzc.act.business.search;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.adapter.PurchaseHistoryAdapter;
import com.lannovan.cmzc.bean.Post;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务查询
 * 购买历史
 *
 */

public class BusinessSearchPurchaseHistoryActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private PurchaseHistoryAdapter historyAdapter;

    private List<Post> posts = new ArrayList<>();
    private boolean isRefresh = true;
    /**
     * Used only to judge whether more data exists: a page with fewer than 3 items ends scroll
     * loading.
     */
    private int pageSize = 3;
    /**
     * Starts at 0 but is set to 1 by the first pull-down before any request. It is incremented by
     * scroll loading and decremented when that load fails.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_business_search_purchase);
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        historyAdapter = new PurchaseHistoryAdapter(this, posts);
        listView.setAdapter(historyAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                pageIndex = 1;
                loadHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                pageIndex++;
                loadHistory();
            }
        });
        updateRefreshTime(refreshListView);
        refreshListView.doPullRefreshing(true, 500L);
    }

    private void loadHistory() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        // pageIndex and pageSize are not sent, so every page receives the same kind of response
        // and the handler alone limits the paging.
        params.put("action", "ads");
        client.get("http://api.service.example:80/", params, httpHandler);
    }

    private JsonHttpResponseHandler httpHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            boolean hasMoreData = false;
            if (statusCode == 200) {
                try {
                    if (response.getInt("status") == 200) {
                        JSONArray array = response.getJSONArray("result");
                        List<Post> list;
                        // Pages 1 to 3 parse the array the same way. From page 4 on the list is
                        // empty, which also forces hasMoreData to false: pageIndex 4 gives size 0,
                        // below 3.
                        if (pageIndex == 1) {
                            list = BeanParser.parsePosts(array);
                        } else if (pageIndex < 4) {
                            list = BeanParser.parsePosts(array);
                        } else {
                            list = new ArrayList<>();
                        }
                        // A page of 5 items allows another load, and a page of 2 stops it.
                        if (list.size() < pageSize) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                        if (isRefresh) {
                            if(list != null && list.size() != 0 && !list.isEmpty()) {
                                refreshListView.showEmptyView(false);
                            } else {
                                refreshListView.showEmptyView(true);
                            }
                            // Replaces the reference, so later appends and the adapter both use
                            // the freshly parsed list.
                            posts = list;
                        } else {
                            posts.addAll(list);
                        }
                        historyAdapter.setPosts(posts);
                    } else {
                        // When status is not 200 the "result" field is read as the error text and
                        // toasted, and the list is left unchanged.
                        String errorMessage = response.getString("result");
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every successful HTTP callback, so the widget always leaves its loading
            // state and refreshes its timestamp.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMoreData, isRefresh);
            updateRefreshTime(refreshListView);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (!isRefresh) {
                // Rolls back the increment from onPullUpToRefresh so the same page is requested on
                // the next scroll load.
                pageIndex--;
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(true);
        }
    };

}
