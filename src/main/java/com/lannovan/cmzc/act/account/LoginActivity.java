/*
 * Login screen that checks the phone and password locally and posts them as a JSON body to the
 * login endpoint. When errcode is 0, it stores the returned session through saveSession, sets
 * RESULT_OK and finishes. The phone is kept in a field because the asynchronous callback needs it
 * after login() has returned. saveSession is static, so OrganizationApplyActivity stores its
 * session the same way.
 */
package com.lannovan.cmzc.act.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * 登录：手机号 + 密码，成功后保存登录信息并返回 RESULT_OK；返回键或标题栏返回为 RESULT_CANCELED
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput, passwordInput;
    /**
     * Set at each login attempt and read by loginCallback when the response arrives; it stays null
     * until the first attempt.
     */
    private String phone;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);
        phoneInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        Button loginButton = (Button) findViewById(R.id.btn_login);
        TextView forgetText = (TextView) findViewById(R.id.tv_forget_pwd);
        TextView registerText = (TextView) findViewById(R.id.tv_register);
        loginButton.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see the latest launch extras
        // when this activity is reused.
        setIntent(intent);
    }

    private void login() {
        phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The checks run in order: empty phone, phone format, then empty password. The first
        // failure shows a toast, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            showShortToast("手机号不能为空");
            return;
        }
        if (!StringUtils.isMobile(phone)) {
            showShortToast("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast("密码不能为空");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        // Gson turns the map into a flat object such as {"phone":"...","password":"..."}, and
        // getBytes uses the platform default charset.
        String json = new Gson().toJson(params);
        new AsyncHttpClient().post(this, "https://api.app.example/api/user/login",
                new ByteArrayEntity(json.getBytes()), "application/json", loginCallback);
        // The dialog is shown after the request is queued, and both callback paths dismiss it.
        showLoadingDialog();
    }

    /**
     * 保存登录信息：登录接口返回的 data（令牌、有效期、cookie）与账号
     */
    public static void saveSession(Context context, JSONObject data, String phone) {
        // Each value is read with optString, so a missing key is stored as an empty string instead
        // of throwing.
        SharedPrefs.putString(context, "sharedpreference_access_token", data.optString("access_token"));
        SharedPrefs.putString(context, "sharedpreference_refresh_token", data.optString("refresh_token"));
        SharedPrefs.putString(context, "sharedpreference_expires_in", data.optString("expires_in"));
        // Login time is stored as epoch milliseconds in string form.
        SharedPrefs.putString(context, "sharedpreference_login_date", String.valueOf(System.currentTimeMillis()));
        SharedPrefs.putString(context, "sharedpreference_cookie_string", data.optString("cookie"));
        SharedPrefs.putString(context, "sharedpreference_account", phone);
        SharedPrefs.putBoolean(context, "sharedpreference_login_status", true);
    }

    private JsonHttpResponseHandler loginCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            dismissLoadingDialog();
            JSONObject data = response.optJSONObject("data");
            // optInt defaults to -1, so a response without errcode counts as a failure, and so
            // does a zero code that has no data object.
            if (response.optInt("errcode", -1) == 0 && data != null) {
                saveSession(LoginActivity.this, data, phone);
                setResult(RESULT_OK);
                // Finishing here hands RESULT_OK back to the caller that started this screen for a
                // result.
                finish();
            } else {
                showShortToast(response.optString("errmsg"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            dismissLoadingDialog();
            showShortToast("连接服务器失败");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }
}
