/*
 * Shows a paged, sortable list of market quotes that arrive over a WebSocket, with tabs for
 * product types fetched over HTTP. onResume fetches the type list until tabs have been built once,
 * then opens the socket; once it is open, each list request is a colon-separated text message
 * built by sendRequest from the current type code, sort order and page. After the first message,
 * each reply replaces or extends the shared markets list. Pull-down, tab clicks and the sort
 * checkbox reset paging and set reloadPending, while pull-up sets loadingMore; the message handler
 * clears both after it applies a reply. The socket is dropped in onPause and onDestroy.
 */
package com.lannovan.cmzc.act.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.MarketListAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.bean.ProductType;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情列表活动类
 */
public class MarketActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout searchMenu;
    private LinearLayout refreshMenu;
    private View backButton;
    private View typeTab;
    private LinearLayout typeLayout;
    private CheckBox upDownCheckBox;
    private ImageView arrowIcon;
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private MarketListAdapter marketAdapter;

    /**
     * Index into typeButtons of the tab currently drawn as selected; selectTab moves the highlight
     * from here to clickedTabIndex.
     */
    public int selectedTabIndex = 0; //选中的类型index

    private List<Market> markets = new ArrayList<>();
    /**
     * 1-based page sent in paged requests; refresh, tab and sort changes reset it to 1, and
     * pull-up advances it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int clickedTabIndex = 0;
    /**
     * Product type code placed at the front of every socket request; it is set from the clicked
     * tab.
     */
    private String typeCode = "";
    private Button[] typeButtons;
    /**
     * Stays true until showTabs builds at least one tab, so an empty or failed type list is
     * requested again on the next resume or pull-down.
     */
    private boolean needTypeLoad = true;
    /**
     * Sort direction, "asc" or "desc", sent only in range requests.
     */
    private String sortOrder = "desc";
    /**
     * While true, the next request asks for a page (pageIndex, pageSize) instead of re-fetching
     * every row already shown; the socket handler clears it after each reply.
     */
    private boolean reloadPending = true;
    /**
     * Set by pull-up so the next reply is appended instead of replacing the list; the reply
     * handler clears it.
     */
    private boolean loadingMore = false;
    /**
     * One connection object for the activity's lifetime, connected again on each onResume.
     */
    private WebSocketConnection webSocket = new WebSocketConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        // Only binds views and listeners here; the type list and the socket are started in
        // onResume, which follows onCreate.
        initTitleBar();
        initSortViews();
        initListView();
    }

    /**
     * 初始化标题栏相关UI组件.
     */
    private void initTitleBar() {
        backButton = findViewById(R.id.ll_back);
        // The back button is made visible only when the extra is present and true; otherwise it
        // keeps the visibility set in the layout.
        boolean show = getIntent().hasExtra("extra_is_back_btn_show") && getIntent().getBooleanExtra("extra_is_back_btn_show", false);
        if (show) {
            backButton.setVisibility(View.VISIBLE);
        }

        searchMenu = (LinearLayout) findViewById(R.id.ll_title_menu_search);
        refreshMenu = (LinearLayout) findViewById(R.id.ll_title_menu_refresh);
        searchMenu.setOnClickListener(this);
        refreshMenu.setOnClickListener(this);
    }

    private void initSortViews() {
        typeTab = findViewById(R.id.ll_type_tab);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type_layout);
        upDownCheckBox = (CheckBox) findViewById(R.id.cb_up_down);
        arrowIcon = (ImageView) findViewById(R.id.iv_checkbox);
        upDownCheckBox.setOnCheckedChangeListener(upDownListener);
    }

    private void initListView() {

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.lv);
        pullRefreshList.setPullLoadEnabled(false);
        pullRefreshList.setScrollLoadEnabled(true);
        pullRefreshList.setEmptyView(R.mipmap.list_empty_pic_gray);
        listView = pullRefreshList.getRefreshableView();
        listView.setBackgroundColor(getResources().getColor(R.color.black_bg));
        marketAdapter = new MarketListAdapter(this, markets);
        listView.setAdapter(marketAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MarketActivity.this, MarketDetailActivity.class);
                // Passes the clicked row's product code under the same key that the detail
                // fragments read from their host activity's intent.
                intent.putExtra("extra_market_product_code", markets.get(position).getpCode());
                startActivity(intent);
            }

        });

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Tabs are fetched again only while none have been built.
                if (needTypeLoad) {
                    requestTypeList();
                }
                // A pull-down reloads page 1 as a plain, non-range request, so the sort order is
                // not part of the message.
                reloadPending = true;
                pageIndex = 1;
                sendRequest(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the next reply for appending and requests the following page; loadingMore
                // also makes sendRequest use pageIndex instead of the full list size.
                loadingMore = true;
                pageIndex++;
                sendRequest(false);
            }

        });

        updateRefreshTime(pullRefreshList);
    }

    /**
     * Checking sorts ascending and unchecking sorts descending, with the arrow icon following the
     * state; either way the list restarts at page 1 and a range request carries the new order.
     */
    private CompoundButton.OnCheckedChangeListener upDownListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                arrowIcon.setImageResource(R.mipmap.arrow_up_icon);
                reloadPending = true;
                pageIndex = 1;
                sortOrder = "asc";
            } else {
                arrowIcon.setImageResource(R.mipmap.arrow_down_icon);
                reloadPending = true;
                pageIndex = 1;
                sortOrder = "desc";
            }
            sendRequest(true);
        }
    };

    /**
     * Builds tabs only for HTTP 200 with errcode 0; JSON errors are printed, and failures leave
     * the tabs as they are and needTypeLoad true.
     */
    private JsonHttpResponseHandler typeListHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200 && response.getInt("errcode") == 0) {
                    JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
                    ArrayList<ProductType> productTypes = BeanParser.parseProductTypes(rows);
                    showTabs(productTypes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

        }

    };

    private void requestTypeList() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.quotes.example:80/api/product/typelist", null, typeListHandler);
    }

    /**
     * Rebuilds the tab bar from scratch, with one equal-width button per type and the first one
     * highlighted; each button's listener records its index and type code and then calls
     * selectTab.
     */
    private void showTabs(List<ProductType> productTypes) {
        // An empty list hides the tab strip and leaves needTypeLoad true, so the types are asked
        // for again later.
        if (productTypes.size() > 0) {
            typeLayout.removeAllViews();
            typeButtons = new Button[productTypes.size()];
            for (int i = 0; i < productTypes.size(); i++) {
                final ProductType productType = productTypes.get(i);
                Button typeButton = new Button(this);
                // A width of 0 with weight 1 shares the row equally, so four types each get a
                // quarter of it.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;

                typeButton.setLayoutParams(layoutParams);
                typeButton.setText(productType.getName());
                typeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_48));
                if (i == 0) {
                    typeButton.setSelected(true);
                    typeButton.setBackgroundResource(R.mipmap.market_tab_bg);
                    typeButton.setTextColor(getResources().getColor(android.R.color.white));

                } else {
                    typeButton.setSelected(false);
                    typeButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    typeButton.setTextColor(getResources().getColor(R.color.text_gray));
                }
                typeButtons[i] = typeButton;
                typeLayout.addView(typeButton);
                typeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.logDebug(tag, "TAB CLICKED ---" + typeCode);
                        // Looks up the tab's position in the list it was built from, so selectTab
                        // can restyle the matching button and reload with the new type code.
                        clickedTabIndex = productTypes.indexOf(productType);
                        typeCode = productType.getCode();
                        selectTab();
                    }
                });
            }
            typeTab.setVisibility(View.VISIBLE);
            needTypeLoad = false;
        } else {
            typeTab.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the quote socket with a fresh handler. The one-element array lets the anonymous
     * handler change its first-message flag, and because each call creates a new flag, the first
     * message of every connection is skipped.
     */
    private void connectWebSocket() {
        final Boolean[] firstMessage = {true};
        // create a WebSocket connection
        Logger.logError(tag, "ws start ");
        try {
            webSocket.connect("ws://api.quotes.example:80/market/product", new WebSocketHandler() {

                @Override
                public void onTextMessage(String payload) {
                    // the first message after connecting is ignored
                    if (firstMessage[0]) {
                        firstMessage[0] = false;
                    } else {
                        Logger.logError(tag, "ws on text message \n" + payload);
                        ArrayList<Market> receivedMarkets = new ArrayList<>();
                        // The payload is "<total row count>#<market data>", split on '#'; for
                        // example "25#..." gives rowCount 25. Without a '#', the reply counts as
                        // empty with a row count of 0.
                        String[] splits = payload.split("\\#");
                        int rowCount = 0;
                        if (splits.length > 1) {
                            String countStr = splits[0];
                            rowCount = Integer.parseInt(countStr);
                            receivedMarkets = BeanParser.parseMarkets(splits[1]);
                        }
                        // Pull-up pages are appended; otherwise the list is replaced, and the
                        // empty view is toggled only in that case.
                        if (loadingMore) {
                            markets.addAll(receivedMarkets);
                        } else {
                            if (receivedMarkets == null || receivedMarkets.size() == 0 || receivedMarkets.isEmpty()) {
                                pullRefreshList.showEmptyView(true);

                            } else {
                                pullRefreshList.showEmptyView(false);
                            }
                            markets = receivedMarkets;
                        }
                        marketAdapter.setMarkets(markets);
                        // Reports more data when the loaded count differs from the server total:
                        // 10 of 25 gives true, and 25 of 25 gives false.
                        boolean hasMore = false;
                        if (markets.size() != rowCount) {
                            hasMore = true;
                        }
                        pullRefreshList.onPullDownRefreshComplete();
                        pullRefreshList.onPullUpRefreshComplete();
                        pullRefreshList.setNotice(false);
                        // setHasMoreData is called only when the server reports rows; a count of 0
                        // leaves the footer state as it was.
                        if (rowCount > 0) {
                            pullRefreshList.setHasMoreData(hasMore, reloadPending);
                        }
                        updateRefreshTime(pullRefreshList);
                        reloadPending = false;

                        // After an appended page, loadingMore is cleared and a non-range request
                        // is sent at once. With both flags now false, it asks for page 1 sized to
                        // the whole list, for example 20 rows after two pages of 10.
                        if (loadingMore) {
                            loadingMore = false;
                            sendRequest(false);
                        }
                    }
                }

                @Override
                public void onOpen() {
                      // First request once connected, using the current sort. While reloadPending
                      // is set (it starts true), this asks for one page; after a reconnect with
                      // the flag cleared, it re-fetches as many rows as are already shown.
                      sendRequest(true);
                }

                @Override
                public void onClose(int code, String reason) {
                    // Stops both refresh indicators so the list is not left spinning when the
                    // socket closes; the notice is shown only for close code 2.
                    pullRefreshList.onPullDownRefreshComplete();
                    pullRefreshList.onPullUpRefreshComplete();

                    if (code == 2) {
                        pullRefreshList.setNotice(true);
                    }
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "<type>:range:<order>:<page>:<size>" for sorted requests, or "<type>:::<page>:<size>"
     * otherwise. For example, turning on ascending sort for type A sends "A:range:asc:1:10", and a
     * pull-up to page 2 sends "A:::2:10". Outside paging and reloads, it asks for page 1 with the
     * current list size. Nothing is sent while the socket is not connected.
     */
    private void sendRequest(Boolean isRange) {
        Logger.logDebug(tag, "SEND MSG ------ " + isRange);
        if (webSocket.isConnected()) {
            String payload = "";
            if (loadingMore || reloadPending) {
                if (isRange) {
                    payload = typeCode + ":range:" + sortOrder + ":" + pageIndex + ":" + pageSize;
                } else {
                    payload = typeCode + ":::" + pageIndex + ":" + pageSize;
                }
            } else {
                if (isRange) {
                    payload = typeCode + ":range:" + sortOrder + ":" + 1 + ":" + markets.size();
                } else {
                    payload = typeCode + ":::" + 1 + ":" + markets.size();
                }

            }
            Logger.logDebug(tag, "PAYLOAD ----- " + payload);
            webSocket.sendTextMessage(payload);
        }
    }

    /**
     * Needs showTabs to have built typeButtons and clickedTabIndex to hold a valid index. It
     * restyles the old and new tabs, records the new selection, and reloads page 1 as a non-range
     * request.
     */
    public void selectTab() {
        typeButtons[selectedTabIndex].setSelected(false);
        typeButtons[selectedTabIndex].setBackgroundResource(R.color.transparent);
        typeButtons[selectedTabIndex].setTextColor(getResources().getColor(R.color.text_gray));
        typeButtons[clickedTabIndex].setSelected(true);
        typeButtons[clickedTabIndex].setBackgroundResource(R.mipmap.market_tab_bg);
        typeButtons[clickedTabIndex].setTextColor(getResources().getColor(android.R.color.white));
        selectedTabIndex = clickedTabIndex;
        reloadPending = true;
        pageIndex = 1;
        sendRequest(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume: fetches types again if still needed and reconnects, and the
        // handler's onOpen then sends the first request.
        if (needTypeLoad) {
            requestTypeList();
        }

        connectWebSocket();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects only an open socket; onDestroy repeats the same check.
        if (webSocket.isConnected()) {
            webSocket.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webSocket.isConnected()) {
            webSocket.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        // Search opens the keypad screen, and the refresh menu starts the list's pull-down
        // refresh.
        switch (v.getId()) {
            case R.id.ll_title_menu_search:
                startActivity(new Intent(this, DigitKeyboardPopWindowActivity.class));
                break;
            case R.id.ll_title_menu_refresh:
                pullRefreshList.doPullRefreshing(true, 500);
                break;
            default:
                break;
        }
    }

}
