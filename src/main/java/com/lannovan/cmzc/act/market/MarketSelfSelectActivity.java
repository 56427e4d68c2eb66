/*
 * Shows the user's self-selected markets in a pull-to-refresh list fed over a WebSocket.
 * connectSocket opens the socket after the login check, passing the account in the query. onOpen
 * sends the first range request, and each text reply replaces or extends markets and updates the
 * list's refresh and load-more state. requestMarkets builds "range:order:page:size" commands;
 * isFirstPageLoad and isLoadingMore decide whether it asks for one page or for everything already
 * loaded. The socket is closed in onPause and reopened in onResume, unless a cancelled activity
 * result has switched that off.
 */
package com.lannovan.cmzc.act.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.adapter.MarketListAdapter;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.lannovan.cmzc.widget.titlemenu.TitleMenuItem;
import com.lannovan.cmzc.widget.titlemenu.TitleMenuPopup;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;
import java.util.List;

public class MarketSelfSelectActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox            sortCheckBox;
    private ImageView           sortArrow;

    private LinearLayout        searchLayout;
    private LinearLayout        menuLayout;

    private TitleMenuPopup      popupMenu;
    private PullToRefreshListView refreshListView;
    private ListView            listView;
    private ImageView           emptyView;

    private List<Market>        markets = new ArrayList<>();
    private MarketListAdapter      marketAdapter;

    /**
     * Either "desc" or "asc", set by the sort checkbox and sent as the second field of each range
     * command.
     */
    private String              sortOrder = "desc";

    /**
     * 1-based page sent in page requests: reset to 1 by pull-down and sort changes, incremented by
     * pull-up.
     */
    private int                 pageIndex = 1;
    private int                 pageSize = 10;

    /**
     * While true, requestMarkets asks for the single page at pageIndex. It is cleared after the
     * first reply following a reset and is passed to setHasMoreData.
     */
    private boolean             isFirstPageLoad = true;
    /**
     * Set by pull-up and cleared after the appended reply is handled; it decides whether a reply
     * is appended to or replaces markets.
     */
    private boolean             isLoadingMore = false;
    /**
     * Reflects the last reply that replaced the list; tapping the empty image opens the market
     * list only while it is true.
     */
    private boolean             isListEmpty = false;
    /**
     * Cleared by a cancelled activity result. No code in this class sets it back to true, so from
     * then on onResume neither reconnects nor requests data.
     */
    private boolean             shouldRefreshOnResume = true;

    /**
     * One connection object for the activity's lifetime: it is disconnected in onPause and
     * onDestroy and reopened through connectSocket.
     */
    private WebSocketConnection socketClient = new WebSocketConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_select);
        bindViews();
        initPopupMenu();
        initList();
    }

    private void bindViews() {
        searchLayout = (LinearLayout) findViewById(R.id.ll_title_menu_search);
        menuLayout = (LinearLayout) findViewById(R.id.ll_title_menu);
        searchLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);

        sortCheckBox = (CheckBox) findViewById(R.id.cb_up_down);
        sortArrow = (ImageView) findViewById(R.id.iv_checkbox);
        sortCheckBox.setOnCheckedChangeListener(sortCheckedListener);

        emptyView = (ImageView) findViewById(R.id.iv_empty);
        emptyView.setOnClickListener(this);
    }

    private void initPopupMenu() {
        popupMenu = new TitleMenuPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setItemSelectListener(popupItemListener);

        popupMenu.addItem(new TitleMenuItem(this, "刷新行情", R.mipmap.refresh_gray_icon));
        popupMenu.addItem(new TitleMenuItem(this, "添加自选", R.mipmap.add_gray_icon));
    }

    private void initList() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv);
        // Pull-up loading is triggered by scrolling to the end rather than by dragging.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setBackgroundColor(getResources().getColor(R.color.black_bg));

        marketAdapter = new MarketListAdapter(this, markets);
        listView.setAdapter(marketAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MarketSelfSelectActivity.this, MarketDetailActivity.class);
                // The list has no header view here, so the position indexes markets directly.
                intent.putExtra("extra_market_product_code", markets.get(position).getpCode());
                startActivity(intent);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging so the next request asks for page 1 and its reply replaces the
                // list. If the socket is closed, for example after onPause, reconnecting makes
                // onOpen send that request.
                isFirstPageLoad = true;
                pageIndex = 1;
                if (socketClient.isConnected()) {
                    requestMarkets();
                } else {
                    connectSocket();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isLoadingMore = true;
                // requestMarkets sends the next page only while the socket is connected; otherwise
                // no command is sent.
                ++pageIndex;
                requestMarkets();
            }
        });

        updateRefreshTime(refreshListView);
    }

    private void connectSocket() {
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
            @Override
            public void onComplete() {
                // The stored account becomes the m query parameter of the socket URL.
                String account = SharedPrefs.getString(MarketSelfSelectActivity.this, "sharedpreference_account");

                try {
                    String socketUrl = "ws://api.market.example:80/product/collect?m="+account;
                    // If connect throws WebSocketException, the exception is printed and no
                    // request is sent.
                    socketClient.connect(socketUrl, new WebSocketHandler() {
                        @Override
                        public void onOpen() {
                            requestMarkets();
                        }

                        @Override
                        public void onTextMessage(String payload) {
                            // The part before '#' is the total count, the rest is the market data
                            String[] parts = payload.split("\\#");
                            // Without a '#', total stays 0 and the list received is empty. For
                            // "23#…", total is 23 and only the text between the first and the
                            // second '#' is parsed.
                            ArrayList<Market> receivedMarkets = new ArrayList<Market>();
                            int total = 0;
                            if (parts.length > 1) {
                                total = Integer.parseInt(parts[0]);
                                receivedMarkets = BeanParser.parseMarkets(parts[1]);
                            }

                            // Appended replies never touch the empty image; only replacing replies
                            // show or hide it.
                            if (isLoadingMore) {
                                markets.addAll(receivedMarkets);
                            } else {
                                if (receivedMarkets.size() == 0 || receivedMarkets.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    isListEmpty = true;
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    isListEmpty = false;
                                }
                                markets = receivedMarkets;
                            }
                            marketAdapter.setMarkets(markets);

                            // With total 23, 10 shown items allow loading more; at 23 there is
                            // nothing left to load.
                            boolean loadMoreEnable = markets.size() != total;
                            refreshListView.onPullDownRefreshComplete();
                            refreshListView.onPullUpRefreshComplete();
                            refreshListView.setNotice(false);

                            // A total of 0 skips setHasMoreData, so the list keeps its previous
                            // load-more state.
                            if (total > 0) {
                                refreshListView.setHasMoreData(loadMoreEnable, isFirstPageLoad);
                            }
                            updateRefreshTime(refreshListView);
                            isFirstPageLoad = false;

                            // After an appended page the flag is cleared first, so requestMarkets
                            // sends a refresh of everything loaded: with 20 items and descending
                            // order that is "range:desc:1:20", and its reply replaces the list.
                            if (isLoadingMore) {
                                isLoadingMore = false;
                                requestMarkets();
                            }
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            // Both refresh indicators are stopped whatever the close code; only
                            // code 2 also switches on the list's notice.
                            refreshListView.onPullDownRefreshComplete();
                            refreshListView.onPullUpRefreshComplete();

                            if (code == 2) {
                                refreshListView.setNotice(true);
                            }
                        }
                    });
                } catch (WebSocketException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestMarkets() {
        // Nothing is sent while disconnected; the next onOpen requests the data.
        if (socketClient.isConnected()) {
            if (isFirstPageLoad || isLoadingMore) {
                StringBuilder sb = new StringBuilder();
                // Page request: page 2 in descending order with size 10 gives "range:desc:2:10".
                sb.append("range:").append(sortOrder).append(":").append(pageIndex).append(":").append(pageSize);
                socketClient.sendTextMessage(sb.toString());
            } else {
                StringBuilder sb = new StringBuilder();
                // Re-fetches every loaded row from page 1 in one request: 30 loaded gives
                // "range:desc:1:30"; fewer than 10 loaded still asks for 10.
                sb.append("range:").append(sortOrder).append(":1").append(":").append(Math.max(markets.size(), pageSize));
                socketClient.sendTextMessage(sb.toString());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the socket is new and not connected, so connectSocket
        // opens it.
        if (shouldRefreshOnResume) {
            if (socketClient.isConnected()) {
                requestMarkets();
            } else {
                connectSocket();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (socketClient.isConnected()) {
            // The connection is closed while the activity is not in the foreground; onResume opens
            // it again.
            socketClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socketClient.isConnected()) {
            socketClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, whatever the request code.
        switch (resultCode) {
            case RESULT_CANCELED:
                shouldRefreshOnResume = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_menu:
                popupMenu.showAtAnchor(findViewById(R.id.rl_header));
                break;
            case R.id.ll_title_menu_search:
                startActivity(new Intent(this, DigitKeyboardPopWindowActivity.class));
                break;
            case R.id.iv_empty:
                // The empty image opens the market list only when the last replacing reply held no
                // markets.
                if (isListEmpty) {
                    Intent intent = new Intent(this, MarketActivity.class);
                    intent.putExtra("extra_is_back_btn_show", true);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private TitleMenuPopup.ItemSelectListener popupItemListener = new TitleMenuPopup.ItemSelectListener() {
        @Override
        public void onItemSelected(TitleMenuItem item, int position) {
            // Positions follow the order in which initPopupMenu adds the items: 0 starts a pull
            // refresh, 1 opens the market list with its back button shown.
            switch (position) {
                case 0:
                    refreshListView.doPullRefreshing(true, 500L);
                    break;
                case 1:
                    Intent intent = new Intent(MarketSelfSelectActivity.this, MarketActivity.class);
                    intent.putExtra("extra_is_back_btn_show", true);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener sortCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both branches reset to page 1 so the reply replaces the list. If the socket is
            // closed, the new order is only stored and used by the next request.
            if (isChecked) {
                sortArrow.setImageResource(R.mipmap.arrow_up_icon);
                isFirstPageLoad = true;
                pageIndex = 1;
                sortOrder = "asc";
            } else {
                sortArrow.setImageResource(R.mipmap.arrow_down_icon);
                isFirstPageLoad = true;
                pageIndex = 1;
                sortOrder = "desc";
            }
            requestMarkets();
        }
    };
}
