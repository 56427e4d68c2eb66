/*
 * Robolectric tests check where the account tab's 机构 row leads for each application status, and
 * how the organisation dashboard adapts to the organisation type. A helper logs in, opens the
 * account tab and taps the row until the expected screen is started. The dashboard tests set the
 * current member and then check the titles, figures and SharedPrefs values loaded from the server,
 * and which screen or extra each tap starts. A non-member's dashboard must stay silent and ignore
 * its taps. Server state is reset before each test and activities are closed after it.
 */
package com.lannovan.cmzc.organization;

import static com.lannovan.cmzc.organization.Org.open;
import static com.lannovan.cmzc.organization.Org.screen;
import static com.lannovan.cmzc.organization.Org.started;
import static com.lannovan.cmzc.organization.Org.text;
import static com.lannovan.cmzc.organization.Org.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.business.organization.OrganizationPageActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B7/O12 the application status from the account tab; O1–O4 the organisation dashboard. */
@RunWith(RobolectricTestRunner.class)
public class OrgPageTest {

    /**
     * Starts the shared loopback server once for the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        // Resets the server before each test, so every account starts in its seeded status.
        LoopbackServer.reset();
    }

    @After
    public void close() {
        // Closes the activities opened through Org after each test.
        Org.closeAll();
    }

    /** Logs in, opens the account tab and taps 机构 until the account (and its review) has loaded. */
    private static Intent organisationOf(String phone, String expected) throws Exception {
        // Logs in with the shared test password before opening the account tab.
        Session.login(phone, Session.PASSWORD);
        Activity business = open(BusinessActivity.class, new Intent());
        // A one-element array holds the last started intent, because the lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        // The tap is repeated inside the wait, because taps made before the account and its review
        // have loaded start a different screen or none; the loop ends once the started screen has
        // the expected name.
        until(() -> {
            business.findViewById(R.id.rl_organization).performClick();
            next[0] = started();
            return next[0] != null && screen(next[0]).equals(expected);
        });
        return next[0];
    }

