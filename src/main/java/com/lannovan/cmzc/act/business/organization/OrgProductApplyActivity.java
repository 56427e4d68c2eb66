/*
 * Collects a listing-project form and submits it as either an application or a recommendation,
 * chosen by the "type" extra. initListeners reads the stored user id and at once fetches a
 * verification code, which is passed to the VerifyCode view; tapping that view fetches another.
 * The submit button runs submitForm, which checks the fields in order, builds the payload and
 * hands it to submitApply; on success that opens OrgApplySuccessActivity with type 3 or 4 and
 * closes this screen. Both requests wrap their payload in the same signed envelope of application
 * name, timestamp, sign and data, posted as one form field.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.util.KeyboardUtils;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.verifycode.VerifyCode;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgProductApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0：申请
     * 1：推荐
     */
    private int applyType = 0;

    private TextView titleView;
    private ImageView rightIcon;

    private EditText projectNameEdit;
    private EditText contactNameEdit;
    private EditText dutyEdit;
    private EditText phoneEdit;
    private EditText amountEdit;
    private EditText codeEdit;
    /**
     * Shows the code returned by GetVerificationCode and, when tapped, asks for a new one through
     * onClick.
     */
    private VerifyCode verifyCodeView;
    private TextView submitView;

    /**
     * Loaded in initListeners just before the first code request, which builds its body from it;
     * when empty, both requests leave HyId out.
     */
    private String userId;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_org_product_apply);
        titleView = (TextView) findViewById(R.id.tv_title_common);
        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        applyType = getIntent().getIntExtra("type", 0);
        if (applyType == 0) {
            titleView.setText("挂牌项目申请");
        } else {
            titleView.setText("挂牌项目推荐");
        }
        rightIcon.setVisibility(View.GONE);

        projectNameEdit = (EditText) findViewById(R.id.et_name_org_product);
        contactNameEdit = (EditText) findViewById(R.id.et_user_org_product);
        dutyEdit = (EditText) findViewById(R.id.et_duty_org_product);
        phoneEdit = (EditText) findViewById(R.id.et_phone_org_product);
        amountEdit = (EditText) findViewById(R.id.et_amount_org_product);
        codeEdit = (EditText) findViewById(R.id.et_code_org_product);

        verifyCodeView = (VerifyCode) findViewById(R.id.verifycode);

        submitView = (TextView) findViewById(R.id.tv_submit_org_product);
    }

    @Override
    protected void initData() {
        super.initData();

        submitView.setOnClickListener(this);
        // Both views share this activity as their listener, and onClick tells them apart by view
        // id.
        verifyCodeView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        userId = SharedPrefs.getString(this, "sharedpreference_user_id");
        // A code is requested on entry without a tap, so userId has to be set on the line above
        // first.
        requestVerifyCode();
    }

    @Override
    public void onClick(View v) {
        // Any other view id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.verifycode:
                requestVerifyCode();
                break;
            case R.id.tv_submit_org_product:
                submitForm();
                break;
        }
    }

    private void submitForm() {
        // Checks run top to bottom and stop at the first failure, which shows a toast and opens
        // the keyboard on that field; an empty project name together with a bad phone reports only
        // the name.
        if (StringUtils.isEmpty(projectNameEdit.getText().toString())) {
            showLongToast("请输入项目名称");
            KeyboardUtils.showKeyboard(this, projectNameEdit);
        } else if (StringUtils.isEmpty(contactNameEdit.getText().toString())) {
            showLongToast("请输入联系人姓名");
            KeyboardUtils.showKeyboard(this, contactNameEdit);
        } else if (StringUtils.isEmpty(dutyEdit.getText().toString())) {
            showLongToast("请输入您的职务");
            KeyboardUtils.showKeyboard(this, dutyEdit);
        } else if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            showLongToast("请输入联系电话");
            KeyboardUtils.showKeyboard(this, phoneEdit);
        } else if (!StringUtils.isMobile(phoneEdit.getText().toString())) {
            showLongToast("请输入正确的联系电话");
            KeyboardUtils.showKeyboard(this, phoneEdit);
        } else if (StringUtils.isEmpty(amountEdit.getText().toString())) {
            showLongToast("请输入融资规模");
            KeyboardUtils.showKeyboard(this, amountEdit);
        } else if (StringUtils.isEmpty(codeEdit.getText().toString())) {
            showLongToast("请输入验证码");
            KeyboardUtils.showKeyboard(this, codeEdit);
        } else {
            Map<String, String> data = new HashMap<String, String>();
            // HyId is added only for a stored user, while each form field below is always sent,
            // even as an empty string after trimming rules in StringUtils.
            if (!StringUtils.isEmpty(userId)) {
                data.put("HyId", userId);
            }
            data.put("MingCheng", projectNameEdit.getText().toString());
            data.put("Lxr", contactNameEdit.getText().toString());
            data.put("tel", phoneEdit.getText().toString());
            data.put("Lxr_ZhiWu", dutyEdit.getText().toString());
            data.put("Amount", amountEdit.getText().toString());
            // The entered code is sent as typed; nothing here compares it with the code received
            // by requestVerifyCode, so the server decides whether it matches.
            data.put("VerficationCode", codeEdit.getText().toString());
            String dataJson = new com.google.gson.Gson().toJson(data);
            submitApply(dataJson);
        }
    }

    /**
     * dataJson arrives already serialized, so the sign and the data field cover the same text; the
     * timestamp is taken fresh for each call.
     */
    private void submitApply(final String dataJson) {
        com.loopj.android.http.AsyncHttpClient http = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        Map<String, String> content = new HashMap<String, String>();
        content.put("application", "GuaPai_Req");
        String timestamp = System.currentTimeMillis() + "";
        content.put("timestamp", timestamp);
        content.put("sign", SignUtil.sign(dataJson + timestamp));
        content.put("data", dataJson);
        params.put("data", gson.toJson(content));
        Logger.logDebug(tag, "params " + params.toString());
        http.post("https://m.service.example/Handler/APP_API.ashx", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.logDebug(tag, new String(bytes));
                if (statusCode == 200) {
                    OrgnizationResponseModel model = gson.fromJson(new String(bytes), OrgnizationResponseModel.class);
                    // Success requires both code "1" and the exact success description; any other
                    // reply shows the server's description and keeps the form filled for another
                    // submit.
                    if (model.getRespCode().equals("1") && model.getRespDesc().equals("成功")) {
                        // Type 3 marks an application and type 4 a recommendation for the success
                        // screen; any applyType other than 0 maps to 4.
                        Intent intent = new Intent(OrgProductApplyActivity.this, OrgApplySuccessActivity.class);
                        if (applyType == 0) {
                            intent.putExtra("type", 3);
                        } else {
                            intent.putExtra("type", 4);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        showLongToast(model.getRespDesc());
                    }
                } else {
                    // A completed response with a status other than 200 reports a submit failure;
                    // transport errors reach onFailure instead.
                    showLongToast("提交失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The form fields are left as entered, so the user can tap submit again.
                Logger.logError(tag, statusCode + " " + throwable.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

    private void requestVerifyCode() {
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        // Without a user id the data field is an empty string and the sign covers only the
        // timestamp.
        String dataJson = "";
        if (!StringUtils.isEmpty(userId)) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("HyId", userId);
            dataJson = gson.toJson(data);
        }
        com.loopj.android.http.AsyncHttpClient http = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, String> content = new HashMap<String, String>();
        content.put("application", "GetVerificationCode");
        String timestamp = System.currentTimeMillis() + "";
        content.put("timestamp", timestamp);
        content.put("sign", SignUtil.sign(dataJson + timestamp));
        content.put("data", dataJson);
        params.put("data", gson.toJson(content));
        Logger.logDebug(tag, "params " + params.toString());
        http.post("https://m.service.example/Handler/APP_API.ashx", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.logDebug(tag, new String(bytes));
                if (statusCode == 200) {
                    OrgnizationResponseModel model = gson.fromJson(new String(bytes), OrgnizationResponseModel.class);
                    if (model.getRespCode().equals("1") && model.getRespDesc().equals("成功")) {
                        // The response's data is itself a JSON string that must hold
                        // VerificationCode; getString throws JSONException when the key is
                        // missing, and that is only printed, with no toast.
                        if (!StringUtils.isEmpty(model.getData())) {
                            try {
                                JSONObject obj = new JSONObject(model.getData());
                                String code = obj.getString("VerificationCode");
                                // An empty code leaves the view as it was.
                                if (!StringUtils.isEmpty(code)) {
                                    verifyCodeView.setCode(code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A success reply without data still shows the server's description as
                            // a toast.
                            showLongToast(model.getRespDesc());
                        }
                    } else {
                        showLongToast(model.getRespDesc());
                    }
                } else {
                    showLongToast("获取验证码失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Logger.logError(tag, statusCode + " " + throwable.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

}
