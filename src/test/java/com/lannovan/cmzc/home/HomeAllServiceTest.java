/*
 * Robolectric tests that click every tile and entry of HomeAllServiceActivity and read which
 * screen each click started, through the shadow application or activity. Plain tiles are checked
 * by target class name and the extras they carry. Picture tiles show an ImageDialog whose confirm
 * leads to the service application screen. Login-gated entries start the login screen for a result
 * until Session logs in; after that, on a rebuilt screen, they start their own screens with their
 * own request codes.
 */
package com.lannovan.cmzc.home;

import static com.lannovan.cmzc.home.HomeScreens.click;
import static com.lannovan.cmzc.home.HomeScreens.screen;
import static com.lannovan.cmzc.home.HomeScreens.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.home.HomeAllServiceActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.widget.customdialog.ImageDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** H12–H14: every tile of 全部服务. */
@RunWith(RobolectricTestRunner.class)
public class HomeAllServiceTest {

    /**
     * Rebuilt by openServices after Session.login, so the new instance starts in the logged-in
     * state.
     */
    private HomeAllServiceActivity services;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void open() {
        LoopbackServer.reset();
    }

    private void openServices() {
        services = Robolectric.buildActivity(HomeAllServiceActivity.class).setup().get();
    }

    /** The screen a login-gated tile asks for, with its request code. */
    private IntentForResult gated(int id) {
        services.findViewById(id).performClick();
        return shadowOf(services).getNextStartedActivityForResult();
    }

    @Test
    public void wiredTilesOpenTheirScreens() {
        openServices();
        // Each row pairs a view id with the simple class name expected; null marks the tiles whose
        // click starts nothing.
        Object[][] tiles = {
                {R.id.ll_xjb, "CMZCStrengthActivity"}, {R.id.ll_aqbz, "SafeguardActivity"},
                {R.id.ll_mtbd, "NewsCompatActivity"}, {R.id.ll_kh, "RegisterActivity"},
                {R.id.ll_sg, "PurchaseActivity"}, {R.id.ll_hq, "MarketActivity"}, {R.id.ll_blb, "WebActivity"},
                {R.id.ll_fxs, "AnalystActivity"}, {R.id.ll_gg, "NewsCompatActivity"}, {R.id.ll_sq, "ServiceApplyActivity"},
                {R.id.ll_bzzx, "HelpCenterActivity"}, {R.id.ll_khfw, "CustomerServiceActivity"},
                {R.id.ll_jgrz, null}, {R.id.ll_fxsrz, null}, {R.id.ll_jytyzx, null}};
        for (Object[] tile : tiles) {
            Intent started = click(services, (Integer) tile[0]);
            // The resource entry name serves as the assertion message, so a failure names the
            // tile.
            assertEquals(services.getResources().getResourceEntryName((Integer) tile[0]), tile[1], screen(started));
            // The two news tiles share NewsCompatActivity and differ only by tab: 1 for ll_gg, 0
            // for ll_mtbd. Purchase and market ask for a back button, and ll_blb passes a fixed
            // web URL.
            if (tile[0].equals(R.id.ll_mtbd) || tile[0].equals(R.id.ll_gg)) {
                assertEquals(tile[0].equals(R.id.ll_gg) ? 1 : 0, started.getIntExtra("extra_tabindex", -1));
            } else if (tile[0].equals(R.id.ll_sg) || tile[0].equals(R.id.ll_hq)) {
                assertTrue(started.getBooleanExtra("extra_is_back_btn_show", false));
            } else if (tile[0].equals(R.id.ll_blb)) {
                assertEquals("http://m.fundsite.example/Products/FundList", url(started));
            }
        }
    }

    @Test
    public void pictureTilesLeadToServiceApply() {
        openServices();
        for (int id : new int[]{R.id.ll_gprz, R.id.ll_zbyy, R.id.ll_xjjfh, R.id.ll_lytg}) {
            // These tiles start nothing themselves; the dialog they show does, and it closes once
            // its confirm is clicked.
            assertNull(click(services, id));
            ImageDialog dialog = (ImageDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("ServiceApplyActivity", screen(click(dialog.findViewById(R.id.btn_image_confirm))));
            assertFalse(dialog.isShowing());
        }
    }

    /** The rl_ entries that are views of the layout (android:onClick="onClick"). */
    @Test
    public void layoutClickEntriesOpenTheirScreens() {
        openServices();
        Object[][] entries = {
                {R.id.rl_zqmj, "MakeMoneyActivity"}, {R.id.rl_xszy, "BusinessGuideActivity"},
                {R.id.rl_yjfk, "FeedbackActivity"}, {R.id.rl_fx, "ShareActivity"}, {R.id.rl_sz, "SettingsActivity"}};
        for (Object[] entry : entries) {
            assertEquals(entry[1], screen(click(services, (Integer) entry[0])));
        }
    }

    @Test
    public void loginGatedTilesAskForLoginThenOpen() {
        openServices();
        // Before login, each gated entry starts LoginActivity with LoginUtils.REQUEST_CODE_LOGIN.
        for (int id : new int[]{R.id.ll_wdzh, R.id.rl_zx, R.id.rl_jy}) {
            IntentForResult login = gated(id);
            assertEquals("LoginActivity", screen(login.intent));
            assertEquals(LoginUtils.REQUEST_CODE_LOGIN, login.requestCode);
        }
        // After login each entry starts its own screen, each with a distinct request code: 1, 2
        // and 0.
        Session.login(Session.PHONE, Session.PASSWORD);
        openServices();
        IntentForResult account = gated(R.id.ll_wdzh);
        assertEquals("BusinessActivity", screen(account.intent));
        assertEquals(1, account.requestCode);
        assertTrue(account.intent.getBooleanExtra("extra_is_back_btn_show", false));
        IntentForResult selfSelect = gated(R.id.rl_zx);
        assertEquals("MarketSelfSelectActivity", screen(selfSelect.intent));
        assertEquals(2, selfSelect.requestCode);
        IntentForResult trade = gated(R.id.rl_jy);
        assertEquals("BusinessCompatActivity", screen(trade.intent));
        assertEquals(0, trade.requestCode);
    }
}
