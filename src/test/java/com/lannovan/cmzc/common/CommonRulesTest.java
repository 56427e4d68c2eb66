/*
 * Robolectric tests of the error and edge paths behind the common screens, run against a loopback
 * server that is reset before each test and can be made to fail on a given path. The update
 * download is opened on VersionUpdateActivity from an offered-update intent, then cancelled or
 * sent to the background. Its outcome is read from the cached package file, the app's download
 * flag, and the services and activities the shadow application recorded. The form screens are
 * filled and submitted through their widgets, and their checks are read back from the latest toast
 * or the notice line, along with what reached the server.
 */
package com.lannovan.cmzc.common;

import static com.lannovan.cmzc.common.CommonJobsTest.bindableService;
import static com.lannovan.cmzc.common.CommonJobsTest.next;
import static com.lannovan.cmzc.common.CommonJobsTest.settle;
import static com.lannovan.cmzc.common.CommonJobsTest.target;
import static com.lannovan.cmzc.common.CommonJobsTest.text;
import static com.lannovan.cmzc.common.CommonJobsTest.updateOffered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.common.FeedbackActivity;
import com.lannovan.cmzc.act.common.MessageActivity;
import com.lannovan.cmzc.act.common.ServiceApplyActivity;
import com.lannovan.cmzc.act.common.SettingsActivity;
import com.lannovan.cmzc.act.common.VersionUpdateActivity;
import com.lannovan.cmzc.bean.Msg;
import com.lannovan.cmzc.data.MessageStore;
import com.lannovan.cmzc.service.UpdateService;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Wait;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules and error paths the common jobs rest on: the download's cancel and background, the form checks. */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    /**
     * Fetched again before each test; its cache directory holds the downloaded package, and
     * isDownload() tells whether a download is still running.
     */
    private XJBApplication app;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // Resetting before each test keeps a failure or package size set by one test from carrying
        // into the next.
        LoopbackServer.reset();
        app = (XJBApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Both download tests read the package's existence and length at this path, update/update.apk
     * under the cache directory.
     */
    private File apk() {
        return new File(app.getCacheDir(), "update/update.apk");
    }

    /** 取消 mid-download: the download stops, the partial package is deleted, the service is stopped, no installer. */
    @Test
    public void downloadCancel() throws Exception {
        // A 256 KiB package (262144 bytes) is large enough for the test to catch the progress
        // between 0% and 100%.
        LoopbackServer.setApkSize(256 * 1024);
        Intent open = updateOffered();
        UpdateService service = bindableService();
        ActivityController<VersionUpdateActivity> c = Robolectric.buildActivity(VersionUpdateActivity.class, open).setup();
        TextView progress = c.get().findViewById(R.id.tv_progress);
        // Waiting for the progress to leave 0% means the cancel hits a running download rather
        // than one not yet begun.
        Wait.until(() -> !progress.getText().toString().equals("0%"));
        c.get().findViewById(R.id.btn_cancel).performClick();
        assertTrue(c.get().isFinishing());
        // The lifecycle is completed before the stopped service is read, so a stop issued during
        // teardown is counted too.
        c.pause().stop().destroy();
        assertEquals(UpdateService.class.getName(), target(shadowOf(app).getNextStoppedService()));
        // The file's absence only means something once no download is running, since a running one
        // could still be writing it.
        Wait.until(() -> !app.isDownload());
        settle(100);
        assertFalse(apk().exists());
        assertFalse(progress.getText().toString().equals("100%"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The stop came from outside, as recorded above, and not from the service stopping itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /** 后台: the screen closes, the download goes on; the version row reopens its progress, which closes at the end. */
    @Test
    public void downloadInBackground() throws Exception {
        LoopbackServer.setApkSize(256 * 1024);
        Intent open = updateOffered();
        bindableService();
        ActivityController<VersionUpdateActivity> c = Robolectric.buildActivity(VersionUpdateActivity.class, open).setup();
        Wait.until(() -> !((TextView) c.get().findViewById(R.id.tv_progress)).getText().toString().equals("0%"));
        // btn_ok is the background choice. Unlike cancel, the screen finishes without a recorded
        // stop of the update service, and the app still reports a download.
        c.get().findViewById(R.id.btn_ok).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(app.isDownload());

        // The settings screen is opened while the first download still runs, which is the state
        // its version row branches on.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.rl_version_update).performClick();   // while downloading: no check, the progress
        Intent again = next(s);
        assertEquals(VersionUpdateActivity.class.getName(), target(again));
        // The row's intent is fed straight into a new VersionUpdateActivity, so this second screen
        // shows the running download's progress.
        VersionUpdateActivity b = Robolectric.buildActivity(VersionUpdateActivity.class, again).setup().get();
        TextView progress = b.findViewById(R.id.tv_progress);
        Wait.until(() -> !progress.getText().toString().equals("0%"));
        Wait.until(b::isFinishing);
        // The end state: full progress, a file of exactly the 262144 bytes served, a VIEW intent
        // for the installer, and the flag cleared.
        assertEquals("100%", progress.getText().toString());
        assertEquals(256 * 1024, apk().length());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(app.isDownload());
    }

    /** A failed version check says so, whether the server answers an error code or fails. */
    @Test
    public void versionCheckFails() throws Exception {
        // The same path is made to fail twice with different codes, and each time a freshly opened
        // settings screen must show the same toast.
        LoopbackServer.fail("/api/promo/AppVersion", 10101);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Wait.until(() -> "获取新版本信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the second wait would pass at once on the first screen's toast.
        ShadowToast.reset();
        LoopbackServer.fail("/api/promo/AppVersion", 500);
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Wait.until(() -> "获取新版本信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * All three fields are overwritten on each call, so one case leaves nothing behind for the
     * next.
     */
    private static void fill(FeedbackActivity a, String content, String name, String contact) {
        ((EditText) a.findViewById(R.id.et_content)).setText(content);
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_contact)).setText(contact);
        a.findViewById(R.id.btn_submit).performClick();
    }

    /** The feedback checks in their order; nothing is sent until they pass. The contact is a mobile number or an e-mail. */
    @Test
    public void feedbackChecks() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Every field is valid except the one under test, so each toast comes from that field's
        // check alone; whitespace-only content counts as empty.
        fill(a, "  ", "张三", "13800138000");
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        fill(a, "建议", "", "13800138000");
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        fill(a, "建议", "张三", "");
        assertEquals("联系方式为空或者格式不正确", ShadowToast.getTextOfLatestToast());
        // The empty-contact case left the identical toast, which alone would satisfy the next
        // assertion.
        ShadowToast.reset();
        fill(a, "建议", "张三", "微信号zhangsan");
        assertEquals("联系方式为空或者格式不正确", ShadowToast.getTextOfLatestToast());
        // Time is given for any request to go out before checking that no feedback POST body
        // reached the server.
        settle(200);
        assertNull(LoopbackServer.lastBodies().get("POST /api/promo/feedback"));

        // With valid input the request is sent and made to fail, and the failure shows only as a
        // toast: no dialog, and the screen stays open.
        LoopbackServer.fail("/api/promo/feedback", 10403);
        fill(a, "建议", "张三", "zhangsan@example.com");
        Wait.until(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    /** The service application's checks show in the notice line, as does a server error. */
    @Test
    public void serviceApplyChecks() throws Exception {
        ServiceApplyActivity a = Robolectric.buildActivity(ServiceApplyActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // Each row holds project name, real name, phone and the expected notice, with exactly one
        // field invalid; a name of one space counts as missing.
        String[][] cases = {
                {"", "李四", "13900139000", "请输入项目名称"},
                {"智慧农场", " ", "13900139000", "请输入真实姓名"},
                {"智慧农场", "李四", "", "请输入您的联系电话"}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.et_project_name)).setText(c[0]);
            ((EditText) a.findViewById(R.id.et_real_name)).setText(c[1]);
            ((EditText) a.findViewById(R.id.et_phone)).setText(c[2]);
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals(c[3], text(root, R.id.tv_notice));
        }
        // After the loop the fields still hold the last row, so setting only the phone makes the
        // form valid before the server fails it.
        LoopbackServer.fail("/api/product/createroubleinfo", 10101);
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900139000");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("", text(root, R.id.tv_notice));   // cleared on each submit
        Wait.until(() -> text(root, R.id.tv_notice).equals("参数错误"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Messages: none shows the empty picture; 查看 on one without a link only marks it read. */
    @Test
    public void messageWithoutLink() throws Exception {
        // An empty store comes first, so the list has no rows and its empty picture must show.
        MessageActivity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView none = ((PullToRefreshListView) empty.findViewById(R.id.rlv_msg)).getRefreshableView();
        settle(600);
        Wait.until(() -> { settle(20); return none.getAdapter() != null; });
        assertEquals(View.VISIBLE, emptyPicture(empty).getVisibility());

        // A message with an empty URL is written straight into the store, so the next screen lists
        // it.
        MessageStore store = new MessageStore(app);
        Msg m = new Msg();
        m.setNid(201);
        m.setTitle("系统维护通知");
        m.setUrl("");
        m.setDatetime("2024-05-01 09:00");
        store.insert(m);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.rlv_msg)).getRefreshableView();
        settle(600);
        Wait.until(() -> { settle(20); return list.getChildCount() > 1; });
        list.getChildAt(0).findViewById(R.id.btn_detail).performClick();
        settle(50);
        // The read state is checked in the store and on the row, and next(a) being null shows the
        // missing link opened no screen.
        assertEquals(1, store.queryByNid(201).getIsRead());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.unread_msg_mark).getVisibility());
        assertNull(next(a));
    }

    /** The picture the list shows when it is empty (beside the list in the refresh view's content). */
    private static View emptyPicture(MessageActivity a) {
        // Takes the first ImageView child of the content container; throwing keeps a missing
        // picture from passing as merely invisible.
        ViewGroup content = a.findViewById(R.id.pull_to_refresh_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) return content.getChildAt(i);
        }
        throw new AssertionError("no empty picture");
    }
}
