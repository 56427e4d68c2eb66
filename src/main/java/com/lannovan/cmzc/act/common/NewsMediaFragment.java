/*
 * Shows a paged list of media news from a remote JSON API in a pull-to-refresh list, and tapping
 * an item opens that item's own link in WebActivity. A pull-down asks for page 1 and replaces the
 * list. Scrolling to the end asks for the next page and appends it. Each request posts a JSON body
 * with page index, page size and a fixed type code. The listener and the shared responseHandler
 * coordinate through page, refreshing and newsList.
 */
package com.lannovan.cmzc.act.common;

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
import com.lannovan.cmzc.adapter.NewsAdapter;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.Logger;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMediaFragment extends Fragment {
    /**
     * Set in onAttach and needed to build the list, post the request and show toasts. It is null
     * until the fragment is attached.
     */
    private Context context;

    private SimpleDateFormat dateFormat;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private NewsAdapter adapter;

    private List<News> newsList;

    private int page = 1;
    private boolean refreshing = true;
    private int pageSize = 10;

    public NewsMediaFragment() {
        newsList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshListView = new PullToRefreshListView(context);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        adapter = new NewsAdapter(context, newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WebActivity.class);
                // Uses the link stored on the item. The item is found in newsList by position, so
                // newsList has to match the rows the adapter shows.
                intent.putExtra("extra_weburl", newsList.get(position).getLink());
                startActivity(intent);
            }
        });

        // A pull-down sets refreshing and resets page to 1. Scrolling to the end clears refreshing
        // and advances page before the request, and the response handler reads both values.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                page = 1;
                requestNews();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                page++;
                requestNews();
            }
        });

        updateRefreshLabel();

        // Starts the first load through the pull-down path, so page 1 is requested and replaces
        // any rows.
        refreshListView.doPullRefreshing(true, 500);
        return refreshListView;
    }

    /**
     * Builds a new client for each call. Gson turns the map into a JSON object with pageindex,
     * pagesize and type, and the bytes are posted with the application/json content type.
     */
    private void requestNews() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        Map<String,Object> params = new HashMap<>();
        params.put("pageindex", page);
        params.put("pagesize", pageSize);
        params.put("type", 11);
        String json = new Gson().toJson(params);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        asyncHttpClient.post(context, "http://api.newsapp.example:80/api/news/list", entity,
                "application/json", responseHandler);
    }

    /**
     * One handler instance handles every response, using page and refreshing as they stand when
     * the response arrives.
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // hasMore stays true only for a 200 status with errcode 0, parsed JSON and fewer
            // loaded rows than total. Every other path clears it.
            boolean hasMore = true;
            if (statusCode == 200) {
                // Logs the raw response through Logger under the "news" tag before parsing.
                Logger.logDebug("news", response.toString());
                try {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
                        ArrayList<News> list = BeanParser.parseNews(rows);
                        if (refreshing) {
                            if (list == null || list.size() == 0 || list.isEmpty()) {
                                refreshListView.showEmptyView(true);
                            } else {
                                refreshListView.showEmptyView(false);
                            }
                            // On refresh the parsed list replaces newsList. Otherwise its rows are
                            // appended, and in both cases setNewsList passes the result to the
                            // adapter.
                            newsList = list;
                        } else {
                            newsList.addAll(list);
                        }
                        adapter.setNewsList(newsList);
                        int total = response.getJSONObject("data").getInt("total");
                        // Example with pageSize 10 and total 25: 10, then 20 rows keep loading on,
                        // and the third page brings the count to 25, which equals total, so
                        // loading stops.
                        if (newsList.size() == total) {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                        // ErrorMessages turns the server's errcode into text, shown as a short
                        // toast.
                        Toast.makeText(context, ErrorMessages.getMessage(errcode), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // Clears the notice flag that onFailure sets after a failed request.
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMore, refreshing);
            updateRefreshLabel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
            // Reverses the page++ done in onPullUpToRefresh, so a retry asks for the same page. If
            // page 4 fails, page goes back to 3 and the next scroll requests 4 again. On refresh,
            // page stays 1.
            if (!refreshing) page--;
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(true);
        }
    };

    private void updateRefreshLabel() {
        long time = System.currentTimeMillis();
        String text = formatTime(time);
        refreshListView.setLastUpdatedLabel(text);
    }

    private String formatTime(long time) {
        // Formats as month-day hour:minute. A zero time gives an empty label.
        return 0L == time ? "" : dateFormat.format(new Date(time));
    }
}
