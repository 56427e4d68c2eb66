/*
 * Shows the user's holdings in a paged pull-to-refresh list, with an account summary header (total
 * assets, market value, profit, available and withdrawable amounts) and a recharge button above
 * the rows. Pulling down reloads page 1 of the holdings and also fetches the account summary.
 * Scrolling to the bottom appends the next page. A column-header row is attached to the list only
 * while there are holdings, and a sticky copy of it appears once that header row scrolls off.
 * Tapping a holding opens its detail screen. The fields page, isRefresh and headerAdded are shared
 * between the listeners and holdCallback.
 */
package com.lannovan.cmzc.act.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.ProductHoldAdapter;
import com.lannovan.cmzc.act.business.search.BusinessHoldDetailActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.ProductHold;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHoldFragment extends Fragment {

    private static final String logTag = "BusinessCancelFragment";

    private Context context;

    private ProductHoldAdapter adapter;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private View stickyHeader;
    private View listHeaderView;
    private View headerView;

    private TextView totalAssetsView;
    private TextView totalMarketValueView;
    private TextView totalProfitView;
    private TextView availableAmountView;
    private TextView desirableAmountView;
    private Button chargeButton;

    /**
     * Backs the adapter; a refresh replaces this reference and a load-more appends to it.
     */
    private List<ProductHold> holds = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private int page = 1; //请求页面
    private boolean isRefresh = true;
    private int pageSize = 5;
    /**
     * Despite its name, this is true while headerView is not in the list; holdCallback adds the
     * view and sets the flag to false, and removing the view sets it back to true.
     */
    private boolean headerAdded = true;
    private int attachCount = 0;
    /**
     * Formats the summary amounts to two decimals; 1234.5 becomes "1234.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();

        // The first call comes before onCreateView has created refreshListView, so the refresh
        // happens only on later calls, which come from BusinessCompatActivity.onPageSelected.
        if(attachCount > 0) {
            refreshListView.doPullRefreshing(true, 500);
        }
        attachCount++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_business_hold, container, false);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv);
        stickyHeader = view.findViewById(R.id.ll_list_header);
        // The summary block becomes the first list header (position 0), so it scrolls together
        // with the rows.
        listHeaderView = inflater.inflate(R.layout.layout_business_hold_header, null, false);

        totalAssetsView = (TextView) listHeaderView.findViewById(R.id.tv_zzc);
        totalMarketValueView = (TextView) listHeaderView.findViewById(R.id.tv_zsz);
        totalProfitView = (TextView) listHeaderView.findViewById(R.id.tv_zyk);
        availableAmountView = (TextView) listHeaderView.findViewById(R.id.tv_ky);
        desirableAmountView = (TextView) listHeaderView.findViewById(R.id.tv_kq);
        chargeButton = (Button) listHeaderView.findViewById(R.id.btn_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("extra_weburl", "https://m.service.example/Account/Recharge");
                startActivity(intent);
            }
        });

        // The column-header row; when it is attached it sits at position 1, after the summary
        // header.
        headerView = inflater.inflate(R.layout.layout_business_hold_list_header, null, false);

        refreshListView.setPullLoadEnabled(false); //设置上拉刷新是否可用
        refreshListView.setScrollLoadEnabled(true); //设置滚动到底自动加载是否可用

        //设置空页面
        refreshListView.setEmptyView(R.mipmap.order_hold_empty_pic);

        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        adapter = new ProductHoldAdapter(context, holds);

        listView.setAdapter(adapter);
        // Both headers are added with isSelectable false, so tapping them produces no item click.
        listView.addHeaderView(listHeaderView, null, false); //添加列表头
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Holdings start at position 2, after the summary and the column header, so
                // tapping position 3 opens holds[1].
                if(position > 1) {
                    Intent intent = new Intent(context, BusinessHoldDetailActivity.class);
                    intent.putExtra("extra_product_hold_item_detail", holds.get(position - 2));
                    startActivity(intent);
                }
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Show the sticky column header once the list has scrolled past its own header row
                if(refreshListView.isScrolledPast(1)) {
                    if(stickyHeader.getVisibility() == View.GONE) {
                        stickyHeader.setVisibility(View.VISIBLE);
                    }

                } else {
                    if(stickyHeader.getVisibility() == View.VISIBLE) {
                        stickyHeader.setVisibility(View.GONE);
                    }
                }
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                page = 1;
                loadHolds();

                // The account summary is refreshed only on pull-down, not when more holdings are
                // loaded.
                loadAccountInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                page++;
                loadHolds();
            }
        });

        updateLastUpdatedLabel();
        refreshListView.doPullRefreshing(true, 500);

        return view;
    }

    /**
     * Sends page and pageSize as JSON to the market/hold endpoint after the login check completes;
     * holdCallback handles the reply.
     */
    private void loadHolds() {
        LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
            @Override
            public void onComplete() {
                com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context,
                        "sharedpreference_access_token"));

                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("rows", pageSize);
                Gson gson = new Gson();
                String json = gson.toJson(params);
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

                client.post(context, "https://api.service.example/api/market/hold", entity, "application/json", holdCallback);
            }
        });
    }

    /**
     * Fetches the summary with a GET and the stored token, without going through the login check
     * that loadHolds uses.
     */
    private void loadAccountInfo() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context,
                "sharedpreference_access_token"));

        client.get("https://api.service.example/api/user/accountinfo", null, accountCallback);
    }

    /**
     * Handles the holdings response. A refresh replaces the list and decides whether headerView is
     * attached; a load-more appends. Paging stops once the list length reaches data.total or an
     * error occurs.
     */
    private JsonHttpResponseHandler holdCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            boolean hasMore = true;
            if (statusCode == 200) {
                try {
                    int errcode = response.getInt("errcode");
                    if(0 == errcode) {
                        List<ProductHold> newHolds =
                                BeanParser.parseProductHolds(response.getJSONObject("data").getJSONArray("rows"));

                        if(isRefresh) { //刷新
                            if (newHolds == null || newHolds.size() == 0 || newHolds.isEmpty()) {
                                refreshListView.showEmptyView(true);

                                // An empty result removes the column-header row, so the empty view
                                // is not shown under a header with no rows beneath it.
                                if(!headerAdded) {
                                    listView.removeHeaderView(headerView);
                                    headerAdded = true;
                                }
                            } else {
                                refreshListView.showEmptyView(false);

                                // The flag check keeps headerView from being added twice across
                                // repeated refreshes that both return rows.
                                if(headerAdded) {
                                    listView.addHeaderView(headerView, null, false);
                                    headerAdded = false;
                                }
                            }
                            holds = newHolds;
                        } else { //加载更多
                            holds.addAll(newHolds);
                        }

                        adapter.setHolds(holds);

                        //等于所有记录条数时，取消上拉加载下一页
                        int total = response.getJSONObject("data").getInt("total");
                        // For example, with a total of 7 and pageSize 5, the second page brings
                        // the count to 7 and paging stops.
                        hasMore = holds.size() != total;
                    } else {
                        Toast.makeText(context, ErrorMessages.getMessage(errcode), Toast.LENGTH_SHORT).show();
                        hasMore = false;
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
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMore, isRefresh);
            updateLastUpdatedLabel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failed load-more steps page back, so the next scroll retries the same page instead
            // of skipping it.
            if (!isRefresh) {
                page--;
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(true);
        }
    };

    /**
     * On errcode 0, fills the five summary fields from data. A missing key throws JSONException,
     * which leaves the fields after it unchanged.
     */
    private JsonHttpResponseHandler accountCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200) {
                    int errcode = response.getInt("errcode");
                    if (0 == errcode) {
                        JSONObject dataJson = response.getJSONObject("data");

                        double totalAssets = dataJson.getDouble("totalassets");
                        totalAssetsView.setText(priceFormat.format(totalAssets) + "");

                        double totalMarketValue = dataJson.getDouble("totalmarketvalue");
                        totalMarketValueView.setText(priceFormat.format(totalMarketValue) + "");

                        double availableAmount = dataJson.getDouble("availableamount");
                        availableAmountView.setText(priceFormat.format(availableAmount) + "");

                        double totalProfit = dataJson.getDouble("totalprofit");
                        totalProfitView.setText(priceFormat.format(totalProfit) + "");

                        double desirableAmount = dataJson.getDouble("desirableamount");
                        desirableAmountView.setText(priceFormat.format(desirableAmount));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A failed request leaves the summary fields showing their previous values.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

        }
    };

    /**
     * 更新刷新文本标签
     */
    private void updateLastUpdatedLabel() {
        String label = formatTime(System.currentTimeMillis());
        refreshListView.setLastUpdatedLabel(label);
    }

    /**
     * A timestamp of 0 produces an empty label; any other value is formatted as month-day
     * hour:minute.
     */
    private String formatTime(long timestamp) {
        if (0 == timestamp) {
            return "";
        }

        return dateFormat.format(new Date(timestamp));
    }
}
