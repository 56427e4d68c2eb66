/*
 * Registration screen that makes two requests. sendSmsCode checks the phone and asks for a
 * register-type SMS code; register checks the phone, code and password and then posts all three.
 * Both go through post, which serialises the parameter map to a JSON body and shows the loading
 * dialog that each callback dismisses. A successful code request starts a two-minute countdown
 * that disables the code button. A successful registration only shows a toast and finishes,
 * without logging in.
 */
package com.lannovan.cmzc.act.account;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * 开户（注册）：手机号、短信验证码、密码
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * codeButton is a field because the countdown timer updates its label and enabled state.
     */
    private EditText phoneInput, codeInput, passwordInput;
    private Button codeButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_register);
        phoneInput = (EditText) findViewById(R.id.et_account);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        codeButton = (Button) findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void sendSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showShortToast("手机号不能为空");
            return;
        }
        if (!StringUtils.isMobile(phone)) {
            showShortToast("手机号格式不正确");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // OrganizationApplyActivity also sends type register to this same sendsms endpoint.
        params.put("type", "register");
        post("https://api.app.example/api/user/sendsms", params, sendCodeCallback);
    }

    private void register() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // All three fields are checked for emptiness before any format rule, so an empty code is
        // reported even when the phone is malformed.
        if (TextUtils.isEmpty(phone)) {
            showShortToast("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showShortToast("验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast("密码不能为空");
            return;
        }
        if (!StringUtils.isMobile(phone)) {
            showShortToast("手机号格式不正确");
            return;
        }
        // The password rule is delegated to StringUtils.isValidPassword; the toast states it as a
        // letter first, followed by 6 to 18 letters and digits in total.
        if (!StringUtils.isValidPassword(password)) {
            showShortToast("必须字母开头，6-18位字母和数字组成！");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        post("https://api.app.example/api/user/register", params, registerCallback);
    }

    /**
     * Shared by both requests; the dialog appears after the request is queued and stays until the
     * handler's onSuccess or onFailure dismisses it.
     */
    private void post(String url, Map<String, String> params, JsonHttpResponseHandler handler) {
        String json = new Gson().toJson(params);
        new AsyncHttpClient().post(this, url, new ByteArrayEntity(json.getBytes()), "application/json", handler);
        showLoadingDialog();
    }

    private JsonHttpResponseHandler sendCodeCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            dismissLoadingDialog();
            // optInt with a -1 default treats a missing errcode as a failure, and the server's
            // errmsg becomes the toast.
            if (response.optInt("errcode", -1) == 0) {
                showShortToast("发送成功");
                // A new timer is created on every successful send, and each runs for 120 s,
                // ticking once per second.
                new CodeCountdownTimer(120 * 1000, 1000).start();
            } else {
                showShortToast(response.optString("errmsg"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            dismissLoadingDialog();
            showShortToast("连接服务器失败");
        }
    };

    private JsonHttpResponseHandler registerCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            dismissLoadingDialog();
            if (response.optInt("errcode", -1) == 0) {
                showShortToast("注册成功，请登录");
                // Finishing returns to the previous screen; no session is saved here.
                finish();
            } else {
                showShortToast(response.optString("errmsg"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            dismissLoadingDialog();
            showShortToast("连接服务器失败");
        }
    };

    // 验证码发送后两分钟内不能再次获取
    private class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After 120 s the button is re-enabled with the retry label.
            codeButton.setText("重新获取");
            codeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick. Integer division drops the remainder, so
            // 95500 ms remaining shows 重新获取(95s).
            codeButton.setEnabled(false);
            codeButton.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                register();
                break;
            case R.id.btn_code:
                sendSmsCode();
                break;
            default:
                break;
        }
    }
}
