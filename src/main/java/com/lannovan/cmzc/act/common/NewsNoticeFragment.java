/*
 * Shows a paged news list in a pull-to-refresh list view, loading pages from a JSON endpoint and
 * opening an item's detail page in WebActivity when tapped. Pulling down resets to page 1 and
 * replaces the list, while scrolling to the end advances pageIndex and appends. Both gestures go
 * through requestNewsList, and the one shared responseHandler reads isRefresh and pageIndex to
 * choose between replacing and appending, to decide whether more data remains, and to roll the
 * page back when a load-more fails. onAttach must run before onCreateView because the view and the
 * adapter are built from the stored context.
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

import org.json.JSONException;
import org.json.JSONObject;

public class NewsNoticeFragment extends Fragment {

    /**
     * Backing list for the adapter; a refresh swaps in a new instance, so every response hands the
     * list back to the adapter through setNewsList.
     */
    private List<News> newsList = new ArrayList<News>();

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private NewsListAdapter adapter;

    private Context context;
    /**
     * Format for the "last updated" label, month-day hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * One-based page number sent as "pageindex"; it stays at 1 after a refresh and counts up with
     * each load-more.
     */
    private int pageIndex = 1;
    /**
     * Tells the shared handler whether the request in flight came from a pull-down (replace) or a
     * load-more (append).
     */
    private boolean isRefresh = true;
    private int pageSize = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshListView = new PullToRefreshListView(context);
        refreshListView.setPullLoadEnabled(false);
        // Further pages load when the list is scrolled to its end, not on a pull-up gesture.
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
                // The tapped position indexes newsList directly, because no header rows are added
                // to this list.
                intent.putExtra("extra_weburl", "https://m.company.example/Account/MessageDetail?nid=" + newsList.get(position).getId());
                startActivity(intent);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                // Both values are reset before the request so the handler treats the response as a
                // fresh first page.
                pageIndex = 1;
                requestNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // The page is advanced before the request; onFailure moves it back so the next
                // scroll asks for the same page again.
                pageIndex++;
                requestNewsList();
            }
        });

        updateLastUpdatedLabel();
        refreshListView.doPullRefreshing(true, 500);

        return refreshListView;
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            // Every error path below sets this to false, so after an error the list stops offering
            // to load more.
            boolean hasMore = true;

            if (statusCode == 200) {
                try {
                    int errCode = response.getInt("errcode");
                    if (errCode == 0) {
                        ArrayList<News> list = BeanParser.parseNews(response.getJSONObject("data").getJSONArray("rows"));
                        if (isRefresh) {
                            // The empty view is only updated on a refresh, so an empty load-more
                            // page leaves the current view as it is.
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
                        // For example, with total 23 and pageSize 10, the size after pages 1, 2
                        // and 3 is 10, 20 and 23, giving hasMore true, true, then false.
                        hasMore = newsList.size() == total?false:true;
                    } else {
                        Toast.makeText(context, ErrorMessages.getMessage(errCode), Toast.LENGTH_SHORT).show();
                        hasMore = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }
            // Both completion calls are made because the shared handler cannot tell which gesture
            // started the request.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMore, isRefresh);
            updateLastUpdatedLabel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            // Only a load-more moved the page forward, so only that case is undone; a failed
            // refresh keeps page 1.
            if (!isRefresh) pageIndex--;
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            // The notice flag is set on failure and cleared by onSuccess.
            refreshListView.setNotice(true);
        }

    };

    /**
     * Builds a new client for each call and posts a JSON body with pageindex, pagesize 10 and type
     * 8; callers must set isRefresh and pageIndex first, since the shared handler reads them when
     * the reply arrives.
     */
    private void requestNewsList() {
        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageindex", pageIndex);
        map.put("pagesize", pageSize);
        map.put("type", 8);
        String data = new Gson().toJson(map);
        // getBytes uses the platform's default charset.
        ByteArrayEntity entity = new ByteArrayEntity(data.getBytes());

        client.post(context, "http://api.company.example:80/api/news/list", entity,
                "application/json", responseHandler);
    }

    private void updateLastUpdatedLabel() {
        String lastUpdatedTime = formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(lastUpdatedTime);
    }

    private String formatTime(long lastUpdatedTime) {
        // A zero timestamp gives an empty label rather than a formatted epoch date.
        if (0 == lastUpdatedTime) {
            return "";
        }
        return dateFormat.format(new Date(lastUpdatedTime));
    }

}
