/*
 * Collects a sponsor application (name, short name, region, contact details, logo, agreement) and,
 * for users with no stored member id, shows an inline register/login block. Nothing is sent over
 * the network here: each action is posted on the EventBus as a JSON string (CodeEvent,
 * RegistEvent, LoginEvent, OrgApplyEvent, PicPoupEvent) for a subscriber elsewhere. Results come
 * back as IsEvent, which sets the logo image, and IsLoginEvent, which rechecks the stored id.
 * initArguments inflates and binds the views before initViews attaches listeners to them. The
 * region picker callback fills the region fields that submitApply later validates and postOrgApply
 * sends.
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
import com.lannovan.cmzc.bean.event.IsEvent;
import com.lannovan.cmzc.bean.event.IsLoginEvent;
import com.lannovan.cmzc.bean.event.LoginEvent;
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

/**
 * Registers itself as the click listener for every clickable view, so onClick dispatches purely by
 * view id.
 */
public class SponsorFragment extends BaseFragment {

    /**
     * Form inputs are read only when submitApply runs, so nothing is cached between edits.
     */
    private EditText sponsorNameInput;
    private EditText sponsorShortNameInput;
    private EditText contactNameInput;
    private EditText contactPhoneInput;
    private EditText contactEmailInput;
    private LinearLayout regionLayout;
    private TextView regionText;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private ImageView logoImage;
    private Button commitButton;

    private TextView loginTipText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button loginButton;
    /**
     * Only 0 and 1 occur: the tip-text click flips between them, and updateLoginModeUi must follow
     * each change to relabel the shared codeInput field.
     */
    private int loginMode = 0;//0注册。1.登录

    /**
     * Hidden whenever a non-empty member id is stored, because registering or logging in is then
     * unnecessary.
     */
    private LinearLayout loginLayout;

    /**
     * Empty until the region picker calls back; names drive validation and the picker's
     * preselection, while the ids are what postOrgApply sends.
     */
    private String provinceName;
    private String cityName;
    private String countyName;
    private String provinceId;
    private String cityId;
    private String countyId;

    @Override
    protected void initArguments(Bundle bundle) {
        // Must come first, because every findViewById below searches the inflated layout.
        inflateView(R.layout.fragment_sponsor);

        loginLayout = (LinearLayout) findViewById(R.id.ll_login_org_issuer);
        initLoginViews();
        // Only needs loginLayout (bound at 78); later changes arrive through IsLoginEvent.
        refreshLoginVisibility();

        sponsorNameInput = (EditText) findViewById(R.id.et_name_sponsor);
        sponsorShortNameInput = (EditText) findViewById(R.id.et_des_sponsor);
        contactNameInput = (EditText) findViewById(R.id.et_conact_name_sponsor);
        contactPhoneInput = (EditText) findViewById(R.id.et_conact_phone_sponsor);
        contactEmailInput = (EditText) findViewById(R.id.et_conact_email_sponsor);
        regionLayout = (LinearLayout) findViewById(R.id.ll_region_sponsor);
        regionText = (TextView) findViewById(R.id.tv_region_sponsor);
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_sponsor);
        agreementText = (TextView) findViewById(R.id.tv_agreement_sponsor);
        // Two colored spans built from HTML; the whole TextView is also the click target that
        // opens the agreement page.
        agreementText.setText(Html.fromHtml("<font color=\"#999999\">同意和接受成为</font><font color=\"#ff6400\"><u>《示例平台保荐人合作协议》<u/></font>"));
        logoImage = (ImageView) findViewById(R.id.iv_logo_sponsor);
        commitButton = (Button) findViewById(R.id.btn_commit_sponsor);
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
            // Flipping the mode also clears both inputs (inside updateLoginModeUi), so a typed SMS
            // code is never submitted as a password or the reverse.
            case R.id.tv_login_tip_isssuer:
                if (loginMode == 0) {
                    loginMode = 1;
                } else {
                    loginMode = 0;
                }
                updateLoginModeUi();

                break;
            case R.id.btn_send_code_issuer:
                sendVerifyCode();
                break;
            // One button serves both modes; loginMode alone picks register or login.
            case R.id.btn_login_issuer:
                if (loginMode == 0) {
                    submitRegister();
                } else {
                    submitLogin();
                }
                break;

