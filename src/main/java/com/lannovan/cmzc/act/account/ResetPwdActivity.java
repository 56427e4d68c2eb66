/*
 * Lets a user reset their password using a verification code sent to their phone. Clicks on the
 * two buttons go through onClick. The code button runs sendSmsCode, which checks the phone number
 * and posts it as JSON. The submit button runs resetPassword, which checks all four fields and
 * posts the reset request. Each request shows a loading dialog that its JsonHttpResponseHandler
 * field dismisses, and a successful code send starts a two-minute countdown on the code button.
 */
package com.lannovan.cmzc.act.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.StringUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput, codeInput, passwordInput, confirmInput;
    protected Button submitButton, codeButton;
    /**
     * resetPassword assigns both fields before any check runs, so they hold the last submitted
     * input even when a check fails.
     */
    protected String phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls, otherwise the lookups find no
        // views.
        setContentView(R.layout.activity_reset_pwd);
        phoneInput = (EditText) findViewById(R.id.et_account);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        confirmInput = (EditText) findViewById(R.id.et_repwd);
        submitButton = (Button) findViewById(R.id.btn_submit);
        codeButton = (Button) findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void sendSmsCode() {
        // This local shadows the phone field, so sending a code never updates the field.
        String phone = phoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showShortToast("手机号不能为空");
            return;
        }
        if (!StringUtils.isMobile(phone)) {
            showShortToast("手机号格式不正确");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        // The body is a JSON object with one phone key. It is sent as raw bytes with an explicit
        // content type rather than as form parameters.
        String json = new Gson().toJson(params);

        client.post(this, "https://api.backend.example/api/message/sendsmsvercode",
                new ByteArrayEntity(json.getBytes()), "application/json",
                sendCodeCallback);
        // The post call is asynchronous, so the dialog opens after it returns and is closed later
        // by sendCodeCallback.
        showLoadingDialog();
    }

    private void resetPassword() {
        this.phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String repassword = confirmInput.getText().toString().trim();

        this.password = password;

        // The checks stop at the first failure and run in a fixed order: each field is non-empty,
        // the two passwords match, the phone format is valid, then the password rule passes. Only
        // one toast ever appears per attempt.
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

        if (TextUtils.isEmpty(repassword)) {
            showShortToast("确认密码不能为空");
            return;
        }

        if (!repassword.equals(password)) {
            showShortToast("两次输入的密码不一致");
            return;
        }
        if (!StringUtils.isMobile(phone)){
            showShortToast("手机号格式不正确");
            return;
        }
        if (!StringUtils.isValidPassword(password)) {
            showShortToast("必须字母开头，6-18位字母和数字组成！");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phonenumber", phone);
        params.put("vercode", code);
        params.put("password", password);
        // The confirmation key reuses password, because the earlier equality check has already
        // ensured that both entries match.
        params.put("confimpassword", password);

        String json = new Gson().toJson(params);
        client.post(this, "https://api.backend.example/api/user/resetpassword",
                new ByteArrayEntity(json.getBytes()), "application/json"
                , resetPwdCallback);
        showLoadingDialog();
    }

    /**
     * For a 200 response, errcode 0 means the code was sent and starts the countdown. Any other
     * code is turned into text by ErrorMessages. A missing errcode raises a JSONException that is
     * only printed. The dialog is dismissed on every success path because the dismiss call sits
     * after the status check.
     */
    private JsonHttpResponseHandler sendCodeCallback = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (statusCode == 200) {
                Logger.logError(tag, response.toString());
                try {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0){
                        showShortToast("发送成功");
                        startCountdown();
                    } else {
                        showShortToast(ErrorMessages.getMessage(errcode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dismissLoadingDialog();
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            dismissLoadingDialog();
            Logger.logDebug(tag, statusCode + "  " + throwable.toString());
            showShortToast("连接服务器失败");
        }

    };

    /**
     * Unlike sendCodeCallback, this shows the server's own errmsg text rather than a mapped
     * message. With errcode 0 the activity finishes and the user leaves the screen.
     */
    private JsonHttpResponseHandler resetPwdCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.logDebug(tag, response.toString());
            if (statusCode == 200) {
                try {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        showShortToast("密码已重置");
                        finish();
                    } else {
                        String errmsg = response.getString("errmsg");
                        showShortToast(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            dismissLoadingDialog();
            showShortToast("连接服务器失败");
        }
    };

    // Locks the code button for two minutes after a code has been sent
    private void startCountdown() {
        // 120 * 1000 gives 120000 ms in total, with a tick every 1000 ms.
        new CodeCountdownTimer(120 * 1000, 1000).start();
    }

    private class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新获取");
            codeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button off for the whole countdown. onFinish is
            // the only place that enables it again.
            codeButton.setEnabled(false);
            // Integer division truncates, so 119600 ms remaining shows as "(119s)".
            codeButton.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s" + ")");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initViews send clicks here, so the default branch
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                resetPassword();
                break;
            case R.id.btn_code:
                sendSmsCode();
                break;
            default:
                break;
        }
    }


}
