/*
 * Robolectric tests drive the organisation membership application form against a loopback server.
 * They cover the three form fragments, registering or logging in from inside the form, the logo
 * picker, the region picker, the agreement page and the order of the form's checks. The helpers
 * fill a fragment by building view ids from a suffix, confirm the region picker's default choice,
 * and submit by tapping the commit button and then taking the next started activity. Each test
 * asserts on the toasts shown and on what the server stored. The server is reset before every test
 * and every activity is closed after it, so no test depends on another.
 */
package com.lannovan.cmzc.organization;

import static com.lannovan.cmzc.organization.Org.clickText;
import static com.lannovan.cmzc.organization.Org.fragment;
import static com.lannovan.cmzc.organization.Org.open;
import static com.lannovan.cmzc.organization.Org.screen;
import static com.lannovan.cmzc.organization.Org.started;
import static com.lannovan.cmzc.organization.Org.text;
import static com.lannovan.cmzc.organization.Org.toastAfterClick;
import static com.lannovan.cmzc.organization.Org.type;
import static com.lannovan.cmzc.organization.Org.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.business.organization.IssuerFragment;
import com.lannovan.cmzc.act.business.organization.ManagerFragment;
import com.lannovan.cmzc.act.business.organization.OrganizationApplyActivity;
import com.lannovan.cmzc.act.business.organization.SponsorFragment;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** O12–O15: the membership application with its in-form registration/login, logo, region and agreement. */
@RunWith(RobolectricTestRunner.class)
public class OrgApplyTest {

    /**
     * Starts the shared loopback server once for the class; the per-test reset below is what
     * isolates the tests.
     */
    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    /**
     * Clears server state before each test, so accounts, applications and issued codes from one
     * test are not visible in the next.
     */
    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    /**
     * Closes every activity opened through Org after each test, so a later test never finds a
     * screen left over from an earlier one.
     */
    @After
    public void close() {
        Org.closeAll();
    }

    /**
     * Opens the form with an empty intent, so no extras reach the activity and the logged-in state
     * comes only from the session or SharedPrefs.
     */
    private static OrganizationApplyActivity openForm() {
        return open(OrganizationApplyActivity.class, new Intent());
    }

    /** Taps the region row and confirms the picker on its first choice. */
    private static void pickRegion(View form, int row) throws InterruptedException {
        // Clears the last recorded dialog first, so the wait below cannot be satisfied by a picker
        // left from an earlier step.
        ShadowDialog.reset();
        form.findViewById(row).performClick();
        // The picker opens asynchronously after the tap, so the test polls until a dialog is
        // actually showing rather than merely created.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // Confirming without touching the wheels keeps the default choice, which the first test
        // expects to read 北京市/北京市/东城区 and to be sent as district 110101.
        assertTrue(clickText(picker.getWindow().getDecorView(), "确定"));
    }

    /** Fills the form's fields (suffix issuer / sponsor / manager), picks the region and ticks the agreement. */
    private static void fill(View form, String s) throws InterruptedException {
        // The ids are looked up by name because each fragment repeats the same fields with its own
        // suffix; with s = "issuer" the field is et_name_issuer and the name typed is 示例issuer公司.
        type(form, res("et_name_" + s), "示例" + s + "公司");
        type(form, res("et_des_" + s), "示例");
        type(form, res("et_conact_name_" + s), "李四");
        type(form, res("et_conact_phone_" + s), "13912345678");
        type(form, res("et_conact_email_" + s), "li@example.com");
        pickRegion(form, res("ll_region_" + s));
        ((CheckBox) form.findViewById(res("checkbox_" + s))).setChecked(true);
    }

    /**
     * Resources.getIdentifier returns 0 for a name that does not exist, so a mistyped suffix gives
     * id 0 instead of a lookup error.
     */
    private static int res(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.lannovan.cmzc");
    }

    /**
     * Returns the intent that Org.awaitStarted yields after the commit tap, which is the success
     * screen when every check and the server accept the form.
     */
    private static Intent submitted(View form, int commit) throws InterruptedException {
        form.findViewById(commit).performClick();
        return Org.awaitStarted();
    }