            case R.id.ll_region_sponsor:
                showRegionPicker();
                break;
            case R.id.iv_logo_sponsor:
                // Only posts the request; logoImage changes only when an IsEvent carrying a
                // non-null URI arrives.
                PicPoupEvent picPoupEvent = new PicPoupEvent("2");
                EventBus.getDefault().post(picPoupEvent);
                break;
            case R.id.tv_agreement_sponsor:
                // WebActivity receives the page address through the extra_weburl extra.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("extra_weburl", "http://m.sponsor-app.example//agreement/bjr.aspx");
                startActivity(intent);
                break;
            case R.id.btn_commit_sponsor:
                submitApply();
                break;
        }
    }

    /**
     * Ends with updateLoginModeUi so the initial mode 0 hints, input type and button labels are
     * applied before first display.
     */
    private void initLoginViews() {
        loginTipText = (TextView) findViewById(R.id.tv_login_tip_isssuer);
        phoneInput = (EditText) findViewById(R.id.et_phone_issuer);
        codeInput = (EditText) findViewById(R.id.et_code_issuer);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code_issuer);
        loginButton = (Button) findViewById(R.id.btn_login_issuer);
        loginTipText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        updateLoginModeUi();
    }

    private void updateLoginModeUi() {
        if (loginMode == 0) {//注册模式
            loginTipText.setText(Html.fromHtml("<font color=\"#999999\">(已是会员，请</font><font color=\"#ff0000\">登录</font><font color=\"#999999\">)</font>"));
            phoneInput.setText("");
            codeInput.setText("");
            codeInput.setHint("请输入验证码");
            // The input type is set in both branches because the mode can toggle back and forth
            // any number of times.
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            sendCodeButton.setVisibility(View.VISIBLE);
            loginButton.setText("提交");
        } else {//登陆模式
            loginTipText.setText(Html.fromHtml("<font color=\"#999999\">没有账户,请</font><font color=\"#ff0000\">注册</font><font color=\"#999999\">)</font>"));
            phoneInput.setText("");
            codeInput.setText("");
            codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            codeInput.setHint("请输入您的密码");
            // Login uses a password, so the send-code button is hidden in that mode.
            sendCodeButton.setVisibility(View.GONE);
            loginButton.setText("登录");
        }
    }

    private void sendVerifyCode() {
        // isMobile is only reached with non-empty text, so an empty phone gets its own message.
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneInput.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else {


            JSONObject json = new JSONObject();
            try {
                json.put("phone", phoneInput.getText().toString());

                // The JSON has a single "phone" key; the countdown starts right after posting,
                // whatever the outcome of the send.
                CodeEvent codeEvent = new CodeEvent(json.toString());
                EventBus.getDefault().post(codeEvent);
                startCountDown();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    private void startCountDown() {
        // Runs 120000 ms with a tick every 1000 ms, so the button stays disabled for about two
        // minutes and is re-enabled in onFinish.
        SendCodeTimer timer = new SendCodeTimer(120000, 1000);
        timer.start();
    }

    /**
     * Inner class because it updates the fragment's sendCodeButton directly.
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
            // Each tick re-disables the button and shows whole seconds left via integer division:
            // 119999 ms is shown as 119s.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s)");


        }

    }

    /**
     * Checks run in order: empty phone, phone format, empty code; JSON keys are "phone" and
     * "code". The result is not handled here; the login block only hides after an IsLoginEvent.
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
                RegistEvent registEvent = new RegistEvent(json.toString());
                EventBus.getDefault().post(registEvent);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Same checks as submitRegister, but codeInput holds a password here and goes out under the
     * "pwd" key.
     */
    private void submitLogin() {
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            activity.showLongToast("手机号不能为空");
        } else if (!StringUtils.isMobile(phoneInput.getText().toString())) {
            activity.showLongToast("请输入正确的手机号");
        } else if (StringUtils.isEmpty(codeInput.getText().toString())) {
            activity.showLongToast("密码不能为空");
        } else {


            JSONObject json = new JSONObject();
            try {
                json.put("phone", phoneInput.getText().toString());
                json.put("pwd", codeInput.getText().toString());
                LoginEvent loginEvent = new LoginEvent(json.toString());
                EventBus.getDefault().post(loginEvent);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // Paired with unregister in onDestroy; EventBus holds registered subscribers, so both
        // calls are needed to stop events reaching a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread; the method name does not
     * change that.
     */
    @Subscribe
    public void onEventMainThread(IsEvent isEvent) {
        // A null URI is ignored, leaving the current logo in place.
        if (isEvent.getUri() != null) {
            logoImage.setImageURI(isEvent.getUri());
        }
    }


    private void refreshLoginVisibility() {
        // Reads the stored id on each call, so a later login or logout is picked up by any caller.
        if (!StringUtils.isEmpty(SharedPrefs.getString(activity, "sharedpreference_user_id"))) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEventMainThread(IsLoginEvent isLoginEvent) {
        // The event's flag is only logged; visibility is recomputed from SharedPrefs, not from the
        // flag.
        Logger.logError(tag, "receive event " + isLoginEvent.getIsLogin());
        refreshLoginVisibility();
    }


    /**
     * Checks fields in on-screen order and stops at the first failure. A missing text field gets a
     * toast and the keyboard. A missing region reopens the picker. The agreement box is checked
     * after the fields and opens nothing. Last, without a stored member id (login block shown)
     * nothing is sent.
     */
    private void submitApply() {
        if (StringUtils.isEmpty(sponsorNameInput.getText().toString())) {
            activity.showLongToast("请输入保荐人名称");
            KeyboardUtils.showKeyboard(activity, sponsorNameInput);
        } else if (StringUtils.isEmpty(sponsorShortNameInput.getText().toString())) {
            activity.showLongToast("请输入保荐人简称");
            KeyboardUtils.showKeyboard(activity, sponsorShortNameInput);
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
            activity.showLongToast("您还未同意成为《示例平台保荐人合作协议》");
        } else if (StringUtils.isEmpty(SharedPrefs.getString(activity, "sharedpreference_user_id"))) {
            activity.showLongToast("请先注册或登录");
        } else {
            postOrgApply();
        }
    }

    /**
     * Reached only after submitApply passes. The region ids were assigned in the same callback as
     * the validated names, and the member id is read again from SharedPrefs.
     */
    private void postOrgApply() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("HyId", SharedPrefs.getString(activity, "sharedpreference_user_id"));
            // Fixed "2" for every application sent from this screen.
            jsonObject.put("IType", "2");
            jsonObject.put("MingCheng",sponsorNameInput.getText().toString());//机构名称
            jsonObject.put("JianCheng",sponsorShortNameInput.getText().toString());//机构简称
            jsonObject.put("szd_sheng",provinceId);  //所在地省
            jsonObject.put("szd_shi",cityId);        //所在地市
            jsonObject.put("szd_qu",countyId);       //所在地区
            jsonObject.put("lxr_Name",contactNameInput.getText().toString());
            jsonObject.put("lxr_DianHua",contactPhoneInput.getText().toString());
            jsonObject.put("lxr_YouXiang",contactEmailInput.getText().toString());
            // Nothing follows the post: the form keeps its contents and no result is awaited here.
            EventBus.getDefault().post(new OrgApplyEvent(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new picker on each call, in non-linked three-column mode.
     */
    public void showRegionPicker() {
        CityPickerTask cityPicker = new CityPickerTask(activity);
        cityPicker.setLinkageEnabled(false);
        cityPicker.setTwoColumns(false);
        cityPicker.setCallback(new CityPickerTask.OnCityLoadListener() {
            @Override
            public void onEmpty() {
                Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // With no county, the county fields copy the city's, so the label reads
                // province/city/city and the county check in submitApply still passes.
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

                // Joins the three names with slashes and switches the label to a dark text color
                // to mark the region as chosen.
                regionText.setText(provinceName + "/" + cityName + "/" + countyName);
                regionText.setTextColor(Color.parseColor("#333333"));
            }
        });
        // Until all three names exist the picker opens on a fixed default province/city/district;
        // afterwards it reopens on the previous choice.
        if (StringUtils.isEmpty(provinceName) || StringUtils.isEmpty(cityName) || StringUtils.isEmpty(countyName)) {
            cityPicker.execute("北京市", "北京市", "东城区");
        } else {
            cityPicker.execute(provinceName, cityName, countyName);
        }
    }
}
