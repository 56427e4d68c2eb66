/*
 * Shows one product's market screen, and the product code from the launching intent is part of
 * every request. The product-detail response sets the reference price, then starts the minute
 * chart, the first page of trade details and a WebSocket quote feed. All prices are colored
 * against that shared reference price. Minute data is fetched from a per-day, per-product time
 * kept in SharedPreferences, and trade details page by the last row's deal time. While resumed, a
 * 15-second task reloads the minute tab and reconnects the socket; pause and destroy stop both.
 */
package com.lannovan.cmzc.act.market;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.desmond.parallaxviewpager.ParallaxViewPagerBaseActivity;
import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.analyst.AnalystActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.adapter.ContractDetailAdapter;
import com.lannovan.cmzc.bean.MarketData;
import com.lannovan.cmzc.data.MarketStore;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.statusbar.StatusBarTinter;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.util.DensityUtil;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.chart.ChartDataConverter;
import com.lannovan.cmzc.widget.chart.KChartAdapter;
import com.lannovan.cmzc.widget.chart.KLineEntry;
import com.lannovan.cmzc.widget.chart.MinuteEntry;
import com.lannovan.cmzc.widget.customdialog.LoadingDialog;
import com.lannovan.cmzc.widget.slidingtab.XJBSlidingTabLayout;
import com.github.tifezh.kchartlib.chart.BaseKChartView;
import com.github.tifezh.kchartlib.chart.KChartView;
import com.github.tifezh.kchartlib.chart.MinuteChartView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the parallax view-pager base, which supplies mViewPager, mHeader, mAdapter, the header
 * heights and mNumFragments. The activity is also the click listener for the top bar, the bottom
 * bar, the detail button, the expand icon and the share popup entries, all handled in onClick.
 */
public class MarketDetailActivity extends ParallaxViewPagerBaseActivity implements View.OnClickListener {

    /**
     * The runtime class's simple name, used as the tag for every log call in this activity.
     */
    private final String logTag = getClass().getSimpleName();

    /*
    * 主要信息控件
    * */
    private TextView titleText;
    private TextView codeText;
    private TextView nowPriceText;
    private TextView increasePercentText;
    private TextView openPriceText;
    private TextView highPriceText;
    private TextView lowPriceText;
    private TextView dealCountText;
    private TextView dealAmountText;

    /*
    * 底部悬浮菜单按钮
    * */
    private View shareView;
    private View askView;

    /*
   * 交易按钮控件
   * */
    private Button buyButton;
    private Button saleButton;

     /*
    * 自选相关控件
    * */
    private View selectView;
    private ImageView selectIcon;
    private TextView selectText;

    /*
    * 五档点买
    * */
    private TextView salePrice1Text;
    private TextView salePrice2Text;
    private TextView salePrice3Text;
    private TextView salePrice4Text;
    private TextView salePrice5Text;
    private TextView buyPrice1Text;
    private TextView buyPrice2Text;
    private TextView buyPrice3Text;
    private TextView buyPrice4Text;
    private TextView buyPrice5Text;
    private TextView saleCount1Text;
    private TextView saleCount2Text;
    private TextView saleCount3Text;
    private TextView saleCount4Text;
    private TextView saleCount5Text;
    private TextView buyCount1Text;
    private TextView buyCount2Text;
    private TextView buyCount3Text;
    private TextView buyCount4Text;
    private TextView buyCount5Text;

    /*
    * 市场数据
    * */
    private TextView upLimitText;
    private TextView downLimitText;
    private TextView turnoverRateText;
    private TextView marketRatioText;
    private TextView marketLotText;
    private TextView marketValueText;
    private TextView yesterdayText;

    /*
    * 基础数据
    * */
    private TextView partInfoText;
    private TextView growthValue1Text;
    private TextView growthValue2Text;
    private TextView investLeaderText;

    /*
    * K线相关控件
    * */
    private Button[] tabButtons;
    /**
     * Index of the chart tab being shown: 0 is the minute chart and 1 to 3 are the day, week and
     * month K-line types passed to loadKLineData. It doubles as an index into tabButtons.
     */
    private int currentTab;
    /**
     * Shown while any chart request is in flight; showMinuteChart and showKChart hide it again
     * once data arrives.
     */
    private View loadingChartView;
    private View emptyChartView;
    /**
     * Index of the highlighted tab button. It starts at 0 to match tab_0 being preselected in
     * initViews, and onMarketChartTabClick updates it after each switch.
     */
    public int lastTab = 0;
    /*
    * 不同类型的图的外层容器控件
    * */
    private LinearLayout minChartPanel;
    private LinearLayout kChartPanel;
    private LinearLayout minLineChartPanel;
    private LinearLayout minBarChartPanel;
    private LinearLayout kLineChartPanel;
    private LinearLayout kBarChartPanel;

    /*
    * 各种图形控件
    * */
    private MinuteChartView minuteChartView;
    private KChartView kChartView;
    private TextView chartDateLeftText;
    private TextView chartDateRightText;
    private TextView minBarMaxText;
    private TextView kBarMaxText;

    /*
     * 五档、详情切换控件
     * */
    private View fiveLevelView;
    private View chartDetailView;
    private RadioGroup chartRadioGroup;

    private Button detailButton;

    /*
    * 基础信息相关
    * */
    private View baseInfoMoreView;
    private ImageView expandIcon;

    private View baseInfo1MoreView;

    /*
    * Top Bar 相关控件
    * */
    private LinearLayout searchButtonLayout;
    private LinearLayout refreshButtonLayout;

    /*
    * 交易明细列表
    * */
    private ListView contractListView;
    private View loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreHint;

    /*
   * 分享弹窗
   * */
    private PopupWindow sharePopup;
    private View qqShareView;
    private View qzoneShareView;
    private View wechatShareView;
    private View sinaShareView;
    private View wechatMomentShareView;
    private Button cancelButton;

    /**
     * Shown only by the manual refresh button and dismissed by minuteDataHandler on success or
     * failure.
     */
    private LoadingDialog loadingDialog;
    /**
     * A new executor is created on every onResume and shut down in onPause or onDestroy, so at
     * most one refresh schedule runs while the screen is in front.
     */
    private ScheduledExecutorService refreshExecutor;

    /**
     * Resolved once in initValues: red marks values above the reference, green below, and white
     * equal or missing.
     */
    private int redColor, greenColor, whiteColor;

    /*
    * 瀑布流顶部的tab标签
    * */
    private XJBSlidingTabLayout tabLayout;

    /*
   * 商品代码
   * */
    private String productCode = "";
    /**
     * Set from field 10 of the product-detail response and flipped after a successful collect
     * call. Its current value picks the add or delete endpoint in toggleCollect.
     */
    private boolean isSelfSelected = false;
    /**
     * Both stay null until productInfoHandler builds them, so a share started before that response
     * passes null title and text.
     */
    private String shareTitle, shareText;

    /**
     * Page of the most recent trade-detail request. The shared handler reads it to decide between
     * replacing and appending rows, so it reflects whichever request was sent last.
     */
    private int contractPage = 1; //明细列表的页码,初始为第一页
    /**
     * True from the moment a trade-detail request is sent until its onFinish callback. The
     * load-more footer ignores clicks while it is set.
     */
    private boolean contractLoading = false; //明细请求尚未返回


    /**
     * True only while the minute tab is active; RefreshTask skips the minute and trade-detail
     * reloads when it is false.
     */
    private boolean autoRefreshEnabled = true;

    private MarketStore marketCache;

    /*
    * 行情推送
    * */
    private WebSocketConnection webSocketClient = new WebSocketConnection();

    /**
     * Baseline for price coloring. It stays 0 until the product-detail response is parsed, which
     * is also when the socket is first opened, so pushed quotes are always colored against the
     * real value.
     */
    private float referencePrice;

    /**
     * Time of the last stored minute point with colons removed, e.g. "1435". It is appended to the
     * minute-data URL, so an empty value asks for the series from the start.
     */
    private String lastMinuteTime = "";

    /**
     * Marks that the product detail has been parsed; onResume reconnects the socket only after
     * this is true.
     */
    private boolean quoteLoaded = false;

