/*
 * Builds the app's home screen as one scrolling page. The page holds a banner carousel, rolling
 * notices, four headline slots, fund and product lists, a two-card advisor panel, a live market
 * list and shortcut entries to other screens. A pull-down refresh fires six independent POST
 * requests, one per section. Each JsonHttpResponseHandler field checks for HTTP 200 and errcode 0,
 * reads the data rows (mostly through BeanParser) and rebuilds its own section; only the banner
 * handler ends the refresh indicator. Market data comes over a WebSocket, and a scheduler advances
 * the carousel every three seconds through pageHandler; onResume starts both and onPause stops
 * both.
 */
package com.lannovan.cmzc.act.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.adapter.PostImagePagerAdapter;
import com.lannovan.cmzc.adapter.ProductAdapter;
import com.lannovan.cmzc.adapter.MarketAdapter;
import com.lannovan.cmzc.adapter.ZcbAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.analyst.AnalystActivity;
import com.lannovan.cmzc.act.analyst.AnalystDetailActivity;
import com.lannovan.cmzc.act.common.NewsCompatActivity;
import com.lannovan.cmzc.act.common.SafeguardActivity;
import com.lannovan.cmzc.act.common.VersionUpdateActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.act.purchase.PurchaseActivity;
import com.lannovan.cmzc.bean.Market;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.bean.Post;
import com.lannovan.cmzc.bean.Product;
import com.lannovan.cmzc.bean.ZCB;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.util.DensityUtil;
import com.lannovan.cmzc.util.VersionUtils;
import com.lannovan.cmzc.widget.customdialog.UpdateNoticeDialog;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshScrollView;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;
import com.lannovan.cmzc.widget.verticaltextview.DataSetAdapter;
import com.lannovan.cmzc.widget.verticaltextview.VerticalRollingTextView;
import com.google.gson.Gson;
import com.linearlistview.LinearListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements OnClickListener {

    /**
     * Message codes read by pageHandler. MSG_SWITCH_PAGE moves the pager to carouselIndex;
     * MSG_OPEN_POST opens the Post carried in the message's obj.
     */
    protected static final int MSG_SWITCH_PAGE = 0;
    protected static final int MSG_OPEN_POST = 1;

    private View registerLayout, blbLayout, moreLayout,
            tradingGuideLayout, investClassLayout, safeHomeLayout, zcbTitle,
            newsTitle, noticeMoreLayout, goldServiceLayout, goldAnalystLayout;
    /**
     * The four headline rows and their title views are filled by index in bindNewsItems. Both
     * arrays are sized 4 in initHomeViews, and bindNewsItems writes exactly indices 0 to 3.
     */
    private View[] newsItems;
    private TextView[] newsTitles;
    private ImageView newsImage;
    private View purchaseTitle;
    private View accountLayout;
    private LinearLayout homeContent, dotLayout,
            qtzbLayout, titleMenu;
    private ViewPager postPager;
    private PostImagePagerAdapter postAdapter;
    private VerticalRollingTextView noticeView;
    private LinearListView zcbList, purchaseList, marketList;
    private ProductAdapter productAdapter;
    private ZcbAdapter zcbAdapter;//资产宝适配器
    private MarketAdapter marketAdapter;//行情适配器
    private List<Post> posts;
    /**
     * One indicator dot per post, built by setupPostPager only when there is more than one post.
     */
    private ArrayList<View> indicators;
    private int selectedPage = 0;//当前选中的指示点
    /**
     * Recreated on every onResume and shut down in onPause, because a shut-down executor accepts
     * no new tasks.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Page the carousel should show next. AutoScrollTask writes it on the scheduler thread, and
     * onPageSelected and onPageScrollStateChanged write it too; pageHandler reads it on the main
     * thread.
     */
    private int carouselIndex;
    private ArrayList<News> notices;
    private List<ZCB> zcbs;
    private List<Product> products;
    private List<Market> markets;
    private XJBApplication application;

    private UpdateNoticeDialog updateDialog;
    /**
     * versionHandler sets this before showing the update dialog, and updateClickListener reads it
     * when the user confirms.
     */
    private String downloadUrl = "";

    private PullToRefreshScrollView refreshView;
    private ScrollView scrollView;

    private TextView goldTitle0, goldTitle1, goldName0, goldName1, goldIntro0,
            goldIntro1, goldNumLeft0, goldNumLeft1, goldNumRight0, goldNumRight1,
            zcbPeopleCount;
    private RoundImageView goldHead0;
    private ImageView goldHead1;

    private View zcbPeopleLayout;
    /**
     * The same connection object is reused across every resume and pause cycle:
     * connectMarketSocket connects it and onPause disconnects it.
     */
    private WebSocketConnection marketSocket = new WebSocketConnection();//行情长连接

    // //首页轮播图Handler
    private JsonHttpResponseHandler bannersHandler = new JsonHttpResponseHandler() {
        // Only this reply ends the pull-down refresh. The refresh-complete, refresh-time and
        // setNotice(false) steps sit after the try block, so they run even when the status is not
        // 200, errcode is nonzero or the JSON fails to parse. Only a transport failure in
        // onFailure sets the notice flag to true and shows a toast.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.d(tag, response.toString());
            if (statusCode == 200) {
                JSONArray rows;
                try {
                    if (response.getInt("errcode") == 0) {
                        rows = response.getJSONObject("data").getJSONArray("rows");
                        posts = BeanParser.parsePosts(rows);
                        // setupPostPager rebuilds the dots and the pager adapter from the new
                        // posts on every successful refresh.
                        setupPostPager();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            refreshView.onPullDownRefreshComplete();
            updateRefreshTime(refreshView);

            refreshView.setNotice(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
            refreshView.onPullDownRefreshComplete();
            refreshView.setNotice(true);
            showLongToast("连接服务器失败");
        }

    };

    // //首页头条焦点新闻Handler
    private JsonHttpResponseHandler headlinesHandler = new JsonHttpResponseHandler() {

        // Headlines update only on status 200 with errcode 0. Any other reply, or a failure,
        // leaves the four slots as they were and does not touch the refresh indicator.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                if (statusCode == 200 && response.getInt("errcode") == 0) {
                    JSONArray rows = response.getJSONObject("data").getJSONArray(
                            "rows");
                    ArrayList<News> newsList = BeanParser.parseNews(rows);
                    // bindNewsItems ignores a list shorter than four entries, so a short reply
                    // changes nothing on screen.
                    bindNewsItems(newsList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        }
    };

    // //首页公告Handler
    private JsonHttpResponseHandler noticeHandler = new JsonHttpResponseHandler() {
        // Each successful reply swaps in a new notices list and a new adapter, resets the click
        // listener and then starts rolling again.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.e("notice", response.toString());
            if (statusCode == 200) {
                JSONArray rows;
                try {
                    if (response.getInt("errcode") == 0) {
                        rows = response.getJSONObject("data").getJSONArray("rows");
                        notices = BeanParser.parseNews(rows);
                        // The adapter maps each notice to its title, which is the text the rolling
                        // view shows.
                        noticeView
                                .setDataSetAdapter(new DataSetAdapter<News>(notices) {
                                    @Override
                                    protected String text(News item) {
                                        return item.getTitle();
                                    }
                                });
                        // The listener reads notices.get(index) when tapped, so it indexes the
                        // list from the latest reply, the same list the adapter was given just
                        // above.
                        noticeView
                                .setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(VerticalRollingTextView view,
                                                       int index) {
                                        Intent intent = new Intent(HomeActivity.this,
                                                WebActivity.class);
                                        intent.putExtra(
                                                "extra_weburl",
                                                "https://m.app.example/Account/MessageDetail?nid="
                                                        + notices.get(index).getId());
                                        startActivity(intent);
                                    }
                                });

                        noticeView.startRolling();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        }
    };

    // //资产宝
    private JsonHttpResponseHandler fundHandler = new JsonHttpResponseHandler() {
        // Parses the fund rows into zcbs and hands them to setupZcbList, which also recomputes the
        // people total.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.e(tag, response.toString());
            if (statusCode == 200) {
                try {
                    int errorCode = response.getInt("errcode");
                    if (errorCode == 0) {
                        JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
                        zcbs = BeanParser.parseZcbs(rows);
                        setupZcbList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        }
    };

    // //黄金实事服务
    private JsonHttpResponseHandler goldServiceHandler = new JsonHttpResponseHandler() {
        // Fills two fixed advisor cards from the first two entries of the "row" array. If the
        // array has fewer than two entries, getJSONObject(1) throws JSONException, which is
        // caught. In that case the first card is already filled, but goldServiceLayout is not set
        // visible.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.e(tag, response.toString());
            try {
                int errorCode;
                if (statusCode == 200
                        && (errorCode = response.getInt("errcode")) == 0) {
                    JSONArray jsonArray = response.getJSONObject("data")
                            .getJSONArray("row");
                    int analyst0Id, analyst1Id;
                    JSONObject gold0 = jsonArray.getJSONObject(0);
                    analyst0Id = gold0.getInt("id");
                    XJBApplication.getIns().display(gold0.getString("imageUrl"),
                            goldHead0, R.mipmap.img_user_head);
                    goldTitle0.setText(gold0.getString("title"));
                    goldName0.setText(gold0.getString("name"));
                    goldIntro0.setText(gold0.getString("type"));
                    goldNumLeft0.setText(gold0.getString("data1"));
                    goldNumRight0.setText(gold0.getString("data2"));
                    // This listener, which opens the advisor list, stays in place only when the
                    // second entry's id is not positive; otherwise the listener set below replaces
                    // it.
                    goldAnalystLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeActivity.this,
                                    AnalystActivity.class);
                            startActivity(intent);
                        }
                    });

                    JSONObject gold1 = jsonArray.getJSONObject(1);
                    analyst1Id = gold1.getInt("id");
                    XJBApplication.getIns().display(gold1.getString("imageUrl"),
                            goldHead1, R.mipmap.select_empty_pic);
                    goldTitle1.setText(gold1.getString("title"));
                    goldName1.setText(gold1.getString("name"));
                    goldIntro1.setText(gold1.getString("type"));
                    // A data1 above 100000000 is formatted by StringUtils.formatAmount: 250000000
                    // goes through formatAmount as a double, while 5000000 is shown as the raw
                    // string.
                    if (gold1.getInt("data1") > 100000000) {
                        goldNumLeft1.setText(StringUtils.formatAmount(gold1.getDouble("data1")));
                    } else {
                        goldNumLeft1.setText(gold1.getString("data1"));
                    }
                    goldNumRight1.setText(gold1.getString("data2"));

                    // With a positive analyst1Id, for example 12, a tap opens
                    // AnalystDetailActivity with extra_analyst_id 12 instead of the advisor list.
                    if (analyst1Id > 0)
                        goldAnalystLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HomeActivity.this,
                                        AnalystDetailActivity.class);
                                intent.putExtra(
                                        "extra_analyst_id",
                                        analyst1Id);
                                startActivity(intent);
                            }
                        });
                    // Reached only after both cards are filled, so a parse error partway through
                    // leaves the section's visibility as it was.
                    goldServiceLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        }
    };

    // //首页特色理财Handler
    private JsonHttpResponseHandler productHandler = new JsonHttpResponseHandler() {
        // Replaces products and builds a new ProductAdapter over it on each successful reply.
        // Tapping an item opens the product detail web page for products.get(position), read at
        // tap time.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.d(tag, response.toString());
            if (statusCode == 200) {
                JSONArray rows;
                try {
                    if (response.getInt("errcode") == 0) {
                        rows = response.getJSONObject("data").getJSONArray("rows");
                        products = BeanParser.parseProducts(rows);
                        productAdapter = new ProductAdapter(HomeActivity.this,
                                products, true);
                        purchaseList.setAdapter(productAdapter);
                        purchaseList
                                .setOnItemClickListener(new LinearListView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(LinearListView parent,
                                                  View view, int position, long id) {
                                        Intent intent = new Intent(HomeActivity.this,
                                                WebActivity.class);
                                        intent.putExtra(
                                                "extra_weburl",
                                                "http://m.app.example/Products/Detail?pid="
                                                        + products.get(position)
                                                        .getId());
                                        startActivity(intent);
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        }
    };

    // //软件更新版本监测
    private JsonHttpResponseHandler versionHandler = new JsonHttpResponseHandler() {
        // Compares the installed version name with the server's, and shows an update dialog only
        // when VersionUtils.isNewerVersion reports the server version as newer. A nonzero errcode
        // shows a toast; a transport failure or a JSON error shows nothing.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (statusCode == 200) {
                try {
                    if (response.getInt("errcode") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        String version = data.getString("version");
                        if (VersionUtils.isNewerVersion(
                                VersionUtils.getVersionName(HomeActivity.this),//当前app的版本号
                                version)) {
                            // downloadUrl has to be stored before the dialog is shown, because the
                            // confirm listener reads it rather than the reply.
                            downloadUrl = data.getString("address");
                            String content = data.getString("content");
                            updateDialog = new UpdateNoticeDialog(HomeActivity.this,
                                    content);
                            updateDialog.setConfirmListener(updateClickListener);
                            updateDialog.show();
                        }
                    } else {
                        showLongToast("获取新版本信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                      JSONObject errorResponse) {
        }
    };

    // //动画自动滑动
    private class AutoScrollTask implements Runnable {
        /**
         * Runs on the scheduler's background thread, so it only computes the next index and sends
         * MSG_SWITCH_PAGE; pageHandler moves the pager on the main thread. With three posts and
         * carouselIndex 2, (2 + 1) % 3 gives 0, wrapping back to the first banner. With no posts,
         * or only one, the tick does nothing.
         */
        @Override
        public void run() {
            if (posts != null && posts.size() > 1) {
                carouselIndex = (carouselIndex + 1) % posts.size();
                Message msg = new Message();
                msg.what = MSG_SWITCH_PAGE;
                pageHandler.sendMessage(msg);
            }
        }
    }

    // //版本更新对话框点击事件
    private DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {
        // Opens VersionUpdateActivity with the stored download URL and sets the application's
        // download flag. onCreate skips checkAppVersion while that flag is set, so the dialog is
        // not offered again.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(HomeActivity.this,
                    VersionUpdateActivity.class);
            intent.putExtra("extra_download_url", downloadUrl);
            startActivity(intent);
            application.setDownload(true);
            updateDialog.dismiss();
        }
    };

    // //动画下面点的事件监听
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        // settling records whether the last scroll-state change was SETTLING, and each new drag
        // clears it. When the pager reaches IDLE with settling false, the drag ended without the
        // pager animating to another page. In that case it jumps to page 0 from the last page, or
        // to the last page from page 0. With four posts, dragging past page 3 lands on page 0,
        // giving wrap-around at both ends.
        boolean settling = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_SETTLING:
                    settling = true;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    settling = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    if (postPager.getCurrentItem() == postPager.getAdapter()
                            .getCount() - 1 && !settling) {
                        // 第一次到最后一张图
                        carouselIndex = 0;
                        postPager.setCurrentItem(carouselIndex);
                    } else if (postPager.getCurrentItem() == 0 && !settling) {
                        // 第一次到第一张图
                        carouselIndex = postPager.getAdapter().getCount() - 1;
                        postPager.setCurrentItem(carouselIndex);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Moves the focused dot from the previous page to the new one. It also syncs
        // carouselIndex, so auto-scroll continues from the page the user chose.
        @Override
        public void onPageSelected(int position) {
            indicators.get(selectedPage)
                    .setBackgroundResource(R.mipmap.indicator_normal);
            indicators.get(position).setBackgroundResource(R.mipmap.indicator_focused);
            selectedPage = position;
            carouselIndex = position;
        }
    };

    // //切换焦点
    private Handler pageHandler = new Handler() {

        // Created during field initialization on the thread that builds the activity, so its
        // messages run there. setupPostPager hands this handler to PostImagePagerAdapter. A
        // MSG_OPEN_POST message must carry a Post in obj, and that post's link is opened in
        // WebActivity.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_PAGE:
                    postPager.setCurrentItem(carouselIndex);
                    break;
                case MSG_OPEN_POST:
                    Post post = (Post) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, WebActivity.class);
                    intent.putExtra("extra_weburl", post.getLink());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHomeViews must run before initPullRefresh, which adds the inflated homeContent to
        // the scroll view and starts the first refresh. The version check is skipped once
        // updateClickListener has set the application's download flag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        application = XJBApplication.getIns();
        initHomeViews();
        initPullRefresh();

        if (!application.isDownload()) {
            checkAppVersion();
        }

    }

    /**
     * Only the title menu comes from the activity layout. Every other view is looked up in
     * layout_home, which is inflated here without a parent and attached later by initPullRefresh.
     * Shortcut views use this activity as their click listener; lists and advisor cards get their
     * listeners only when their data arrives.
     */
    private void initHomeViews() {
        titleMenu = (LinearLayout) findViewById(R.id.ll_title_menu);
        titleMenu.setOnClickListener(this);

        homeContent = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_home, null);
        dotLayout = (LinearLayout) homeContent.findViewById(R.id.dot_layout);
        postPager = (ViewPager) homeContent.findViewById(R.id.vp_post);
        marketList = (LinearListView) homeContent
                .findViewById(R.id.llv_market);
        accountLayout = homeContent.findViewById(R.id.ll_account);
        registerLayout = homeContent.findViewById(R.id.ll_register);
        blbLayout = homeContent.findViewById(R.id.ll_blb);
        tradingGuideLayout = homeContent.findViewById(R.id.ll_trading_guide);
        investClassLayout = homeContent.findViewById(R.id.ll_inveset_class);
        safeHomeLayout = homeContent.findViewById(R.id.ll_safe_home);
        moreLayout = homeContent.findViewById(R.id.ll_more);
        zcbTitle = homeContent.findViewById(R.id.rl_zcb_title);
        newsTitle = homeContent.findViewById(R.id.rl_news_title);
        noticeMoreLayout = homeContent.findViewById(R.id.ll_notice_more);
        noticeView = (VerticalRollingTextView) homeContent
                .findViewById(R.id.vtv_notice);

        accountLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        tradingGuideLayout.setOnClickListener(this);
        investClassLayout.setOnClickListener(this);
        safeHomeLayout.setOnClickListener(this);
        blbLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        newsTitle.setOnClickListener(this);
        noticeMoreLayout.setOnClickListener(this);

        zcbList = (LinearListView) homeContent.findViewById(R.id.llv_zcb);
        zcbPeopleLayout = homeContent.findViewById(R.id.ll_zcb_people);
        zcbPeopleCount = (TextView) homeContent
                .findViewById(R.id.tv_zcb_people);

        purchaseList = (LinearListView) homeContent
                .findViewById(R.id.llv_purchase);
        purchaseTitle = homeContent.findViewById(R.id.rl_purchase_title);
        purchaseTitle.setOnClickListener(this);

        goldServiceLayout = homeContent.findViewById(R.id.ll_gold_service);
        goldAnalystLayout = homeContent.findViewById(R.id.ll_gold_analyst);
        qtzbLayout = (LinearLayout) homeContent
                .findViewById(R.id.ll_qtzb_home);
        qtzbLayout.setOnClickListener(this);

        goldTitle0 = (TextView) homeContent.findViewById(R.id.tv_gold_title_0);
        goldTitle1 = (TextView) homeContent.findViewById(R.id.tv_gold_title_1);
        goldHead0 = (RoundImageView) homeContent
                .findViewById(R.id.riv_gold_head_0);
        goldHead1 = (ImageView) homeContent.findViewById(R.id.riv_gold_head_1);
        goldName0 = (TextView) homeContent.findViewById(R.id.tv_gold_name_0);
        goldName1 = (TextView) homeContent.findViewById(R.id.tv_gold_name_1);
        goldIntro0 = (TextView) homeContent.findViewById(R.id.tv_gold_intro_0);
        goldIntro1 = (TextView) homeContent.findViewById(R.id.tv_gold_intro_1);
        goldNumLeft0 = (TextView) homeContent
                .findViewById(R.id.tv_gold_num_left_0);
        goldNumLeft1 = (TextView) homeContent
                .findViewById(R.id.tv_gold_num_left_1);
        goldNumRight0 = (TextView) homeContent
                .findViewById(R.id.tv_gold_num_right_0);
        goldNumRight1 = (TextView) homeContent
                .findViewById(R.id.tv_gold_num_right_1);

        // Exactly four slots, matching the pagesize of 4 in loadHeadlines and the fixed loop in
        // bindNewsItems.
        newsItems = new View[4];
        newsItems[0] = homeContent.findViewById(R.id.rl_news_0);
        newsItems[1] = homeContent.findViewById(R.id.rl_news_1);
        newsItems[2] = homeContent.findViewById(R.id.rl_news_2);
        newsItems[3] = homeContent.findViewById(R.id.rl_news_3);

        newsTitles = new TextView[4];
        newsTitles[0] = (TextView) homeContent.findViewById(R.id.tv_news_0);
        newsTitles[1] = (TextView) homeContent.findViewById(R.id.tv_news_1);
        newsTitles[2] = (TextView) homeContent.findViewById(R.id.tv_news_2);
        newsTitles[3] = (TextView) homeContent.findViewById(R.id.tv_news_3);

        newsImage = (ImageView) homeContent.findViewById(R.id.iv_news_0);
    }

    /**
     * A pull-down runs all six section loads at once. A pull-up has nothing to page, so it
     * completes immediately.
     */
    private void initPullRefresh() {
        refreshView = (PullToRefreshScrollView) findViewById(R.id.sv);
        refreshView.setPullLoadEnabled(true);
        refreshView.setPullRefreshEnabled(true);
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // The six requests run independently and may finish in any order; only the
                        // banner reply ends the pull-down indicator.
                        loadBanners();
                        loadNotices();
                        loadFunds();
                        loadProducts();
                        loadHeadlines();
                        loadGoldService();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        HomeActivity.this.refreshView.onPullUpRefreshComplete();
                    }

                });
        scrollView = refreshView.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        // homeContent becomes the scroll view's single child, as ScrollView allows only one.
        scrollView.addView(homeContent);

        updateRefreshTime(refreshView);
        // The load methods are called only from onPullDownToRefresh, so this call is what starts
        // loading when the screen is created.
        refreshView.doPullRefreshing(true, 500L);
    }

    // //加载首页轮播图
    private void loadBanners() {
        // Creates a fresh AsyncHttpClient for each request and posts with no parameters;
        // bannersHandler receives the reply.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.app.example:80/api/promo/banners", null, bannersHandler);
    }

    // //加载首页焦点新闻
    private void loadHeadlines() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Sends a JSON body of pageindex, pagesize and type, serialized by Gson and encoded by
        // getBytes with the platform default charset. Page 1 with size 4 supplies exactly the four
        // headline slots.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageindex", 1);
        map.put("pagesize", 4);
        map.put("type", 16);
        String json = new Gson().toJson(map);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        client.post(this, "http://api.app.example:80/api/news/list", entity, "application/json",
                headlinesHandler);
    }

    // //加载公告
    private void loadNotices() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Same request shape and endpoint as loadHeadlines, but with pagesize 3 and a different
        // type value; noticeHandler receives the reply.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageindex", 1);
        map.put("pagesize", 3);
        map.put("type", 8);
        String json = new Gson().toJson(map);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        client.post(this, "http://api.app.example:80/api/news/list", entity, "application/json",
                noticeHandler);
    }

    // //加载行情
    private void connectMarketSocket() {
        // When the stored login flag is set, the stored account is appended as the m query value;
        // otherwise the bare URL is used.
        boolean isLogin = SharedPrefs.getBoolean(this,
                "sharedpreference_login_status");
        String url = "ws://api.app.example:80/market/index";
        if (isLogin) {
            String account = SharedPrefs.getString(this,
                    "sharedpreference_account");
            url += "?m=" + account;
        }
        try {
            marketSocket.connect(url, new WebSocketHandler() {
                @Override
                public void onOpen() {
                }

                @Override
                public void onTextMessage(String payload) {
                    // Only the text after the first '#' is parsed. "A#B" and "A#B#C" both give
                    // msg[1] "B", while a message with no '#' splits into one segment and is
                    // ignored. Each accepted message builds a new MarketAdapter and rebinds the
                    // list.
                    String[] msg = payload.split("\\#");
                    if (msg.length > 1) {
                        payload = msg[1];
                        markets = BeanParser.parseMarkets(payload);
                        marketAdapter = new MarketAdapter(HomeActivity.this, markets);
                        setupMarketList();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                }

            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    // //加载资产宝
    private void loadFunds() {
        // Posts with no parameters; fundHandler receives the reply.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.app.example:80/api/product/fundlist", null, fundHandler);
    }

    // //加载黄金顾问
    private void loadGoldService() {
        // Posts with no parameters; goldServiceHandler fills the two advisor cards from the reply.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.app.example:80/api/Analyst/DefaultPageGlodService", null, goldServiceHandler);
    }

    // //加载特色理财
    private void loadProducts() {
        // Asks for page 1 with size 3 and no type; productHandler receives the reply.
        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageindex", 1);
        map.put("pagesize", 3);
        String json = new Gson().toJson(map);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        client.post(this, "http://api.app.example:80/api/product/list", entity,
                "application/json", productHandler);
    }

    private void bindNewsItems(ArrayList<News> newsList) {
        // A list shorter than four entries leaves every slot untouched, and entries after the
        // fourth are ignored.
        if (newsList.size() >= 4) {
            for (int i = 0; i < 4; i++) {
                // newsId is copied into a final local on each pass, so every row's listener opens
                // its own item rather than the last one.
                final int newsId = newsList.get(i).getId();
                newsTitles[i].setText(newsList.get(i).getTitle());
                newsItems[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this,
                                WebActivity.class);
                        intent.putExtra(
                                "extra_weburl",
                                "https://m.app.example/Account/MessageDetail?nid="
                                        + newsId);
                        startActivity(intent);
                    }
                });
            }
            // Only the first item's picture is shown. A picture value without "http" is treated as
            // a relative path and prefixed with the site host; a full URL is passed through as is.
            if (!newsList.get(0).getPicture().contains("http"))
                XJBApplication.getIns()
                        .display("http://www.app.example"
                                        + newsList.get(0).getPicture(), newsImage,
                                R.mipmap.image_empty);
            else
                XJBApplication.getIns().display(newsList.get(0).getPicture(),
                        newsImage, R.mipmap.image_empty);
        }
    }

    // 初始化焦点及其他
    private void setupPostPager() {
        // Old dots are removed before each rebuild. Dots are drawn, and both indices reset to 0,
        // only when there is more than one post; with zero or one post no dots are drawn.
        dotLayout.removeAllViews();
        if (posts.size() > 1) {
            indicators = new ArrayList<View>();
            // Each dot is 7 dp square with a 5 dp margin on every side, converted to pixels for
            // this screen by DensityUtil.
            int size = DensityUtil.dpToPx(this, 7.0F);
            int margin = DensityUtil.dpToPx(this, 5.0F);
            LayoutParams dotParams = new LayoutParams(size, size);
            dotParams.setMargins(margin, margin, margin, margin);
            for (int i = 0; i < posts.size(); i++) {
                View dot = new View(this);
                // The first dot starts focused, matching carouselIndex and selectedPage, which are
                // reset to 0 below.
                if (i == 0) {
                    dot.setBackgroundResource(R.mipmap.indicator_focused);
                } else {
                    dot.setBackgroundResource(R.mipmap.indicator_normal);
                }
                dotLayout.addView(dot, dotParams);
                indicators.add(dot);
            }
            carouselIndex = 0;
            selectedPage = 0;
        }
        // A new adapter is set on each refresh, built with the application context and given
        // pageHandler.
        postAdapter = new PostImagePagerAdapter(getApplicationContext(),
                posts, pageHandler);
        postPager.setAdapter(postAdapter);
        postPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Binds the marketAdapter just built by the socket callback. A tap passes the tapped market's
     * product code, read from markets at tap time, to MarketDetailActivity.
     */
    private void setupMarketList() {
        marketList.setAdapter(marketAdapter);
        marketList
                .setOnItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent,
                                       View view, int position, long id) {
                        Intent intent = new Intent(HomeActivity.this,
                                MarketDetailActivity.class);
                        intent.putExtra(
                                "extra_market_product_code",
                                markets.get(position).getpCode()
                        );
                        startActivity(intent);
                    }
                });
    }

    private void setupZcbList() {
        // Sums getPeopleNum over all funds for the people count: funds with 10, 20 and 5 people
        // show "35", and an empty list shows "0". The list is made visible and rebound on every
        // call.
        int total = 0;
        for (int i = 0; i < zcbs.size(); i++)
            total += zcbs.get(i).getPeopleNum();

        zcbPeopleCount.setText(total + "");
        zcbList.setVisibility(View.VISIBLE);
        zcbAdapter = new ZcbAdapter(this, zcbs);
        zcbList.setAdapter(zcbAdapter);
        zcbList.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view,
                               int position, long id) {
                Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                intent.putExtra(
                        "extra_weburl",
                        "http://m.app.example/Products/Detail?pid="
                                + zcbs.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void checkAppVersion() {
        // Sends pt 1 both in the JSON body and in the query string; versionHandler handles the
        // reply.
        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pt", 1);
        String json = new Gson().toJson(map);
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
        client.post(this, "https://api.version.example/api/promo/AppVersion?pt=1", entity, "application/json",
                versionHandler);
    }

    @Override
    public void onResume() {
        // Reconnects the market socket and starts a fresh single-thread scheduler on every resume.
        // scheduleWithFixedDelay waits 3 s before the first tick and 3 s after each run ends. The
        // account and register entries are swapped by the stored login flag, so they reflect any
        // login change made while another screen was showing.
        super.onResume();
        connectMarketSocket();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new AutoScrollTask(), 3L, 3L,
                TimeUnit.SECONDS);

        boolean isLogin = SharedPrefs.getBoolean(this,
                "sharedpreference_login_status");
        accountLayout.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        registerLayout.setVisibility(isLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Each step is guarded, so it is skipped when the socket is already closed or the
        // scheduler already stopped. shutdown lets a running tick finish but schedules no more.
        super.onPause();
        if (marketSocket.isConnected()) {
            marketSocket.disconnect();
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the onPause teardown; after a normal onPause, both guards find nothing left to
        // do.
        super.onDestroy();
        if (marketSocket.isConnected()) {
            marketSocket.disconnect();
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_blb:
                intent = new Intent(this, BLBActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_trading_guide:
                openWebPage("http://m.app.example/about/TradingGuideNew.aspx");
                break;
            case R.id.ll_inveset_class:
                openWebPage("http://m.app.example/invesment.aspx");
                break;
            case R.id.ll_safe_home:
                intent = new Intent(this, SafeguardActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_register:
                intent = new Intent(this, LoginActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses a LoginActivity already at the top of the stack
                // instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.ll_account:
                MainActivity.switchTab(this, 0, 3);
                break;
            case R.id.ll_more:
            case R.id.ll_title_menu:
                startActivity(new Intent(this, HomeAllServiceActivity.class));
                break;
            case R.id.rl_purchase_title:
                intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("extra_is_back_btn_show", true);
                startActivity(intent);
                break;
            case R.id.ll_qtzb_home:
                openWebPage("http://m.app.example//About/GoldService");
                break;
            case R.id.ll_notice_more:
                intent = new Intent(this, NewsCompatActivity.class);
                // The notice-more entry and the news title open the same NewsCompatActivity, with
                // extra_tabindex 1 and 2 respectively.
                intent.putExtra("extra_tabindex", 1);
                startActivity(intent);
                break;
            case R.id.rl_news_title:
                intent = new Intent(this, NewsCompatActivity.class);
                intent.putExtra("extra_tabindex", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Opens WebActivity with the given address under extra_weburl, the same extra the notice,
     * product, fund and headline listeners set inline.
     */
    private void openWebPage(String path) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("extra_weburl", path);
        startActivity(intent);
    }
}
