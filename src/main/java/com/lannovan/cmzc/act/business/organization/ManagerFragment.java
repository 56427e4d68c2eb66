/*
 * Collects an organization-manager application and, while no user id is stored, shows an inline
 * phone register/login block above the form. initArguments inflates the layout and binds views,
 * initLoginViews wires the login block, and initViews wires the form. initData registers with
 * EventBus and onDestroy unregisters. No network work happens here: each action is validated and
 * then posted as an event that carries a JSON string. IsLoginEvent recomputes whether the login
 * block is visible from the stored user id. MaEvent supplies the picked logo, and the region
 * picker callback fills the name and id fields that validation and the payload read.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseFragment;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.event.CodeEvent;
import com.lannovan.cmzc.bean.event.IsLoginEvent;
import com.lannovan.cmzc.bean.event.LoginEvent;
import com.lannovan.cmzc.bean.event.MaEvent;
import com.lannovan.cmzc.bean.event.OrgApplyEvent;
import com.lannovan.cmzc.bean.event.PicPoupEvent;
import com.lannovan.cmzc.bean.event.RegistEvent;
import com.lannovan.cmzc.util.CityPickerTask;
import com.lannovan.cmzc.util.KeyboardUtils;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFragment extends BaseFragment {

    /**
     * Hidden whenever a non-empty user id is stored; see refreshLoginLayout.
     */
    private LinearLayout loginLayout;
    private TextView loginTipText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button loginButton;
    /**
     * 0 means register with an SMS code and 1 means log in with a password; both modes reuse
     * phoneEdit and codeEdit.
     */
    private int mode = 0;
    private EditText orgNameEdit;   //管理人名称
    private EditText orgShortNameEdit;  //管理人简称

    /**
     * The three names drive validation, the region label and the picker's start position. They
     * stay unset until a region is picked.
     */
    private String provinceName;//省
    private String cityName;//市
    private String countyName;//县,区
    /**
     * The ids, not the names, go into the application payload.
     */
    private String provinceId;
    private String cityId;
    private String countyId;
    private LinearLayout regionLayout;
    private TextView regionText;

    private EditText contactNameEdit;   //联系人
    private EditText contactPhoneEdit;  //联系人电话
    private EditText contactEmailEdit;  //联系人邮箱

    private CheckBox agreementCheckBox; //申请使用协议选择
    private TextView agreementText;

    private ImageView logoImage;    //Logo
    private Button commitButton;    //提交按钮

    @Override
    protected void initArguments(Bundle bundle) {
        // The layout must be inflated before any findViewById call below; the login block is bound
        // and its visibility set first.
        inflateView(R.layout.fragment_manager);

        //个人账号登录
        loginLayout = (LinearLayout) findViewById(R.id.ll_login_org_issuer);
        initLoginViews();
        refreshLoginLayout();

        orgNameEdit = (EditText) findViewById(R.id.et_name_manager);
        orgShortNameEdit = (EditText) findViewById(R.id.et_des_manager);
        contactNameEdit = (EditText) findViewById(R.id.et_conact_name_manager);
        contactPhoneEdit = (EditText) findViewById(R.id.et_conact_phone_manager);
        contactEmailEdit = (EditText) findViewById(R.id.et_conact_email_manager);
        regionLayout = (LinearLayout) findViewById(R.id.ll_region_manager);
        regionText = (TextView) findViewById(R.id.tv_region_manager);
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_manager);
        agreementText = (TextView) findViewById(R.id.tv_agreement_manager);
        // Renders a gray lead-in followed by the agreement title in orange and underlined.
        agreementText.setText(Html.fromHtml("<font color=\"#999999\">同意和接受成为</font><font color=\"#ff6400\"><u>《新经板管理人合作协议》</font>"));

        logoImage = (ImageView) findViewById(R.id.iv_logo_manager);
        commitButton = (Button) findViewById(R.id.btn_commit_manager);
    }

    @Override
    protected void initViews() {
        agreementText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_login_tip_isssuer:
                // Toggles between register and login. For example, mode 0 becomes 1, and
                // refreshModeView then clears both fields and switches codeEdit to password input.
                if (mode == 0) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                refreshModeView();
                break;
            case R.id.btn_send_code_issuer:
                sendVerifyCode();
                break;
            case R.id.btn_login_issuer:
                // The same button submits a registration or a login depending on the current mode.
                if (mode == 0) {
                    submitRegister();
                } else {
                    submitLogin();
                }
                break;

            case R.id.ll_region_manager:
                showRegionPicker();
                break;

            case R.id.iv_logo_manager:
                // The picked image is expected back as a MaEvent, which the handler below shows.
                PicPoupEvent picPoupEvent = new PicPoupEvent("3");
                EventBus.getDefault().post(picPoupEvent);
                break;
            case R.id.tv_agreement_manager:
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("extra_weburl", "http://m.app.example//agreement/ltr.aspx");
                startActivity(intent);
                break;
            case R.id.btn_commit_manager:
                submitOrgApply();
                break;

            default:
                break;
        }
    }

    //初始化个人账号登陆相关组件
    private void initLoginViews() {
        loginTipText = (TextView) findViewById(R.id.tv_login_tip_isssuer);
        phoneEdit = (EditText) findViewById(R.id.et_phone_issuer);
        codeEdit = (EditText) findViewById(R.id.et_code_issuer);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code_issuer);
        loginButton = (Button) findViewById(R.id.btn_login_issuer);

        loginTipText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        refreshModeView();
    }

    /**
     * Both branches clear the fields, so text typed as a numeric code is not carried over as a
     * password, or the reverse. The send-code button is shown only in register mode.
     */
    private void refreshModeView() {
        if (mode == 0) {
            loginTipText.setText(Html.fromHtml("<font color=\"#999999\">(已是会员，请</font><font color=\"#ff0000\">登录</font><font color=\"#999999\">)</font>"));
            phoneEdit.setText("");
            codeEdit.setText("");
            codeEdit.setHint("请输入验证码");
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            sendCodeButton.setVisibility(View.VISIBLE);
            loginButton.setText("提交");
        } else {
            loginTipText.setText(Html.fromHtml("<font color=\"#999999\">没有账户,请</font><font color=\"#ff0000\">注册</font><font color=\"#999999\">)</font>"));
            phoneEdit.setText("");
            codeEdit.setText("");
            // The password variation masks the input. It only takes effect combined with
            // TYPE_CLASS_TEXT.
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            codeEdit.setHint("请输入您的密码");
            sendCodeButton.setVisibility(View.GONE);
            loginButton.setText("登录");
        }
    }

    //    发短信验证码
    private void sendVerifyCode() {
        if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneEdit.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phoneEdit.getText().toString());
                CodeEvent codeEvent = new CodeEvent(object.toString());
                EventBus.getDefault().post(codeEvent);
                // The countdown starts right after the event is posted, without waiting for any
                // send result.
                startCountDown();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startCountDown() {
        // Counts 120 s in 1 s ticks. Each call creates and starts a new timer.
        SendCodeTimer timer = new SendCodeTimer(120 * 1000, 1000);
        timer.start();
    }

    //注册
    private void submitRegister() {
        if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneEdit.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else if (StringUtils.isEmpty(codeEdit.getText().toString())) {
            activity.showLongToast("验证码不能为空");
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phoneEdit.getText().toString());
                object.put("code", codeEdit.getText().toString());

                RegistEvent registEvent = new RegistEvent(object.toString());
                EventBus.getDefault().post(registEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //登录
    private void submitLogin() {
        if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneEdit.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else if (StringUtils.isEmpty(codeEdit.getText().toString())) {
            activity.showLongToast("密码不能为空");
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("phone", phoneEdit.getText().toString());
                object.put("pwd", codeEdit.getText().toString());

                LoginEvent loginEvent = new LoginEvent(object.toString());
                EventBus.getDefault().post(loginEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Disables the send button on every tick and re-enables it when finished, so a new code cannot
     * be requested during the countdown.
     */
    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取");
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            // Integer division truncates the remaining time, e.g. 45300 ms is shown as 45s.
            sendCodeButton.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s)");
        }
    }

    private void refreshLoginLayout() {
        // Logged in means a non-empty user id under this key. submitOrgApply checks the same key,
        // and postOrgApply sends it as HyId.
        boolean isLogin = !StringUtils.isEmpty(SharedPrefs.getString(activity, "sharedpreference_user_id"));
        if (isLogin) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    //登录状态回调
    @Subscribe
    public void onEventMainThread(IsLoginEvent isLoginEvent) {
        // Only logs the event's flag; visibility is always recomputed from the stored user id.
        Logger.logError(tag, "receive event " + isLoginEvent.getIsLogin());
        refreshLoginLayout();
    }

    //选Logo成功回调
    @Subscribe
    public void onEventMainThread(MaEvent pic) {
        // A null uri is ignored, so the previously shown logo stays.
        if (pic.getUri() != null) {
            logoImage.setImageURI(pic.getUri());
        }
    }


    /**
     * Checks run in on-screen order and stop at the first failure. Text fields get focus and the
     * keyboard, and a missing region reopens the picker. Last, without a stored user id (login
     * block shown) nothing is sent.
     */
    private void submitOrgApply() {
        if (StringUtils.isEmpty(orgNameEdit.getText().toString())) {
            activity.showLongToast("请输入管理人名称");
            KeyboardUtils.showKeyboard(activity, orgNameEdit);
        } else if (StringUtils.isEmpty(orgShortNameEdit.getText().toString())) {
            activity.showLongToast("请输入管理人简称");
            KeyboardUtils.showKeyboard(activity, orgShortNameEdit);
        } else if (StringUtils.isEmpty(provinceName) || StringUtils.isEmpty(cityName) || StringUtils.isEmpty(countyName)) {
            activity.showLongToast("请选择所在的省市区");
            showRegionPicker();
        } else if (StringUtils.isEmpty(contactNameEdit.getText().toString())) {
            activity.showLongToast("请输入联系人姓名");
            KeyboardUtils.showKeyboard(activity, contactNameEdit);
        } else if (StringUtils.isEmpty(contactPhoneEdit.getText().toString())) {
            activity.showLongToast("请输入联系人电话");
            KeyboardUtils.showKeyboard(activity, contactPhoneEdit);
        } else if (!StringUtils.isMobile(contactPhoneEdit.getText().toString())) {
            activity.showLongToast("请输入正确的电话号码");
            KeyboardUtils.showKeyboard(activity, contactPhoneEdit);
        } else if (StringUtils.isEmpty(contactEmailEdit.getText().toString())) {
            activity.showLongToast("请输入联系邮箱");
            KeyboardUtils.showKeyboard(activity, contactEmailEdit);
        } else if (!StringUtils.isEmail(contactEmailEdit.getText().toString())) {
            activity.showLongToast("请输入正确的邮箱");
            KeyboardUtils.showKeyboard(activity, contactEmailEdit);
        } else if (!agreementCheckBox.isChecked()){
            // The agreement check comes before the login check, so a logged-out user must accept
            // it before seeing the login prompt.
            activity.showLongToast("您还未同意成为《新经板管理人合作协议》");
        } else if (StringUtils.isEmpty(SharedPrefs.getString(activity, "sharedpreference_user_id"))) {
            activity.showLongToast("请先注册或登录");
        } else {
            postOrgApply();
        }
    }

    /**
     * Builds the application JSON from the current field values and posts it as an OrgApplyEvent.
     * Region values are sent as ids; the user id comes from shared preferences.
     */
    private void postOrgApply() {
        JSONObject object = new JSONObject();
        try {
            object.put("HyId", SharedPrefs.getString(activity, "sharedpreference_user_id"));
            object.put("IType", "3");
            object.put("MingCheng", orgNameEdit.getText().toString());
            object.put("JianCheng", orgShortNameEdit.getText().toString());
            object.put("szd_sheng", provinceId);
            object.put("szd_shi", cityId);
            object.put("szd_qu", countyId);
            object.put("lxr_Name", contactNameEdit.getText().toString());
            object.put("lxr_DianHua", contactPhoneEdit.getText().toString());
            object.put("lxr_YouXiang", contactEmailEdit.getText().toString());
            OrgApplyEvent orgApplyEvent = new OrgApplyEvent(object.toString());
            EventBus.getDefault().post(orgApplyEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择区域（省市区）
     */
    public void showRegionPicker() {
        CityPickerTask task = new CityPickerTask(activity);
        // The task is configured and given a callback before execute; picked values are written to
        // the shared region fields.
        task.setLinkageEnabled(false);
        task.setTwoColumns(false);
        task.setCallback(new CityPickerTask.OnCityLoadListener() {
            @Override
            public void onEmpty() {
                // Shown when the picker's data comes back empty.
                Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // When no county is picked, the city's name and id fill the county slots. For
                // example, province P with city C gives the label "P/C/C" and countyId equal to
                // cityId.
                if (county == null) {
                    provinceName = province.getAreaName();
                    cityName = city.getAreaName();
                    countyName = city.getAreaName();
                    provinceId = province.getAreaId();
                    cityId = city.getAreaId();
                    countyId = city.getAreaId();
                } else {
                    provinceName = province.getAreaName();
                    cityName = city.getAreaName();
                    countyName = county.getAreaName();
                    provinceId = province.getAreaId();
                    cityId = city.getAreaId();
                    countyId = county.getAreaId();
                }
                regionText.setText(provinceName + "/" + cityName + "/" + countyName);
                // Switches the label from its initial look to the dark color of a filled value.
                regionText.setTextColor(Color.parseColor("#333333"));
            }
        });
        // Reopens the picker at the previous selection when all three names are set; otherwise it
        // starts at fixed default values.
        if (!StringUtils.isEmpty(provinceName) && !StringUtils.isEmpty(cityName) && !StringUtils.isEmpty(countyName)) {
            task.execute(provinceName, cityName, countyName);
        } else {
            task.execute("北京市", "北京市", "东城区");
        }
    }
}
