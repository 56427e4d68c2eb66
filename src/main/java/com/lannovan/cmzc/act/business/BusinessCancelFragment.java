/*
 * Shows the user's cancellable orders in a paged pull-to-refresh list and lets them cancel one of
 * them. Pulling down reloads page 1 and replaces the list. Scrolling to the bottom fetches the
 * next page and appends it. Tapping a row records its position and shows the cancel button, which
 * opens a confirmation dialog. Confirming posts a cancel request, and on success the list is
 * fetched again. Every request is sent from inside the completion callback of
 * LoginUtils.checkLoginAndRefresh, and each carries the stored access token as a Bearer header.
 * The fields page, isRefresh and selectedPosition are shared between the listeners and the
 * response handlers.
 */
package com.lannovan.cmzc.act.business;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.EntrustCancelAdapter;
import com.lannovan.cmzc.bean.Entrust;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.customdialog.EntrustConfirmDialog;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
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

/**
 * A fragment, so the activity's pager can host it as the cancel tab; the activity calls onAttach
 * again when this tab is selected, which re-runs the refresh.
 */
public class BusinessCancelFragment extends Fragment {

    private Context context;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private EntrustCancelAdapter adapter;

    /**
     * Backs the adapter; queryCallback and cancelListCallback replace this reference with each
     * freshly parsed list, and load-more appends to it.
     */
    private List<Entrust> entrusts = new ArrayList<>();
    /**
     * Formats the "last updated" label as month-day hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private int page = 1; //请求页面
    /**
     * True for a pull-down reload (replace the rows), false for load-more (append them);
     * queryCallback reads it to decide which to do.
     */
    private boolean isRefresh = true;
    /**
     * Rows per page; with a total of 12, pages 1, 2 and 3 return 5, 5 and 2 rows.
     */
    private int pageSize = 5;

    private Button cancelButton;
    /**
     * Position of the tapped row in listView, or -1 while nothing is selected; showCancelDialog
     * uses it to index entrusts.
     */
    private int selectedPosition = -1; //选中的行
    private EntrustConfirmDialog cancelDialog;
    /**
     * Counts onAttach calls, so the first one (made before any views exist) skips the refresh.
     */
    private int attachCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();

