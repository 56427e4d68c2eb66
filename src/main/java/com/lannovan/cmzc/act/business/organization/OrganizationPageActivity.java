/*
 * Shows an organization member's dashboard: it fetches the member's organization data from a
 * signed HTTP API, fills the labels and counters, and routes taps to related screens. Each
 * onResume schedules loadOrgInfo 300 ms later; a successful reply goes through bindOrgData, which
 * sets orgType, isOrganization and the view texts. It also saves the contact manager's id and the
 * short name to SharedPrefs. onClick reads isOrganization and orgType, so taps do nothing until a
 * reply with a non-empty organization type has been bound.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.OrgPageModel;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

public class OrganizationPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 项目
     */
    private LinearLayout projectLayout;
    /**
     * 项目数量
     */
    private TextView projectCount;
    /**
     * 项目数量描述
     */
    private TextView projectCountDesc;
    /**
     * 挂牌项目申请/推荐
     */
    private TextView recommendText;
    /**
     * 挂牌项目申请/推荐
     */
    private LinearLayout recommendLayout;
    /**
     * 承销项目
     */
    private LinearLayout underwritingLayout;
    /**
     * 承销项目数量
     */
    private TextView underwritingAmount;
    /**
     * 佣金
     */
    private LinearLayout commissionLayout;
    /**
     * 佣金数量
     */
    private TextView commissionAmount;
    /**
     * 累计融资额
     */
    private TextView totalAmount;
    /**
     * 累计金额描述
     */
    private TextView totalAmountDesc;
    /**
     * 今日佣金
     */
    private TextView todayCommission;
    /**
     * 投资人
     */
    private TextView investorCount;
    /**
     * 姓名
     */
    private TextView managerName;
    /**
     * 头像
     */
    private ImageView headImage;
    /**
     * 职务
     */
    private TextView dutyText;
    /**
     * 咨询
     */
    private TextView consultText;
    /**
     * 手机
     */
    private TextView phoneText;
    /**
     * 右侧图片
     */
    private ImageView rightTitleImage;
    /**
     * 标题text
     */
    private TextView titleText;

    /**
     * Organization category from the server ("1" to "4"); it picks the project and recommend
     * targets in onClick. It stays 1 until bindOrgData sees one of those four codes.
     */
    private int orgType = 1;
    /**
     * Gate for every click in onClick; only bindOrgData sets it to true, when the reply carries a
     * non-empty organization type.
     */
    private Boolean isOrganization = false;
    private String blankValue = "";
    /**
     * 用户id
     */
    private String userId;

    /**
     * Only used to post the delayed load in onResume. It is created as a field during construction
     * on the UI thread, so the posted Runnable and the view updates it triggers run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_organization_page);
        this.recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        this.recommendText = (TextView) findViewById(R.id.tv_recommend);
        this.underwritingLayout = (LinearLayout) findViewById(R.id.ll_underwriting);
        this.underwritingAmount = (TextView) findViewById(R.id.tv_amount_underwriting_org_page);
        this.commissionLayout = (LinearLayout) findViewById(R.id.ll_commission);
        this.commissionAmount = (TextView) findViewById(R.id.tv_amount_commission_org_page);
        this.totalAmount = (TextView) findViewById(R.id.tv_amount_org_page);
        this.totalAmountDesc = (TextView) findViewById(R.id.tv_amount_des_org_page);
        this.todayCommission = (TextView) findViewById(R.id.tv_yj_org_page);
        this.investorCount = (TextView) findViewById(R.id.tv_tzr_org_page);
        this.projectLayout = (LinearLayout) findViewById(R.id.ll_xm_org_page);
        this.projectCount = (TextView) findViewById(R.id.tv_xm_org_page);
        this.projectCountDesc = (TextView) findViewById(R.id.tv_xm_des_org_page);
        // setFlags replaces every paint flag rather than adding one, which drops anti-aliasing;
        // the next line turns anti-aliasing back on.
        this.projectCountDesc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //给控件中加入下划线
        this.projectCountDesc.getPaint().setAntiAlias(true);
        this.managerName = (TextView) findViewById(R.id.tv_name_org_page);
        this.dutyText = (TextView) findViewById(R.id.tv_duty_org_page);
        this.consultText = (TextView) findViewById(R.id.tv_consult_org_page);
        this.phoneText = (TextView) findViewById(R.id.tv_phone_org_page);
        this.headImage = (ImageView) findViewById(R.id.iv_head_org_page);
        this.rightTitleImage = (ImageView) findViewById(R.id.iv_right_title_common);
        // The shared title bar's right image is hidden on this page.
        this.rightTitleImage.setVisibility(View.GONE);
        this.titleText = (TextView) findViewById(R.id.tv_title_common);
    }

    @Override
    protected void initData() {
        super.initData();
        // Clicks are wired here, but onClick ignores them until isOrganization becomes true.
        this.recommendLayout.setOnClickListener(this);
        this.underwritingLayout.setOnClickListener(this);
        this.commissionLayout.setOnClickListener(this);
        this.projectLayout.setOnClickListener(this);
        this.consultText.setOnClickListener(this);
        this.phoneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Before the first bound reply, or for a user the server reports as not an organization
        // member, every tap is ignored.
        if (this.isOrganization) {
            Intent intent;
            switch (v.getId()) {
                case R.id.ll_xm_org_page:
                    // Project list by type: type 1 opens OrgProductsActivity with extra type 0,
                    // type 3 opens it with extra type 1, and types 2 and 4 open
                    // UnderWritingProductsActivity.
                    if (this.orgType == 1) {
                        intent = new Intent(this, OrgProductsActivity.class);
                        intent.putExtra("type", 0);
                    } else if (this.orgType == 3) {
                        intent = new Intent(this, OrgProductsActivity.class);
                        intent.putExtra("type", 1);
                    } else {
                        intent = new Intent(this, UnderWritingProductsActivity.class);
                    }
                    this.startActivity(intent);
                    break;
                case R.id.tv_consult_org_page:
                    // Opens the consult screen only once bindOrgData has stored a contact manager
                    // id under "thjlid"; without one the tap does nothing.
                    if (!StringUtils.isEmpty(SharedPrefs.getString(this, "thjlid"))) {
                        intent = new Intent(this, OrgConsultActivity.class);
                        intent.putExtra("type", 0);
                        this.startActivity(intent);
                    }
                    break;
                case R.id.tv_phone_org_page:
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // needs the CALL_PHONE permission at run time.
                    intent = new Intent();
                    //为Intent设置Action属性
                    intent.setAction(Intent.ACTION_CALL);
                    //为Intent设置Data属性
                    Uri data = Uri.parse("tel:4000000000");
                    intent.setData(data);
                    //调用系统方法拨打电话
                    this.startActivity(intent);
                    break;
                case R.id.ll_recommend:
                    // Type 1 opens the apply screen with no extra; every other type passes type 1,
                    // matching the "推荐" (recommend) label bindOrgData sets for types 2 and 3.
                    if (this.orgType == 1) {
                        this.startActivity(new Intent(this, OrgProductApplyActivity.class));
                    } else {
                        intent = new Intent(this, OrgProductApplyActivity.class);
                        intent.putExtra("type", 1);
                        this.startActivity(intent);
                    }
                    break;
                case R.id.ll_underwriting:
                    this.startActivity(new Intent(this, UnderWritingProductsActivity.class));
                    break;
                case R.id.ll_commission:
                    this.startActivity(new Intent(this, CommissionActivity.class));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user id is read again on every resume, so a login change made on another screen is
        // used by the next load.
        this.userId = SharedPrefs.getString(this, "sharedpreference_user_id");
        // Reloading on every resume refreshes the counters after returning from the child screens
        // started in onClick.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOrgInfo();
            }
        }, 300);
    }

    /**
     * 获取机构页面数据
     */
    private void loadOrgInfo() {
        this.showLoadingDialog();
        // With no stored user id, data stays empty and the request goes out without a HyId, while
        // still being signed.
        String data = "";
        final Gson gson = new Gson();
        Map<String, String> map;
        if (!StringUtils.isEmpty(this.userId)) {
            map = new HashMap<>();
            map.put("HyId", this.userId);
            data = gson.toJson(map);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("application", "Get_OrganizationInfo");
        String millis = System.currentTimeMillis() + "";
        requestMap.put("timestamp", millis);
        // The signature covers the inner data JSON followed by the timestamp string. With data
        // {"HyId":"42"} and timestamp 1700000000000, sign() receives {"HyId":"42"}1700000000000.
        requestMap.put("sign", SignUtil.sign(data + millis));
        requestMap.put("data", data);
        // The inner data is a JSON string placed inside this JSON envelope, so it is encoded
        // twice. The whole envelope is sent as one form field named "data".
        String json = gson.toJson(requestMap);
        params.put("data", json);
        Logger.logDebug(this.tag, "params " + params.toString());
        client.post("https://api.example/Handler/APP_API.ashx", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every exit path closes the loading dialog opened at the start of loadOrgInfo, on
                // failure and on success.
                OrganizationPageActivity.this.dismissLoadingDialog();
                Logger.logError(OrganizationPageActivity.this.tag, statusCode + " " + throwable.toString());
                OrganizationPageActivity.this.showLongToast("网络连接失败，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                OrganizationPageActivity.this.dismissLoadingDialog();
                Logger.logDebug(OrganizationPageActivity.this.tag, new String(responseBody));
                // Any other success code is treated like a network failure.
                if (statusCode == 200) {
                    OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody), OrgnizationResponseModel.class);
                    // Success needs both code "1" and the exact text "成功" (success); the same code
                    // with any other text falls through to the final branch and shows that text.
                    if (responseModel.getRespCode().equals("1") && responseModel.getRespDesc().equals("成功")) {
                        // The payload is itself a JSON string, which bindOrgData parses a second
                        // time.
                        if (!StringUtils.isEmpty(responseModel.getData())) {
                            OrganizationPageActivity.this.bindOrgData(responseModel.getData());
                        } else
                            OrganizationPageActivity.this.showLongToast(responseModel.getRespDesc());
                    } else if (responseModel.getRespCode().equals("0") && responseModel.getRespDesc().equals("您还不是机构会员！")) {
                        // 非机构会员时不提示
                    } else
                        OrganizationPageActivity.this.showLongToast(responseModel.getRespDesc());
                } else
                    OrganizationPageActivity.this.showLongToast("网络连接失败，请重试");
            }
        });
    }

    /**
     * 绑定机构信息
     *
     * @param data 机构信息 JSON
     */
    private void bindOrgData(String data) {
        Gson gson = new Gson();
        // Parses the inner data string into the page model.
        OrgPageModel org = gson.fromJson(data, OrgPageModel.class);
        try {
            // An empty type leaves isOrganization and the labels unchanged. A non-empty code
            // outside "1" to "4" still sets isOrganization to true but keeps the previous orgType,
            // which starts at 1.
            if (!StringUtils.isEmpty(org.getOrgType())) {
                this.isOrganization = true;
                switch (org.getOrgType()) {
                    case "1":
                        this.orgType = 1;
                        this.totalAmountDesc.setText("累计融资额（万元）");
                        this.projectCountDesc.setText("融资项目（个）>");
                        this.recommendText.setText("挂牌项目申请");
                        break;
                    case "2":
                        this.orgType = 2;
                        this.totalAmountDesc.setText("累计承销额（万元）");
                        this.projectCountDesc.setText("承销项目（个）>");
                        this.recommendText.setText("挂牌项目推荐");
                        break;
                    case "3":
                        this.orgType = 3;
                        this.totalAmountDesc.setText("累计领投额（万元）");
                        this.projectCountDesc.setText("领投项目（个）>");
                        this.recommendText.setText("挂牌项目推荐");
                        break;
                    case "4":
                        this.orgType = 4;
                        this.totalAmountDesc.setText("累计融资额（万元）");
                        this.projectCountDesc.setText("融资项目（个）>");
                        this.recommendText.setText("挂牌项目申请");
                        break;
                }
            }
            // Each field below overwrites its view only when non-empty, so a blank field keeps
            // whatever the layout or an earlier load showed.
            if (!StringUtils.isEmpty(org.getAmount_Lj())) {
                this.totalAmount.setText(org.getAmount_Lj());
            }
            if (!StringUtils.isEmpty(org.getTzr_Count())) {
                this.investorCount.setText(org.getTzr_Count());
            }
            if (!StringUtils.isEmpty(org.getTHJLName())) {
                this.managerName.setText(org.getTHJLName());
            }
            if (!StringUtils.isEmpty(org.getTHJLPhotoPic())) {
                // The avatar loads through the application's image loader, with icon_user_org as
                // the fallback image.
                XJBApplication.getIns().display(org.getTHJLPhotoPic(), this.headImage, R.mipmap.icon_user_org);
            }
            if (!StringUtils.isEmpty(org.getYouZhiProjectCount())) {
                this.underwritingAmount.setText(org.getYouZhiProjectCount());
            }
            if (!StringUtils.isEmpty(org.getYongJin())) {
                this.commissionAmount.setText(org.getYongJin());
            }
            if (!StringUtils.isEmpty(org.getProjectCount())) {
                this.projectCount.setText(org.getProjectCount());
            }
            if (!StringUtils.isEmpty(org.getYongJin_Today())) {
                this.todayCommission.setText(org.getYongJin_Today());
            }
            if (!StringUtils.isEmpty(org.getOrgJianCheng())) {
                this.titleText.setText(org.getOrgJianCheng());
                // The short name becomes the page title and is saved as "recommender" for other
                // screens.
                SharedPrefs.putString(this, "recommender", org.getOrgJianCheng());
            }
            if (!StringUtils.isEmpty(org.getTHJLID())) {
                // Storing this id is what lets the consult tap in onClick go through.
                SharedPrefs.putString(this, "thjlid", org.getTHJLID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