    /**
     * The same list instance is handed to the adapter, so the handlers change it in place and then
     * call notifyDataSetChanged.
     */
    private List<ContractDetailAdapter.ContractDetail> contractDetails = new ArrayList<>();

    private ContractDetailAdapter contractAdapter;

    /**
     * Kept up to date by the list's scroll listener. RefreshTask reloads page 1 only when this is
     * true, so a user who has scrolled down is not pulled back.
     */
    private boolean isListAtTop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initValues must run before initViews because codeText shows
        // productCode. mHeader must be found before its saved translation is restored, and
        // setupAdapter needs mViewPager to be assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_detail);

        // From KitKat on, the status bar is made translucent and tinted with the header color so
        // the header can draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTinter statusBarTinter = new StatusBarTinter(MarketDetailActivity.this);
            statusBarTinter.setTranslucent(true);
            statusBarTinter.setStatusBarTintResource(R.color.header_orange);
        }

        // Registers the activity in the app-wide stack.
        ActivityStack.getInstance().pushActivity(this);

        loadingDialog = new LoadingDialog(this, "正在加载中…");

        initValues();

        // These fields belong to the parallax base class and must be set before setupAdapter and
        // scrollHeader use them.
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mHeader = findViewById(R.id.header);

        // Restores the header position saved under the same key in onSaveInstanceState, so a
        // rotation keeps the collapsed state.
        if (savedInstanceState != null) {
            mHeader.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
        }

        initViews();

        setupAdapter();

        // Both requests start at once and finish in any order. The detail response chains the
        // minute chart, trade details and quote socket, while the info response fills the
        // base-data section and the share strings.
        loadProductDetail();
        loadProductInfo();
    }

    /**
     * ---------------------  初始化控件代码 ------------------------
     */

    /**
     * 图表外层ui,标题栏,顶部自选按钮栏及行情表格布局
     */
    private void initViews() {

        /*
        * 顶部菜单
        * */
        searchButtonLayout = (LinearLayout) findViewById(R.id.ll_title_menu_search);
        // The top-bar menus, like every other clickable view here, are routed to this activity's
        // onClick by view id.
        refreshButtonLayout = (LinearLayout) findViewById(R.id.ll_title_menu_refresh);

        searchButtonLayout.setOnClickListener(this);
        refreshButtonLayout.setOnClickListener(this);

        /*
       * 自选
        * */
        selectView = findViewById(R.id.ll_select);
        selectIcon = (ImageView) findViewById(R.id.iv_select);
        selectText = (TextView) findViewById(R.id.tv_select);

        selectView.setOnClickListener(this);

        /*
        * 瀑布流顶部tab 子分类导航
        * */
        tabLayout = (XJBSlidingTabLayout) findViewById(R.id.navig_tab);

        // The array order matches currentTab values: tab_0 is minute, and tab_1 to tab_3 are day,
        // week and month K-lines.
        tabButtons = new Button[4];
        tabButtons[0] = (Button) findViewById(R.id.tab_0);
        tabButtons[1] = (Button) findViewById(R.id.tab_1);
        tabButtons[2] = (Button) findViewById(R.id.tab_2);
        tabButtons[3] = (Button) findViewById(R.id.tab_3);

        // Tab 0 starts highlighted so the first switch can clear lastTab, which is 0, correctly.
        tabButtons[0].setSelected(true);
        tabButtons[0].setBackgroundResource(R.mipmap.market_tab_bg);
        tabButtons[0].setTextColor(getResources().getColor(android.R.color.white));

        /*
       * 图表与空图表以及外层容器
        * */
        loadingChartView = findViewById(R.id.loading_chart);
        emptyChartView = findViewById(R.id.empty_chart);

        minChartPanel = (LinearLayout) findViewById(R.id.ll_min_chart);
        kChartPanel = (LinearLayout) findViewById(R.id.ll_k_chart);

      /*
       * 图表及外层容器
       * */
        minLineChartPanel = (LinearLayout) findViewById(R.id.ll_min_line_chart);
        minBarChartPanel = (LinearLayout) findViewById(R.id.ll_min_bar_chart);
        kLineChartPanel = (LinearLayout) findViewById(R.id.ll_k_line_chart);
        kBarChartPanel = (LinearLayout) findViewById(R.id.ll_k_bar_chart);

        minuteChartView = (MinuteChartView) findViewById(R.id.minuteChartView);
        kChartView = (KChartView) findViewById(R.id.kchart_view);

        chartDateLeftText = (TextView) findViewById(R.id.tv_chart_date_left);
        chartDateRightText = (TextView) findViewById(R.id.tv_chart_date_right);

        minBarMaxText = (TextView) findViewById(R.id.tv_min_bar_chart_max);
        kBarMaxText = (TextView) findViewById(R.id.tv_k_bar_chart_max);

        chartRadioGroup = (RadioGroup) findViewById(R.id.rg);

        fiveLevelView = findViewById(R.id.ll_five_level);
        chartDetailView = findViewById(R.id.ll_chart_detail);

        // Switches the area below the minute chart between the five-level order book and the
        // trade-detail list. Exactly one is visible after each check change.
        chartRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_five_level:
                        fiveLevelView.setVisibility(View.VISIBLE);
                        chartDetailView.setVisibility(View.GONE);
                        break;
                    case R.id.rb_detail:
                        fiveLevelView.setVisibility(View.GONE);
                        chartDetailView.setVisibility(View.VISIBLE);

                        break;
                    default:
                        break;
                }
            }
        });

        detailButton = (Button) findViewById(R.id.btn_detail);
        detailButton.setOnClickListener(this);

        /*
        * 行情数据表格部分
        * */
        titleText = (TextView) findViewById(R.id.tv_title);
        codeText = (TextView) findViewById(R.id.tv_code);
        // Relies on initValues having already read the code from the intent; with no extra, this
        // shows an empty string.
        codeText.setText(String.valueOf(productCode));

        nowPriceText = (TextView) findViewById(R.id.tv_now_price);
        increasePercentText = (TextView) findViewById(R.id.tv_increase_percent);
        openPriceText = (TextView) findViewById(R.id.tv_today_init_price);
        highPriceText = (TextView) findViewById(R.id.tv_max_price);
        lowPriceText = (TextView) findViewById(R.id.tv_min_price);
        dealCountText = (TextView) findViewById(R.id.tv_deal_count);
        dealAmountText = (TextView) findViewById(R.id.tv_deal_amount);
        upLimitText = (TextView) findViewById(R.id.tv_up_stop_price);
        downLimitText = (TextView) findViewById(R.id.tv_down_stop_price);
        yesterdayText = (TextView) findViewById(R.id.tv_yest_price);
        turnoverRateText = (TextView) findViewById(R.id.tv_exchange_percent);
        marketRatioText = (TextView) findViewById(R.id.tv_market_percent);
        marketLotText = (TextView) findViewById(R.id.tv_market_lot);
        marketValueText = (TextView) findViewById(R.id.tv_market_value);

        /*
        * 基本信息控件
        * */
        baseInfoMoreView = findViewById(R.id.ll_base_info_more);
        baseInfo1MoreView = findViewById(R.id.ll_base_info1_more);
        expandIcon = (ImageView) findViewById(R.id.iv_open_close);

        expandIcon.setOnClickListener(this);

        /*
       * 五档数据
        * */
        salePrice1Text = (TextView) findViewById(R.id.tv_sale_price_1);
        salePrice2Text = (TextView) findViewById(R.id.tv_sale_price_2);
        salePrice3Text = (TextView) findViewById(R.id.tv_sale_price_3);
        salePrice4Text = (TextView) findViewById(R.id.tv_sale_price_4);
        salePrice5Text = (TextView) findViewById(R.id.tv_sale_price_5);
        buyPrice1Text = (TextView) findViewById(R.id.tv_buy_price_1);
        buyPrice2Text = (TextView) findViewById(R.id.tv_buy_price_2);
        buyPrice3Text = (TextView) findViewById(R.id.tv_buy_price_3);
        buyPrice4Text = (TextView) findViewById(R.id.tv_buy_price_4);
        buyPrice5Text = (TextView) findViewById(R.id.tv_buy_price_5);
        saleCount1Text = (TextView) findViewById(R.id.tv_sale_count_1);
        saleCount2Text = (TextView) findViewById(R.id.tv_sale_count_2);
        saleCount3Text = (TextView) findViewById(R.id.tv_sale_count_3);
        saleCount4Text = (TextView) findViewById(R.id.tv_sale_count_4);
        saleCount5Text = (TextView) findViewById(R.id.tv_sale_count_5);
        buyCount1Text = (TextView) findViewById(R.id.tv_buy_count_1);
        buyCount2Text = (TextView) findViewById(R.id.tv_buy_count_2);
        buyCount3Text = (TextView) findViewById(R.id.tv_buy_count_3);
        buyCount4Text = (TextView) findViewById(R.id.tv_buy_count_4);
        buyCount5Text = (TextView) findViewById(R.id.tv_buy_count_5);

        contractListView = (ListView) findViewById(R.id.lv_contract_detail);

        // The footer is inflated without a parent. It is added as a non-selectable footer, so list
        // item clicks skip it and only its own click listener reacts.
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.pull_to_load_footer, null);
        loadMoreProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.pull_to_load_footer_progressbar);
        loadMoreHint = (TextView) loadMoreFooter.findViewById(R.id.pull_to_load_footer_hint_textview);
        contractListView.addFooterView(loadMoreFooter, null, false);

        // The adapter and the handlers share contractDetails, which is why the handler only calls
        // notifyDataSetChanged after changing it.
        contractAdapter = new ContractDetailAdapter(this, contractDetails);
        contractListView.setAdapter(contractAdapter);
        contractListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 only when the top row is showing; any scroll past the
                // first row marks the list as not at the top.
                if (firstVisibleItem > 0) {
                    isListAtTop = false;
                } else {
                    isListAtTop = true;
                }
            }
        });
        loadMoreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load-more is ignored while the list is empty or a request is still pending.
                // Otherwise it sends page 2 with the last row's deal time as the boundary, so each
                // further click continues from the oldest row shown.
                if (contractDetails.size() > 0 && !contractLoading) {
                    loadContractDetail(2, contractDetails.get(contractDetails.size() - 1).getDealTime());
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    loadMoreHint.setText("正在加载……");
                }
            }
        });

        /*
        * 基础数据
        * */
        partInfoText = (TextView) findViewById(R.id.tv_part_info);
        growthValue1Text = (TextView) findViewById(R.id.tv_growth_value1);
        growthValue2Text = (TextView) findViewById(R.id.tv_growth_value2);
        investLeaderText = (TextView) findViewById(R.id.tv_invest_leader);

        /*
        * 底部悬浮菜单
        * */
        askView = findViewById(R.id.ll_btn_ask);
        // The bottom bar's ask, share, buy and sell views are all handled in onClick.
        shareView = findViewById(R.id.ll_btn_share);

        buyButton = (Button) findViewById(R.id.btn_buy);
        saleButton = (Button) findViewById(R.id.btn_sale);

        askView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        saleButton.setOnClickListener(this);
    }

    /**
     * An empty list shows the empty placeholder and leaves the minute panel and radio group
     * hidden. In both cases the loading indicator is hidden.
     */
    private void showMinuteChart(ArrayList<MarketData> minuteDatas) {
        if (minuteDatas.size() > 0) {

            drawMinuteChart(minuteChartView, minuteDatas);
            minChartPanel.setVisibility(View.VISIBLE);
            chartRadioGroup.setVisibility(View.VISIBLE);

        } else {
            emptyChartView.setVisibility(View.VISIBLE);
        }

        loadingChartView.setVisibility(View.GONE);
    }

    /**
     * Draws the minute series for a trading day split into two sessions, 09:30 to 11:30 and 13:00
     * to 15:00, with referencePrice as the chart's baseline. The two maxima computed here feed
     * only the log output.
     */
    private void drawMinuteChart(MinuteChartView minuteChartView, List<MarketData> entities) {

        int maxVolume = 0;

        Logger.logError(logTag, entities.size() + " 分时数据条数 ");

        int maxAmount = 0;

        for (int i = 0; i < entities.size(); i++) {
            // Each count string is parsed as an integer. A non-integer value throws
            // NumberFormatException, which the ParseException catch below does not handle; when
            // called from minuteDataHandler, its outer catch receives it.
            if (Integer.valueOf(entities.get(i).getCount()) > maxAmount)
                maxAmount = Integer.valueOf(entities.get(i).getCount());
        }

        Logger.logError(logTag, "成交量>>" + maxAmount);

        try {
            // The four session bounds are fixed strings in the chart library's short time format,
            // so the ParseException branch is reached only if that format does not accept them.
            Date startTime = com.github.tifezh.kchartlib.utils.DateUtil.shortTimeFormat.parse("09:30");
            Date endTime = com.github.tifezh.kchartlib.utils.DateUtil.shortTimeFormat.parse("15:00");

            Date firstEndTime = com.github.tifezh.kchartlib.utils.DateUtil.shortTimeFormat.parse("11:30");
            Date secondStartTime = com.github.tifezh.kchartlib.utils.DateUtil.shortTimeFormat.parse("13:00");

            List<MinuteEntry> minuteEntries = ChartDataConverter.toMinuteEntries(entities);

            for (int i = 0; i < minuteEntries.size(); i++) {
                if (minuteEntries.get(i).getVolume() > maxVolume) {
                    maxVolume = (int) minuteEntries.get(i).getVolume();
                }
            }

            Logger.logError(logTag, "成交量转化-----" + maxVolume);

            // The chart receives the converted entries, the session bounds and the reference price
            // in a single call, which replaces whatever it drew before.
            minuteChartView.initData(minuteEntries, startTime, endTime, firstEndTime, secondStartTime, referencePrice);


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors showMinuteChart for K-lines: data reveals the K-line panel, an empty list reveals
     * the placeholder, and the loading indicator is hidden either way.
     */
    private void showKChart(ArrayList<MarketData> kLineDatas) {
        if (kLineDatas.size() > 0) {

            drawKChart(kLineDatas, kChartView);
            kChartPanel.setVisibility(View.VISIBLE);

        } else {
            emptyChartView.setVisibility(View.VISIBLE);
        }

        loadingChartView.setVisibility(View.GONE);
    }

    /**
     * A fresh adapter is built on every call, so switching between day, week and month replaces
     * the earlier series instead of adding to it.
     */
    private void drawKChart(List<MarketData> entities, KChartView kChartView) {
        KChartAdapter adapter = new KChartAdapter();
        kChartView.setAdapter(adapter);

        kChartView.setDateTimeFormatter(new com.github.tifezh.kchartlib.chart.formatter.DateFormatter());
        // Both the grid rows and the grid columns are set to 4.
        kChartView.setGridRows(4);
        kChartView.setGridColumns(4);
        // The selection listener only casts the selected point to KLineEntry; a touch selection
        // changes nothing else on screen.
        kChartView.setOnSelectedChangedListener(new BaseKChartView.OnSelectedChangedListener() {
            @Override
            public void onSelectedChanged(BaseKChartView view, Object point, int index) {
                KLineEntry data = (KLineEntry) point;
            }
        });
        // Data is set after the formatter, grid and listener are in place. The converter needs the
        // activity as its context.
        adapter.setData(ChartDataConverter.toKLineEntries(MarketDetailActivity.this, entities));
        // startAnimation then refreshEnd lets the chart draw the new data.
        kChartView.startAnimation();
        kChartView.refreshEnd();
    }

    /**
     * ---------------------  接口调用代码 ( Begin ) ------------------------
     */

    @Override
    protected void initValues() {
        // The local market store is opened here, before any request handler can write minute data
        // to it.
        marketCache = new MarketStore(this);

        // mMinHeaderTranslation is the tab height minus the minimum header height, a negative
        // offset that scrollHeader clamps to. For example, a 48 px tab with a 200 px minimum
        // header gives −152 px.
        int parallaxTabHeight = getResources().getDimensionPixelSize(R.dimen.parallax_tab_height);
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_top_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.top_header_height);

        redColor = getResources().getColor(R.color.text_red1);
        greenColor = getResources().getColor(R.color.text_green);

        whiteColor = getResources().getColor(android.R.color.white);

        mMinHeaderTranslation = parallaxTabHeight - mMinHeaderHeight;

        // Must match the seven positions MarketPagerAdapter handles (0 to 6). It also sets the
        // offscreen page limit in setupAdapter.
        mNumFragments = 7;

        // With no extra the code stays empty and is still concatenated into every URL.
        if (getIntent().hasExtra("extra_market_product_code")) {
            productCode = getIntent().getStringExtra("extra_market_product_code");
        } else {
            productCode = "";
        }
    }

    /**
     * Opens the quote push for this product code. Each non-empty text frame goes straight to
     * updateQuote. A WebSocketException is only printed; RefreshTask tries again every 15 seconds
     * while the socket is not connected.
     */
    private void connectQuoteSocket() {

        // 开启行情推送
        try {
            webSocketClient.connect("ws://api.stockapp.example:80/product/market?pcode=" + productCode, new WebSocketHandler() {
                @Override
                public void onClose(int code, String reason) {

                }

                @Override
                public void onTextMessage(String payload) {

                    // Empty frames are dropped before parsing, so updateQuote never sees an empty
                    // payload from the socket.
                    if (!TextUtils.isEmpty(payload)) {
                        updateQuote(payload);
                    }
                }

                @Override
                public void onOpen() {

                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    private void updateQuote(String quote) {
        // Each pushed quote is one comma-separated record read by fixed position: 0 change
        // percent, 3 open, 4 previous close, 5 latest, 6 high, 7 low, 10 volume and 11 amount.
        String[] quotes = quote.split("\\,");

        // Fields are read up to index 39, and prices are colored against referencePrice set by the
        // product-detail response.
        if (quotes.length > 0) {

            // 最新价
            setPriceText(nowPriceText, referencePrice, quotes[5]);
            // 涨幅
            setPercentText(increasePercentText, quotes[0]);
            // 今开
            setPriceText(openPriceText, referencePrice, quotes[3]);
            // 最高价
            setPriceText(highPriceText, referencePrice, quotes[6]);
            // 最低
            setPriceText(lowPriceText, referencePrice, quotes[7]);
            // 成交量
            dealCountText.setText(quotes[10]);
            // 成交金额
            dealAmountText.setText(StringUtils.formatAmount(Double.parseDouble(quotes[11])));

            /*
            * 买 1-5
            * */
            setPriceText(buyPrice1Text, referencePrice, quotes[12]);
            // Buy level n has its price at index 10 + 2n and its count at 11 + 2n. For example,
            // level 1 uses 12 and 13, and level 5 uses 20 and 21.
            setPriceText(buyPrice2Text, referencePrice, quotes[14]);
            setPriceText(buyPrice3Text, referencePrice, quotes[16]);
            setPriceText(buyPrice4Text, referencePrice, quotes[18]);
            setPriceText(buyPrice5Text, referencePrice, quotes[20]);

            // Volumes go through setPlainText, so an empty field shows "0" rather than "--".
            setPlainText(buyCount1Text, quotes[13]);
            setPlainText(buyCount2Text, quotes[15]);
            setPlainText(buyCount3Text, quotes[17]);
            setPlainText(buyCount4Text, quotes[19]);
            setPlainText(buyCount5Text, quotes[21]);

            /*
            * 卖 1-5
            * */
            setPriceText(salePrice1Text, referencePrice, quotes[22]);
            // Sell level n has its price at index 20 + 2n and its count at 21 + 2n. For example,
            // level 1 uses 22 and 23, and level 5 uses 30 and 31.
            setPriceText(salePrice2Text, referencePrice, quotes[24]);
            setPriceText(salePrice3Text, referencePrice, quotes[26]);
            setPriceText(salePrice4Text, referencePrice, quotes[28]);
            setPriceText(salePrice5Text, referencePrice, quotes[30]);

            setPlainText(saleCount1Text, quotes[23]);
            setPlainText(saleCount2Text, quotes[25]);
            setPlainText(saleCount3Text, quotes[27]);
            setPlainText(saleCount4Text, quotes[29]);
            setPlainText(saleCount5Text, quotes[31]);

            /*
            * 行情数据
            * */
            // 昨收
            yesterdayText.setText(quotes[4]);
            // 涨跌停
            setPriceText(upLimitText, referencePrice, quotes[34]);
            // Indices 34 and 35 hold the upper and lower price limits, colored like any other
            // price.
            setPriceText(downLimitText, referencePrice, quotes[35]);

            // 换手率 市场占比 手数 流通值
            turnoverRateText.setText(quotes[36] + "%");
            // Indices 36 to 39 are turnover rate, market share, lot count and circulating value.
            // The first two get a percent sign, and the last goes through
            // StringUtils.formatAmount.
            marketRatioText.setText(quotes[37] + "%");
            marketLotText.setText(quotes[38]);
            marketValueText.setText(StringUtils.formatAmount(Double.parseDouble(quotes[39])));
        }
    }

    /**
     * Empty or exactly "0.00" shows a white "--". Otherwise the parsed value is compared with the
     * reference: for a reference of 10.0, "10.50" is red, "9.80" green and "10.00" white. The
     * original string is displayed unchanged.
     */
    private void setPriceText(TextView textView, float price, String newPrice) {
        if (TextUtils.isEmpty(newPrice) || "0.00".equals(newPrice)) {
            textView.setTextColor(whiteColor);
            textView.setText("--");

        } else {
            // A non-numeric string throws NumberFormatException here; none of the callers catch it
            // locally.
            float value = Float.parseFloat(newPrice);

            if (value < price) {
                textView.setTextColor(greenColor);
            } else if (value == price) {
                textView.setTextColor(whiteColor);
            } else {
                textView.setTextColor(redColor);
            }

            textView.setText(newPrice);
        }

    }

    /**
     * Colors by sign alone: "-1.25" gives green "-1.25%", "0" gives white "0%", and "2.10" gives
     * red "2.10%". An empty string shows a white "--".
     */
    private void setPercentText(TextView textView, String percent) {
        if (TextUtils.isEmpty(percent)) {
            textView.setTextColor(whiteColor);
            textView.setText("--");

        } else {
            float value = Float.parseFloat(percent);

            if (value < 0.0f) {
                textView.setTextColor(greenColor);
            } else if (value == 0.0f) {
                textView.setTextColor(whiteColor);
            } else {
                textView.setTextColor(redColor);
            }

            textView.setText(percent + "%");
        }
    }

    /**
     * Colors by an explicit style code instead of a comparison: 1 is red, 2 is green and any other
     * value is white. Empty text shows a white "--".
     */
    private void setColoredText(TextView textView, String text, int styleType) {
        if (TextUtils.isEmpty(text)) {
            textView.setTextColor(whiteColor);
            textView.setText("--");

        } else {

            if (styleType == 1) {
                textView.setTextColor(redColor);
            } else if (styleType == 2) {
                textView.setTextColor(greenColor);
            } else {
                textView.setTextColor(whiteColor);
            }

            textView.setText(text);
        }
    }

    /**
     * Empty input shows "0"; anything else is shown as received.
     */
    private void setPlainText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("0");

        } else {
            textView.setText(text);
        }
    }

    /*
    * 获取单个商品详情，已登录时带上授权头
    * */
    private void loadProductDetail() {
        // The stored login flag picks the path. A logged-in user goes through the login check
        // first and then sends an HTTPS POST with a bearer token; otherwise a plain POST without a
        // header is sent. Both paths share productDetailHandler.
        if (SharedPrefs.getBoolean(this, "sharedpreference_login_status")) {
            LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
                @Override
                public void onComplete() {
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = "https://api.stockapp.example/api/market/product/" + productCode;
                    client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(MarketDetailActivity.this, "sharedpreference_access_token"));
                    // The token is read inside the callback, after checkLoginAndRefresh completes,
                    // so a refreshed token is the one that gets sent.
                    client.post(url, null, productDetailHandler);
                }
            });
        } else {
            new AsyncHttpClient().post("http://api.stockapp.example:80/api/market/product/" + productCode, null, productDetailHandler);
        }
    }

    /*
    * 获取单个商品详情
    * */
    private JsonHttpResponseHandler productDetailHandler = new JsonHttpResponseHandler() {

        // Acts only on HTTP 200 with errcode 0 and a non-empty data string. Data is a
        // comma-separated record: 0 name, 1 reference price, 2 open, 4 high, 5 low, 7 volume, 8
        // amount, 9 latest and 10 self-select flag.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            if (statusCode == 200) {

                try {
                    if (response.getInt("errcode") == 0) {
                        String data = response.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            String[] dataResults = data.split("\\,");

                            if (dataResults.length > 0) {

                                // 参考价
                                referencePrice = Float.parseFloat(dataResults[1]);

                                // referencePrice is assigned before any setPriceText call below,
                                // because every color comparison uses it.
                                titleText.setText(dataResults[0]);

                                // 今开
                                setPriceText(openPriceText, referencePrice, dataResults[2]);

                                // 最高
                                setPriceText(highPriceText, referencePrice, dataResults[4]);

                                // 最低
                                setPriceText(lowPriceText, referencePrice, dataResults[5]);
                                // 成交量
                                dealCountText.setText(dataResults[7]);
                                // 成交金额
                                dealAmountText.setText(StringUtils.formatAmount(Double.parseDouble(dataResults[8])));

                                // 最新 从推送更新
                                String nowPrice = dataResults[9];

                                // A Handler made here posts to this callback's thread. After a
                                // one-second delay it loads the minute series and the first page
                                // of trade details, page 1 with timestamp 0.
                                Handler handler = new Handler();
                                // 获取分时数据
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMinuteData();
                                        loadContractDetail(1, 0);
                                    }
                                }, 1000);

                                // Set before connecting so that onResume may reconnect after a
                                // pause from now on.
                                quoteLoaded = true;

                                connectQuoteSocket();

                                // 是否是自选标的
                                String isSelf = dataResults[10];

                                // A flag of 1 means the product is in the self-select list, and
                                // any other integer means it is not. A non-integer string throws
                                // NumberFormatException, which the JSONException catch does not
                                // cover.
                                if (Integer.parseInt(isSelf) == 1) {
                                    isSelfSelected = true;
                                } else {
                                    isSelfSelected = false;
                                }
                                // Syncs the add/remove label and icon with the flag just read.
                                updateSelfSelectButton(isSelfSelected);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A failed detail call does nothing: the reference price stays 0, no socket opens and the
        // minute chart is never requested by this path.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        }

    };

    /*
    * 根据时间获取单个商品的分时数据
    * */
    private JsonHttpResponseHandler minuteDataHandler = new JsonHttpResponseHandler() {

        // On HTTP 200 and errcode 0, the response is parsed and saved into the local store. The
        // chart is then drawn from the store's minute rows (type 0) for this code rather than from
        // the response alone, so points saved earlier today are included.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {
                // The inner catch handles JSON errors and still reaches hideLoading. Any other
                // exception goes to the outer catch, which skips hideLoading.
                try {

                    if (statusCode == 200) {
                        if (response.getInt("errcode") == 0) {

                            String data = response.getString("data");
                            // 将数据存储到本地
                            ArrayList<MarketData> marketDatas = BeanParser.parseMarketData(data, productCode);

                            // Saving before querying is what lets an incremental response, which
                            // holds only the points after lastMinuteTime, extend the stored
                            // series.
                            marketCache.saveAll(marketDatas);

                            // 从本地获取数据
                            ArrayList<MarketData> minuteDatas = marketCache.queryByCodeAndType(0, productCode);

                            Logger.logDebug("MarketDetailActivity", "分时>>>" + new Gson().toJson(minuteDatas));

                            showMinuteChart(minuteDatas);

                            if (minuteDatas.size() > 0) {
                                // Takes the time of the last stored point and strips its colons,
                                // so "14:35" becomes "1435". It is saved under a key built from
                                // today's date and the product code, which loadMinuteData reads
                                // back as the start of the next request.
                                lastMinuteTime = minuteDatas.get(minuteDatas.size() - 1).getTime().replace(":", "");

                                // 按商品与日期分开存储最后一条分时的时间
                                SharedPrefs.putString(MarketDetailActivity.this, "sharedpreference_market_min_cache_" + DateUtil.getToday() + productCode, lastMinuteTime);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On failure only the loading dialog is closed; the chart keeps its loading indicator.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            hideLoading();
        }

    };

    /**
     * Fills the base-data section and the share strings. The data is comma-separated: 0 part info,
     * 1 product name, 2 a sample whose length sizes the placeholders, 3 leader, and 4 and 5 two
     * percentages used in the share text.
     */
    private JsonHttpResponseHandler productInfoHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            // The full response is logged at error level before the status is checked.
            Log.e(logTag, response.toString());

            if (statusCode == 200) {

                try {
                    if (response.getInt("errcode") == 0) {

                        String data = response.getString("data");
                        String[] proInfo = data.split("\\,");

                        // 案例占位字符的长度
                        partInfoText.setText(proInfo[0]);
                        // The two placeholders split five characters by the sample's length. A
                        // length of 3 gives "AAA" and "AA". A length above 5 makes the second
                        // count negative, and buildPlaceholder then returns an empty string.
                        int exampleLen = proInfo[2].length();
                        growthValue1Text.setText(buildPlaceholder(exampleLen));
                        growthValue2Text.setText(buildPlaceholder(5 - exampleLen));
                        investLeaderText.setText(proInfo[3]);

                        // The share title and text are composed from the product name and the two
                        // percentage fields. Every share channel in onClick reads these fields.
                        shareTitle = proInfo[1] + "，100%安全投资，优质好项目10倍收益赚不停";
                        shareText = "100%安全，预期收益" + proInfo[4] + "%（包含保底年收益" + proInfo[5] + "%＋浮动）" + proInfo[1] + "，具有多倍增值空间--示例平台，只赚不赔的10倍原始股";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // On failure the base-data views stay empty and the share strings stay null.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

        }

    };

    /**
     * 获取单个商品的交易明细
     *
     * @param page
     * @param timeStamp
     */

    private void loadContractDetail(final int page, long timeStamp) {
        // Stored before sending so the shared handler knows whether to replace (page 1) or append
        // (any other page) when the response arrives.
        contractPage = page;
        // Cleared in the handler's onFinish, which runs after success and after failure.
        contractLoading = true;

        // The URL ends in page_timestamp: the first page is "1_0", and load-more sends "2_"
        // followed by the last row's deal time.
        AsyncHttpClient client = new AsyncHttpClient();

        // time为该页最终的时间戳, 加载更多的时候拼接在路由后面
        String url = "http://api.stockapp.example:80/api/contract/newdetail/" + productCode + "/" + page + "_" + timeStamp;
        Logger.logError(logTag, "URL------- " + url);

        // Every trade-detail request, from the footer, the refresh button, the tab click or the
        // timer, goes through this one handler.
        client.post(url, null, contractDetailHandler);
    }

    /**
     * 交易明细加载接口
     */
    private JsonHttpResponseHandler contractDetailHandler = new JsonHttpResponseHandler() {

        // Acts on HTTP 200 with errcode 0. data.rows holds semicolon-separated rows, and each row
        // has comma fields: 0 deal time as a long, 1 clock time, 2 price, 3 count text and 4 state
        // as an integer.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            if (statusCode == 200) {

                Logger.logDebug(logTag, "交易明细 ------------ " + response.toString());

                try {
                    if (response.getInt("errcode") == 0) {

                        String data = response.getJSONObject("data").getString("rows");

                        if (!TextUtils.isEmpty(data)) {
                            String[] contractDatas = data.split(";");

                            if (contractDatas.length > 0) {

                                // 如果是首页 清空数据
                                if (contractPage == 1) {
                                    // A page-1 response replaces the whole list, which is how the
                                    // timer and the refresh button reset it to the newest rows.
                                    contractDetails.clear();
                                }

                                // Rows are built in a separate list and added in one call, so the
                                // adapter is notified once per response.
                                List<ContractDetailAdapter.ContractDetail> datas = new ArrayList<ContractDetailAdapter.ContractDetail>();
                                for (int i = 0; i < contractDatas.length; i++) {

                                    ContractDetailAdapter.ContractDetail contractDetail = new ContractDetailAdapter.ContractDetail();

                                    String[] detailData = contractDatas[i].split("\\,");

                                    // The numeric deal time is kept on each row because the footer
                                    // sends the last row's value as the next page boundary.
                                    contractDetail.setDealTime(Long.parseLong(detailData[0]));

                                    // 时间
                                    contractDetail.setTime(detailData[1].substring(0, 5));

                                    // 价格
                                    contractDetail.setPrice(detailData[2]);

                                    // 现手
                                    contractDetail.setCountText(detailData[3]);
                                    // 状态
                                    contractDetail.setState(Integer.parseInt(detailData[4]));

                                    datas.add(contractDetail);

                                }
                                // Appends after the optional clear, so on a later page the new
                                // rows follow the existing ones.
                                contractDetails.addAll(datas);

                                contractAdapter.notifyDataSetChanged();

                            }
                        }

                        // 获取最大条数
                        int total = response.getJSONObject("data").getInt("total");

                        // More pages exist only when the server total is positive and differs from
                        // the rows held. A total of 50 with 20 rows means more, 50 rows means
                        // none, and a total of 0 always means none.
                        boolean hasMore = false;

                        hasMore = total > 0 ? contractDetails.size() != total : false;

                        boolean isEmptyData = contractDetails.size() > 0 ? false : true;

                        // The footer is updated even when rows was empty, so an empty first page
                        // shows the no-data message.
                        updateLoadMoreFooter(hasMore, isEmptyData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A failed request changes neither the list nor the footer; onFinish still clears the
        // loading flag.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }

        // Runs after both success and failure, which re-enables load-more clicks.
        @Override
        public void onFinish() {
            contractLoading = false;
        }

    };

    /**
     * The footer has three states. With more rows it is visible and clickable with a load-more
     * hint. With no more rows and an empty list it stays visible but not clickable with a no-data
     * hint. With no more rows and a filled list it is hidden. The progress bar is hidden in all
     * three.
     */
    private void updateLoadMoreFooter(boolean hasMore, boolean isEmptyData) {
        if (hasMore) {
            loadMoreFooter.setVisibility(View.VISIBLE);
            loadMoreFooter.setClickable(true);
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreHint.setText("点击加载更多");
        } else {
            loadMoreFooter.setClickable(false);
            loadMoreProgress.setVisibility(View.GONE);

            if (isEmptyData) {
                loadMoreFooter.setVisibility(View.VISIBLE);
                loadMoreHint.setText("抱歉，暂时没有数据");
            } else {
                loadMoreHint.setText("没有更多了");
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    /*
    * 获取单个商品的分时数据
    * */
    private void loadMinuteData() {

        // The key joins today's date and the product code. When it exists, the saved time becomes
        // the start of the request. When it does not, as on the first load of a day, the stored
        // minute rows for this product are deleted so the day's series is rebuilt from the
        // response.
        if (SharedPrefs.contains(this, "sharedpreference_market_min_cache_" + DateUtil.getToday() + productCode)) {
            lastMinuteTime = SharedPrefs.getString(this, "sharedpreference_market_min_cache_" + DateUtil.getToday() + productCode);
        } else {
            marketCache.deleteByCodeAndType(productCode, 0);
        }

        // The URL ends with lastMinuteTime, so with an empty time it ends in "/" and asks for the
        // series from the start.
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://api.stockapp.example:80/api/minute/market/" + productCode + "/" + lastMinuteTime;

        // Each call builds a new client; the result is handled by minuteDataHandler.
        client.post(url, null, minuteDataHandler);
    }

    /**
     * Requested once from onCreate, alongside the product detail.
     */
    private void loadProductInfo() {

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://api.stockapp.example:80/api/market/productinfo/" + productCode;

        client.post(url, null, productInfoHandler);
    }

    /**
     * Type 1 maps to "day", 2 to "week" and 3 to "month". Any other value leaves the segment
     * empty. This call uses GET, unlike the other requests here.
     */
    private void loadKLineData(final int type) {

        if (SharedPrefs.contains(this, "sharedpreference_market_k_line_cache_" + type + DateUtil.getToday() + productCode)) {
            SharedPrefs.getString(this, "sharedpreference_market_k_line_cache_" + type + DateUtil.getToday() + productCode);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        String key = "";

        switch (type) {
            case 1:
                key = "day";
                break;
            case 2:
                key = "week";
                break;
            case 3:
                key = "month";
                break;
        }

        String url = "http://api.stockapp.example:80/api/kline/" + key + "/" + productCode;

        // The anonymous handler captures type so the parser can tag the rows with the K-line kind
        // that was asked for.
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        if (response.getInt("errcode") == 0) {

                            String data = response.getString("data");

                            // K-line rows are parsed straight from the response and shown without
                            // passing through the local store.
                            ArrayList<MarketData> marketDatas = BeanParser.parseMarketDataWithType(data, productCode, type);

                            Logger.logDebug(logTag, data);

                            showKChart(marketDatas);

                            // After a successful load, today's date is saved under a key built
                            // from the type, the date and the product code.
                            SharedPrefs.putString(MarketDetailActivity.this, "sharedpreference_market_k_line_cache_" + type + DateUtil.getToday() + productCode, DateUtil.getToday());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing changes, so the loading indicator set by the tab click stays
            // visible.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }

        });

    }

    /**
     * isUncollect is the current self-select state: true calls the delete endpoint and false calls
     * the add endpoint. The request is sent only after the login check completes, with a bearer
     * token and a JSON body holding the product code under "PCode".
     */
    private void toggleCollect(final boolean isUncollect) {

        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
            @Override
            public void onComplete() {

                // 收藏
                AsyncHttpClient client = new AsyncHttpClient();

                String url = isUncollect ? "https://api.stockapp.example/api/collect/Delete" : "https://api.stockapp.example/api/collect/add";

                client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(MarketDetailActivity.this, "sharedpreference_access_token"));

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("PCode", productCode);
                String jsonParams = new Gson().toJson(params);
                // The body is the Gson output encoded with the platform's default charset and sent
                // as application/json.
                ByteArrayEntity entity = new ByteArrayEntity(jsonParams.getBytes());

                client.post(MarketDetailActivity.this, url, entity, "application/json", collectHandler);
            }
        });

    }

    /**
     * The local flag is flipped only on HTTP 200 with errcode 0, so a failed or rejected call
     * leaves the button unchanged.
     */
    private JsonHttpResponseHandler collectHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200) {
                    if (response.getInt("errcode") == 0) {

                        // 取反置
                        isSelfSelected = !isSelfSelected;
                        updateSelfSelectButton(isSelfSelected);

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

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the key that onCreate reads back, before the base class saves its own state.
        savedInstanceState.putFloat("header_translation_y", mHeader.getTranslationY());

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * ---------------------  Pager Adper 代码 ------------------------
     */
    @Override
    protected void setupAdapter() {
        // The adapter is created only once. The offscreen limit equals the page count, so all
        // seven pages stay alive while swiping.
        if (mAdapter == null) {
            mAdapter = new MarketPagerAdapter(getSupportFragmentManager(), mNumFragments);
        }

        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(mNumFragments);

        // The base class's page-change listener is attached before setViewPager, so the tab strip
        // passes page changes on to it.
        tabLayout.setOnPageChangeListener(getViewPagerChangeListener());
        tabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void scrollHeader(int scrolledDistance) {

        // The header moves up with the scroll but no further than mMinHeaderTranslation. With a
        // minimum of −152, a scroll of 100 gives −100 and a scroll of 300 gives −152.
        float translationY = Math.max(-scrolledDistance, mMinHeaderTranslation);
        mHeader.setTranslationY(translationY);

        // Any positive scroll also collapses the base-info panel to zero height and resets the
        // icon to its open state.
        if (scrolledDistance > 0) {
            ViewGroup.LayoutParams layoutParams = baseInfoMoreView.getLayoutParams();
            layoutParams.height = 0;
            baseInfoMoreView.setLayoutParams(layoutParams);
            baseInfoMoreView.setVisibility(View.GONE);

            expandIcon.setImageResource(R.mipmap.icon_open_market_detail);
        }
    }

    /**
     * Shows the panel, then animates its height from the bottom of baseInfo1MoreView minus 112 dp
     * (converted to pixels) up to that bottom.
     */
    private void expandPanel(View showView) {
        expandIcon.setImageResource(R.mipmap.icon_close_market_detail);
        showView.setVisibility(View.VISIBLE);

        ValueAnimator animator = createHeightAnimator(showView, baseInfo1MoreView.getBottom() - DensityUtil.dpToPx(this, 112.0F), baseInfo1MoreView.getBottom());
        animator.start();
    }

    /**
     * On each frame, the layout height of target is set to the animated value. The caller must
     * start the animator; no duration is set, so ValueAnimator's default applies.
     */
    private ValueAnimator createHeightAnimator(final View target, int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.height = value;

                target.setLayoutParams(layoutParams);

            }
        });

        return animator;
    }

    /**
     * The icon and label show the action the next tap performs: remove when selected, add when
     * not.
     */
    private void updateSelfSelectButton(boolean isSelfSelected) {
        if (isSelfSelected) {
            selectIcon.setImageResource(R.mipmap.reduce_gray_icon_mid);
            selectText.setText("删除自选");
        } else {
            selectIcon.setImageResource(R.mipmap.add_gray_icon_mid);
            selectText.setText("添加自选");
        }
    }

    // 显示分享弹窗
    protected void showSharePopup() {
        // 用于PopupWindow的View
        View contentView = getLayoutInflater().inflate(R.layout.layout_share, null);

        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二、三个参数分别是PopupWindow的宽度和高度
        // 第四个参数表示是否聚焦
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow 进出动画
        sharePopup.setAnimationStyle(R.style.AnimationBottomFade);
        // 设置PopupWindow的背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background drawable is set on the focusable popup.
        sharePopup.setBackgroundDrawable(dw);
        // 显示PopupWindow
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null);

        // The popup is placed at the bottom, centered horizontally and full width.
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The window is dimmed to half opacity, and WindowDismissListener restores it to 1 when
        // the popup closes by any route.
        setWindowAlpha(0.5f);
        sharePopup.setOnDismissListener(new WindowDismissListener());
        // Any touch on the popup content dismisses it and clears the field. Returning false lets
        // the touch still reach the child views.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                    sharePopup = null;
                }
                return false;
            }
        });

        // The share entries and cancel button are sent to this activity's onClick, which closes
        // the popup after each action.
        qqShareView = contentView.findViewById(R.id.ll_qq_share);
        qzoneShareView = contentView.findViewById(R.id.ll_qzone_share);
        wechatShareView = contentView.findViewById(R.id.ll_wechat_share);
        sinaShareView = contentView.findViewById(R.id.ll_sina_share);
        wechatMomentShareView = contentView.findViewById(R.id.ll_wechat_moment_share);

        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        qqShareView.setOnClickListener(this);
        qzoneShareView.setOnClickListener(this);
        wechatShareView.setOnClickListener(this);
        sinaShareView.setOnClickListener(this);
        wechatMomentShareView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Its only job is to undo the dimming applied when the popup opened.
     */
    class WindowDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1);
        }
    }

    /**
     * Changes the alpha of the whole activity window through its layout attributes.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * ---------------------  公共事件代码 ------------------------
     */

    public void goBack(View v) {
        // Closes the screen; onPause and onDestroy then close the socket and stop the timer.
        finish();
    }

    /**
     * ---------------------  内部事件代码 ------------------------
     */

    public void onMarketChartTabClick(View view) {

        // Before any request, every chart panel and the empty state are hidden and the loading
        // indicator is shown; the response handler reveals the right panel.
        chartRadioGroup.setVisibility(View.GONE);
        minChartPanel.setVisibility(View.GONE);
        kChartPanel.setVisibility(View.GONE);
        emptyChartView.setVisibility(View.GONE);
        loadingChartView.setVisibility(View.VISIBLE);

        switch (view.getId()) {

            case R.id.tab_0:

                // 时＞日＞周＞月
                currentTab = 0;

                // The minute tab reloads the minute series and the first trade-detail page, and
                // turns the timer's reloads back on.
                loadMinuteData();
                loadContractDetail(1, 0);
                autoRefreshEnabled = true;

                break;
            case R.id.tab_1:
                currentTab = 1;
                // The K-line tabs pass their own index as the K-line type and turn off the timer's
                // data reloads; the timer then only checks the socket.
                loadKLineData(1);
                autoRefreshEnabled = false;

                break;

            case R.id.tab_2:
                currentTab = 2;
                loadKLineData(2);
                autoRefreshEnabled = false;

                break;
            case R.id.tab_3:
                currentTab = 3;
                loadKLineData(3);
                autoRefreshEnabled = false;

                break;
        }

        // The old tab is cleared before the new one is highlighted. Tapping the current tab again
        // therefore ends with that button still highlighted.
        tabButtons[lastTab].setSelected(false);
        tabButtons[lastTab].setBackgroundResource(R.color.transparent);
        tabButtons[lastTab].setTextColor(getResources().getColor(R.color.text_gray));

        tabButtons[currentTab].setSelected(true);
        tabButtons[currentTab].setBackgroundResource(R.mipmap.market_tab_bg);
        tabButtons[currentTab].setTextColor(getResources().getColor(android.R.color.white));

        lastTab = currentTab;

    }

    /**
     * Returns count copies of "A", and an empty string for zero or negative counts.
     */
    private String buildPlaceholder(int count) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < count; i++) {
            sb.append("A");
        }

        return sb.toString();
    }

    // 显示加载中
    public void showLoading() {
        // Both guards keep show and dismiss idempotent, so repeated refresh taps or late responses
        // do not stack dialogs.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    // 隐藏加载中
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The socket reconnects only when it is down and the product detail has been parsed. The
        // first connection is opened by the detail handler itself.
        if (webSocketClient.isConnected()) {

        } else {
            if (quoteLoaded) {
                connectQuoteSocket();
            }
        }

        // A new single-thread schedule starts each resume and first fires after 15 seconds, then
        // 15 seconds after each run ends. The task is posted to the UI thread because it touches
        // views and starts requests.
        refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        refreshExecutor.scheduleWithFixedDelay(() -> runOnUiThread(new RefreshTask()), 15, 15, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Both the socket and the timer stop while the screen is in the background and restart in
        // onResume.
        if (webSocketClient.isConnected()) {
            webSocketClient.disconnect();
        }

        if (refreshExecutor != null && !refreshExecutor.isShutdown()) {
            refreshExecutor.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Repeats onPause's teardown; the checks make a second disconnect or shutdown a no-op.
        if (webSocketClient.isConnected()) {
            webSocketClient.disconnect();
        }

        if (refreshExecutor != null && !refreshExecutor.isShutdown()) {
            refreshExecutor.shutdown();
        }

    }

    /**
     * Runs on the UI thread every 15 seconds while resumed. It reloads the minute series only on
     * the minute tab, and page 1 of trade details only when the list is at its top.
     */
    private class RefreshTask implements Runnable {

        @Override
        public void run() {

            if (autoRefreshEnabled) {
                Logger.logDebug(logTag, "定时器回调---------" + isListAtTop);
                loadMinuteData();

                if (isListAtTop) {
                    loadContractDetail(1, 0);
                }
            }

            // The socket is checked on every tab. Unlike onResume, this check does not wait for
            // quoteLoaded.
            if (!webSocketClient.isConnected()) {
                connectQuoteSocket();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for every view registered with this listener, keyed by view id.
        switch (view.getId()) {

            case R.id.ll_title_menu_refresh:
                // The dialog opened here is closed by minuteDataHandler. The trade-detail reload
                // runs alongside and does not affect it.
                showLoading();
                loadMinuteData();
                loadContractDetail(1, 0);
                break;

            case R.id.ll_title_menu_search:
                Intent searchIntent = new Intent(this, DigitKeyboardPopWindowActivity.class);
                startActivity(searchIntent);
                break;

            case R.id.btn_detail:

                // Opens the product's web detail page for the current code in WebActivity.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("extra_weburl", "http://m.stockapp.example/Products/Detail?pcode=" + productCode);
                startActivity(intent);
                break;

            case R.id.ll_qq_share: {

                // Each direct share builds platform-specific parameters from shareTitle, shareText
                // and a fixed local image, hands them to the platform with shareListener for
                // feedback, and closes the popup.
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle(shareTitle);
                sp.setTitleUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode); // 标题的超链接
                sp.setText(shareText);
                sp.setImagePath(ApiConstants.SHARE_IMAGE_PATH_ALT);

                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                platform.setPlatformActionListener(shareListener); // 设置分享事件回调
                platform.share(sp);
                sharePopup.dismiss();
            }
            break;

            case R.id.ll_qzone_share: {

                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle(shareTitle);

                sp.setTitleUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode); // 标题的超链接
                sp.setText(shareText);
                sp.setImagePath(ApiConstants.SHARE_IMAGE_PATH_ALT);
                sp.setSite("示例平台");
                sp.setSiteUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode);
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.setPlatformActionListener(shareListener); // 设置分享事件回调
                qzone.share(sp);
                sharePopup.dismiss();
            }
            break;

            case R.id.ll_wechat_share: {

                Wechat.ShareParams sp = new Wechat.ShareParams();
                // WeChat and Moments share as a web page, so they also need the product URL.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                sp.setImagePath(ApiConstants.SHARE_IMAGE_PATH_ALT);
                sp.setUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode);

                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
                wechat.share(sp);
                sharePopup.dismiss();
            }
            break;
            case R.id.ll_sina_share: {

                // Sina Weibo goes through OnekeyShare instead: SSO authorization is disabled, the
                // platform is fixed and silent mode is on, so show sends the share without the
                // platform picker.
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题，微信、QQ和QQ空间等平台使用
                oks.setTitle(shareTitle);
                // titleUrl QQ和QQ空间跳转链接
                oks.setTitleUrl("http://m.stockapp.example/Products/Detail?pcode=");


                // text是分享文本，所有平台都需要这个字段
                oks.setText(shareText);

                // 本地分享图片
                oks.setImagePath(ApiConstants.SHARE_IMAGE_PATH_ALT);

                // url仅在微信（包括好友和朋友圈）中使用
                oks.setUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode);

                oks.setComment(shareText);

                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite(shareTitle);
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode);

                oks.setPlatform(SinaWeibo.NAME);
                oks.setSilent(true);

                oks.show(this);

                sharePopup.dismiss();

            }
            break;
            case R.id.ll_wechat_moment_share: {

                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                sp.setImagePath(ApiConstants.SHARE_IMAGE_PATH_ALT);

                sp.setUrl("http://m.stockapp.example/Products/Detail?pcode=" + productCode);

                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMoments.setPlatformActionListener(shareListener); // 设置分享事件回调

                wechatMoments.share(sp);
                sharePopup.dismiss();
            }
            break;

            case R.id.btn_cancel:
                sharePopup.dismiss();
                break;

            case R.id.btn_buy:

                // Buy and sell both go through the login check and open the trading screen for
                // this product. Tab index 0 is used for buy and 1 for sell.
                LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
                    @Override
                    public void onComplete() {

                        Intent intentBuy = new Intent(MarketDetailActivity.this, BusinessCompatActivity.class);
                        intentBuy.putExtra("extra_tabindex", 0);
                        intentBuy.putExtra("extra_market_product_code", productCode);

                        startActivity(intentBuy);

                    }
                });
                break;

            case R.id.btn_sale:

                LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
                    @Override
                    public void onComplete() {

                        Intent intentSale = new Intent(MarketDetailActivity.this, BusinessCompatActivity.class);
                        intentSale.putExtra("extra_tabindex", 1);
                        intentSale.putExtra("extra_market_product_code", productCode);

                        startActivity(intentSale);


                    }
                });

                break;

            case R.id.ll_select:

                // Passing the current state makes a selected product call delete and an unselected
                // one call add.
                toggleCollect(isSelfSelected);

                break;
            case R.id.iv_open_close:

                // A visible panel is collapsed at once to zero height; a hidden one is expanded
                // with the height animation.
                if (baseInfoMoreView.getVisibility() == View.VISIBLE) {
                    ViewGroup.LayoutParams layoutParams = baseInfoMoreView.getLayoutParams();
                    layoutParams.height = 0;
                    baseInfoMoreView.setLayoutParams(layoutParams);
                    baseInfoMoreView.setVisibility(View.GONE);

                    expandIcon.setImageResource(R.mipmap.icon_open_market_detail);

                } else {
                    expandPanel(baseInfoMoreView);
                }

                break;

            case R.id.ll_btn_ask:
                Intent analystIntent = new Intent(this, AnalystActivity.class);
                startActivity(analystIntent);
                break;

            case R.id.ll_btn_share:
                // The popup is built again on every tap, replacing the sharePopup field.
                showSharePopup();
                break;

        }
    }

    /**
     * Static so it holds no reference to the activity. Positions 0 and 3 to 6 are web fragments
     * built from a base URL ending in the pcode parameter; positions 1 and 2 are native fragments.
     * Each factory also gets its position.
     */
    private static class MarketPagerAdapter extends com.desmond.parallaxviewpager.ParallaxFragmentPagerAdapter {

        public MarketPagerAdapter(FragmentManager fm, int numItems) {
            super(fm, numItems);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = MarketWebViewFragment.newInstance(0, "http://m.stockapp.example/Products/Investment.aspx?pcode=");
                    break;
                case 1:
                    fragment = MarketDetailMarketFragment.newInstance(1);
                    break;
                case 2:
                    fragment = MarketDetailNoticeListFragment.newInstance(2);
                    break;
                case 3:
                    fragment = MarketWebViewFragment.newInstance(3, "http://m.stockapp.example/Products/CompanyIntroduce.aspx?pcode=");
                    break;
                case 4:
                    fragment = MarketWebViewFragment.newInstance(4, "http://m.stockapp.example/Products/ProductMarket.aspx?pcode=");
                    break;
                case 5:
                    fragment = MarketWebViewFragment.newInstance(5, "http://m.stockapp.example/Products/Financial.aspx?pcode=");
                    break;
                case 6:
                    fragment = MarketWebViewFragment.newInstance(6, "http://m.stockapp.example/Products/Equity.aspx?pcode=");
                    break;
                default:
                    // Only positions 0 to 6 exist; mNumFragments being 7 keeps the pager inside
                    // that range.
                    throw new IllegalArgumentException("Wrong page given " + position);
            }
            return fragment;
        }

        /**
         * Titles for the tab strip, indexed the same way as getItem; a position outside 0 to 6
         * throws.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String fragmentTitle;
            switch (position) {
                case 0:
                    fragmentTitle = "分析师诊断";
                    break;
                case 1:
                    fragmentTitle = "行情吧";
                    break;
                case 2:
                    fragmentTitle = "信息披露";
                    break;
                case 3:
                    fragmentTitle = "公司概况";
                    break;
                case 4:
                    fragmentTitle = "产品与市场";
                    break;
                case 5:
                    fragmentTitle = "财务指标";
                    break;
                case 6:
                    fragmentTitle = "团队与股权";
                    break;
                default:
                    throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
            }

            return fragmentTitle;

        }

    }

    /**
     * Reports the share result as a toast; the success callback also prints a separator line to
     * standard output.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            Toast.makeText(MarketDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            System.out.println("===================================");

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Toast.makeText(MarketDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Toast.makeText(MarketDetailActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 是否登录回调
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. A cancelled result, from any request, shows a toast
        // saying login is required, and every other result is ignored.
        switch (resultCode) {

            case RESULT_CANCELED:
                Toast.makeText(this, "需要登录", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }
}
