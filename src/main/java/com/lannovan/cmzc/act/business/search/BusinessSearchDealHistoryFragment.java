/*
 * Lists historical trades page by page in a pull-to-refresh list and opens a detail screen for a
 * tapped trade. Pull-down resets to page 1 and replaces the list, while loading more requests the
 * next page and appends it. page and isRefresh are shared between the listener that starts a
 * request and the handler that reads them when the response arrives. Each request runs after a
 * login check and carries a bearer token.
 */
package com.lannovan.cmzc.act.business.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.DealOrderAdapter;
import com.lannovan.cmzc.bean.DealOrder;
import com.lannovan.cmzc.parser.BeanParser;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询成交 - 历史成交
 */
public class BusinessSearchDealHistoryFragment extends Fragment {

    private Context context;
    private ListView listView;
    private PullToRefreshListView refreshView;
    private DealOrderAdapter adapter;
    /**
     * The backing list is shared with the adapter. A refresh swaps in a new list and hands it to
     * the adapter again, while paging appends to the list in place.
     */
    private List<DealOrder> deals = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The page number starts at 1. It is incremented before a load-more request and decremented
     * again if that request fails.
     */
    private int page = 1;
    /**
     * True for a pull-down reload and false for appending a page; the response handler uses it to
     * choose between replacing and appending.
     */
    private boolean isRefresh = true;
    private int pageSize = 5;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshView = new PullToRefreshListView(context);
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(true);
        refreshView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshView.getRefreshableView();
        listView.setDivider(null);
        adapter = new DealOrderAdapter(context, deals);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BusinessDealDetailActivity.class);
                // The tapped DealOrder is passed as a serializable extra under the key that the
                // detail activity reads.
                intent.putExtra("extra_deal_order_item_detail", deals.get(position));
                startActivity(intent);
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                page = 1;
                requestDeals();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                page++;
                requestDeals();
            }
        });
        updateRefreshTime();
        // Requests a pull-down refresh when the view is created, so the first page is fetched
        // through the listener above.
        refreshView.doPullRefreshing(true, 500L);
        return refreshView;
    }

    private void requestDeals() {
        LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
            @Override
            public void onComplete() {
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context, "sharedpreference_access_token"));

                Map<String, Object> params = new HashMap<>();
                // The body is a JSON object with page and rows. For example, the second load sends
                // {"page":2,"rows":5}.
                params.put("page", page);
                params.put("rows", pageSize);
                String json = new Gson().toJson(params);
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

                client.post(context, "https://api.trading.example/api/contract/bak", entity, "application/json", responseHandler);
            }
        });
    }

    /**
     * Every request from this fragment shares this handler. It reads isRefresh and page when the
     * response arrives, so their values must not change while a request is in flight.
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // hasMoreData stays true only for a 200 response with errcode 0 and a loaded count
            // that still differs from total. Every other path sets it to false.
            boolean hasMoreData = true;

            if (statusCode == 200) {
                try {
                    int result = response.getInt("errcode");
                    if (result == 0) {
                        ArrayList<DealOrder> list = BeanParser.parseDealOrders(response
                                .getJSONObject("data").getJSONArray("rows"));
                        if (isRefresh) {
                            if (list == null || list.size() == 0 || list.isEmpty()) {
                                refreshView.showEmptyView(true);
                            } else {
                                refreshView.showEmptyView(false);
                            }
                            // On refresh the parsed list replaces deals outright, so earlier pages
                            // are dropped.
                            deals = list;
                        } else {
                            deals.addAll(list);
                        }
                        adapter.setDealOrders(deals);
                        int total = response.getJSONObject("data").getInt("total");
                        // With rows=5 and a total of 12, successive loads give 5, 10 and 12 items.
                        // The third matches the total and ends paging; only an exact match stops
                        // it.
                        if (deals.size() == total) {
                            hasMoreData = false;
                        }
                    } else {
                        Toast.makeText(context, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                        hasMoreData = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasMoreData = false;
                }
            } else {
                hasMoreData = false;
            }
            // Both completion calls run whichever direction started the request. The notice flag
            // is cleared here and set in onFailure.
            refreshView.onPullDownRefreshComplete();
            refreshView.onPullUpRefreshComplete();
            refreshView.setNotice(false);
            refreshView.setHasMoreData(hasMoreData, isRefresh);
            updateRefreshTime();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failed load-more rolls page back so the next attempt asks for the same page again.
            // A failed refresh leaves page at 1.
            if (!isRefresh) {
                page--;
            }
            refreshView.onPullDownRefreshComplete();
            refreshView.onPullUpRefreshComplete();
            refreshView.setNotice(true);
        }
    };

    /**
     * Shows the current time in month-day hour:minute form as the last-updated label.
     */
    private void updateRefreshTime() {
        String label = formatTime(System.currentTimeMillis());
        refreshView.setLastUpdatedLabel(label);
    }

    private String formatTime(long time) {
        // Zero maps to an empty label; any other millisecond value is formatted with dateFormat.
        return 0 == time ? "" : dateFormat.format(new Date(time));
    }
}
