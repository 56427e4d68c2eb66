/*
 * Checks the app's common screens (messages, settings and update, share, feedback, service
 * application, hotline, help centre, static pages) by building each activity with Robolectric,
 * clicking its views and reading the intents, toasts, dialogs and request bodies that result. A
 * loopback server started once for the class is reset before every test, and the one test that
 * needs a user logs in itself. Static helpers advance the main looper's clock, read view text and
 * take the next intent an activity started. updateOffered and bindableService chain the update
 * flow from the settings dialog to a service the download screen can bind. Waits go through
 * Wait.until, with settle calls inside the conditions to run posted work.
 */
package com.lannovan.cmzc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.common.AboutActivity;
import com.lannovan.cmzc.act.common.BusinessGuideActivity;
import com.lannovan.cmzc.act.common.CMZCStrengthActivity;
import com.lannovan.cmzc.act.common.CustomerServiceActivity;
import com.lannovan.cmzc.act.common.DisclaimerActivity;
import com.lannovan.cmzc.act.common.FeedbackActivity;
import com.lannovan.cmzc.act.common.HelpCenterActivity;
import com.lannovan.cmzc.act.common.HelpCenterDetailActivity;
import com.lannovan.cmzc.act.common.MakeMoneyActivity;
import com.lannovan.cmzc.act.common.MessageActivity;
import com.lannovan.cmzc.act.common.SafeguardActivity;
import com.lannovan.cmzc.act.common.ServiceApplyActivity;
import com.lannovan.cmzc.act.common.SettingsActivity;
import com.lannovan.cmzc.act.common.ShareActivity;
import com.lannovan.cmzc.act.common.VersionUpdateActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.business.search.BusinessBuyGuideActivity;
import com.lannovan.cmzc.data.MessageStore;
import com.lannovan.cmzc.service.UpdateService;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.testserver.Wait;
import com.lannovan.cmzc.widget.customdialog.MessageConfirmDialog;
import com.lannovan.cmzc.widget.customdialog.MessageDialog;
import com.lannovan.cmzc.widget.customdialog.UpdateNoticeDialog;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** One test per common job (issue 15, C7–C15), each through the screens as the user drives them. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    /**
     * Read again before each test from RuntimeEnvironment and cast, so tests can send broadcasts
     * through it and read isDownload.
     */
    private XJBApplication app;

    /**
     * Starts the server once for the class; tests only reset its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    /**
     * Resets the server before each test but logs no one in; messages logs in itself.
     */
    @Before
    public void setUp() {
        LoopbackServer.reset();
        app = (XJBApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's clock forward, for posted delays and redraws. */
    static void settle(long ms) {
        // idleFor moves the looper's clock forward and runs each task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next intent this activity started, or null; each call consumes one, so calls must
     * follow the clicks in order.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The full class name, compared with Class.getName() below.
     */
    static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * C7: pushed messages (the README's broadcast) are kept once per nid, unread, and counted by the 账户 tab;
     * 消息 lists them 5 a page; 查看 on an unread one marks it read and opens its link.
     */
    @Test
    public void messages() throws Exception {
        // Logs in, then empties the application's started-activity queue of anything login opened.
        Session.login(Session.PHONE, Session.PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        TabActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seven pushes with nid 101 to 107; only the seventh carries a link, and it is sent twice
        // to check the store keeps one entry per nid.
        for (int i = 1; i <= 7; i++) {
            Intent push = new Intent("com.lannovan.cmzc.action.MESSAGE").setPackage("com.lannovan.cmzc");
            push.putExtra("nid", 100 + i);
            push.putExtra("title", "消息" + i);
            push.putExtra("url", i == 7 ? "http://m.app.example/Account/MessageDetail?nid=107" : "");
            push.putExtra("datetime", "2024-05-0" + i + " 10:00");
            app.sendBroadcast(push);
            if (i == 7) app.sendBroadcast(push);   // the push service delivers it again
        }
        // Lets the receivers handle the broadcasts before the tab is read.
        settle(20);
        // Opens the business tab inside the TabActivity; 600 ms gives its delayed work time to
        // run.
        main.findViewById(R.id.rl_business).performClick();
        settle(600);
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertEquals(BusinessActivity.class, tab.getClass());
        // Seven unread though eight broadcasts went out: the repeat of nid 107 is not counted
        // again.
        assertEquals("7", text(tab.getWindow().getDecorView(), R.id.tv_msg_unread_count));
        tab.findViewById(R.id.rl_menu_msg).performClick();
        Intent open = next(tab);
        assertEquals(MessageActivity.class.getName(), target(open));
        // A store over the same application, used to read the read flag after the tap.
        MessageStore store = new MessageStore(app);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.rlv_msg)).getRefreshableView();
        settle(600);
        // Waits for the first page: at least five rows beyond the footer.
        Wait.until(() -> { settle(20); return list.getCount() - list.getFooterViewsCount() >= 5; });
        list.setSelection(4);   // scrolled to the last row of the first page: the next page comes
        // Seven in all: five on page one, two on page two.
        Wait.until(() -> { settle(20); return list.getCount() - list.getFooterViewsCount() == 7; });
        // Back to the top so child 0 is the first row; getChildAt indexes visible views, not data
        // positions.
        list.setSelection(0);
        settle(20);
        View newest = list.getChildAt(0);
        assertEquals("消息7", text(newest, R.id.tv_content));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.unread_msg_mark).getVisibility());

        newest.findViewById(R.id.btn_detail).performClick();
        settle(50);
        // The read flag of message 107 becomes 1 once its button is pressed.
        assertEquals(1, store.queryByNid(107).getIsRead());
        Intent web = next(a);
        assertEquals(WebActivity.class.getName(), target(web));
        assertEquals("http://m.app.example/Account/MessageDetail?nid=107", web.getStringExtra("extra_weburl"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.unread_msg_mark).getVisibility());
        // Switching away and back redraws the tab, so the count drops from 7 to 6.
        main.findViewById(R.id.rl_home).performClick();
        main.findViewById(R.id.rl_business).performClick();
        settle(20);
        assertEquals("6", text(tab.getWindow().getDecorView(), R.id.tv_msg_unread_count));
    }

    /** C8: the version shown and checked; a newer one offers the update dialog, which opens the download. */
    @Test
    public void settings() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = a.findViewById(R.id.tv_version);
        Wait.until(() -> version.getText().toString().equals("已是最新版本V1.0"));   // automatic check: no toast
        assertNull(ShadowToast.getTextOfLatestToast());
        // The automatic check's version request went to 443, the HTTPS default port.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/promo/AppVersion"));

        // A manual check of the same version answers with a toast instead of staying silent.
        a.findViewById(R.id.rl_version_update).performClick();
        Wait.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The server now offers 1.1 with notes, so the next check opens the update dialog.
        LoopbackServer.setAppVersion("1.1", "修复已知问题");
        a.findViewById(R.id.rl_version_update).performClick();
        Wait.until(() -> version.getText().toString().equals("发现新版本"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", text(notice.getWindow().getDecorView(), R.id.tv_update_content));
        notice.findViewById(R.id.btn_update_ok).performClick();
        Intent download = next(a);
        assertEquals(VersionUpdateActivity.class.getName(), target(download));
        // The download screen is told the package URL through extra_download_url.
        assertEquals("http://api.app.example:80/download/app-1.1.apk", download.getStringExtra("extra_download_url"));
        // Accepting the update sets the download flag; versionUpdate checks that it clears at the
        // end.
        assertTrue(app.isDownload());

        // The remaining entries each open their screen; next() takes them in click order.
        a.findViewById(R.id.rl_about).performClick();
        assertEquals(AboutActivity.class.getName(), target(next(a)));
        a.findViewById(R.id.rl_share).performClick();
        assertEquals(ShareActivity.class.getName(), target(next(a)));
        a.findViewById(R.id.rl_disclaimer).performClick();
        assertEquals(DisclaimerActivity.class.getName(), target(next(a)));
    }

    /** Settings' update dialog confirmed: the intent that opens the progress screen. */
    static Intent updateOffered() throws Exception {
        // The newer version is set before settings is built, so its automatic check shows the
        // dialog with no manual click.
        LoopbackServer.setAppVersion("1.1", "修复已知问题");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateNoticeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_ok).performClick();
        // The intent settings started, used to build the download screen.
        return next(s);
    }

    /** The service as the system would give it to VersionUpdateActivity's bindService. */
    static UpdateService bindableService() throws Exception {
        XJBApplication app = (XJBApplication) RuntimeEnvironment.getApplication();
        // Robolectric keeps the sandbox between tests but gives each a new data dir: FileProvider's cached roots go stale
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Created directly without being started, so only onCreate has run.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Registers the service's binder for this component, so a bindService from the activity
        // connects to this same instance; onBind gets null as its intent.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateService.class), service.onBind(null));
        return service;
    }

    /** C9: the package comes down with its progress shown; at the end the screen closes and the installer opens. */
    @Test
    public void versionUpdate() throws Exception {
        // The order matters: the binder is registered before the activity is built, since building
        // it runs its bindService.
        Intent open = updateOffered();
        UpdateService service = bindableService();
        VersionUpdateActivity a = Robolectric.buildActivity(VersionUpdateActivity.class, open).setup().get();
        TextView progress = a.findViewById(R.id.tv_progress);
        Wait.until(() -> !progress.getText().toString().equals("0%"));
        // Finishing marks the end of the download; only then are the final text and flags checked.
        Wait.until(a::isFinishing);
        assertEquals("100%", progress.getText().toString());
        assertFalse(app.isDownload());
        // Read from the application's queue rather than through next(a).
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service stopped itself once the download was over.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** C10: sharing the app to a platform tells the outcome. */
    @Test
    public void share() {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        a.findViewById(R.id.ll_wechat_moment_share).performClick();
        // Runs any work the click posted before the toast is read.
        settle(10);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** C11: the feedback reaches the server; the confirmation closes the screen. */
    @Test
    public void feedback() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText("行情刷新慢");
        // The counter shows characters left: five typed, so 1000 − 5 = 995.
        assertEquals("995", text(a.getWindow().getDecorView(), R.id.tv_input_count));
        ((EditText) a.findViewById(R.id.et_name)).setText("张三");
        ((EditText) a.findViewById(R.id.et_contact)).setText("13800138000");
        a.findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MessageConfirmDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("意见受理成功", text(done.getWindow().getDecorView(), R.id.tv_confirm2_message));
        // lastBodies maps "METHOD path" to the last body sent there; the JSON keys show which
        // field went where.
        String body = LoopbackServer.lastBodies().get("POST /api/promo/feedback");
        // body is the failure message, so a mismatch prints what was sent.
        assertTrue(body, body.contains("\"content\":\"行情刷新慢\"") && body.contains("\"phonenumber\":\"13800138000\"")
                && body.contains("\"name\":\"张三\""));
        done.findViewById(R.id.btn_confirm2_ok).performClick();
        assertTrue(a.isFinishing());
    }

    /** C12: a service application reaches the server; 提交成功 closes the screen. */
    @Test
    public void serviceApply() throws Exception {
        ServiceApplyActivity a = Robolectric.buildActivity(ServiceApplyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_project_name)).setText("智慧农场");
        ((EditText) a.findViewById(R.id.et_real_name)).setText("李四");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900139000");
        a.findViewById(R.id.btn_submit).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("提交成功", text(done.getWindow().getDecorView(), R.id.tv_message_content));
        // The application is sent with project, real name and phone under these keys.
        String body = LoopbackServer.lastBodies().get("POST /api/product/createroubleinfo");
        assertTrue(body, body.contains("\"ProjectName\":\"智慧农场\"") && body.contains("\"TrueName\":\"李四\"")
                && body.contains("\"Tel\":\"13900139000\""));
        done.findViewById(R.id.btn_message_confirm).performClick();
        assertTrue(a.isFinishing());
    }

    /** C13: the hotline asks first, then dials. */
    @Test
    public void customerService() {
        CustomerServiceActivity a = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        a.findViewById(R.id.rl_hotline).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("立即拨打 400-000-0000?", text(ask.getWindow().getDecorView(), R.id.tv_confirm2_message));
        // Nothing starts before the dialog is confirmed.
        assertNull(next(a));
        ask.findViewById(R.id.btn_confirm2_ok).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI holds the digits without hyphens: 400-000-0000 becomes tel:4000000000.
        assertEquals("tel:4000000000", call.getDataString());
    }

    /** C14: a help topic lists its questions, a tap shows the answer; 新手指引 and 安全保障 open their pages. */
    @Test
    public void helpCenter() {
        HelpCenterActivity a = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        a.findViewById(R.id.tv_charge_cash).performClick();
        Intent topic = next(a);
        // Each item is a question and its answer joined by ##qa##; [0] is the question, [1] the
        // answer.
        String[] qa = app.getResources().getStringArray(R.array.QA_array_charge_cash);
        assertEquals(HelpCenterDetailActivity.class.getName(), target(topic));
        HelpCenterDetailActivity d = Robolectric.buildActivity(HelpCenterDetailActivity.class, topic).setup().get();
        ViewGroup list = d.findViewById(R.id.lv);
        // One child per array item: the list here lays out every row at once, read as a ViewGroup.
        assertEquals(qa.length, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(qa[0].split("##qa##")[0], text(row, R.id.tv_question));
        assertEquals(View.GONE, row.findViewById(R.id.ll_answer).getVisibility());
        // A tap on the question shows its answer; a second tap hides it again.
        row.findViewById(R.id.tv_question).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_answer).getVisibility());
        assertEquals(qa[0].split("##qa##")[1], text(row, R.id.tv_answer));
        row.findViewById(R.id.tv_question).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.ll_answer).getVisibility());

        a.findViewById(R.id.tv_newer_guide).performClick();
        assertEquals(BusinessGuideActivity.class.getName(), target(next(a)));
        a.findViewById(R.id.tv_safe).performClick();
        assertEquals(SafeguardActivity.class.getName(), target(next(a)));
    }

    /** C15: each static page opens and shows its title. */
    @Test
    public void staticPages() {
        // Pairs of screen class and the title each must show.
        Object[][] pages = {
                {AboutActivity.class, "关于我们"}, {DisclaimerActivity.class, "免责声明"},
                {BusinessGuideActivity.class, "新手指引"}, {CMZCStrengthActivity.class, "平台实力"},
                {SafeguardActivity.class, "安全保障"}, {MakeMoneyActivity.class, "赚钱秘诀"},
                {BusinessBuyGuideActivity.class, "买入指引"}};
        for (Object[] p : pages) {
            // The cast from Object cannot be checked, so its warning is suppressed.
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
            // p[1] in the message names the failing page.
            assertTrue(p[1] + " shown", shows(a.getWindow().getDecorView(), (String) p[1]));
        }
    }

    /**
     * Depth-first search for a visible TextView with exactly this text; a view that is not visible
     * hides its whole subtree, and the first match ends the search.
     */
    static boolean shows(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }
}