    @Test
    public void aMemberWithoutOrganisationAppliesAsIssuerFromTheAccountTab() throws Exception {
        // The session is logged in before the account tab opens, so the form comes up already
        // logged in.
        Session.login("13800138001", Session.PASSWORD);
        Activity business = open(BusinessActivity.class, new Intent());
        // Waits for the account tab to store the user id, because tapping 机构 before the account
        // has loaded would not reach the application form.
        until(() -> !SharedPrefs.getString(business, "sharedpreference_user_id").isEmpty());
        business.findViewById(R.id.rl_organization).performClick();
        // The form is opened from the intent the tap started, so the test follows the same route a
        // user takes.
        OrganizationApplyActivity apply = (OrganizationApplyActivity) Org.open(started());
        assertEquals("机构会员申请", text(Org.root(apply), R.id.tv_title_common));
        View issuer = fragment(apply, IssuerFragment.class);
        assertEquals(View.GONE, issuer.findViewById(R.id.ll_login_org_issuer).getVisibility());   // logged in
        fill(issuer, "issuer");
        // The region text is the picker's default choice, because fill confirms the picker without
        // moving it.
        assertEquals("北京市/北京市/东城区", text(issuer, R.id.tv_region_issuer));
        Intent done = submitted(issuer, R.id.btn_commit_issuer);
        assertEquals("OrgApplySuccessActivity", screen(done));
        // A successful submit finishes the form, so pressing back from the success page does not
        // return to it.
        assertTrue(apply.isFinishing());
        String org = LoopbackServer.org("13800138001");
        // The stored application for this phone must carry status 1, IType 1 for the issuer form
        // and district 110101, which matches the region shown above.
        assertTrue(org, org.contains("\"status\":1") && org.contains("\"IType\":\"1\"") && org.contains("\"szd_qu\":\"110101\""));
        // O12 type 0: the page the application ends on
        View page = Org.root(Org.open(done));
        // The success screen reached through the application shows the submitted text and the 机构会员
        // title.
        assertEquals("恭喜你，提交成功！", text(page, R.id.tv_des_title_apply_success));
        assertEquals("机构会员", text(page, R.id.tv_title_common));
    }

    @Test
    public void registerInsideTheForm() throws Exception {
        // No login is done here, so the form opens with its login block visible.
        OrganizationApplyActivity apply = openForm();
        View sponsor = fragment(apply, SponsorFragment.class);
        assertEquals(View.VISIBLE, sponsor.findViewById(R.id.ll_login_org_issuer).getVisibility());
        // filled in before registering: without a member id nothing is sent
        fill(sponsor, "sponsor");
        // Submitting without a member id stops at the client with a toast.
        assertEquals("请先注册或登录", toastAfterClick(sponsor, R.id.btn_commit_sponsor));
        // No POST reached the app handler, so the check ran before any request was made.
        assertEquals(null, LoopbackServer.lastBodies().get("POST /Handler/APP_API.ashx"));
        type(sponsor, R.id.et_phone_issuer, "13912340000");
        assertEquals("发送成功", toastAfterClick(sponsor, R.id.btn_send_code_issuer));
        // The code is read back from the server's last SMS for this phone, so the registration
        // uses exactly what was sent.
        type(sponsor, R.id.et_code_issuer, LoopbackServer.lastSmsCode("13912340000"));
        assertEquals("注册成功", toastAfterClick(sponsor, R.id.btn_login_issuer));
        // Registering in the sponsor form hides the login block in all three fragments, so the
        // logged-in state is shared across the forms.
        for (View form : new View[]{sponsor, fragment(apply, IssuerFragment.class), fragment(apply, ManagerFragment.class)})
            assertEquals(View.GONE, form.findViewById(R.id.ll_login_org_issuer).getVisibility());
        // The server assigns member id 1007 to the new account, and it is stored where the forms
        // read it.
        assertEquals("1007", SharedPrefs.getString(apply, "sharedpreference_user_id"));
        // The register call must go out on port 443.
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /api/user/register"));
        // the form as filled goes out now
        assertEquals("OrgApplySuccessActivity", screen(submitted(sponsor, R.id.btn_commit_sponsor)));
        assertTrue(LoopbackServer.org("1007").contains("\"IType\":\"2\""));
    }

