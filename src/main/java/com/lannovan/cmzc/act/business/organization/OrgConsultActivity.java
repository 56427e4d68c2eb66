/*
 * Lets a user write a free-text request of one of three kinds, chosen by the "type" intent extra,
 * and posts it to the server. initViews binds the views and sets the title and hint for that kind.
 * initData wires the character counter and makes the title-bar text the submit action.
 * initListeners reads the stored user id and the "cpid" extra. submitConsult relies on all three
 * having run: it validates the text, builds a signed JSON envelope, posts it and closes the screen
 * when the server reports success.
 */
package com.lannovan.cmzc.act.business.organization;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.StringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

public class OrgConsultActivity extends BaseActivity {

    /**
     * 0：咨询
     * 1：承销项目
     * 2：领投项目
     */
    private int consultType = 0;

    private TextView rightTitleView;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView tipView;

    private EditText contentEdit;

    /**
     * Characters left of the 120 shown in the tip, recomputed from the full text length on every
     * edit, so typing 15 characters gives 105.
     */
    private int remainingCount = 120;

    private String userId;
    /**
     * Overwritten in initListeners with the "cpid" extra; submitConsult appends "" to it, so the
     * map always gets a string, the text "null" when the extra was absent.
     */
    private String cpid = "";

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_org_consult);
        titleView = (TextView) findViewById(R.id.tv_title_common);
        rightIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        // The icon is hidden and the text action shown instead; that text view becomes the submit
        // button in initData.
        rightIcon.setVisibility(View.GONE);
        rightTitleView = (TextView) findViewById(R.id.tv_right_title_common);
        rightTitleView.setText("完成");
        rightTitleView.setVisibility(View.VISIBLE);
        contentEdit = (EditText) findViewById(R.id.et_org_consult);
        tipView = (TextView) findViewById(R.id.tv_tip_org_consult);
        // Read only after contentEdit is bound, because setTitleByType sets its hint.
        consultType = getIntent().getIntExtra("type", 0);
        setTitleByType(consultType);
    }

    @Override
    protected void initData() {
        super.initData();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole current text rather than the change counts, so pastes and
                // deletions update the count the same way as typing.
                remainingCount = 120 - s.length();
                updateRemainingHint();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConsult();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        userId = SharedPrefs.getString(this, "sharedpreference_user_id");
        cpid = getIntent().getStringExtra("cpid");
    }

    private void setTitleByType(int type) {
        if (type == 0) {
            titleView.setText("咨询");
            contentEdit.setHint("请输入您想咨询的内容");
        } else if (type == 1) {
            titleView.setText("承销项目");
            contentEdit.setHint("请输入您想承销的项目");
        } else {
            titleView.setText("领投项目");
            contentEdit.setHint("请输入您想领投的项目");
        }
        // Draws the tip once before any typing, with the starting count of 120.
        updateRemainingHint();
    }

    private void updateRemainingHint() {
        // Only the count is red and the rest is grey; the 9-character minimum named here is
        // enforced in submitConsult, not while typing.
        String content = "<font color=\"#999999\">还可以输入</font><font color=\"#ff0000\">" +
                remainingCount + "</font><font color=\"#999999\">字（不少于9个字）</font>";
        tipView.setText(Html.fromHtml(content));
    }

    private void submitConsult() {
        // Every exit must dismiss this dialog: the validation return below and both response
        // callbacks do so.
        showLoadingDialog();
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        String dataJson = "";
        // With no stored user id no payload is built or validated, so dataJson stays empty, but
        // the request is still signed and sent.
        if (!StringUtils.isEmpty(userId)) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("HyId", userId);
            data.put("IType", "" + consultType);
            data.put("ThjlId", SharedPrefs.getString(this, "thjlid"));
            data.put("cpid", cpid + "");
            // Length is checked before the text is read: 8 characters shows the toast and stops, 9
            // goes on.
            if (contentEdit.getText() == null || contentEdit.getText().length() < 9) {
                showLongToast("不少于9个字");
                dismissLoadingDialog();
                return;
            } else {
                data.put("NeiRong", contentEdit.getText().toString());
            }
            dataJson = gson.toJson(data);
        }
        com.loopj.android.http.AsyncHttpClient http = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The inner payload is serialized once into dataJson, embedded as a string field of this
        // outer object, and the outer JSON goes into the single form field "data"; the sign is
        // computed over dataJson followed by the timestamp, so both must be sent exactly as
        // signed.
        Map<String, String> content = new HashMap<String, String>();
        content.put("application", "SubmitZiXun");
        String timestamp = System.currentTimeMillis() + "";
        content.put("timestamp", timestamp);
        content.put("sign", SignUtil.sign(dataJson + timestamp));
        content.put("data", dataJson);
        params.put("data", gson.toJson(content));
        Logger.logDebug(tag, "params " + params.toString());
        http.post("https://m.service.example/Handler/APP_API.ashx", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                dismissLoadingDialog();
                Logger.logDebug(tag, new String(bytes));
                if (statusCode == 200) {
                    OrgnizationResponseModel model = gson.fromJson(new String(bytes), OrgnizationResponseModel.class);
                    // Success needs both code "1" and the exact success description; otherwise the
                    // server's description is shown and the screen stays open for another try.
                    if (model.getRespCode().equals("1") && model.getRespDesc().equals("成功")) {
                        // A type outside 0 to 2 shows no toast but still closes the screen.
                        switch (consultType) {
                            case 0:
                                showLongToast("已完成咨询");
                                break;
                            case 1:
                                showLongToast("已完成承销咨询");
                                break;
                            case 2:
                                showLongToast("已完成领投咨询");
                                break;
                        }
                        finish();
                    } else {
                        showLongToast(model.getRespDesc());
                    }
                } else {
                    showLongToast("网络连接失败，请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                dismissLoadingDialog();
                Logger.logError(tag, statusCode + " " + throwable.toString());
                showLongToast("网络连接失败，请重试");
            }
        });
    }

}
