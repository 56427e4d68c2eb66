/*
 * Shows a paged list of analyst standpoints for the product whose code the host activity's intent
 * carries, inside a parallax list with a header placeholder and a tappable footer. onAttach reads
 * the product code, and onCreateView builds the list and requests the first page. Each footer tap
 * requests the next page through the same handler. That handler replaces the list for page 1,
 * appends later pages, advances pageIndex and sets the footer from the server's total, while
 * isLoading blocks overlapping requests.
 */
package com.lannovan.cmzc.act.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.desmond.parallaxviewpager.ListViewFragment;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.MarketDetailCommentAdapter;
import com.lannovan.cmzc.act.analyst.AnalystOpinionDetailActivity;
import com.lannovan.cmzc.bean.Topic;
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

/**
 * 行情详情页面评论列表Fragment
 */
public class MarketDetailCommentListFragment extends ListViewFragment {

    public static final String fragmentTag = MarketDetailCommentListFragment.class.getSimpleName();

    private MarketDetailCommentAdapter commentAdapter;
    private List<Topic> comments = new ArrayList<>();
    /**
     * Next page to request; starts at 1 and advances only after a successful reply.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    /**
     * True from the moment a request is sent until its handler's onFinish runs.
     */
    private boolean isLoading = false;
    private View footerView;
    private View footerProgress;
    private TextView footerHint;
    private Context context;
    private String productCode;

    /**
     * Stores the pager position in the arguments, and onCreateView copies it into the inherited
     * mPosition.
     */
    public static Fragment newInstance(int position) {
        Fragment f = new MarketDetailCommentListFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must have been started with the product code extra; every request sends this
        // value as pcode.
        productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");

        View v = inflater.inflate(R.layout.parallax_fragment_list_view, container, false);
        mListView = (ListView) v.findViewById(R.id.listview);
        mListView.setDivider(null);
        commentAdapter = new MarketDetailCommentAdapter(context, comments);
        View headerView = inflater.inflate(R.layout.parallax_market_header_placeholder, mListView, false);
        // The header placeholder takes list position 0, so comment rows sit one position higher
        // than their index in comments.
        mListView.addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.pull_to_load_footer, mListView, false);
        footerProgress = footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);

        // The footer is added as not selectable, so taps on it go to its own click listener and
        // not to the item listener.
        mListView.addFooterView(footerView, null, false);
        mListView.setAdapter(commentAdapter);

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is in flight, so the same page is not requested
                // twice.
                if (isLoading) return;
                requestComments();
                footerProgress.setVisibility(View.VISIBLE);
                footerHint.setText("正在加载……");
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header placeholder
                if (position > 0) {
                    Intent intent = new Intent(context, AnalystOpinionDetailActivity.class);
                    intent.putExtra("extra_analyst_opinion", comments.get(position - 1));
                    intent.putExtra("extra_analyst_go_detail", true);
                    startActivity(intent);
                }
            }

        });
        setListViewOnScrollListener();

        // The first page is requested each time the view is created.
        requestComments();

        return v;
    }

    /**
     * Posts a JSON body holding pcode, pageindex and pagesize; the reply goes to
     * commentListHandler.
     */
    private void requestComments() {
        isLoading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, Object> params = new HashMap<>();
        params.put("pcode", productCode);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        String json = new Gson().toJson(params);
        ByteArrayEntity requestEntity = new ByteArrayEntity(json.getBytes());
        client.post(context, "http://api.quotes.example:80/api/analyst/standpointlist", requestEntity, "application/json", commentListHandler);
    }

    private JsonHttpResponseHandler commentListHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200 && response.getInt("errcode") == 0) {
                    JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
                    ArrayList<Topic> topics = BeanParser.parseTopics(rows);
                    // Page 1 replaces the list and later pages are appended, so a reply for page 3
                    // adds to the ten rows already held.
                    if (pageIndex == 1) {
                        comments = topics;
                    } else {
                        comments.addAll(topics);
                    }
                    int total = response.getJSONObject("data").getInt("total");
                    boolean hasMore = false;
                    boolean showEmpty = false;
                    // With total 12 and page size 5, the footer offers more after pages 1 and 2
                    // (5, then 10 rows) and hides after page 3 (12 rows).
                    if (comments.size() != total) {
                        hasMore = true;
                    }
                    if (comments.size() <= 0) {
                        showEmpty = true;
                    }
                    commentAdapter.setTopics(comments);
                    // Advances only after a successful reply, so a failed tap asks for the same
                    // page again.
                    pageIndex++;
                    updateFooter(hasMore, showEmpty);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.e("TAG", String.valueOf(errorResponse));
        }

        @Override
        public void onFinish() {
            // onFinish runs after both success and failure, so the footer accepts taps again.
            isLoading = false;
        }

    };

    /**
     * With more data, the footer shows a tappable load-more hint. Otherwise it becomes untappable
     * and either shows the no-data hint (empty list) or hides.
     */
    private void updateFooter(boolean hasMore, boolean showEmpty) {
        if (hasMore) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setClickable(true);
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("点击加载更多");
        } else {
            footerView.setClickable(false);
            footerProgress.setVisibility(View.GONE);
            if (showEmpty) {
                footerView.setVisibility(View.VISIBLE);
                footerHint.setText("抱歉，暂时没有数据");
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

}
