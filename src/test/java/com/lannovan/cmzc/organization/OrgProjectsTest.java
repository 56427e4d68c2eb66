/*
 * Robolectric tests cover an organisation's project screens: the listing application with its
 * server-issued captcha, the account-manager consult form, the financing and led project lists,
 * and a project's detail with its subscribers. Most tests set the current member, open a screen
 * with a type extra that selects its variant, then check the toasts, the started intents and the
 * request bodies the loopback server received. The list tests scroll to the end and compare row
 * counts, because the rows arrive a page at a time. One test also posts directly to the server to
 * show that requests must be signed with SignUtil. Server state is reset before each test and
 * activities are closed after it.
 */
package com.lannovan.cmzc.organization;

import static com.lannovan.cmzc.organization.Org.open;
import static com.lannovan.cmzc.organization.Org.root;
import static com.lannovan.cmzc.organization.Org.row;
import static com.lannovan.cmzc.organization.Org.screen;
import static com.lannovan.cmzc.organization.Org.started;
import static com.lannovan.cmzc.organization.Org.text;
import static com.lannovan.cmzc.organization.Org.toastAfterClick;
import static com.lannovan.cmzc.organization.Org.type;
import static com.lannovan.cmzc.organization.Org.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.organization.OrgConsultActivity;
import com.lannovan.cmzc.act.business.organization.OrgProductApplyActivity;
import com.lannovan.cmzc.act.business.organization.OrgProductsActivity;
import com.lannovan.cmzc.act.business.organization.OrganizationPageActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** O5 listing application with its captcha, O6 consult, O7 my projects, O8 project detail. */
@RunWith(RobolectricTestRunner.class)
public class OrgProjectsTest {

    /**
     * Starts the shared loopback server once for the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        // Resets the server before each test, which also clears issued captchas and injected
        // failures.
        LoopbackServer.reset();
    }

    @After
    public void close() {
        // Closes the activities opened through Org after each test.
        Org.closeAll();
    }

    /**
     * Returns the ListView wrapped inside the pull-to-refresh view, which is what rows and
     * scrolling are read from.
     */
    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * Fills every listing field except the captcha, which each caller types once it has been
     * issued.
     */
    private static void fillListing(View v, String phone) {
        type(v, R.id.et_name_org_product, "新项目");
        type(v, R.id.et_user_org_product, "王五");
        type(v, R.id.et_duty_org_product, "经理");
        type(v, R.id.et_phone_org_product, phone);
        type(v, R.id.et_amount_org_product, "500");
    }

    @Test
    public void applyForAListingWithTheCaptcha() throws Exception {
        // Member 1005 is seeded as an issuer.
        Org.member("1005");
        Activity apply = open(OrgProductApplyActivity.class, new Intent());
        View v = root(apply);
        assertEquals("挂牌项目申请", text(v, R.id.tv_title_common));
        // The server issues a captcha for member 1005 when the form opens.
        until(() -> LoopbackServer.captcha("1005") != null);                     // loaded on opening
        String first = LoopbackServer.captcha("1005");
        apply.findViewById(R.id.verifycode).performClick();                      // a tap asks for another
        until(() -> !first.equals(LoopbackServer.captcha("1005")));
        fillListing(v, "13912345678");
        // Types the newest captcha, because the tap above replaced the first one.
        type(v, R.id.et_code_org_product, LoopbackServer.captcha("1005"));
        apply.findViewById(R.id.tv_submit_org_product).performClick();
        Intent next = Org.awaitStarted();
        // A successful listing starts the success page with type 3 and finishes the form.
        assertEquals(3, next.getIntExtra("type", 0));
        assertTrue(apply.isFinishing());
        // The GuaPai_Req body carries the project name as MingCheng.
        assertTrue(LoopbackServer.received("GuaPai_Req").contains("\"MingCheng\":\"新项目\""));
        View page = root(Org.open(next));
        assertEquals("挂牌项目申请", text(page, R.id.tv_title_common));
        assertEquals("恭喜你，提交成功！", text(page, R.id.tv_des_title_apply_success));
    }

