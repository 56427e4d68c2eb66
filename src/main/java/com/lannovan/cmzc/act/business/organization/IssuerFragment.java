/*
 * Shows the issuer application form, with a register/login block above it that is visible only
 * while no user id is stored in shared preferences. The fragment sends no requests itself: each
 * action (SMS code, register, login, logo picking, application) is posted on EventBus as an event
 * wrapping a JSON string, and replies arrive through the IsEvent and IsLoginEvent subscribers.
 * Setup runs as initArguments (inflate and bind views), then initData (EventBus registration),
 * then initViews (form listeners), and onDestroy unregisters. The authMode field switches the
 * login block between SMS-code registration and password login.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.lannovan.cmzc.bean.event.IsEvent;
import com.lannovan.cmzc.bean.event.IsLoginEvent;
import com.lannovan.cmzc.bean.event.LoginEvent;
import com.lannovan.cmzc.bean.event.OrgApplyEvent;
import com.lannovan.cmzc.bean.event.PicPoupEvent;
import com.lannovan.cmzc.bean.event.RegistEvent;
import com.lannovan.cmzc.util.CityPickerTask;
import com.lannovan.cmzc.util.KeyboardUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发行人Fragment
 */

public class IssuerFragment extends BaseFragment {

    /**
     * Holds the SMS code in register mode and the password in login mode; refreshModeView swaps
     * its hint and input type.
     */
    private EditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;

    private EditText nameInput;
    private EditText shortNameInput;
    private EditText contactNameInput;
    private EditText contactPhoneInput;
    private EditText contactEmailInput;
    private LinearLayout regionLayout;
    private TextView regionText;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private ImageView logoImage;
    private Button commitButton;

    /**
     * 0 means register with an SMS code and 1 means login with a password; every branch tests only
     * for 0, so any other value acts as login.
     */
    private int authMode = 0;

    private LinearLayout loginOrgLayout;
    private TextView loginTipText;
    private EditText phoneInput;
    /**
     * Region names and ids are written only by the picker callback and stay null until a region is
     * picked, which is what validateOrgForm checks and what showRegionPicker uses as its
     * preselection.
     */
    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * The ids, not the names, are what postOrgApply sends.
     */
    private String provinceId;
    private String cityId;
    private String countyId;

