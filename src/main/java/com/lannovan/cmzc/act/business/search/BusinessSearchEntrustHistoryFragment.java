/*
 * Shows a paged list of entrust records in a pull-to-refresh list and opens an entrust detail
 * screen for a tapped row. A pull down sets refreshing and page 1, and scrolling to the end sets
 * page to the next number; either way loadData waits for the login check, then posts page and rows
 * as JSON. The single responseHandler replaces or extends dataList, passes it to the adapter and
 * ends paging once the list size equals the server total. The listeners and the handler share the
 * page, refreshing and dataList fields, and context comes from onAttach, which runs before
 * onCreateView.
 */
package com.lannovan.cmzc.act.business.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.EntrustAdapter;
import com.lannovan.cmzc.bean.Entrust;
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

public class BusinessSearchEntrustHistoryFragment extends Fragment {
    private Context context;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private EntrustAdapter adapter;
    /**
     * The same object is held by the adapter and read by the click listener; a reload swaps in the
     * parsed list, and the adapter is updated to match.
     */
    private List<Entrust> dataList = new ArrayList<>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Starts at 1, is reset to 1 on a pull down and is incremented on a scroll-load; a failed
     * append moves it back.
     */
    private int page = 1;
    /**
     * Tells the shared handler whether the current response should replace the list or be appended
     * to it.
     */
    private boolean refreshing = true;
    /**
     * With 5 rows per page, page 2 asks for rows 6 to 10.
     */
    private int pageSize = 5;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The widget is created and returned directly, without inflating a layout.
        refreshListView = new PullToRefreshListView(context);
        refreshListView.setPullLoadEnabled(false);
        // More rows are loaded by scrolling to the end, not by a pull-up gesture.
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        adapter = new EntrustAdapter(context, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BusinessEntrustDetailActivity.class);
                intent.putExtra("extra_entrust_item_detail", dataList.get(position));
                startActivity(intent);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reload from the first page
                refreshing = true;
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Append the next page
                refreshing = false;
                page++;
                loadData();
            }
        });

        refreshLastUpdatedLabel();
        // Triggers a pull refresh at creation, so the list fills without the user pulling.
        refreshListView.doPullRefreshing(true, 500);
        return refreshListView;
    }

    private void loadData() {
        LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
            @Override
            public void onComplete() {
                AsyncHttpClient httpClient = new AsyncHttpClient();
                // The token is read inside the callback, after the login check has finished.
                httpClient.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context, "sharedpreference_access_token"));
                Map<String, Object> map = new HashMap<>();
                map.put("page", page);
                map.put("rows", pageSize);
                Gson gson = new Gson();
                String json = gson.toJson(map);
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
                httpClient.post(context, "https://api.example/api/order/bak", entity, "application/json", responseHandler);
            }
        });
    }

    /**
     * Shared by every request, so it relies on refreshing and page still matching the request that
     * produced the response.
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            boolean hasMoreData = true;
            if (statusCode == 200) {
                try {
                    int errCode = response.getInt("errcode");
                    if (0 == errCode) {
                        ArrayList<Entrust> entrusts = BeanParser.parseEntrusts(response.getJSONObject("data").getJSONArray("rows"));

                        if (refreshing) {
                            // An empty or null first page shows the empty-state image, and any
                            // rows hide it.
                            if (null != entrusts && 0 != entrusts.size() && !entrusts.isEmpty()) {
                                refreshListView.showEmptyView(false);
                            } else {
                                refreshListView.showEmptyView(true);
                            }
                            // Replaces the list rather than clearing it, so rows from earlier
                            // pages are dropped.
                            dataList = entrusts;
                        } else {
                            dataList.addAll(entrusts);
                        }

                        adapter.setEntrusts(dataList);

                        int total = response.getJSONObject("data").getInt("total");
                        // With a total of 7 and pages of 5, the sizes are 5 and then 7, and the
                        // second response stops paging.
                        if (dataList.size() == total) {
                            hasMoreData = false;
                        }
                    } else {
                        hasMoreData = false;
                        // A nonzero errcode shows its mapped message and stops paging; the list is
                        // left unchanged.
                        Toast.makeText(context, ErrorMessages.getMessage(errCode), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasMoreData = false;
                }
            } else {
                hasMoreData = false;
            }

            // Both indicators are completed whichever gesture started the load.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMoreData, refreshing);
            refreshLastUpdatedLabel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            if (!refreshing) {
                // Steps back the page advanced by the scroll-load so the same page is asked for
                // next time; a reload needs no change.
                page--;
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(true);
        }
    };

    /**
     * Sets the widget's label to the current time as month-day and 24-hour hour:minute, at
     * creation and after each successful response.
     */
    private void refreshLastUpdatedLabel() {
        String label = formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    private String formatTime(long time) {
        if (0 == time) {
            return "";
        }

        return dateFormat.format(new Date(time));
    }
}
