/*
 * Hosts an in-app browser that opens the URL passed in the launching Intent, routing it through
 * the site's GrantAccess redirect with a stored cookie header when the user is logged in. The
 * WebViewClient callbacks drive most of the screen. onPageStarted records a URL back-stack in
 * historyUrls, which goBackPage replays. onPageFinished adjusts the header, injects JavaScript
 * that hides page elements and, on product detail pages, fetches product data that enables a
 * bottom bar for asking, sharing, collecting and subscribing. Pages can call the JavaScript bridge
 * to pick an image; the image is uploaded and the page's callback function receives the result,
 * while share popups send the page or the product through ShareSDK.
 */
package com.lannovan.cmzc.act.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.home.BLBActivity;
import com.lannovan.cmzc.bean.Product;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.ImageUtils;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.NetworkUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.util.UriPathUtils;
import com.lannovan.cmzc.widget.customdialog.AlertDialog;
import com.lannovan.cmzc.widget.customdialog.ConfirmDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页加载 Activity
 */
public class WebActivity extends BaseActivity implements OnClickListener {

    /**
     * For any request code other than the camera and gallery codes, a RESULT_OK in
     * onActivityResult reloads the last history URL through GrantAccess.
     */
    private static final int REQUEST_CODE_OTHER = 0x65;

    /**
     * Request codes for the two image sources; onActivityResult tells the results apart by these
     * values, and both paths end in uploadImage.
     */
    private static final int REQUEST_CODE_CAMERA = 0x5a;
    private static final int REQUEST_CODE_GALLERY = 0x5b;

    /**
     * Both popups are built anew on every show, and these fields hold the latest instance so
     * onClick can dismiss it; a touch on the popup content sets the field back to null.
     */
    private PopupWindow sharePopup;
    private PopupWindow picPopup;
    private ProgressBar progressBar;
    private RelativeLayout headerLayout;
    /**
     * Spacer below the header whose height setHeaderOffset shrinks, per page host, after each page
     * finishes.
     */
    private View spaceView;
    private WebView webView;
    private LinearLayout titleMenuLayout; // 分享菜单
    private TextView titleMenuText;
    private TextView titleText;

    /**
     * Swapped between the collected and uncollected icons by the response handler in
     * sendCollectRequest.
     */
    private ImageView collectIcon;

    private View qqShareView;
    private View qzoneShareView;
    private View wechatShareView;
    private View sinaShareView;
    private View wechatMomentShareView;
    private Button shareCancelButton;
    private Button cameraButton;
    private Button photoButton;
    private Button cancelPicButton;

    private LinearLayout bottomProductLayout; // 产品底部按钮菜单
    private LinearLayout askProductLayout;
    private LinearLayout shareProductLayout;
    private LinearLayout collectProductLayout;
    private TextView bottomProductText;
    /**
     * Visible only on the trading-guide page, where the page's own join element is hidden by
     * injected script.
     */
    private TextView joinText;

    private CookieManager cookieManager; // cookie 管理器

    private boolean autoLoad = true;
    /**
     * 0 means not collected and 1 means collected, set only from the server's errmsg text in
     * sendCollectRequest; the collect button reads it to send type 1 or type 2.
     */
    private int collectStatus = 0; // 产品收藏状态
    /**
     * Parsed from the product detail URL in onPageFinished, then used both for the product info
     * request and for the topic posted from the ask dialog.
     */
    private int productId = 0;
    /**
     * Assigned only in onCreate, so it stays the launch URL; every share uses it, not the page
     * currently shown.
     */
    private String currentUrl;
    /**
     * Set at the start of every page load, before any filtering, so popupHandler can check which
     * site made a bridge call.
     */
    private String pageUrl; // 正在显示的页面地址
    /**
     * Reset to a single entry by loadUrlWithLogin, appended by onPageStarted and trimmed by
     * goBackPage; the last entry is treated as the page on screen.
     */
    private ArrayList<String> historyUrls;
    private Product product; // 产品信息

    private boolean pendingFlag = false;
    /**
     * Set just before showSharePopup; the share cases in onClick read it to choose product data or
     * page data.
     */
    private Boolean shareFromProduct = false; // 是否从产品页分享
    /**
     * Updated only from page titles that contain neither "http" nor "#", so a URL-like title keeps
     * the previous one.
     */
    private String pageTitle = ""; // 页面标题
    /**
     * When currentUrl equals either of these two strings, every share uses a fixed promotional
     * text instead of the page title plus URL.
     */
    private String defaultUrl = "http://m.webapp.example/listing.aspx";
    private String defaultUrlHttps = "https://m.webapp.example/listing.aspx";

    private boolean hideShare = false; // 是否隐藏分享菜单

    /**
     * Set by the bridge call (0 sets true, 1 sets false) and later mapped to the state flag passed
     * to uploadImage; the camera or gallery choice comes from the popup button, not from this
     * flag.
     */
    private boolean useCamera = true;