    @Test
    public void anAppliedListingWaitsForReviewInMyFinancingProjects() throws Exception {
        Org.member("1005");                                                      // an issuer's 机构 page
        OrganizationPageActivity page = open(OrganizationPageActivity.class, new Intent());
        until(() -> text(root(page), R.id.tv_title_common).equals("孙七实业"));
        // Earlier starts are forgotten, so started() returns the listing form.
        Org.forgetStarted();
        page.findViewById(R.id.ll_recommend).performClick();                     // 挂牌项目申请
        Activity apply = Org.open(started());
        until(() -> LoopbackServer.captcha("1005") != null);
        fillListing(root(apply), "13912345678");
        type(root(apply), R.id.et_code_org_product, LoopbackServer.captcha("1005"));
        apply.findViewById(R.id.tv_submit_org_product).performClick();
        assertEquals("OrgApplySuccessActivity", screen(Org.awaitStarted()));

        // 融资项目: the application first, with its name and amount, waiting for review and not to be opened
        page.findViewById(R.id.ll_xm_org_page).performClick();
        ListView list = list(Org.open(started()), R.id.lv_org_products);
        // The seeded issuer has 5 projects, as the financing list test shows, so 6 rows means the
        // new application was added.
        until(() -> Org.scrolledToEnd(list) == 6);
        View first = row(list, 0);
        // A pending row shows the name, the amount 500.0, -- for the underwritten amount and 待审核
        // on its button.
        assertEquals("新项目 500.0 -- 待审核", text(first, R.id.tv_title_org_product) + " "
                + text(first, R.id.tv_financing_amount_org_product) + " "
                + text(first, R.id.tv_underwriting_amount_org_product) + " " + text(first, R.id.btn_org_product));
        first.findViewById(R.id.ll_item_org_product_list).performClick();
        // Tapping a pending row starts nothing.
        assertNull(started());
        // The seeded projects follow the new application.
        assertEquals("绿源生态农业", text(row(list, 1), R.id.tv_title_org_product));
    }