        // refreshListView is only assigned in onCreateView, which runs after the first onAttach,
        // so refreshing is only possible from the second call on; those later calls come from
        // BusinessCompatActivity.onPageSelected.
        if(attachCount > 0) {
            refreshListView.doPullRefreshing(true, 500);
        }
        attachCount++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_business_cancel, container, false);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.rlv);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        refreshListView.setPullLoadEnabled(false); //设置上拉刷新是否可用
        refreshListView.setScrollLoadEnabled(true); //设置滚动到底自动加载是否可用

        //设置空页面
        refreshListView.setEmptyView(R.mipmap.order_cancel_empty_pic);

        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        // Single-choice mode lets setItemChecked highlight only the row that was tapped.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new EntrustCancelAdapter(context, entrusts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The remembered position is what showCancelDialog cancels; the cancel button
                // stays hidden until a row has been tapped.
                selectedPosition = position;
                if(cancelButton.getVisibility() == View.GONE) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                listView.setItemChecked(position, true);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1, so queryCallback can replace the list
                // instead of appending to it.
                isRefresh = true;
                page = 1;
                loadEntrusts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is moved forward before the request; if the request fails,
                // queryCallback.onFailure steps it back.
                isRefresh = false;
                page++;
                loadEntrusts();
            }
        });

        updateLastUpdatedLabel();
        // Starts the first load, which goes through onPullDownToRefresh and so requests page 1.
        refreshListView.doPullRefreshing(true, 500);

        return view;
    }

    private void showCancelDialog() {
        // The row is read when the dialog opens, so the dialog and the request that follows both
        // use that same Entrust object.
        final Entrust entrust = entrusts.get(selectedPosition);
        // The last argument is getOrderVolume() minus getVolume(); for an order of 100 with a
        // volume of 30 the dialog shows 70.
        cancelDialog = new EntrustConfirmDialog(context, "撤单信息",
                entrust.getpCode(), entrust.getpName(),
                String.valueOf(entrust.getOrderPrice()),
                String.valueOf(entrust.getOrderVolume() - entrust.getVolume()));

        cancelDialog.setOnConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog.dismiss();
                // The dialog is dismissed first; the cancel request is only built once the login
                // check reports completion.
                LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
                    @Override
                    public void onComplete() {
                        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                        client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context,
                                "sharedpreference_access_token"));

                        Map<String, Object> params = new HashMap<>();
                        // The body is the JSON object {"orderNum": ...} for the selected row; the
                        // response goes to cancelCallback.
                        params.put("orderNum", entrust.getOrderNum());
                        Gson gson = new Gson();
                        String json = gson.toJson(params);
                        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

                        client.post(context, "https://api.service.example/api/market/cancel", entity, "application/json", cancelCallback);
                    }
                });
            }
        });
        cancelDialog.show();
    }

    /**
     * Sends the current page and pageSize as JSON to the order/cancel endpoint; queryCallback
     * handles the reply according to isRefresh.
     */
    private void loadEntrusts() {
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

                client.post(context, "https://api.service.example/api/order/cancel", entity, "application/json", queryCallback);
            }
        });
    }

    /**
     * Reloads the list after a successful cancel without a pull gesture, using the same list
     * endpoint as loadEntrusts; cancelListCallback replaces the rows.
     */
    private void refreshAfterCancel() {
        LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
            @Override
            public void onComplete() {
                com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context,
                        "sharedpreference_access_token"));

                Map<String, Object> params = new HashMap<>();
                params.put("page", 1);
                // Asks for page 1 with one fewer row than are loaded now; with 8 rows loaded, the
                // request is for 7.
                params.put("rows", entrusts.size() - 1);
                Gson gson = new Gson();
                String json = gson.toJson(params);
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

                client.post(context, "https://api.service.example/api/order/cancel", entity, "application/json", cancelListCallback);
            }
        });
    }

    /**
     * Handles the list response. On errcode 0 the rows are parsed, then either replace the list
     * (refresh) or are appended (load-more). Whether more pages exist is then decided by comparing
     * the row count with data.total.
     */
    private JsonHttpResponseHandler queryCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            boolean hasMore = true;
            if (statusCode == 200) {
                try {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        List<Entrust> newEntrusts =
                                BeanParser.parseEntrusts(response.getJSONObject("data").getJSONArray("rows"));

                        // Only a refresh toggles the empty view, so a load-more that returns
                        // nothing leaves the rows already shown in place.
                        if (isRefresh) {
                            if (newEntrusts == null || newEntrusts.size() == 0 || newEntrusts.isEmpty()) {
                                refreshListView.showEmptyView(true);
                            } else {
                                refreshListView.showEmptyView(false);
                            }
                            // The list reference is swapped rather than cleared, and the adapter
                            // receives the new reference through setEntrusts below.
                            entrusts = newEntrusts;
                        } else {
                            entrusts.addAll(newEntrusts);
                        }

                        adapter.setEntrusts(entrusts);

                        int total = response.getJSONObject("data").getInt("total");
                        // Loading stops once the list length equals total; with a total of 12 this
                        // happens after the third page brings the count to 12.
                        hasMore = entrusts.size() != total;
                    } else {
                        String result = response.getString("result");
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        hasMore = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }

            // Both refresh indicators are finished on every response, because this handler serves
            // pull-down and load-more alike.
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(false);
            refreshListView.setHasMoreData(hasMore, isRefresh);
            updateLastUpdatedLabel();

            //隐藏撤单按钮
            if (selectedPosition >= 0) {
                // After any reload the old position may point to a different row, so the selection
                // and the cancel button are cleared.
                listView.setItemChecked(selectedPosition, false);
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    cancelButton.setVisibility(View.GONE);
                }
            }
        }

        // Stepping page back on a load-more failure means the next scroll asks for the same page
        // again; for example, page 3 becomes 2, and the retry goes back to 3.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (!isRefresh) {
                page--;
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setNotice(true);
        }
    };

    /**
     * Handles the cancel response. On errcode 0 it shows a toast, reloads the list and clears the
     * selection; otherwise it shows the message that ErrorMessages maps from errcode.
     */
    private JsonHttpResponseHandler cancelCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (statusCode == 200) {
                try {
                    int errcode = response.getInt("errcode");
                    if (0 == errcode) {
                        Toast.makeText(context, "委托已提交，请到委托查询中核查！", Toast.LENGTH_SHORT).show();
                        // The reload runs asynchronously, so the selection is cleared right away
                        // instead of waiting for the new rows.
                        refreshAfterCancel();
                        listView.setItemChecked(selectedPosition, false);
                        if (cancelButton.getVisibility() == View.VISIBLE) {
                            cancelButton.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, ErrorMessages.getMessage(errcode), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the reload that refreshAfterCancel triggers. It always replaces the list and never
     * appends, and no pull indicator is running, so none is completed.
     */
    private JsonHttpResponseHandler cancelListCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Defaults to false, so a non-200 status, a server error or a parse failure all stop
            // further paging.
            boolean hasMore = false;
            if (statusCode == 200) {
                try {
                    int errcode = response.getInt("errcode");
                    if (0 == errcode) {
                        List<Entrust> newEntrusts =
                                BeanParser.parseEntrusts(response.getJSONObject("data").getJSONArray("rows"));

                        entrusts = newEntrusts;

                        adapter.setEntrusts(entrusts);

                        int total = response.getJSONObject("data").getInt("total");
                        hasMore = entrusts.size() != total;
                    } else {
                        String result = response.getString("result");
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            refreshListView.setNotice(false);
            // Passes the isRefresh value left over from the last pull, because this reload does
            // not change it.
            refreshListView.setHasMoreData(hasMore, isRefresh);
            updateLastUpdatedLabel();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            refreshListView.setNotice(true);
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
     * A timestamp of 0 produces an empty label; any other value is formatted with dateFormat.
     */
    private String formatTime(long timestamp) {
        if (0 == timestamp) {
            return "";
        }

        return dateFormat.format(new Date(timestamp));
    }
}
