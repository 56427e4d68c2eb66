/*
 * Shows a product's discussion topics in a parallax scroll page, fetched five at a time by JSON
 * POST, and lets a logged-in user post a new topic. onCreateView wires the views and fires the
 * first loadTopics. topicsHandler merges each reply into topics, advances pageIndex and redraws
 * the footer through updateFooter. The footer doubles as a "load more" button, guarded by
 * isLoading, which loadTopics sets and the handler's onFinish clears. A successful post through
 * submitComment resets pageIndex to 1 and reloads, so the first-page reply replaces the list
 * instead of appending to it.
 */
package com.lannovan.cmzc.act.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.desmond.parallaxviewpager.NotifyingScrollView;
import com.desmond.parallaxviewpager.ScrollViewFragment;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.MarketDetailTopicAdapter;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.google.gson.Gson;
import com.linearlistview.LinearListView;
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

public class MarketDetailMarketFragment extends ScrollViewFragment {
    public static final String TAG = MarketDetailMarketFragment.class.getSimpleName();
    /**
     * Set in onAttach and used afterwards for the adapter, the toasts and both HTTP calls.
     */
    private Context mContext;

    /**
     * Read from the hosting activity's intent in onAttach and sent as pCode in both the list
     * request and the post request; it is null when the intent lacks the extra.
     */
    private String productCode;

    private LinearListView commentListView;
    private View footerView;
    private View footerProgressBar;
    private TextView footerHintView;
    private EditText commentEdit;
    private Button submitButton;

    private List<Topic> topics = new ArrayList<>();
    private MarketDetailTopicAdapter topicAdapter;

    /**
     * 1-based number of the next page to fetch. It is advanced only by a successful list reply and
     * reset to 1 after a successful post.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    /**
     * True from loadTopics until the list handler's onFinish; a footer click while it is set is
     * ignored, so only one page request runs at a time.
     */
    private boolean isLoading = false;

    /**
     * The position goes into the arguments Bundle so onCreateView can copy it into the base
     * class's mPosition; arguments are restored when the fragment is recreated.
     */
    public static Fragment newInstance(int position) {
        Fragment fragment = new MarketDetailMarketFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Reading the code here, before onCreateView, makes sure it is set when the adapter is
        // built and the first request is sent.
        productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.parallax_fragment_market_comment_scroll_view, container, false);

        commentListView = (LinearListView) view.findViewById(R.id.llv_comment);
        // The adapter starts with the current list instance, but topics is reassigned on every
        // page-1 reply, so the handler hands the current list back through setTopics each time.
        topicAdapter = new MarketDetailTopicAdapter(mContext, topics, pageSize, productCode);

        footerView = view.findViewById(R.id.ll_comment_footer);
        footerProgressBar = footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        footerHintView = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        commentListView.setAdapter(topicAdapter);

        // The progress bar and loading hint are shown only after the request has started;
        // updateFooter hides the progress bar again when a successful reply arrives.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) return;
                loadTopics();
                footerProgressBar.setVisibility(View.VISIBLE);
                footerHintView.setText("正在加载……");
            }
        });

        commentEdit = (EditText) view.findViewById(R.id.et_comment_content);
        submitButton = (Button) view.findViewById(R.id.btn_comment_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });

        // mScrollView is a base-class field and must be assigned before
        // setScrollViewOnScrollListener, which attaches its listener to that view.
        mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
        setScrollViewOnScrollListener();
        // Loads page 1 as soon as the view exists.
        loadTopics();

        return view;
    }

    /**
     * Expects JSON with errcode, data.rows and data.total. Any status other than 200 or any
     * non-zero errcode leaves the list and footer unchanged; a missing key throws JSONException,
     * which is printed and otherwise ignored.
     */
    private JsonHttpResponseHandler topicsHandler = new JsonHttpResponseHandler() {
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
                        ArrayList<Topic> topicList = BeanParser.parseTopics(rows);
                        // Page 1 (the first load, or the reload after a post) replaces the list;
                        // later pages are appended.
                        if (pageIndex == 1) {
                            topics = topicList;
                        } else {
                            topics.addAll(topicList);
                        }

                        int total = response.getJSONObject("data").getInt("total");
                        // With total 12 and pageSize 5, pages 1 and 2 give 10 items, and 10 ≠ 12
                        // keeps "load more"; page 3 brings the count to 12 and hides the footer.
                        boolean loadMoreEnable = topics.size() != total;
                        boolean isEmpty = topics.size() > 0 ? false : true;
                        topicAdapter.setTopics(topics);
                        // Advanced only here, so a request that brings no successful reply is
                        // retried for the same page on the next footer click.
                        ++pageIndex;
                        updateFooter(loadMoreEnable, footerView, footerProgressBar, footerHintView, isEmpty);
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
            // onFinish runs after success and after failure alike, so the footer can always be
            // clicked again once a request ends.
            isLoading = false;
        }
    };

    /**
     * On errcode 0 the list is reloaded from page 1 and the input is cleared; any other errcode is
     * shown as the text ErrorMessages maps it to.
     */
    private JsonHttpResponseHandler submitHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200) {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        // Going back to page 1 makes the reply replace the list, so the new topic
                        // shows up in a fresh first page.
                        pageIndex = 1;
                        loadTopics();
                        Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
                        commentEdit.setText("");
                    } else {
                        String msg = ErrorMessages.getMessage(errcode);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        }
    };

    private void loadTopics() {
        isLoading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        // The body is a JSON object with pCode, pageindex and pagesize, for example pageindex 2
        // and pagesize 5 for the second page.
        Map params = new HashMap();
        params.put("pCode", productCode);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        String json = new Gson().toJson(params);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        String url = "http://api.market.example:80/api/topic/producttopics";
        // Each call makes its own client, but the single shared topicsHandler receives every
        // reply.
        client.post(mContext, url, entity, "application/json", topicsHandler);
    }

    private void submitComment() {
        // The request is built and sent only inside the login callback, so the token read below
        // comes after the login check.
        LoginUtils.checkLoginAndRefresh(mContext, new LoginCallback() {
            @Override
            public void onComplete() {
                // The text is trimmed, so input of only whitespace counts as empty: a toast is
                // shown and no request is sent.
                String content = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    AsyncHttpClient client = new AsyncHttpClient();
                    String accessToken = SharedPrefs.getString(mContext, "sharedpreference_access_token");
                    // The stored access token is sent as a Bearer Authorization header.
                    client.addHeader("Authorization", "Bearer " + accessToken);
                    Map params = new HashMap();
                    params.put("pCode", productCode);
                    params.put("content", content);
                    String json = new Gson().toJson(params);
                    ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

                    String url = "https://api.market.example/api/topic/createproducttopic";
                    client.post(mContext, url, entity, "application/json", submitHandler);
                }
            }
        });
    }

    /**
     * Three footer states. If there is more to load, the footer is clickable with the "load more"
     * hint. If the list is fully loaded but empty, it stays visible and unclickable with the "no
     * data" hint. If it is fully loaded and not empty, it is hidden. The progress bar is hidden in
     * every case.
     */
    private void updateFooter(boolean loadMoreEnable, View footerView, View footerProgressBar,
                              TextView footerHintView, boolean isEmpty) {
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
