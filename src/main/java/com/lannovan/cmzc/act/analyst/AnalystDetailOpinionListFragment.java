/*
 * Lists one analyst's opinions inside a page of the parallax pager, loading them a page at a time
 * when the footer is tapped. The analyst id comes from the hosting activity's intent. Each request
 * posts that id with pageIndex and pageSize as JSON, and the callback appends the rows, advances
 * the page and redraws the footer. A placeholder header row sits above the items so the list
 * starts below the sliding header, which shifts every item position by one. The footer serves as
 * the load-more button, the loading indicator and the empty-state message.
 */
package com.lannovan.cmzc.act.analyst;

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
import com.lannovan.cmzc.adapter.TopicAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

//分析师处的观点列表
public class AnalystDetailOpinionListFragment extends ListViewFragment {
    public static final String TAG = AnalystDetailOpinionListFragment.class.getSimpleName();

    /**
     * Kept from onAttach for the adapter, the intents and the HTTP request.
     */
    private Context context;
    private TopicAdapter adapter;
    /**
     * Only ever appended to, so it grows with each loaded page.
     */
    private List<Topic> opinions = new ArrayList<>();
    private int analystId;

    private View footerView;
    private View footerProgress;
    private TextView footerHint;

    /**
     * The next page to fetch. It advances only after a successful load, so after a failed request
     * the next tap asks for the same page again.
     */
    private int pageIndex = 1;
    private int pageSize = 5;

    //实例化fragment
    public static Fragment newInstance(int position) {
        Fragment f = new AnalystDetailOpinionListFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Uses the same key the list screen sets, defaulting to 0 when it is missing.
        analystId = getActivity().getIntent().getIntExtra("extra_analyst_id", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mPosition comes from the arguments set in newInstance.
        mPosition = getArguments().getInt("position");

        View root = inflater.inflate(R.layout.parallax_fragment_list_view, container, false);
        mListView = (ListView) root.findViewById(R.id.listview);

        adapter = new TopicAdapter(context, opinions);
        // 头部占位
        View placeholderView = inflater.inflate(
                R.layout.parallax_analyst_header_placeholder, mListView, false);
        // The placeholder takes list position 0, which the click handler skips.
        mListView.addHeaderView(placeholderView);

        footerView = inflater.inflate(R.layout.pull_to_load_footer, mListView, false);
        footerProgress = footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        // Added as not selectable, so tapping it does not fire the item click listener. The header
        // and footer are both added before setAdapter, as older platform versions require.
        mListView.addFooterView(footerView, null, false);

        mListView.setAdapter(adapter);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so the loading text set below stays visible until
                // the callback redraws the footer.
                requestOpinions();

                footerProgress.setVisibility(View.VISIBLE);
                footerHint.setText("正在加载……");
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the list index is position - 1; tapping the
                // first opinion gives position 1 and index 0.
                if (position > 0) {
                    Intent intent = new Intent(context, AnalystOpinionDetailActivity.class);
                    intent.putExtra("extra_analyst_opinion", opinions.get(position - 1));
                    intent.putExtra("extra_analyst_go_detail", false);
                    startActivity(intent);
                }
            }

        });
        setListViewOnScrollListener();
        // The first page is requested as soon as the view is created.
        requestOpinions();

        return root;
    }

    private void requestOpinions() {
        AsyncHttpClient client = new AsyncHttpClient();

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("analystid", analystId);
        data.put("pageindex", pageIndex);
        data.put("pagesize", pageSize);
        Gson gson = new Gson();
        String json = gson.toJson(data);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        client.post(context, "http://api.app.example:80/api/analyst/standpointlist", entity, "application/json", httpCallback);
    }

    private JsonHttpResponseHandler httpCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject resp) {
            if (statusCode == 200) {
                try {
                    int errCode = resp.getInt("errcode");

                    if (errCode == 0) {
                        ArrayList<Topic> topics = BeanParser.parseTopics(resp.getJSONObject("data").getJSONArray("rows"));
                        opinions.addAll(topics);
                        int totalCount = resp.getJSONObject("data").getInt("total");
                        // For example, 5 loaded of 12 gives hasMore true. showEmpty is true only
                        // when the list is still empty after this load.
                        boolean hasMore = (opinions.size() != totalCount) ? true : false;
                        boolean showEmpty = (opinions.size() > 0) ? false : true;


                        adapter.setTopics(opinions);
                        // Advances after appending, so the next footer tap asks for the following
                        // page.
                        pageIndex++;
                        updateFooter(hasMore, footerView, footerProgress, footerHint, showEmpty);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable th,
                                    JSONObject response) {

        }
    };

    //根据是否还有更多数据更新底部加载栏
    private void updateFooter(boolean hasMore, View footerView,
                              View progressbar, TextView hintView, boolean showEmpty) {
        // There are three states, with the progress bar hidden in each. When more rows exist, the
        // footer is clickable with a load-more hint. When none remain and nothing is loaded, it
        // shows a non-clickable empty notice. When none remain but rows exist, it is hidden.
        if (hasMore) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setClickable(true);
            progressbar.setVisibility(View.GONE);
            hintView.setText("点击加载更多");
        } else {
            footerView.setClickable(false);
            progressbar.setVisibility(View.GONE);

            if (showEmpty) {
                footerView.setVisibility(View.VISIBLE);
                hintView.setText("抱歉，暂时没有数据");
            } else {
                footerView.setVisibility(View.GONE);
            }

        }
    }
}