    @Override
    protected void initArguments(Bundle bundle) {
        // Inflation must come first, because every findViewById below reads from this layout.
        inflateView(R.layout.fragment_issuer);
        loginOrgLayout = (LinearLayout) findViewById(R.id.ll_login_org_issuer);
        // Must run before updateOrgVisibility and the form lookups, since it binds the login views
        // that refreshModeView writes to.
        initLoginViews();
        updateOrgVisibility();
        // 各种View的初始化
        nameInput = (EditText) findViewById(R.id.et_name_issuer);
        shortNameInput = (EditText) findViewById(R.id.et_des_issuer);
        contactNameInput = (EditText) findViewById(R.id.et_conact_name_issuer);
        contactPhoneInput = (EditText) findViewById(R.id.et_conact_phone_issuer);
        contactEmailInput = (EditText) findViewById(R.id.et_conact_email_issuer);
        regionLayout = (LinearLayout) findViewById(R.id.ll_region_issuer);
        regionText = (TextView) findViewById(R.id.tv_region_issuer);
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_issuer);
        agreementText = (TextView) findViewById(R.id.tv_agreement_issuer);
        // Grey lead-in text plus an orange, underlined agreement title; tapping it is handled in
        // onClick.
        agreementText.setText(Html.fromHtml("<font color=\"#999999\">同意和接受成为</font><font color=\"#ff6400\"><u>《新经板发行人合作协议》</u></font>"));
        logoImage = (ImageView) findViewById(R.id.iv_logo_issuer);
        commitButton = (Button) findViewById(R.id.btn_commit_issuer);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Subscribers below receive events only between this call and the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        // 注册各种控件的监听器和交互控制
        agreementText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 公用部分
            case R.id.tv_login_tip_isssuer:
                // Each tap on the login tip flips between register and login, then refreshModeView
                // rebuilds the block for the new mode.
                if (authMode == 0) {
                    authMode = 1;
                } else {
                    authMode = 0;
                }
                refreshModeView();
                break;
            case R.id.btn_send_code_issuer:
                sendVerificationCode();
                break;
            case R.id.btn_login_issuer:
                if (authMode == 0) {
                    submitRegister();
                } else {
                    submitLogin();
                }
                break;
            case R.id.ll_region_issuer:
                showRegionPicker();
                break;
            case R.id.iv_logo_issuer:
                // Asks another component to pick an image; the chosen image comes back as an
                // IsEvent handled below.
                PicPoupEvent event = new PicPoupEvent("1");
                EventBus.getDefault().post(event);
                break;
            case R.id.tv_agreement_issuer:
                Intent intent = new Intent(activity, WebActivity.class);
                // WebActivity reads the page address from the "extra_weburl" extra.
                intent.putExtra("extra_weburl", "http://m.issuer-portal.example//agreement/fxr.aspx");
                startActivity(intent);
                break;
            case R.id.btn_commit_issuer:
                validateOrgForm();
                break;
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // Event
    // /////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEventMainThread(IsEvent event) {
        // A null uri leaves the current logo unchanged.
        if (event.getUri() != null) {
            logoImage.setImageURI(event.getUri());
        }
    }

    @Subscribe
    public void onEventMainThread(IsLoginEvent event) {
        // Fired after a login or registration elsewhere, so the block hides once a user id has
        // been stored.
        updateOrgVisibility();
    }


    private void initLoginViews() {
        loginTipText = (TextView) findViewById(R.id.tv_login_tip_isssuer);
        phoneInput = (EditText) findViewById(R.id.et_phone_issuer);
        codeInput = (EditText) findViewById(R.id.et_code_issuer);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code_issuer);
        loginButton = (Button) findViewById(R.id.btn_login_issuer);
        loginTipText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        refreshModeView();
    }

    /**
     * Both branches clear the phone and code fields, so text typed in one mode never carries over,
     * such as a code being submitted as a password. Register mode takes numeric input and shows
     * the send-code button; login mode masks the text and hides that button.
     */
    private void refreshModeView() {
        if (authMode == 0) {
            loginTipText.setText(Html.fromHtml("<font color=\"#999999\">(已是会员，请</font><font color=\"#ff0000\">登录</font><font color=\"#999999\">)</font>"));
            phoneInput.setText("");
            codeInput.setText("");
            codeInput.setHint("请输入验证码");
            codeInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            sendCodeButton.setVisibility(View.VISIBLE);
            loginButton.setText("提交");
        } else {
            loginTipText.setText(Html.fromHtml("<font color=\"#999999\">没有账户,请</font><font color=\"#ff0000\">注册</font><font color=\"#999999\">)</font>"));
            phoneInput.setText("");
            codeInput.setText("");
            codeInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
            codeInput.setHint("请输入您的密码");
            sendCodeButton.setVisibility(View.GONE);
            loginButton.setText("登录");
        }
    }

    /**
     * Stops at the first failing check with a toast. Only a valid phone posts a CodeEvent, and the
     * countdown starts right after the post whatever the reply turns out to be.
     */
    private void sendVerificationCode() {
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneInput.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("phone", phoneInput.getText().toString());
                CodeEvent event = new CodeEvent(json.toString());
                EventBus.getDefault().post(event);
                startCountDown();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startCountDown() {
        // A 120000 ms span ticking every 1000 ms gives a label of about two minutes of seconds.
        CountDownTimer timer = new CodeCountDownTimer(120000, 1000);
        timer.start();
    }

    /**
     * Same phone checks as sendVerificationCode, then a non-empty code; it posts {"phone","code"}
     * as a RegistEvent.
     */
    private void submitRegister() {
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneInput.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else if (StringUtils.isEmpty(codeInput.getText().toString())) {
            activity.showLongToast("验证码不能为空");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("phone", phoneInput.getText().toString());
                json.put("code", codeInput.getText().toString());
                RegistEvent event = new RegistEvent(json.toString());
                EventBus.getDefault().post(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the password from the same codeInput field and posts {"phone","pwd"} as a LoginEvent.
     */
    private void submitLogin() {
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneInput.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else if (StringUtils.isEmpty(codeInput.getText().toString())) {
            activity.showLongToast("密码不能为空");
        } else {
            // 发送Login请求
            JSONObject json = new JSONObject();
            try {
                json.put("phone", phoneInput.getText().toString());
                json.put("pwd", codeInput.getText().toString());
                LoginEvent event = new LoginEvent(json.toString());
                EventBus.getDefault().post(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the thread that starts it and touches sendCodeButton from its callbacks.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button so a new code can be requested.
            sendCodeButton.setText("重新获取");
            sendCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button stays disabled from the first tick until onFinish, which blocks repeat
            // requests during the countdown.
            sendCodeButton.setEnabled(false);
            // Integer division truncates: 119000 ms left shows "(119s)" and 1500 ms shows "(1s)".
            sendCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
        }
    }

    /**
     * 更新发行人注册状态
     */
    private void updateOrgVisibility() {
        // Any non-empty stored user id counts as logged in and hides the register/login block; an
        // empty or missing one shows it.
        if (!StringUtils.isEmpty(SharedPrefs.getString(activity, "sharedpreference_user_id"))) {
            // 用户登录
            loginOrgLayout.setVisibility(View.GONE);
        } else {
            // 用户未登录
            loginOrgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in display order and stop at the first failure. Text fields get a toast and the
     * keyboard on the offending input, while a missing region reopens the picker instead. Last,
     * without a stored user id (login block shown) nothing is sent.
     */
    private void validateOrgForm() {
        if (StringUtils.isEmpty(nameInput.getText().toString())) {
            activity.showLongToast("请输入发行人名称");
            KeyboardUtils.showKeyboard(activity, nameInput);
        } else if (StringUtils.isEmpty(shortNameInput.getText().toString())) {
            activity.showLongToast("请输入发行人简称");
            KeyboardUtils.showKeyboard(activity, shortNameInput);
        } else if (StringUtils.isEmpty(provinceName) || StringUtils.isEmpty(cityName) || StringUtils.isEmpty(countyName)) {
            activity.showLongToast("请选择所在的省市区");
            showRegionPicker();
        } else if (StringUtils.isEmpty(contactNameInput.getText().toString())) {
            activity.showLongToast("请输入联系人姓名");
            KeyboardUtils.showKeyboard(activity, contactNameInput);
        } else if (StringUtils.isEmpty(contactPhoneInput.getText().toString())) {
            activity.showLongToast("请输入联系人电话");
            KeyboardUtils.showKeyboard(activity, contactPhoneInput);
        } else if (!StringUtils.isMobile(contactPhoneInput.getText().toString())) {
            activity.showLongToast("请输入正确的电话号码");
            KeyboardUtils.showKeyboard(activity, contactPhoneInput);
        } else if (StringUtils.isEmpty(contactEmailInput.getText().toString())) {
            activity.showLongToast("请输入联系邮箱");
            KeyboardUtils.showKeyboard(activity, contactEmailInput);
        } else if (!StringUtils.isEmail(contactEmailInput.getText().toString())) {
            activity.showLongToast("请输入正确的邮箱");
            KeyboardUtils.showKeyboard(activity, contactEmailInput);
        } else if (!agreementCheckBox.isChecked()) {
            activity.showLongToast("您还未同意成为《新经板发行人合作协议》");
        } else if (StringUtils.isEmpty(SharedPrefs.getString(activity, "sharedpreference_user_id"))) {
            activity.showLongToast("请先注册或登录");
        } else {
            postOrgApply();
        }
    }

    /**
     * Builds the application payload from the stored user id, the form fields and the picked
     * region ids, then posts it as an OrgApplyEvent. validateOrgForm must pass first so that no
     * field is empty.
     */
    private void postOrgApply() {
        JSONObject json = new JSONObject();
        try {
            json.put("HyId", SharedPrefs.getString(activity, "sharedpreference_user_id"));
            // Sent as the fixed string "1" for this form.
            json.put("IType", "1");
            json.put("MingCheng", nameInput.getText().toString());
            json.put("JianCheng", shortNameInput.getText().toString());
            json.put("szd_sheng",provinceId); //*  所在地（省）
            json.put("szd_shi", cityId); //*  所在地（市）
            json.put("szd_qu", countyId); //*  所在地（区）
            json.put("lxr_Name", contactNameInput.getText().toString()); //* 联系人
            json.put("lxr_DianHua", contactPhoneInput.getText().toString()); //* 电话
            json.put("lxr_YouXiang", contactEmailInput.getText().toString()); //* 邮箱
            OrgApplyEvent event = new OrgApplyEvent(json.toString());
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the region picker and stores the result in the six region fields and the region label.
     */
    public void showRegionPicker() {
        CityPickerTask task = new CityPickerTask(activity);
        // Both picker options are turned off before the callback is set and the task runs.
        task.setLinkageEnabled(false);
        task.setTwoColumns(false);
        task.setCallback(new CityPickerTask.OnCityLoadListener() {
            @Override
            public void onEmpty() {
                // Called when the region data could not be loaded; nothing is stored, so
                // validation still fails on the region.
                Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // With no county, the city's name and id fill the county slot as well, so the
                // label reads province/city/city and szd_qu repeats szd_shi.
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
                regionText.setText(provinceName + "/" +
                        cityName + "/" +
                        countyName);
                // Switches the label to dark text once a real region has been picked.
                regionText.setTextColor(Color.parseColor("#333333"));
            }
        });
        // Reopens on the last pick when all three names are set; otherwise it starts at Beijing /
        // Beijing / Dongcheng District.
        if (!StringUtils.isEmpty(provinceName) && !StringUtils.isEmpty(cityName) && !StringUtils.isEmpty(countyName)){
            task.execute(provinceName, cityName, countyName);
        }else{
            task.execute("北京市", "北京市", "东城区");
        }
    }
}