    @Test
    public void listingChecksInOrderAWrongCaptchaABadSignatureAndNoConnection() throws Exception {
        Org.member("1001");
        // Type 1 selects the 挂牌项目推荐 variant of the form.
        Activity apply = open(OrgProductApplyActivity.class, new Intent().putExtra("type", 1));
        View v = root(apply);
        assertEquals("挂牌项目推荐", text(v, R.id.tv_title_common));
        int submit = R.id.tv_submit_org_product;
        // Each field is filled only after its toast is seen, so the toasts prove the order: name,
        // contact, duty, phone, phone format, amount, captcha.
        assertEquals("请输入项目名称", toastAfterClick(v, submit));
        type(v, R.id.et_name_org_product, "新项目");
        assertEquals("请输入联系人姓名", toastAfterClick(v, submit));
        type(v, R.id.et_user_org_product, "王五");
        assertEquals("请输入您的职务", toastAfterClick(v, submit));
        type(v, R.id.et_duty_org_product, "经理");
        assertEquals("请输入联系电话", toastAfterClick(v, submit));
        // A landline-style number with a dash is rejected.
        type(v, R.id.et_phone_org_product, "010-1234");
        assertEquals("请输入正确的联系电话", toastAfterClick(v, submit));
        type(v, R.id.et_phone_org_product, "13912345678");
        assertEquals("请输入融资规模", toastAfterClick(v, submit));
        type(v, R.id.et_amount_org_product, "500");
        assertEquals("请输入验证码", toastAfterClick(v, submit));
        until(() -> LoopbackServer.captcha("1001") != null);
        String code = LoopbackServer.captcha("1001");
        // Types whichever of 0000 and 1111 differs from the issued captcha, so the captcha check
        // must fail.
        type(v, R.id.et_code_org_product, code.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", toastAfterClick(v, submit));
        // A wrong captcha sends no listing request; the received list for GuaPai_Req is still
        // empty.
        assertEquals("[]", LoopbackServer.received("GuaPai_Req"));
        // The handler is made to answer 500, and the client shows its network-failure toast.
        LoopbackServer.fail("/Handler/APP_API.ashx", 500);
        type(v, R.id.et_code_org_product, code);
        assertEquals("网络连接失败，请重试", toastAfterClick(v, submit));

        // the server takes only what util.SignUtil signed: the same request with another inner text is refused
        String inner = "{\"HyId\":\"1001\"}", time = "1500000000000";
        // Code 0 turns the injected failure off, as the direct request that follows succeeds.
        LoopbackServer.fail("/Handler/APP_API.ashx", 0);
        // The signature covers the inner JSON followed by the timestamp, so a matching pair is
        // accepted.
        assertTrue(ashx(inner, time, SignUtil.sign(inner + time)).contains("\"RespDesc\":\"成功\""));
        // Reusing the same signature with a different inner text makes the server answer RespCode
        // 0 and 签名错误.
        String bad = ashx("{\"HyId\":\"1005\"}", time, SignUtil.sign(inner + time));
        assertTrue(bad, bad.contains("\"RespCode\":\"0\"") && bad.contains("签名错误"));
    }

    /** GetVerificationCode sent straight to the server with the given signature. */
    private static String ashx(String inner, String time, String sign) throws Exception {
        // Builds the request the way the app sends it: the method name, timestamp, signature and
        // inner JSON as one object.
        JsonObject data = new JsonObject();
        data.addProperty("application", "GetVerificationCode");
        data.addProperty("timestamp", time);
        data.addProperty("sign", sign);
        data.addProperty("data", inner);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/Handler/APP_API.ashx").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes Scanner return the whole body at once; getInputStream throws
            // on an error status, so only a successful answer is returned.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void consultTheAccountManager() throws Exception {
        Org.member("1001");
        // Stores thjlid 501, the value the dashboard would save, because the consult request sends
        // it.
        SharedPrefs.putString(org.robolectric.RuntimeEnvironment.getApplication(), "thjlid", "501");
        Activity consult = open(OrgConsultActivity.class, new Intent().putExtra("type", 0));
        View v = root(consult);
        assertEquals("咨询", text(v, R.id.tv_title_common));
        // The counter starts at 120 characters left.
        assertEquals("还可以输入120字（不少于9个字）", text(v, R.id.tv_tip_org_consult));
        type(v, R.id.et_org_consult, "请问怎样推荐项");
        // After 7 characters the counter reads 120 − 7 = 113.
        assertEquals("还可以输入113字（不少于9个字）", text(v, R.id.tv_tip_org_consult));
        // Seven characters fail the minimum of 9.
        assertEquals("不少于9个字", toastAfterClick(v, R.id.tv_right_title_common));
        type(v, R.id.et_org_consult, "请问怎样推荐项目？");
        // The question mark makes this text exactly 9 characters, which is accepted, and the
        // screen finishes.
        assertEquals("已完成咨询", toastAfterClick(v, R.id.tv_right_title_common));
        assertTrue(consult.isFinishing());
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /Handler/APP_API.ashx"));
        String sent = LoopbackServer.received("SubmitZiXun");
        // The body carries type 0 from the extra, the manager id 501 and the text.
        assertTrue(sent, sent.contains("\"IType\":\"0\"") && sent.contains("\"ThjlId\":\"501\"")
                && sent.contains("\"NeiRong\":\"请问怎样推荐项目？\""));
    }

    @Test
    public void financingProjectsAndTheirDetail() throws Exception {
        // Member 1005 is seeded as an issuer.
        Org.member("1005");
        Activity projects = open(OrgProductsActivity.class, new Intent().putExtra("type", 0));
        assertEquals("我申请的融资项目", text(root(projects), R.id.tv_title_common));
        ListView list = list(projects, R.id.lv_org_products);
        until(() -> Org.scrolledToEnd(list) == 5);                              // 4 a page, the rest on scrolling
        View first = row(list, 0);
        assertEquals("绿源生态农业", text(first, R.id.tv_title_org_product));
        assertEquals("500.0", text(first, R.id.tv_financing_amount_org_product));            // 万元
        first.findViewById(R.id.ll_item_org_product_list).performClick();
        Intent detail = started();
        assertEquals("OrgProductDetailActivity", screen(detail));
        // Tapping an approved project opens its detail screen, passing pid 1 as a string.
        assertEquals("1", detail.getStringExtra("pid"));

        // O8 the project's detail: header, then its subscribers 6 a page
        Activity page = Org.open(detail);
        assertEquals("融资详情", text(root(page), R.id.tv_title_common));
        ListView subscribers = list(page, R.id.lv_org_product_detail);
        // Seven subscribers at 6 a page means scrolling loaded a second page.
        until(() -> Org.scrolledToEnd(subscribers) == 7);
        assertEquals("绿源生态农业", text(root(page), R.id.tv_name_org_producut_header));
        assertEquals(Integer.valueOf(443), LoopbackServer.lastPort("POST /Handler/APP_API.ashx"));
        // a refresh whose project request fails or is refused ends its spinner
        PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.lv_org_product_detail);
        // Code 500 fails the request and code 1 makes the server refuse it; each refresh must show
        // a new toast and leave the spinner stopped.
        for (int code : new int[]{500, 1}) {
            LoopbackServer.fail("/Handler/APP_API.ashx", code);
            int toasts = ShadowToast.shownToastCount();
            pull.doPullRefreshing(true, 0);
            until(() -> ShadowToast.shownToastCount() > toasts);
            assertFalse(pull.isRefreshing());
        }
        // Turns the injected failure off again.
        LoopbackServer.fail("/Handler/APP_API.ashx", 0);

        // no projects yet: the empty view leads to the listing application
        Org.member("1001");
        Activity none = open(OrgProductsActivity.class, new Intent().putExtra("type", 0));
        // Member 1001 has no financing projects, so the empty view appears.
        until(() -> none.findViewById(R.id.ll_empty_org_products).getVisibility() == View.VISIBLE);
        assertEquals("暂无融资项目", text(root(none), R.id.tv_apply_des_org_products));
        Org.forgetStarted();
        // The empty view's apply button opens the listing form.
        none.findViewById(R.id.tv_apply_org_products).performClick();
        assertEquals("OrgProductApplyActivity", screen(started()));
    }

