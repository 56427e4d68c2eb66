/*
 * Form screen that takes a project name, a real name and a phone number, checks that each one is
 * filled in, and posts them as JSON. When errcode is 0, a message dialog confirms the submission
 * and its confirm button closes the activity; any other code shows the matching ErrorMessages text
 * in the notice line. Views are bound in the initViews override rather than in onCreate.
 */
package com.lannovan.cmzc.act.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.customdialog.MessageDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceApplyActivity extends BaseActivity {

	private EditText projectNameEditText;
	private EditText realNameEditText;
	private EditText phoneEditText;
	private TextView noticeText;
	private Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_service_apply);
		projectNameEditText = (EditText)findViewById(R.id.et_project_name);
		realNameEditText = (EditText)findViewById(R.id.et_real_name);
		phoneEditText = (EditText)findViewById(R.id.et_phone);
		noticeText = (TextView)findViewById(R.id.tv_notice);
		submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(submitListener);
	}
	
	private View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			submitApply();
		}
	};
	
	private void submitApply() {
		// Clears the previous message so an old error does not stay on screen next to a new
		// attempt.
		noticeText.setText("");
		// Each value is trimmed first, so input made only of spaces reaches the checks as an empty
		// string.
		String projectName = projectNameEditText.getText().toString().trim();
		String realName = realNameEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		// Fields are checked in order and only the first empty one is reported in the notice line.
		if(StringUtils.isEmpty(projectName)) {
			noticeText.setText("请输入项目名称");
		} else if(StringUtils.isEmpty(realName)) {
			noticeText.setText("请输入真实姓名");
		} else if(StringUtils.isEmpty(phone)) {
			noticeText.setText("请输入您的联系电话");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();

			Map<String, Object> map = new HashMap<String, Object>();
			// The keys are the server's field names, giving a body such as
			// {"TrueName":…,"Tel":…,"ProjectName":…} in no fixed key order.
			map.put("TrueName", realName);
			map.put("Tel", phone);
			map.put("ProjectName", projectName);
			String data = new Gson().toJson(map);
			ByteArrayEntity entity = new ByteArrayEntity(data.getBytes());
			client.post(this, "http://api.company.example:80/api/product/createroubleinfo", entity,
					"application/json", responseHandler);
		}
	}
	
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Log.i("json", response.toString());
			// A non-200 status or a malformed reply leaves the notice line empty, with no message
			// to the user.
			if (statusCode == 200) {
				try {
					int errCode = response.getInt("errcode");
					if(errCode == 0) {
						MessageDialog confirmDialog = new MessageDialog(ServiceApplyActivity.this, "提交成功");
						// Confirming the success dialog runs finishListener, which closes this
						// screen.
						confirmDialog.setConfirmListener(finishListener);
						confirmDialog.show();
					} else {
						// Server-side rejections are shown inline so the user can correct the form
						// and submit again.
						noticeText.setText(ErrorMessages.getMessage(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			
		}

	};
	
	private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ServiceApplyActivity.this.finish();
		}
	};
}