    @Test
    public void logInInsideTheFormPickALogoAndApplyAsManager() throws Exception {
        OrganizationApplyActivity apply = openForm();
        View manager = fragment(apply, ManagerFragment.class), issuer = fragment(apply, IssuerFragment.class);
        // The login tip switches the block from registration to login mode.
        manager.findViewById(R.id.tv_login_tip_isssuer).performClick();            // 已是会员，请登录
        // In login mode the button reads 登录.
        assertEquals("登录", text(manager, R.id.btn_login_issuer));
        type(manager, R.id.et_phone_issuer, "13800138001");
        // In login mode the code field takes the password.
        type(manager, R.id.et_code_issuer, Session.PASSWORD);
        assertEquals("登录成功", toastAfterClick(manager, R.id.btn_login_issuer));
        // Logging in stores member id 1002 for this phone.
        assertEquals("1002", SharedPrefs.getString(apply, "sharedpreference_user_id"));

        // O15 logo: the picture popup, the camera, the picture shown on the manager's form only
        Drawable managerLogo = ((ImageView) manager.findViewById(R.id.iv_logo_manager)).getDrawable();
        // Both drawables are kept before the picture is taken, so the identity checks below can
        // tell which logo changed.
        Drawable issuerLogo = ((ImageView) issuer.findViewById(R.id.iv_logo_issuer)).getDrawable();
        // Tapping the logo opens a picture popup; its camera button must start an image-capture
        // request for a result.
        manager.findViewById(R.id.iv_logo_manager).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_camera_picpopup).performClick();
        Intent camera = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Returns an 8×8 bitmap under the "data" extra as the camera result the activity receives.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, photo);
        // Only the manager's logo is replaced and the issuer's drawable is the same object, so
        // each fragment handles its own result.
        assertNotSame(managerLogo, ((ImageView) manager.findViewById(R.id.iv_logo_manager)).getDrawable());
        assertSame(issuerLogo, ((ImageView) issuer.findViewById(R.id.iv_logo_issuer)).getDrawable());
        // the issuer's logo from the gallery
        issuer.findViewById(R.id.iv_logo_issuer).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_photo_picpopup).performClick();
        Intent gallery = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // the agreement page
        Org.forgetStarted();
        manager.findViewById(R.id.tv_agreement_manager).performClick();
        // The agreement opens a web page whose URL is passed in extra_weburl.
        assertTrue(started().getStringExtra("extra_weburl").endsWith("/agreement/ltr.aspx"));

        fill(manager, "manager");
        assertEquals("OrgApplySuccessActivity", screen(submitted(manager, R.id.btn_commit_manager)));
        // The manager application is stored as IType 3 under the phone used to log in.
        assertTrue(LoopbackServer.org("13800138001").contains("\"IType\":\"3\""));
    }

    @Test
    public void everyCheckOfTheFormsInOrder() throws Exception {
        // Member 1002 is made the current member, so the checks reached here are the form's own
        // and not the login check.
        Org.member("1002");
        OrganizationApplyActivity apply = openForm();
        View f = fragment(apply, IssuerFragment.class);
        int commit = R.id.btn_commit_issuer;
        // Each empty or invalid field is filled only after its toast is seen, so the toasts prove
        // the order of the checks: name, short name, region, contact name, phone, phone format,
        // email, email format, agreement.
        assertEquals("请输入发行人名称", toastAfterClick(f, commit));
        type(f, R.id.et_name_issuer, "示例发行人");
        assertEquals("请输入发行人简称", toastAfterClick(f, commit));
        type(f, R.id.et_des_issuer, "示例");
        // Resets dialogs, so the wait below only sees the picker that the missing-region commit
        // opens.
        ShadowDialog.reset();
        assertEquals("请选择所在的省市区", toastAfterClick(f, commit));
        until(() -> ShadowDialog.getLatestDialog() != null);                              // the picker opens itself
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("请输入联系人姓名", toastAfterClick(f, commit));
        type(f, R.id.et_conact_name_issuer, "李四");
        assertEquals("请输入联系人电话", toastAfterClick(f, commit));
        // A 10-digit number is rejected as a wrong phone number.
        type(f, R.id.et_conact_phone_issuer, "1391234567");
        assertEquals("请输入正确的电话号码", toastAfterClick(f, commit));
        type(f, R.id.et_conact_phone_issuer, "13912345678");
        assertEquals("请输入联系邮箱", toastAfterClick(f, commit));
        // An address with no dot after the @ is rejected as a wrong email.
        type(f, R.id.et_conact_email_issuer, "li@example");
        assertEquals("请输入正确的邮箱", toastAfterClick(f, commit));
        type(f, R.id.et_conact_email_issuer, "li@example.com");
        // The agreement is checked last, and its toast names the issuer's agreement.
        assertEquals("您还未同意成为《新经板发行人合作协议》", toastAfterClick(f, commit));
        // the other forms name their own kind and agreement
        View sponsor = fragment(apply, SponsorFragment.class), manager = fragment(apply, ManagerFragment.class);
        // The sponsor and manager forms each name their own kind in the first check.
        assertEquals("请输入保荐人名称", toastAfterClick(sponsor, R.id.btn_commit_sponsor));
        assertEquals("请输入管理人名称", toastAfterClick(manager, R.id.btn_commit_manager));
        fill(sponsor, "sponsor");
        ((CheckBox) sponsor.findViewById(R.id.checkbox_sponsor)).setChecked(false);
        assertEquals("您还未同意成为《示例平台保荐人合作协议》", toastAfterClick(sponsor, R.id.btn_commit_sponsor));
        // None of these failed commits stored an application for 13800138001.
        assertEquals(null, LoopbackServer.org("13800138001"));                           // nothing was sent
    }

    @Test
    public void registerAndLoginChecksAndRefusals() throws Exception {
        OrganizationApplyActivity apply = openForm();
        View f = fragment(apply, IssuerFragment.class);
        // The send-code button checks for an empty phone before anything else.
        assertEquals("手机号不能为空", toastAfterClick(f, R.id.btn_send_code_issuer));
        type(f, R.id.et_phone_issuer, "1391234");
        // Both the send-code and the login buttons apply the same format check to a 7-digit
        // number.
        assertEquals("请输入正确的手机号", toastAfterClick(f, R.id.btn_send_code_issuer));
        assertEquals("请输入正确的手机号", toastAfterClick(f, R.id.btn_login_issuer));
        type(f, R.id.et_phone_issuer, "13800138001");
        // With a valid phone, login then requires the code.
        assertEquals("验证码不能为空", toastAfterClick(f, R.id.btn_login_issuer));
        // This toast comes from the server, because the local checks pass for an already
        // registered phone.
        assertEquals("该手机号已注册", toastAfterClick(f, R.id.btn_send_code_issuer));       // the server's answer
        type(f, R.id.et_phone_issuer, "13912340000");
        assertEquals("发送成功", toastAfterClick(f, R.id.btn_send_code_issuer));
        // Types whichever of 000000 and 111111 differs from the code sent, so the attempt is
        // always wrong.
        type(f, R.id.et_code_issuer, "000000".equals(LoopbackServer.lastSmsCode("13912340000")) ? "111111" : "000000");
        assertEquals("验证码错误", toastAfterClick(f, R.id.btn_login_issuer));

        f.findViewById(R.id.tv_login_tip_isssuer).performClick();                       // login mode clears both fields
        // Switching to login mode empties the phone field typed earlier.
        assertEquals("", text(f, R.id.et_phone_issuer));
        type(f, R.id.et_phone_issuer, "13800138001");
        // In login mode the empty-field message asks for the password instead of the code.
        assertEquals("密码不能为空", toastAfterClick(f, R.id.btn_login_issuer));
        type(f, R.id.et_code_issuer, "wrong1");
        // A wrong password is refused by the server and the login block stays visible.
        assertEquals("用户名或密码错误", toastAfterClick(f, R.id.btn_login_issuer));
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll_login_org_issuer).getVisibility());

        // an application already under review is refused by the server
        type(f, R.id.et_phone_issuer, "13800138002");
        type(f, R.id.et_code_issuer, Session.PASSWORD);
        // 13800138002 logs in, and this is the account whose earlier application is still under
        // review.
        assertEquals("登录成功", toastAfterClick(f, R.id.btn_login_issuer));
        fill(f, "issuer");
        // The client checks pass and the server refuses the application; the form is not finished
        // and stays open.
        assertEquals("您的申请正在审核中", toastAfterClick(f, R.id.btn_commit_issuer));
        assertTrue(!apply.isFinishing());
    }
}