    private static void tapped(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void statusPagesFromTheAccountTab() throws Exception {
        // 13800138002 has an application under review, so 机构 leads to the status page.
        Intent review = organisationOf("13800138002", "OrgApplySuccessActivity");
        Activity page = Org.open(review);
        View v = Org.root(page);
        assertEquals("申请状态", text(v, R.id.tv_title_common));
        assertEquals("审核中", text(v, R.id.tv_des_title_apply_success));
        assertEquals("返回首页", text(v, R.id.tv_return_home));
        // Starts are forgotten, so started() returns only the intent from the button tap.
        Org.forgetStarted();
        tapped(page, R.id.tv_return_home);
        Intent home = started();
        assertEquals("MainActivity", screen(home));
        // Returning home uses FLAG_ACTIVITY_CLEAR_TOP and finishes the status page.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());

        // 13800138003 was rejected, so the page shows the server's reason and offers to apply
        // again.
        Intent rejected = organisationOf("13800138003", "OrgApplySuccessActivity");
        page = Org.open(rejected);
        v = Org.root(page);
        assertEquals("审核未通过", text(v, R.id.tv_des_title_apply_success));
        assertEquals("资料不完整，请补充营业执照", text(v, R.id.tv_des_apply_success));
        assertEquals("重新审核", text(v, R.id.tv_return_home));
        Org.forgetStarted();
        tapped(page, R.id.tv_return_home);
        // For a rejected account the same button reopens the application form.
        assertEquals("OrganizationApplyActivity", screen(started()));
        assertTrue(page.isFinishing());

        // The session's own phone belongs to an approved organisation, so 机构 goes straight to the
        // dashboard.
        assertEquals("OrganizationPageActivity", screen(organisationOf(Session.PHONE, "OrganizationPageActivity")));
    }

    @Test
    public void dashboardOfAnUnderwriter() throws Exception {
        // Member 1001 is seeded as an underwriter.
        Org.member("1001");
        OrganizationPageActivity page = open(OrganizationPageActivity.class, new Intent());
        View v = Org.root(page);
        // The title is set from the server's answer, so the checks below wait for it.
        until(() -> text(v, R.id.tv_title_common).equals("示例承销"));
        assertEquals("累计承销额（万元）", text(v, R.id.tv_amount_des_org_page));
        assertEquals("承销项目（个）>", text(v, R.id.tv_xm_des_org_page));
        assertEquals("挂牌项目推荐", text(v, R.id.tv_recommend));
        assertEquals("王经理", text(v, R.id.tv_name_org_page));
        assertEquals("5", text(v, R.id.tv_xm_org_page));
        // The dashboard stores the organisation name as recommender and the manager id 501 as
        // thjlid; the consult test in the projects tests sets the same thjlid itself.
        assertEquals("示例承销", SharedPrefs.getString(page, "recommender"));
        assertEquals("501", SharedPrefs.getString(page, "thjlid"));

        tapped(page, R.id.ll_xm_org_page);
        assertEquals("UnderWritingProductsActivity", screen(started()));
        tapped(page, R.id.tv_consult_org_page);
        Intent consult = started();
        assertEquals("OrgConsultActivity", screen(consult));
        // The consult screen is opened with type 0.
        assertEquals(0, consult.getIntExtra("type", -1));
        tapped(page, R.id.tv_phone_org_page);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone tap starts ACTION_CALL with this tel: number.
        assertEquals("tel:4000000000", call.getDataString());
        tapped(page, R.id.ll_recommend);
        Intent recommend = started();
        assertEquals("OrgProductApplyActivity", screen(recommend));
        // For an underwriter the recommend row opens the listing form with type 1; for an issuer
        // it gets type 0, as the next test checks.
        assertEquals(1, recommend.getIntExtra("type", 0));
    }

    @Test
    public void projectsByOrganisationTypeAndNothingForNonMembers() throws Exception {
        Org.member("1005");                                                   // issuer: financing projects
        OrganizationPageActivity page = open(OrganizationPageActivity.class, new Intent());
        until(() -> text(Org.root(page), R.id.tv_title_common).equals("孙七实业"));
        assertEquals("融资项目（个）>", text(Org.root(page), R.id.tv_xm_des_org_page));
        tapped(page, R.id.ll_xm_org_page);
        Intent projects = started();
        assertEquals("OrgProductsActivity", screen(projects));
        // An issuer's projects open OrgProductsActivity with type 0.
        assertEquals(0, projects.getIntExtra("type", -1));
        tapped(page, R.id.ll_recommend);
        assertEquals(0, started().getIntExtra("type", 0));                   // 挂牌项目申请

        Org.member("1006");                                                   // lead investor: led projects
        OrganizationPageActivity lead = open(OrganizationPageActivity.class, new Intent());
        until(() -> text(Org.root(lead), R.id.tv_title_common).equals("华创领投"));
        tapped(lead, R.id.ll_xm_org_page);
        // A lead investor's projects open the same list with type 1.
        assertEquals(1, started().getIntExtra("type", -1));

        Org.member("1002");                                                   // not a member: quiet, taps ignored
        // The toast count is taken before opening, so any toast from loading would show up as a
        // difference.
        int toasts = ShadowToast.shownToastCount();
        OrganizationPageActivity none = open(OrganizationPageActivity.class, new Intent());
        // Waits until the request for member 1002 has been recorded and the loading dialog is no
        // longer showing, so the page has handled the answer before anything is checked.
        until(() -> LoopbackServer.lastBodies().containsKey("POST /Handler/APP_API.ashx")
                && LoopbackServer.lastBodies().get("POST /Handler/APP_API.ashx").contains("1002")
                && !ShadowDialog.getLatestDialog().isShowing());                // the answer has come
        assertEquals(toasts, ShadowToast.shownToastCount());
        // None of these four taps starts a screen for a non-member.
        for (int id : new int[]{R.id.ll_xm_org_page, R.id.tv_consult_org_page, R.id.tv_phone_org_page, R.id.ll_commission})
            tapped(none, id);
        assertNull(started());
    }
}