    /**
     * handler 控制上传视图
     */
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the thread that builds the activity, the main
            // thread, so bridge calls that arrive on a WebView thread are shown on the UI thread
            // through this handler.
            super.handleMessage(msg);
            // 只响应本站页面的调用
            if (!String.valueOf(pageUrl).matches("https?://[^/?#]+\\.example([/?#:].*)?")) return;

            // The host check above needs an http or https URL whose host ends in the site's
            // domain; before any page has started, pageUrl is null, String.valueOf gives "null"
            // and the check fails. Only message codes 0 and 1 open the picture popup; other values
            // do nothing.
            switch (msg.what) {
                case 0:
                    useCamera = true;
                    showPicPopup();
                    break;
                case 1:
                    useCamera = false;
                    showPicPopup();
                    break;
            }
        }
    };

    /**
     * 拦截头部触摸事件
     */
    private OnTouchListener touchBlocker = new OnTouchListener() {

        // Returning true consumes every touch on the header, so the header's own touch handling
        // never runs.
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 拦截触摸事件
            return true;
        }
    };

    /**
     * 分享回调
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        // Share results only raise a toast; no state of the activity changes on cancel, success or
        // error.
        @Override
        public void onCancel(Platform platform, int action) {
            Toast.makeText(WebActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> result) {
            Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            System.out.println("===================================");
            Platform weibo = ShareSDK.getPlatform(WebActivity.this, SinaWeibo.NAME);
            PlatformDb db = weibo.getDb();
            String token = db.getToken();
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 产品详情回调
     */
    private JsonHttpResponseHandler productCallback = new JsonHttpResponseHandler() {

        // Only errcode 0 replaces product and refreshes the bottom bar; any other errcode, a JSON
        // error or a failed request leaves product and the UI as they were.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.e(tag, response.toString());

            if (statusCode == 200) {
                try {
                    int result = response.getInt("errcode");
                    if (result == 0) {
                        product = BeanParser.parseProduct(response.getJSONObject("data"));
                        updateProductUi();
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

    private JsonHttpResponseHandler topicCallback = new JsonHttpResponseHandler() {

        // Reports the result of posting a product question: errcode 0 shows success, and other
        // codes are turned into text by ErrorMessages.
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (statusCode == 200) {
                try {
                    int result = response.getInt("errcode");
                    if (result == 0) {
                        Logger.logDebug(tag, response.toString());
                        Toast.makeText(WebActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(WebActivity.this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initHeaderViews creates and configures webView, and cookieManager
        // must be assigned before loadUrlWithLogin clears cookies through it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        currentUrl = getIntent().getStringExtra("extra_weburl");
        hideShare = getIntent().getBooleanExtra("hide_share", false);
        initHeaderViews();
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        //打开理财产品列表跳转BLBActivity
        if (currentUrl.contains("/Products/FundList")) {
            // A fund-list URL never opens in the browser; the native list activity replaces this
            // one, which finishes at once.
            startActivity(new Intent(this, BLBActivity.class));
            finish();
        } else {
            loadUrlWithLogin(currentUrl);
        }
    }

    /**
     * 初始化产品底部视图
     */
    private void initProductViews() {
        // Called from onPageFinished on each product detail page, before loadProductInfo, so
        // updateProductUi finds these views when the response arrives.
        bottomProductLayout = (LinearLayout) findViewById(R.id.layout_bottom_product_web);
        askProductLayout = (LinearLayout) findViewById(R.id.layout_ask_product_web);
        shareProductLayout = (LinearLayout) findViewById(R.id.layout_share_product_web);
        collectProductLayout = (LinearLayout) findViewById(R.id.layout_collect_product_web);
        collectIcon = (ImageView) findViewById(R.id.iv_collect_product_web);
        bottomProductText = (TextView) findViewById(R.id.tv_bottom_product_web);
    }

    /**
     * 更新产品 UI
     */
    private void updateProductUi() {
        // The bar is shown whenever a product response succeeds. The status text sets the button:
        // the subscribe-now status (立即申购) is enabled and orange, the roadshow status (路演中) is
        // disabled and yellow, and any other status is disabled and grey. A logged-in user also
        // gets a type 0 collect request to read the current collect state. With a product the
        // title share menu is hidden because the bar has its own share button; with no product the
        // listeners are removed and the title menu is shown again.
        bottomProductLayout.setVisibility(View.VISIBLE);

        if (product != null) {
            // 有产品信息时才能使用这些功能
            askProductLayout.setOnClickListener(this);
            shareProductLayout.setOnClickListener(this);
            collectProductLayout.setOnClickListener(this);
            bottomProductText.setOnClickListener(this);
            bottomProductText.setText(product.getStatus());
            if (product.getStatus().equals("立即申购")) {
                bottomProductText.setEnabled(true);
                bottomProductText.setBackgroundColor(getResources().getColor(R.color.btn_orange));
            } else if (product.getStatus().equals("路演中")) {
                bottomProductText.setEnabled(false);
                bottomProductText.setBackgroundColor(getResources().getColor(R.color.btn_yellow));
            } else {
                bottomProductText.setEnabled(false);
                bottomProductText.setBackgroundColor(getResources().getColor(R.color.btn_disabled));
            }
            if (SharedPrefs.getBoolean(this, "sharedpreference_login_status")) {
                sendCollectRequest(product, 0);
            }

            titleMenuLayout.setVisibility(View.GONE);
        } else {
            askProductLayout.setOnClickListener(null);
            shareProductLayout.setOnClickListener(null);
            collectProductLayout.setOnClickListener(null);
            bottomProductText.setOnClickListener(null);
            bottomProductText.setEnabled(false);

            titleMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 收藏、取消收藏请求
     *
     * @param product 传入的 product
     * @param type    收藏的类型标志，0：产品进入页面时服务器会返回收藏状态，1：收藏，2：取消收藏
     */
    private void sendCollectRequest(Product product, final int type) {
        // Posts JSON with type and cpid plus a Bearer token. The response is read by its errmsg
        // text, not by errcode: the cancel-success or not-collected messages set the plain icon
        // and status 0, the collect-success or already-collected messages set the collected icon
        // and status 1, and any other message leaves both unchanged. Example: with status 0 a tap
        // sends type 1, the reply 收藏成功！ sets status 1, and the next tap sends type 2.
        AsyncHttpClient client = new AsyncHttpClient();
        final JSONObject jsonObject = new JSONObject();
        try {
            String token = SharedPrefs.getString(this, "sharedpreference_access_token");
            client.addHeader("Authorization", "Bearer " + token);
            jsonObject.put("type", type);
            jsonObject.put("cpid", product.getId());
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            client.post(this, "https://api.webapp.example/api/product/collect", stringEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    Logger.logDebug(tag, "收藏请求" + new String(bytes));
                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(bytes));
                            if ("取消收藏成功！".equals(jsonObject.getString("errmsg")) || "未收藏".equals(jsonObject.getString("errmsg"))) {
                                collectIcon.setImageResource(R.mipmap.icon_collect_product_web);
                                collectStatus = 0;
                            } else if ("收藏成功！".equals(jsonObject.getString("errmsg")) || "已收藏".equals(jsonObject.getString("errmsg"))) {
                                collectIcon.setImageResource(R.mipmap.business_menu_collect);
                                collectStatus = 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    Logger.logError(tag, statusCode + throwable.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载 URL
     */
    private void loadUrlWithLogin(String url) {
        // Restarting the history with only this URL means a back press from the first page
        // finishes the activity.
        historyUrls = new ArrayList<String>();
        historyUrls.add(url);
        // Cookies are cleared before every top-level load, so the session comes only from the
        // Cookie header stored in preferences.
        cookieManager.removeAllCookie();

        if (SharedPrefs.getBoolean(this, "sharedpreference_login_status")) {
            /* 自定义请求头 */
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Cookie", SharedPrefs.getString(this, "sharedpreference_cookie_string"));
            // 刷新 cookie
            CookieSyncManager.getInstance().sync();
            /*
             * 除产品详情和产品列表链接外，其余链接都经 GrantAccess 加载
             */
            if (url.equals("http://m.webapp.example/Products/Detail?pid=") ||
                    url.equals("http://m.webapp.example/Products/FundList")) {
                // These two exact URLs load directly with the cookie header; any other URL is
                // wrapped as the encoded targetUrl of GrantAccess. onPageStarted skips URLs
                // containing targetUrl=, so when GrantAccess redirects back to URL A the history
                // stays [A], because the redirected load equals the last entry.
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl("https://m.webapp.example/GrantAccess?targetUrl=" + Uri.encode(url), extraHeaders);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 需要授权操作时，访问 GrantAccess 链接
     */
    private void grantAccessAndLoad(final String url) {
        // Runs only after LoginUtils confirms or refreshes the login, then reloads through
        // GrantAccess with the stored cookie. Unlike loadUrlWithLogin it keeps historyUrls, so the
        // back stack survives the reload.
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {

            @Override
            public void onComplete() {
                /* 访问 Grantaccess 授权 */
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("cookie", SharedPrefs.getString(WebActivity.this,
                        "sharedpreference_cookie_string"));
                cookieManager.removeAllCookie(); // 清除所有 cookie
                CookieSyncManager.getInstance().sync(); // 刷新 cookie
                webView.loadUrl("https://m.webapp.example/GrantAccess?targetUrl="
                        + Uri.encode(url), extraHeaders);
            }
        });
    }

    /**
     * 初始化 header 相关视图
     */
    private void initHeaderViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        titleText = (TextView) findViewById(R.id.tv_title);
        spaceView = findViewById(R.id.v_space);
        titleMenuLayout = (LinearLayout) findViewById(R.id.ll_title_menu);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleMenuText = (TextView) findViewById(R.id.tv_title_menu);
        titleMenuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title share button always shares the page, not the product.
                shareFromProduct = false;
                showSharePopup();
            }
        });


        Logger.logError(tag, hideShare + "==<");
        // onPageFinished applies this flag again after every page, except on the recharge page,
        // where the recharge-records text replaces the menu.
        if (hideShare) {
            titleMenuLayout.setVisibility(View.GONE);
            Logger.logError(tag, hideShare + "==");
        } else {
            titleMenuLayout.setVisibility(View.VISIBLE);
            Logger.logError(tag, hideShare + "=");
        }
        // 拦截头部触摸事件
        headerLayout.setOnTouchListener(touchBlocker);
        joinText = (TextView) findViewById(R.id.tv_join_web);
        joinText.setOnClickListener(this);
        // webView is found and configured here, so any URL load must come after initHeaderViews.
        webView = (WebView) findViewById(R.id.wv_browser);
        initWebView();
    }

    /**
     * 初始化 WebView 设置
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // The marker is appended with no separator and is the same name under which the bridge
        // object is registered at the end of this method.
        settings.setUserAgentString(settings.getUserAgentString() + "XJBapp");
        Logger.logError(tag, settings.getUserAgentString());
        settings.setJavaScriptEnabled(true); // 支持 JavaScript
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, compatibility mode lets https pages load some http subresources
            // instead of blocking them all.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.logDebug(tag, "链接" + url);
                //获取页面标题
                String title = view.getTitle();
                if (title != null && !title.contains("http") && !title.contains("#")) {
                    pageTitle = title;
                    titleText.setText(title);
                }
                // Pages on the app's own sites shrink the spacer by 54dp; other hosts get the full
                // header height as spacing.
                if (url.contains(".brandsite.example") || url.contains("oldsite.example") || url.contains("webapp.example")) {
                    setHeaderOffset(54, 0);
                } else {
                    setHeaderOffset(0, 0);
                }
                // Undoes the hide done in onPageStarted, so a page appears only once it has
                // finished.
                webView.setVisibility(View.VISIBLE);
                // Intermediate GrantAccess and toAccess pages are redirects, so product detection
                // runs only on the final page.
                if (!url.contains("://m.webapp.example/GrantAccess?targetUrl=") &&
                        !url.contains("://m.webapp.example/toAccess?targetUrl=")) {
                    Logger.logDebug(tag, "url==>" + url);
                    if (url.contains("/Products/Detail?pid=") || url.contains
                            ("/Products/Detail?pcode=")) {
                        Logger.logDebug(tag, "url=====>" + url);
                        // Splitting on '=', '&' or '#' puts the first query value at index 1.
                        // Example: ".../Products/Detail?pid=123&x=1" gives ["…Detail?pid", "123",
                        // "x", "1"], so productId becomes 123; for a pcode URL the pcode value is
                        // parsed as the integer instead.
                        String parts[] = url.split("[=&#]");
                        if (parts[1] != null) {
                            productId = Integer.valueOf(parts[1]);
                        }
                        Logger.logDebug(tag, "pcode=====>" + productId);
                        // 注入隐藏底部 js
                        view.loadUrl("javascript:function hideOther() {document.documentElement.getElementsByClassName('xq" +
                                "-footer')[0].style.display = 'none';}");
                        // The first call only defines the function; this second call runs it and
                        // hides the first element with class xq-footer, whose role the native
                        // bottom bar takes over.
                        view.loadUrl("javascript:hideOther();");
                        initProductViews();
                        loadProductInfo();
                    }
                }
                // 支付链接隐藏 header
                if (url.contains("https://wap.lianlianpay.com")) {
                    // Same define-then-call pattern, hiding the first 'header' element on the
                    // payment host's pages.
                    Logger.logDebug(tag, "支付链接隐藏header");
                    view.loadUrl("javascript:function hideHeader() {document.documentElement.getElementsByClassName('header')[0].hidden=true;}");
                    view.loadUrl("javascript:hideHeader();");
                }
                // 充值记录路由，增加右上角充值记录按钮
                if (url.matches("https?://[^/]+/Account/Recharge")) {
                    titleMenuLayout.setVisibility(View.GONE);
                    titleMenuText.setVisibility(View.VISIBLE);
                    titleMenuText.setOnClickListener(WebActivity.this);
                } else {
                    if (hideShare) {
                        titleMenuLayout.setVisibility(View.GONE);
                    } else {
                        titleMenuLayout.setVisibility(View.VISIBLE);
                    }
                    titleMenuText.setVisibility(View.GONE);
                    titleMenuText.setOnClickListener(null);
                }
                // 加入文本显示和隐藏
                if (url.matches("http://[^/]+/about/TradingGuideNew\\.aspx")) {
                    joinText.setVisibility(View.VISIBLE);
                    view.loadUrl("javascript:function hideJoin() {document.documentElement.getElementsByClassName('join-in')[0].hidden=true;}");
                    view.loadUrl("javascript:hideJoin();");
                } else {
                    joinText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // pageUrl is recorded before the filters below, so even skipped URLs update what
                // popupHandler checks.
                webView.setVisibility(View.GONE);
                pageUrl = url;
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    return;
                }
                // Redirect and bank-card flow pages are never stored, so back navigation skips
                // over them.
                if (url.contains("returnUrl=") || url.contains("targetUrl=") || url.contains("BankCardList") || url.contains("unBundlingSuccess")) {
                    return;
                }
                if (historyUrls.size() > 0) {
                    if (!historyUrls.get(historyUrls.size() - 1).equals(url)) {
                        // A URL is stored only if it differs from the last entry and the last
                        // entry is on the site's domain. Example: history [A (site), B (external)]
                        // and a new external C: B is not on the site, so C is not added, and back
                        // from C removes B and reloads A.
                        if (historyUrls.get(historyUrls.size() - 1).contains(".webapp.example")) {
                            historyUrls.add(url);
                        }
                    }
                } else {
                    historyUrls.add(url);
                }
            }

            @SuppressLint("JavascriptInterface")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every http or https link loads through loadUrl in this same WebView, without the
                // extra cookie header; other schemes return false and go to the WebView's default
                // handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }
                // 非 http 协议交由 WebView 处理
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error, and the page then does not
                // finish loading.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The page stays hidden on error; the toast text depends on whether any network is
                // available.
                webView.setVisibility(View.GONE);
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showLongToast("加载失败，请检查网络设置");
                } else {
                    showLongToast("加载失败，请尝试刷新页面");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The page's alert text is shown in the app's own dialog, and the result is
                // cancelled at once so the script continues without waiting for the dialog.
                new AlertDialog(WebActivity.this, "提示", message).show();
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and is shown again by the first lower value of the next
                // load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        /** 允许 JS 调用本地接口 */
        webView.addJavascriptInterface(this, "XJBapp");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never uses the WebView's own history; it always goes through historyUrls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 调整 header 占位高度
     *
     * @param height 从 header 高度中减去的值（dp 单位）
     * @param margin 顶部的 margin 值（dp 单位）
     */
    private void setHeaderOffset(float height, float margin) {
        // The spacer height is the header_height dimension minus the given dp value in pixels, and
        // the margin is applied as a negative top margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
        int navHeight = (int) getResources().getDimension(R.dimen.header_height);
        int heightPx = dpToPx(height);
        int marginPx = dpToPx(margin);
        params.height = navHeight - heightPx;
        params.setMargins(0, -marginPx, 0, 0);
        spaceView.setLayoutParams(params);
        spaceView.invalidate();
    }

    private int dpToPx(float dps) {
        // 转换 dp 为 px
        return (int) (dps * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void goBack(View view) {
        // The base activity's back action uses the same history logic as the back key.
        goBackPage();
    }

    private void goBackPage() {
        // When the last entry equals the one two places earlier, the user went A to B and back to
        // A. With exactly [A, B, A] the activity finishes; with [X, A, B, A] both trailing entries
        // are removed and A loads from [X, A]. Otherwise one entry is dropped and the new last
        // entry loads, or the activity finishes when only one remains. The reloaded URL equals the
        // last entry, so onPageStarted does not store it again.
        if (historyUrls.size() >= 3 && historyUrls.get(historyUrls.size() - 1).equals(historyUrls
                .get(historyUrls.size() - 3))) {
            if (historyUrls.size() == 3) {
                finish();
            } else {
                historyUrls.remove(historyUrls.size() - 1);
                historyUrls.remove(historyUrls.size() - 1);
                webView.loadUrl(historyUrls.get(historyUrls.size() - 1));
            }
        } else if (historyUrls.size() > 1) {
            historyUrls.remove(historyUrls.size() - 1);
            webView.loadUrl(historyUrls.get(historyUrls.size() - 1));
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK acts; cancelled or other results leave the page as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_CODE_CAMERA) {
                    // Without an output file, the capture intent returns a small bitmap in the
                    // "data" extra, which is encoded to Base64 at quality 80.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    String img = ImageUtils.bitmapToBase64(bitmap, 80);
                    // useCamera comes from the page's bridge call, not from the button the user
                    // pressed, so the state sent back tells the page which call started the flow.
                    if (useCamera) {
                        uploadImage(img, 0);
                    } else {
                        uploadImage(img, 1);
                    }
                } else if (requestCode == REQUEST_CODE_GALLERY) {
                    // The gallery URI is resolved to a file path and decoded scaled down before
                    // the same Base64 encoding.
                    String img = ImageUtils.bitmapToBase64(ImageUtils.decodeScaledBitmap(UriPathUtils.getRealPathFromUri(this, data.getData())), 80);
                    if (useCamera) {
                        uploadImage(img, 0);
                    } else {
                        uploadImage(img, 1);
                    }
                } else {
                    // Any other request code reloads the current page through GrantAccess after a
                    // login check, for example after returning from another screen.
                    grantAccessAndLoad(historyUrls.get(historyUrls.size() - 1));
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

    /**
     * 显示分享弹层
     */
    protected void showSharePopup() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_share, null);
        // The focusable popup is anchored to a freshly inflated layout and dims the window to half
        // opacity until it is dismissed.
        sharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        sharePopup.setAnimationStyle(R.style.AnimationBottomFade);
        ColorDrawable cd = new ColorDrawable(0x000000);
        sharePopup.setBackgroundDrawable(cd);
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setWindowAlpha(0.5F);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // Touching the popup content dismisses it and clears the field; returning false still lets
        // the touch reach the child views.
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                    sharePopup = null;
                }
                return false;
            }
        });
        // 初始化分享视图
        qqShareView = contentView.findViewById(R.id.ll_qq_share);
        qzoneShareView = contentView.findViewById(R.id.ll_qzone_share);
        sinaShareView = contentView.findViewById(R.id.ll_sina_share);
        wechatShareView = contentView.findViewById(R.id.ll_wechat_share);
        wechatMomentShareView = contentView.findViewById(R.id.ll_wechat_moment_share);
        shareCancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        qqShareView.setOnClickListener(this);
        qzoneShareView.setOnClickListener(this);
        wechatShareView.setOnClickListener(this);
        sinaShareView.setOnClickListener(this);
        wechatMomentShareView.setOnClickListener(this);
        shareCancelButton.setOnClickListener(this);
    }

    /**
     * 更改弹层背景色
     *
     * @param alpha 透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to the whole activity window, which is how the popups dim the page
        // behind them.
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qq_share:
                QQ.ShareParams qqShareParams = new QQ.ShareParams();
                if (shareFromProduct) {
                    // Only the QQ share truncates: a title over 29 characters is cut to its first
                    // 28, so a 30-character title keeps 28 and a 29-character one stays whole; a
                    // description over 39 characters keeps its first 38.
                    if (product.getTitle().length() > 29) {
                        qqShareParams.setTitle(product.getTitle().substring(0, 28));
                    } else {
                        qqShareParams.setTitle(product.getTitle());
                    }
                    if (product.getDescription().length() > 39) {
                        qqShareParams.setText(product.getDescription().substring(0, 38));
                    } else {
                        qqShareParams.setText(product.getDescription());
                    }
                    qqShareParams.setTitleUrl(currentUrl);
                    qqShareParams.setImageUrl(product.getPicture());
                } else {
                    qqShareParams.setTitleUrl(currentUrl);
                    qqShareParams.setTitle(pageTitle);
                    if (currentUrl.equals(defaultUrl) || currentUrl.equals(defaultUrlHttps)) {
                        qqShareParams.setText("挂牌融资，就上示例平台。十天免费融资千万，IPO直通+转板。速度快、流程简单，一站式企业金融服务…");
                    } else {
                        // Page shares join title and URL with no separator, e.g. "Title" plus the
                        // launch URL.
                        qqShareParams.setText(pageTitle + currentUrl);
                    }
                    qqShareParams.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
                }
                Platform qqPlat = ShareSDK.getPlatform(QQ.NAME);
                qqPlat.setPlatformActionListener(shareListener);
                qqPlat.share(qqShareParams);
                sharePopup.dismiss();
                break;
            case R.id.ll_qzone_share:
                QZone.ShareParams qzoneShareParams = new QZone.ShareParams();
                if (shareFromProduct) {
                    qzoneShareParams.setTitle(product.getTitle()); // 标题
                    qzoneShareParams.setTitleUrl(currentUrl); // 标题url
                    qzoneShareParams.setText(product.getDescription()); // 留言
                    qzoneShareParams.setImageUrl(product.getPicture());//图片url
                    qzoneShareParams.setSite("示例平台"); // 发布此消息的来源
                    qzoneShareParams.setSiteUrl(currentUrl);//发布此消息的来源网址
                } else {
                    qzoneShareParams.setTitle(pageTitle); // 标题
                    qzoneShareParams.setTitleUrl(currentUrl); // 标题url
                    if (currentUrl.equals(defaultUrl) || currentUrl.equals(defaultUrlHttps)) {
                        qzoneShareParams.setText("挂牌融资，就上示例平台。十天免费融资千万，IPO直通+转板。速度快、流程简单，一站式企业金融服务…");
                    } else {
                        qzoneShareParams.setText(pageTitle + currentUrl);//留言
                    }
                    qzoneShareParams.setImagePath(ApiConstants.SHARE_IMAGE_PATH);// 本地图片路径
                    qzoneShareParams.setSite("示例平台");// 发布此消息的来源
                    qzoneShareParams.setSiteUrl(currentUrl);//发布此消息的来源网址
                }
                Platform qzonePlat = ShareSDK.getPlatform(QZone.NAME);
                qzonePlat.setPlatformActionListener(shareListener);
                qzonePlat.share(qzoneShareParams);
                sharePopup.dismiss();
                break;
            case R.id.ll_wechat_share:
                Wechat.ShareParams wechatParams = new Wechat.ShareParams();
                if (shareFromProduct) {
                    // Every WeChat share is sent as a web page card linking to currentUrl.
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatParams.setTitle(product.getTitle());
                    wechatParams.setText(product.getDescription());
                    wechatParams.setImagePath(product.getPicture());
                    wechatParams.setUrl(currentUrl);
                } else {
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatParams.setTitle(pageTitle);
                    if (currentUrl.equals(defaultUrl) || currentUrl.equals(defaultUrlHttps)) {
                        wechatParams.setText("挂牌融资，就上示例平台。十天免费融资千万，IPO直通+转板。速度快、流程简单，一站式企业金融服务…");
                    } else {
                        wechatParams.setText(pageTitle + currentUrl);
                    }
                    wechatParams.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
                    wechatParams.setUrl(currentUrl);
                }
                Platform wechatPlat = ShareSDK.getPlatform(Wechat.NAME);
                wechatPlat.setPlatformActionListener(shareListener);
                wechatPlat.share(wechatParams);
                sharePopup.dismiss();
                break;
            case R.id.ll_sina_share:
                OnekeyShare sinaOneKeyParams = new OnekeyShare();
                // Weibo shares go through OnekeyShare with SSO authorization disabled, fixed to
                // the Weibo platform in silent mode.
                sinaOneKeyParams.disableSSOWhenAuthorize();
                if (shareFromProduct) {
                    sinaOneKeyParams.setTitle(product.getTitle());  //分享的标题
                    sinaOneKeyParams.setTitleUrl(currentUrl);
                    sinaOneKeyParams.setImagePath(product.getPicture());
                    sinaOneKeyParams.setUrl(currentUrl);
                    sinaOneKeyParams.setComment(product.getDescription());
                    sinaOneKeyParams.setSite(product.getTitle());
                    sinaOneKeyParams.setSiteUrl(currentUrl);
                } else {
                    sinaOneKeyParams.setTitle(pageTitle);  //分享的标题
                    sinaOneKeyParams.setTitleUrl(currentUrl);
                    sinaOneKeyParams.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
                    sinaOneKeyParams.setUrl(currentUrl);
                    if (currentUrl.equals(defaultUrl) || currentUrl.equals(defaultUrlHttps)) {
                        sinaOneKeyParams.setComment("挂牌融资，就上示例平台。十天免费融资千万，IPO直通+转板。速度快、流程简单，一站式企业金融服务…");
                    } else {
                        sinaOneKeyParams.setComment(pageTitle + currentUrl);
                    }
                    sinaOneKeyParams.setSite("示例平台");
                    sinaOneKeyParams.setSiteUrl(currentUrl);
                }
                sinaOneKeyParams.setPlatform(SinaWeibo.NAME);
                sinaOneKeyParams.setSilent(true);
                sinaOneKeyParams.show(this);
                sharePopup.dismiss();
                break;
            case R.id.ll_wechat_moment_share:
                WechatMoments.ShareParams wechatMomentParams = new WechatMoments.ShareParams();
                wechatMomentParams.setShareType(Platform.SHARE_WEBPAGE);
                if (shareFromProduct) {
                    wechatMomentParams.setTitle(product.getTitle());
                    wechatMomentParams.setText(product.getDescription());
                    wechatMomentParams.setImagePath(product.getPicture());
                    wechatMomentParams.setUrl(currentUrl);
                } else {
                    wechatMomentParams.setTitle(pageTitle);
                    if (currentUrl.equals(defaultUrl) || currentUrl.equals(defaultUrlHttps)) {
                        wechatMomentParams.setText("挂牌融资，就上示例平台。十天免费融资千万，IPO直通+转板。速度快、流程简单，一站式企业金融服务…");
                    } else {
                        wechatMomentParams.setText(pageTitle + currentUrl);
                    }
                    wechatMomentParams.setImagePath(ApiConstants.SHARE_IMAGE_PATH);
                    wechatMomentParams.setUrl(currentUrl);
                }
                Platform wechatMomentPlat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMomentPlat.setPlatformActionListener(shareListener);
                wechatMomentPlat.share(wechatMomentParams);
                sharePopup.dismiss();
                break;
            case R.id.tv_title_menu: //跳转到充值记录界面
                // The recharge-records page loads directly, without GrantAccess or the stored
                // cookie header.
                webView.loadUrl("https://m.webapp.example/Account/RechargeRecords");
                break;
            case R.id.layout_ask_product_web:
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only button index 1 posts the question and closes the dialog; other
                        // buttons are left to the dialog itself.
                        if (which == 1) {
                            createProductTopic(confirmDialog.getContent());
                            confirmDialog.dismiss();
                        }
                    }
                });
                confirmDialog.show();
                break;
            case R.id.layout_share_product_web:
                if (product != null) {
                    shareFromProduct = true;
                    showSharePopup();
                }
                break;
            case R.id.layout_collect_product_web:
                // A logged-out user is sent to login; a logged-in user toggles between type 1
                // (collect) and type 2 (cancel) based on the status from the last response.
                if (!SharedPrefs.getBoolean(WebActivity.this, "sharedpreference_login_status")) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (product != null) {
                    if (collectStatus == 0) {
                        sendCollectRequest(product, 1);
                    } else {
                        sendCollectRequest(product, 2);
                    }
                }
                break;
            case R.id.tv_bottom_product_web:
                if (product != null) {
                    // Only the subscribe-now status opens the investment confirm page for this
                    // product id; other statuses do nothing, matching the disabled button.
                    if (product.getStatus().equals("立即申购")) {
                        webView.loadUrl("http://m.webapp.example/Invest/Confirm?pid=" + product.getId());
                    }
                }
                break;
            case R.id.tv_join_web:
                // The activity finishes in both cases; a logged-out user is also sent to login
                // with SINGLE_TOP.
                if (!SharedPrefs.getBoolean(this, "sharedpreference_login_status")) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btn_cancel:
                sharePopup.dismiss();
                break;
            // Each picture button dismisses the popup before launching the picker, whose result
            // returns through onActivityResult.
            case R.id.btn_camera_picpopup:
                picPopup.dismiss();
                openCamera();
                break;
            case R.id.btn_photo_picpopup:
                picPopup.dismiss();
                openGallery();
                break;
            case R.id.btn_cancel_picpopup:
                picPopup.dismiss();
                break;
        }
    }

    private void loadProductInfo() {
        // The response goes to productCallback, which parses the product and refreshes the bottom
        // bar.
        new AsyncHttpClient().get("http://api.webapp.example:80/api/product/" + productId, null, productCallback);
    }

    private void createProductTopic(final String content) {
        // The question is posted only after the login check completes, so the access token read
        // inside the callback is the refreshed one.
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {

            @Override
            public void onComplete() {
                AsyncHttpClient client = new AsyncHttpClient();
                String token = SharedPrefs.getString(WebActivity.this,
                        "sharedpreference_access_token");
                client.addHeader("Authorization", "Bearer " + token);

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("productid", productId);
                map.put("content", content);
                // The body is JSON with productid and content, built with Gson and sent as raw
                // bytes.
                String json = new Gson().toJson(map);
                ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
                client.post(WebActivity.this, "https://api.webapp.example/api/topic/createproducttopic",
                        entity, "application/json", topicCallback);
            }
        });
    }

    /**
     * 显示图片上传视图
     */
    protected void showPicPopup() {
        // Mirrors showSharePopup: a new focusable popup, window dimmed until dismissed, and the
        // three buttons routed to onClick.
        View contentView = getLayoutInflater().inflate(R.layout.popup_pic, null);
        picPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        picPopup.setAnimationStyle(R.style.AnimationBottomFade);
        ColorDrawable cd = new ColorDrawable(0x000000);
        picPopup.setBackgroundDrawable(cd);
        View rootView = getLayoutInflater().inflate(R.layout.activity_web, null);
        picPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        setWindowAlpha(0.5F);
        picPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (picPopup != null && picPopup.isShowing()) {
                    picPopup.dismiss();
                    picPopup = null;
                }
                return false;
            }
        });
        cameraButton = (Button) contentView.findViewById(R.id.btn_camera_picpopup);
        photoButton = (Button) contentView.findViewById(R.id.btn_photo_picpopup);
        cancelPicButton = (Button) contentView.findViewById(R.id.btn_cancel_picpopup);
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cancelPicButton.setOnClickListener(this);
    }

    @JavascriptInterface
    public void callCameraOrPhotosLibrary(int which) {
        // Page script calls this through the XJBapp bridge on a WebView thread; the value becomes
        // the message code, and popupHandler shows the popup on the main thread only for 0 or 1
        // and only while the page is on the site's domain.
        Logger.logDebug(tag, "call camera or photos library==>" + which);
        popupHandler.sendEmptyMessage(which);
    }

    /**
     * 调用相机
     */
    private void openCamera() {
        // The capture intent has no output file, so the result carries only the thumbnail that
        // onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 调用图库
     */
    private void openGallery() {
        Intent intent = new Intent();
        // Any image MIME type may be picked, and the returned URI is resolved to a file path in
        // onActivityResult.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * 上传图片，成功后回调页面 JS
     *
     * @param img   图片文件base64
     * @param state 回传给页面 callback 的标志，0 或 1
     */
    private void uploadImage(String img, final int state) {
        AsyncHttpClient client = new AsyncHttpClient();
        String token = SharedPrefs.getString(this, "sharedpreference_access_token");
        client.addHeader("Authorization", "Bearer " + token);
        JSONObject imgJson = new JSONObject();
        try {
            // The request body is a JSON object whose content field holds the Base64 image, posted
            // with the stored Bearer token.
            imgJson.put("content", img);
            StringEntity stringEntity = new StringEntity(imgJson.toString(), "UTF-8");
            client.post(WebActivity.this, "https://api.webapp.example/api/user/upimage", stringEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    Logger.logDebug(tag, "upload img success " + new String(binaryData));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(binaryData));
                        if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                            // Example: data "abc.jpg" with state 1 builds
                            // javascript:callback('abc.jpg','1'); an empty data field sends
                            // nothing back to the page.
                            final String js = "javascript:callback('" + jsonObject.getString("data") + "','" + state + "');";
                            Logger.logError(tag, "flush web js " + js);
                            // post runs the script on popupHandler's thread, the main thread,
                            // without passing through handleMessage, so the site check there does
                            // not apply.
                            popupHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    webView.loadUrl(js);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // A failed upload is only logged; the page receives no callback.
                    Logger.logDebug(tag, "upload img fail " + error.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
