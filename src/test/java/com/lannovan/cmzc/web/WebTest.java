/*
 * Tests of WebActivity under Robolectric, run against a local server that stands in for the app's
 * backend. Every test starts the screen through open(), which builds WebActivity from an intent
 * and keeps it and its WebView in the two fields; the other helpers read whichever screen was
 * opened last. pageLoaded plays the WebView's start and finish callbacks so the screen reacts as
 * it would to a real page. Assertions then read the last URL and headers the screen handed the
 * WebView, the requests the server recorded, toasts, dialogs and started activities. Session.login
 * must run before a screen is opened for that screen to treat the user as logged in.
 */
package com.lannovan.cmzc.web;

import static com.lannovan.cmzc.analyst.Screens.settle;
import static com.lannovan.cmzc.analyst.Screens.started;
import static com.lannovan.cmzc.analyst.Screens.text;
import static com.lannovan.cmzc.analyst.Screens.toastAfter;
import static com.lannovan.cmzc.analyst.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.home.BLBActivity;
import com.lannovan.cmzc.act.home.HomeActivity;
import com.lannovan.cmzc.act.home.HomeAllServiceActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * C1–C5: the in-app browser. A WebView loads nothing here: the tests read the URL (and headers) the screen hands
 * its WebView, tell the screen's WebViewClient that a page finished as the WebView would, and call the page's
 * JavaScript interface as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * Product detail address without its id; tests append one, e.g. PRODUCT + "8" is the page of
     * product 8, which shows as in road show.
     */
    private static final String PRODUCT = "http://m.webapp.example/Products/Detail?pid=";

    /**
     * Replaced on every open(); view(), icon() and loaded() always act on the screen opened last.
     */
    private WebActivity activity;
    private WebView web;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test of the class, so the screens' requests have a server to reach.
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        // Runs before every test; the assertNull checks on lastBodies in productBarRules need
        // requests from earlier tests to be no longer recorded.
        LoopbackServer.reset();
    }

    private void open(String url, boolean hideShare) {
        // The two extras are the ones the screen is opened with: the page address, and whether the
        // title's share menu is hidden (sharePage checks both cases).
        open(new Intent().putExtra("extra_weburl", url).putExtra("hide_share", hideShare));
    }

    /** Opens the page as the app hands it over; returns its address. */
    private String open(Intent intent) {
        // setup() runs the activity through create, start and resume, so the first URL is already
        // handed to the WebView when this returns.
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(R.id.wv_browser);
        // Returns the address from the intent rather than the one loaded, because when logged in
        // the WebView gets a GrantAccess wrapper while pageLoaded must be told the page itself.
        return intent.getStringExtra("extra_weburl");
    }

    /** The page a tap on the app's own view opens. */
    private static Intent tap(View v) {
        // Clears earlier starts so that started() below returns the activity this click starts,
        // not one left over from setting up the source screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        v.performClick();
        settle(20);
        return started();
    }

    private static HomeActivity home() {
        // The home screen is a tab that MainActivity hosts through a LocalActivityManager; the
        // cast holds only while the home tab is the current one after start-up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(600);
        return (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** The WebView reports that it has loaded this page. */
    private void pageLoaded(String url) {
        // Start then finish, in the order a WebView reports them; settle afterwards lets work the
        // screen posts on finish (such as javascript: calls) run before the test reads loaded().
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        settle(20);
    }

    private String loaded() {
        // Covers script loads too: after pageLoaded the last URL can be a javascript: call the
        // screen made rather than a page, as pageExtras checks.
        return shadowOf(web).getLastLoadedUrl();
    }

    private PopupWindow popup() {
        // Still returns a popup after it is dismissed, which is how the tests can check
        // isShowing() is false.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private int icon(int id) {
        // Gives the resource id the icon's drawable was built from, so icon states compare
        // directly with R.mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void openPage() throws Exception {
        // logged out: the page itself; a link on it opens in the view and back returns to the page
        open("http://m.webapp.example/Account/Index", false);
        // Logged out, the address is loaded exactly as given, with no GrantAccess wrapper.
        assertEquals("http://m.webapp.example/Account/Index", loaded());
        pageLoaded("http://m.webapp.example/Account/Index");
        // Returning true means the screen loads the link in its own WebView instead of handing it
        // to another app, so it becomes the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.webapp.example/News/1"));
        assertEquals("http://m.webapp.example/News/1", loaded());
        pageLoaded("http://m.webapp.example/News/1");
        // a page's alert shows in the app's dialog
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "余额不足", new JsResult(r -> { }));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(alert.getWindow().getDecorView(), R.id.tv_alert_title));
        assertEquals("余额不足", text(alert.getWindow().getDecorView(), R.id.tv_alert_message));
        alert.dismiss();
        // The first back goes back to the previous page and keeps the screen open; the second,
        // with no page left to go back to, finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://m.webapp.example/Account/Index", loaded());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // logged in: through GrantAccess with the session's cookie
        Session.login(Session.PHONE, Session.PASSWORD);
        // Logging in stores the session cookie under this key; every granted page must send
        // exactly this string.
        String cookie = SharedPrefs.getString(RuntimeEnvironment.getApplication(), "sharedpreference_cookie_string");
        assertTrue(cookie.startsWith("XJBSESSION="));
        open("http://m.app.example/About/GoldService", false);
        // Logged in, the page goes through GrantAccess over https with the whole target
        // URL-encoded into targetUrl, e.g. ':' becomes %3A and '/' becomes %2F.
        assertEquals("https://m.webapp.example/GrantAccess?targetUrl=http%3A%2F%2Fm.app.example%2FAbout%2FGoldService", loaded());
        assertEquals(cookie, shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        // a page with its own query string reaches GrantAccess whole, as its one parameter
        String confirm = "http://m.crowdfund.example/Invest/Confirm?pid=1&pcont=25";
        open(confirm, false);
        // getQueryParameter decodes, so equality proves '?', '&' and '=' of the target were
        // encoded; otherwise pcont=25 would be a separate GrantAccess parameter and targetUrl
        // would stop at pid=1.
        assertEquals(confirm, Uri.parse(loaded()).getQueryParameter("targetUrl"));

        // the fund list of 全部服务 opens the app's own screen instead
        HomeAllServiceActivity services = Robolectric.buildActivity(HomeAllServiceActivity.class).setup().get();
        // The tap yields the intent for WebActivity; opening it makes the screen start BLBActivity
        // and finish instead of showing the page.
        open(tap(services.findViewById(R.id.ll_blb)));
        assertEquals(BLBActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrors() {
        open("http://m.webapp.example/Account/Index", false);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; with a network present the hint is to refresh,
        // and the WebView is hidden.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "http://m.webapp.example/Account/Index");
        assertEquals("加载失败，请尝试刷新页面", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, web.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same error gives the hint to check the network settings
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "http://m.webapp.example/Account/Index");
        assertEquals("加载失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePage() throws Exception {
        open("http://m.webapp.example/Account/Index", false);
        // The title's menu opens the share sheet; sharing to WeChat shows a toast and closes it,
        // and cancel closes it without sharing.
        view(R.id.ll_title_menu).performClick();
        assertTrue(popup().isShowing());
        assertEquals("分享成功", toastAfter(popup().getContentView().findViewById(R.id.ll_wechat_share)));
        assertFalse(popup().isShowing());
        view(R.id.ll_title_menu).performClick();
        popup().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup().isShowing());

        // hide_share: no share menu, also after a page has loaded
        open("http://m.webapp.example/Account/Index", true);
        assertEquals(View.GONE, view(R.id.ll_title_menu).getVisibility());
        pageLoaded("http://m.webapp.example/Account/Index");
        // Still hidden after the page finishes, so the page-finished handling keeps honouring
        // hide_share.
        assertEquals(View.GONE, view(R.id.ll_title_menu).getVisibility());
    }

    @Test
    public void productBar() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        HomeActivity home = home();
        ViewGroup products = (ViewGroup) home.findViewById(R.id.llv_purchase);
        // The purchase list fills from the server asynchronously, so the test waits for a first
        // row before tapping it.
        until(() -> products.getChildCount() > 0);
        pageLoaded(open(tap(products.getChildAt(0))));
        TextView buy = (TextView) view(R.id.tv_bottom_product_web);
        // The button text arrives with the product's status from the server; waiting for it also
        // shows that the tapped product is open for purchase.
        until(() -> "立即申购".equals(buy.getText().toString()));
        assertEquals(View.VISIBLE, view(R.id.layout_bottom_product_web).getVisibility());
        // On a product page the title's share menu is hidden; sharing moves to the bottom bar.
        assertEquals(View.GONE, view(R.id.ll_title_menu).getVisibility());
        assertTrue(buy.isEnabled());
        // 100001 is on the account's list: the collected icon; tapping it removes it, again adds it
        until(() -> icon(R.id.iv_collect_product_web) == R.mipmap.business_menu_collect);
        view(R.id.layout_collect_product_web).performClick();
        until(() -> icon(R.id.iv_collect_product_web) == R.mipmap.icon_collect_product_web);
        // Removing from the list posts type 2; the request goes to port 443, i.e. over https.
        assertTrue(LoopbackServer.lastBodies().get("POST /api/product/collect").contains("\"type\":2"));
        // lastPort returns an Integer, so the expected value is boxed too and assertEquals
        // compares two objects.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/product/collect"));
        view(R.id.layout_collect_product_web).performClick();
        until(() -> icon(R.id.iv_collect_product_web) == R.mipmap.business_menu_collect);

        // ask about the product
        view(R.id.layout_ask_product_web).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_confirm_content)).setText("分红什么时候发？");
        assertEquals("发布成功", toastAfter(ask.findViewById(R.id.btn_confirm_ok)));
        assertFalse(ask.isShowing());
        String body = LoopbackServer.lastBodies().get("POST /api/topic/createproducttopic");
        // productid 1 is the pid of the product tapped, and the typed text travels in the body.
        assertTrue(body.contains("\"productid\":1") && body.contains("分红什么时候发？"));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/topic/createproducttopic"));

        // share the product, then buy it
        view(R.id.layout_share_product_web).performClick();
        assertEquals("分享成功", toastAfter(popup().getContentView().findViewById(R.id.ll_qq_share)));
        buy.performClick();
        // Buying loads the confirm page for the same pid in the screen's own WebView.
        assertEquals("http://m.webapp.example/Invest/Confirm?pid=1", loaded());
    }

    @Test
    public void productBarRules() throws Exception {
        // in road show / ended: the status shows, buying is off
        open(PRODUCT + "8", false);
        pageLoaded(PRODUCT + "8");
        TextView buy = (TextView) view(R.id.tv_bottom_product_web);
        until(() -> "路演中".equals(buy.getText().toString()));
        // A product that is not on sale shows its status on the button and the button is disabled.
        assertFalse(buy.isEnabled());
        // more parameters after the id (as a shared link has them): that product
        pageLoaded(PRODUCT + "1&from=share");
        until(() -> "立即申购".equals(buy.getText().toString()));
        // A product can also be addressed by pcode instead of pid.
        open("http://m.webapp.example/Products/Detail?pcode=100010", false);
        pageLoaded("http://m.webapp.example/Products/Detail?pcode=100010");
        TextView ended = (TextView) view(R.id.tv_bottom_product_web);
        until(() -> "已结束".equals(ended.getText().toString()));
        assertFalse(ended.isEnabled());

        // logged out: no collect state is asked; collecting opens the login, asking asks for it first
        assertNull(LoopbackServer.lastBodies().get("POST /api/product/collect"));
        view(R.id.layout_collect_product_web).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        view(R.id.layout_ask_product_web).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_confirm_content)).setText("问题");
        ask.findViewById(R.id.btn_confirm_ok).performClick();
        // Sending a question while logged out starts the login for a result and posts nothing.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertNull(LoopbackServer.lastBodies().get("POST /api/topic/createproducttopic"));

        // back from the login, the page is granted again with the session's cookie
        Session.login(Session.PHONE, Session.PASSWORD);
        // Delivers RESULT_OK as the login would; since the session now exists, the screen reloads
        // the current page through GrantAccess, with '?' as %3F and '=' as %3D in targetUrl.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals("https://m.webapp.example/GrantAccess?targetUrl=http%3A%2F%2Fm.webapp.example%2FProducts%2FDetail%3Fpcode%3D100010", loaded());
        assertEquals(SharedPrefs.getString(activity, "sharedpreference_cookie_string"),
                shadowOf(web).getLastAdditionalHttpHeaders().get("cookie"));

        // logged in, an empty question is refused with the server's text
        view(R.id.layout_ask_product_web).performClick();
        // An empty question still reaches the server, and the server's refusal text is shown as
        // the toast.
        assertEquals("内容不能为空", toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok)));
    }

    @Test
    public void uploadPicture() throws Exception {
        Session.login(Session.PHONE, Session.PASSWORD);
        open("http://m.webapp.example/Account/SecurityCertification", true);
        pageLoaded("http://m.webapp.example/Account/SecurityCertification");
        // The object registered under the page's interface name "XJBapp" is the activity itself,
        // so the test calls it as the page's script would.
        WebActivity page = (WebActivity) shadowOf(web).getJavascriptInterface("XJBapp");

        // camera: the page asked with 0, so its callback gets state 0
        page.callCameraOrPhotosLibrary(0);
        settle(20);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_camera_picpopup).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Camera apps return the picture as a Bitmap in the "data" extra; a 40×30 bitmap stands in
        // for it here.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, shot);
        // The screen uploads the picture and then calls the page's callback through a javascript:
        // URL, so the test waits for that load.
        until(() -> loaded().startsWith("javascript:callback("));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/upimage"));
        String js = loaded();
        assertTrue(js, js.matches("javascript:callback\\('http://www\\.app\\.example/upload/[^']+\\.jpg','0'\\);"));
        // the server keeps the JPEG the app sent
        try (InputStream in = new URL(js.split("'")[1]).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // gallery: asked with 1, state 1
        page.callCameraOrPhotosLibrary(1);
        settle(20);
        popup().getContentView().findViewById(R.id.btn_photo_picpopup).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // A gallery pick returns a URI; a small PNG in the cache directory serves as the picked
        // file.
        File file = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits for a new callback whose state is 1, distinct from the camera callback read above.
        until(() -> loaded().endsWith("','1');") && !loaded().equals(js));

        // cancel closes the sheet, nothing is asked for
        page.callCameraOrPhotosLibrary(0);
        settle(20);
        popup().getContentView().findViewById(R.id.btn_cancel_picpopup).performClick();
        assertFalse(popup().isShowing());
        // Cancel only closes the sheet; no camera or gallery activity is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void pageExtras() throws Exception {
        // trading guide (首页 → 交易指南): 立即加入 opens the login when logged out and closes the guide
        pageLoaded(open(tap(home().findViewById(R.id.ll_trading_guide))));
        assertEquals("javascript:hideJoin();", loaded());
        assertEquals(View.VISIBLE, view(R.id.tv_join_web).getVisibility());
        view(R.id.tv_join_web).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Logged out, joining starts the login and closes the guide.
        assertTrue(activity.isFinishing());
        // logged in it only closes the guide
        Session.login(Session.PHONE, Session.PASSWORD);
        pageLoaded(open(tap(home().findViewById(R.id.ll_trading_guide))));
        view(R.id.tv_join_web).performClick();
        assertTrue(activity.isFinishing());
        // Logged in, joining only closes the guide; tap() cleared earlier starts, so null means
        // nothing was started.
        assertNull(started());

        // 账户 → 充值: a 充值记录 button opens the records
        pageLoaded(open(tap(Robolectric.buildActivity(BusinessActivity.class).setup().get().findViewById(R.id.btn_charge))));
        TextView records = (TextView) view(R.id.tv_title_menu);
        assertEquals(View.VISIBLE, records.getVisibility());
        // The recharge page gets a title button for its records.
        assertEquals("充值记录", records.getText().toString());
        records.performClick();
        // The records page is loaded directly over https, not through GrantAccess.
        assertEquals("https://m.webapp.example/Account/RechargeRecords", loaded());
        pageLoaded("https://m.webapp.example/Account/RechargeRecords");
        // On the records page itself the records button is hidden again.
        assertEquals(View.GONE, records.getVisibility());

        // payment pages: their own header is hidden
        pageLoaded("https://wap.lianlianpay.com/pay");
        assertEquals("javascript:hideHeader();", loaded());
    }
}
