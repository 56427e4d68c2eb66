/*
 * Shows a paged news list from a remote JSON API in a pull-to-refresh list, and tapping an item
 * opens its detail page, built from the item's id, in WebActivity. Each pull-down or scroll to the
 * end posts a JSON body with page index, page size and a fixed type code. The shared
 * responseHandler then replaces or appends rows according to the refreshing flag that the gesture
 * set. The listener and the handler share page, refreshing and newsList.
 */
package com.lannovan.cmzc.act.common;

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
import com.lannovan.cmzc.adapter.NewsListAdapter;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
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

public class NewOpinionFragment extends Fragment {
    /**
     * Set in onAttach and used to build views, to make the HTTP call and for toasts. It is null
     * until the fragment is attached.
     */
    private Context context;

    private SimpleDateFormat dateFormat;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    private NewsListAdapter adapter;

    private List<News> newsList;

    private int page = 1;
    private boolean refreshing = true;
    private int pageSize = 10;

    public NewOpinionFragment() {
        newsList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshListView = new PullToRefreshListView(context);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        adapter = new NewsListAdapter(context, newsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WebActivity.class);
                // Looks the item up in newsList by position, so newsList has to stay in step with
                // the adapter's rows. onSuccess keeps them in step by calling setNewsList after
                // every change.
                intent.putExtra("extra_weburl", "https://m.newsapp.example/Account/MessageDetail?nid=" + newsList.get(position).getId());
                startActivity(intent);
            }
        });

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
        // the list.
        refreshListView.doPullRefreshing(true, 500);
        return refreshListView;
    }

    /**
     * Each request uses a new client. Gson serializes the params map into a JSON object with
     * pageindex, pagesize and type, and the bytes are posted as application/json.
     */
    private void requestNews() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        Map<String,Object> params = new HashMap<>();
        params.put("pageindex", page);
        params.put("pagesize", pageSize);
        params.put("type", 16);
        String json = new Gson().toJson(params);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        asyncHttpClient.post(context, "http://api.newsapp.example:80/api/news/list", entity,
                "application/json", responseHandler);
    }

    /**
     * One handler instance serves every request, so it reads page and refreshing as they stand
     * when the response arrives.
     */
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // hasMore starts true and is cleared on a non-200 status, a nonzero errcode, a JSON
            // error, or when the loaded count reaches the server's total.
            boolean hasMore = true;
            if (statusCode == 200) {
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
                            newsList = list;
                        } else {
                            newsList.addAll(list);
                        }
                        adapter.setNewsList(newsList);
                        int total = response.getJSONObject("data").getInt("total");
                        // Example with pageSize 10 and total 25: after pages 1 and 2 the list
                        // holds 20, so loading continues. Page 3 brings it to 25, which equals
                        // total, so scroll loading stops.
                        if (newsList.size() == total) {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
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
            // Clears the notice flag that onFailure sets.
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMore, refreshing);
            updateRefreshLabel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
            // Undoes the increment made in onPullUpToRefresh, so the next scroll retries the same
            // page. A failed page 3 sets page back to 2, and the next attempt asks for page 3
            // again. A failed refresh leaves page at 1.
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
        // Uses the month-day hour:minute pattern in the default locale. A time of zero gives an
        // empty label.
        return 0L == time ? "" : dateFormat.format(new Date(time));
    }
}
