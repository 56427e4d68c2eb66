/*
 * Collects feedback text, a name and a phone number or email, checks them in order and posts them
 * as JSON. initViews wires a character counter to the content field and the submit button to
 * submitFeedback. An errcode of 0 opens a confirm dialog whose listener finishes the activity. A
 * non-zero errcode shows its mapped message, and network failures are ignored.
 */
package com.lannovan.cmzc.act.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.customdialog.MessageConfirmDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private TextView countText;
    private EditText nameEdit;
    private EditText contactEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.et_content);
        countText = (TextView) findViewById(R.id.tv_input_count);
        nameEdit = (EditText) findViewById(R.id.et_name);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);

        contentEdit.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(submitListener);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows characters remaining out of 1000 after each change: 37 typed characters
            // display 963.
            countText.setText(String.valueOf(1000 - s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitFeedback();
        }
    };

    /**
     * Attached to the success dialog, so its button closes the feedback screen whichever value
     * which carries.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        // Checks run in order and only the first failing one toasts. Contact must be non-empty and
        // pass either the mobile or the email check; nothing is sent until all pass.
        if (StringUtils.isEmpty(content)) showLongToast("请输入您的宝贵意见");
        else if (StringUtils.isEmpty(name)) showLongToast("请输入您的姓名");
        else if (StringUtils.isEmpty(contact) || (!StringUtils.isMobile(contact) && !StringUtils.isEmail(contact))) {
            showLongToast("联系方式为空或者格式不正确");
        } else {
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            Map<String, String> params = new HashMap<>();
            // The app name is fixed, and the contact goes under "phonenumber" even when it is an
            // email address.
            params.put("appname", "示例应用AndroidAPP");
            params.put("name", name);
            params.put("phonenumber", contact);
            params.put("content", content);
            Gson gson = new Gson();
            String jsonParams = gson.toJson(params);
            ByteArrayEntity entity = new ByteArrayEntity(jsonParams.getBytes());
            client.post(FeedbackActivity.this, "http://api.service.example:80/api/promo/feedback", entity, "application/json", feedbackHandler);
        }
    }

    private JsonHttpResponseHandler feedbackHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Statuses other than 200 are ignored without any message.
            if (statusCode == 200) {
                try {
                    int errorCode = response.getInt("errcode");
                    if(errorCode == 0) {
                        final MessageConfirmDialog dialog = new MessageConfirmDialog(FeedbackActivity.this, "意见受理成功", true);
                        dialog.setConfirmListener(finishListener);
                        dialog.show();
                    } else {
                        // A non-zero errcode is shown as its mapped message, and the form stays
                        // filled so it can be resubmitted.
                        showLongToast(ErrorMessages.getMessage(errorCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Network failures show nothing, and the user may tap submit again.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {}
    };

}