    @Test
    public void ledProjectsAndApplyingToLead() throws Exception {
        // Member 1006 is seeded as a lead investor.
        Org.member("1006");
        Activity projects = open(OrgProductsActivity.class, new Intent().putExtra("type", 1));
        assertEquals("我的领投项目", text(root(projects), R.id.tv_title_common));
        ListView list = list(projects, R.id.lv_org_products);
        until(() -> Org.scrolledToEnd(list) == 5);
        // A led project opens a web page by pid, not the detail screen used for financing
        // projects.
        row(list, 1).findViewById(R.id.ll_item_org_product_list).performClick();
        assertTrue(started().getStringExtra("extra_weburl").endsWith("/Products/Detail?pid=2"));
        projects.findViewById(R.id.iv_right_title_common).performClick();          // "+": apply to lead (O6 type 2)
        Activity consult = Org.open(started());
        assertEquals("领投项目", text(root(consult), R.id.tv_title_common));
        type(root(consult), R.id.et_org_consult, "申请领投晨光新能源项目");
        // Type 2 consult shows its own completion toast and is sent with IType 2.
        assertEquals("已完成领投咨询", toastAfterClick(root(consult), R.id.tv_right_title_common));
        assertTrue(LoopbackServer.received("SubmitZiXun").contains("\"IType\":\"2\""));
    }
}
