/*
 * Shows a paged list of analysts with pull-down refresh and automatic loading when the list is
 * scrolled to the bottom. Both gestures lead to requestAnalystList, which posts the current
 * pageIndex and pageSize as a JSON body. The shared httpCallback then either replaces or extends
 * the analysts list, depending on the resetOnLoad value set by whichever gesture fired. The
 * adapter and the item click handler both read from the analysts field, so the callback hands
 * every new list to the adapter. Tapping a row opens the detail screen with that analyst's id.
 */
package com.lannovan.cmzc.act.analyst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.AnalystListAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.Analyst;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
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

public class AnalystActivity extends BaseActivity {
    private PullToRefreshListView refreshLayout;//实现某个View的下拉刷新
    protected ListView listView;
    private AnalystListAdapter adapter;
    /**
     * Backs both the adapter and the click handler. A reset load replaces it with a new list
     * object instead of clearing it, which is why the callback calls setAnalysts afterward.
     */
    private List<Analyst> analysts = new ArrayList<>();

    private int pageIndex = 1;
    /**
     * Read by the callback to choose between replacing the list and appending to it. It is set
     * just before each request, so the latest gesture decides.
     */
    private boolean resetOnLoad = true; //是否该重置列表
    /**
     * Also divides the list size when the next page is computed, so changing it changes which page
     * a scroll load asks for.
     */
    protected int pageSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyst);
        setupHeader();
        initListView();
    }

    private void setupHeader() {

    }

    private void initListView() {

        refreshLayout = (PullToRefreshListView) findViewById(R.id.lv);
        refreshLayout.setPullLoadEnabled(false);//取消上拉加载功能
        refreshLayout.setScrollLoadEnabled(true);//是否开启底部自动加载
        refreshLayout.setEmptyView(R.mipmap.list_empty_pic);

        listView = refreshLayout.getRefreshableView();
        listView.setDivider(null);//去除分隔线
        adapter = new AnalystListAdapter(this, analysts);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(AnalystActivity.this, AnalystDetailActivity.class);
                        // Passes the id under the key that the detail screen and its fragments
                        // read back, with 0 as their default.
                        intent.putExtra("extra_analyst_id", analysts.get(position).getId());
                        startActivity(intent);
                    }
                }
        );
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetOnLoad = true;
                pageIndex = 1;
                requestAnalystList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetOnLoad = false;
                // Picks the page after the fully loaded ones, derived from the current size so a
                // failed request never advances it. With 10 rows and pageSize 5 this asks for page
                // 3; with 7 rows, 7 / 5 + 1 asks for page 2 again.
                pageIndex = analysts.size() / pageSize + 1; // 已显示页数的下一页，请求失败后不跳页
                requestAnalystList();
            }
        });
        updateRefreshTime(refreshLayout);//更新刷新时间


        //刷新
        refreshLayout.doPullRefreshing(true, 500);
    }

    //请求分析师列表
    private void requestAnalystList() {
        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("pageindex", pageIndex);
        data.put("pagesize", pageSize);
        Gson gson = new Gson();
        String json = gson.toJson(data);//对象转JSON字符串
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

        // The JSON body is sent as application/json, and httpCallback handles the response.
        client.post(this, "http://api.app.example:80/api/analyst/list", entity, "application/json", httpCallback);
    }

    private JsonHttpResponseHandler httpCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject resp) {
            // Stays false on a non-200 status, a non-zero errcode or a JSON error, so the list
            // then stops offering more rows.
            boolean hasMore = false;
            if (statusCode == 200) {
                try {
                    int errCode = resp.getInt("errcode");
                    if (errCode == 0) {
                        ArrayList<Analyst> newAnalysts = BeanParser.parseAnalysts(resp.getJSONObject("data").getJSONArray("rows"));
                        if (resetOnLoad) {
                            analysts = newAnalysts;
                        } else {
                            analysts.addAll(newAnalysts);
                        }
                        adapter.setAnalysts(analysts);
                        int totalCount = resp.getJSONObject("data").getInt("total");
                        // More rows remain while the loaded count differs from the server total:
                        // 10 loaded of 23 gives true, and 23 of 23 gives false.
                        hasMore = (analysts.size() != totalCount) ? true : false;
                    } else {
                        showLongToast(ErrorMessages.getMessage(errCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //刷新完成，更新列表状态
            refreshLayout.onPullDownRefreshComplete();
            // Both completion calls run whichever gesture started the load, so either loading
            // state ends.
            refreshLayout.onPullUpRefreshComplete();
            refreshLayout.setNotice(false);
            refreshLayout.setHasMoreData(hasMore, resetOnLoad);
            updateRefreshTime(refreshLayout);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable th,
                                    JSONObject jsonObject) {
            refreshLayout.onPullDownRefreshComplete();
            refreshLayout.onPullUpRefreshComplete();
            // A failure ends both loading states and turns on the network notice, while the list
            // and the more-rows state stay as they were.
            refreshLayout.setNotice(true);//断网提示
        }
    };
}
