/*
 * Lists a product's notices in a parallax ListView, fetched page by page by JSON POST, and opens a
 * tapped notice in WebActivity. onCreateView adds a header placeholder and a clickable footer,
 * then starts loadNews. newsHandler appends each page to newsList, advances pageIndex and calls
 * updateFooter. isLoading blocks repeat footer clicks until the handler's onFinish. No code in
 * this class clears newsList or resets pageIndex, so pages are only ever appended.
 */
package com.lannovan.cmzc.act.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.desmond.parallaxviewpager.ListViewFragment;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.adapter.MarketDetailNoticeAdapter;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.parser.BeanParser;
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

public class MarketDetailNoticeListFragment extends ListViewFragment {
    public static final String TAG = MarketDetailNoticeListFragment.class.getSimpleName();
    private Context mContext;

    private String productCode;

    private View footerView;
    private View footerProgressBar;
    private TextView footerHintView;

    /**
     * Shared with the adapter. It only grows, page by page, and item clicks index into it.
     */
    private List<News> newsList = new ArrayList<>();
    private MarketDetailNoticeAdapter newsAdapter;

    /**
     * 1-based number of the next page to fetch, advanced only after a successful reply.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    private boolean isLoading = false;

    public static Fragment newInstance(int position) {
        Fragment fragment = new MarketDetailNoticeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Read here so the code is set before onCreateView issues the first loadNews.
        productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.parallax_fragment_list_view, container, false);

        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setDivider(null);
        newsAdapter = new MarketDetailNoticeAdapter(mContext, newsList);

        // The placeholder takes list position 0 and shifts every notice down by one, which the
        // item-click handler undoes.
        View headerView = inflater.inflate(R.layout.parallax_market_header_placeholder, mListView, false);
        mListView.addHeaderView(headerView);

        footerView      = inflater.inflate(R.layout.pull_to_load_footer, mListView, false);
        footerProgressBar = footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        footerHintView  = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        // Added as not selectable, so tapping it fires no item click; its own click listener loads
        // the next page. The header and footer are added before setAdapter.
        mListView.addFooterView(footerView, null, false);
        mListView.setAdapter(newsAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header placeholder
                if (position > 0) {
                    Intent nextIntent = new Intent(mContext, WebActivity.class);
                    // Position 3, for example, maps to newsList index 2, and that notice's id
                    // becomes the nid query value of the page WebActivity opens.
                    String weburl = "https://m.market.example/Account/MessageDetail?nid="+newsList.get(position-1).getId();
                    nextIntent.putExtra("extra_weburl", weburl);
                    startActivity(nextIntent);
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a page request is in flight, so the same page is not
                // requested twice.
                if (isLoading) return;
                loadNews();
                footerProgressBar.setVisibility(View.VISIBLE);
                footerHintView.setText("正在加载……");
            }
        });

        setListViewOnScrollListener();
        loadNews();

        return view;
    }

    /**
     * Reads the same reply shape as the list requests elsewhere: errcode, data.rows and
     * data.total. A non-200 status or non-zero errcode changes nothing, and a JSONException is
     * only printed.
     */
    private JsonHttpResponseHandler newsHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200) {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        JSONObject
                                data      = response.getJSONObject("data");
                        JSONArray
                                rows      = data.getJSONArray("rows");
                        ArrayList<News> pageNews = BeanParser.parseNews(rows);
                        // Always appended, so the first page lands on the initially empty list.
                        newsList.addAll(pageNews);
                        newsAdapter.setNewsList(newsList);

                        int total = response.getJSONObject("data").getInt("total");
                        // With total 7, page 1 gives 5 ≠ 7 and keeps "load more"; page 2 adds 2,
                        // reaches 7 and hides the footer. With total 0, the empty list shows the
                        // "no data" hint.
                        boolean loadMoreEnable = newsList.size() != total;
                        boolean isEmpty = newsList.size() > 0 ? false : true;
                        ++pageIndex;
                        updateFooter(loadMoreEnable, isEmpty);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        }

        @Override
        public void onFinish() {
            // Runs after success or failure, re-enabling footer clicks.
            isLoading = false;
        }
    };

    private void loadNews() {
        isLoading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        Map params = new HashMap();
        params.put("pCode", productCode);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        String json = new Gson().toJson(params);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        String url = "http://api.market.example:80/api/news/productnews";
        client.post(mContext, url, entity, "application/json", newsHandler);
    }

    /**
     * Footer states: clickable "load more" while items remain; a visible, unclickable "no data"
     * hint when nothing was found; hidden once everything is loaded. The progress bar is hidden in
     * all three.
     */
    private void updateFooter(boolean loadMoreEnable, boolean isEmpty) {
        if (loadMoreEnable) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setClickable(true);
            footerProgressBar.setVisibility(View.GONE);
            footerHintView.setText("点击加载更多");
        } else {
            footerView.setClickable(false);
            footerProgressBar.setVisibility(View.GONE);

            if (isEmpty) {
                footerView.setVisibility(View.VISIBLE);
                footerHintView.setText("抱歉，暂时没有数据");
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

}
