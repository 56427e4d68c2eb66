/*
 * Settings menu with About, Share, Disclaimer and Version Update rows and a version label. On
 * creation it quietly checks a version endpoint unless the app-wide download flag is already set;
 * a newer server version opens an update dialog, and confirming it starts VersionUpdateActivity
 * with the download address and sets that flag. Tapping the update row either reopens
 * VersionUpdateActivity once a download was started or runs the check again in manual mode, which
 * also shows a toast when the app is already current. checkVersion, versionHandler and the click
 * handlers share isAutoCheck and downloadUrl.
 */
package com.lannovan.cmzc.act.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.VersionUtils;
import com.lannovan.cmzc.widget.customdialog.MessageConfirmDialog;
import com.lannovan.cmzc.widget.customdialog.UpdateNoticeDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout aboutLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout disclaimerLayout;
	private RelativeLayout versionUpdateLayout;
	private MessageConfirmDialog noticeDialog;
	private TextView versionText;
	private XJBApplication app;
	/**
	 * Filled in only when the server reports a newer version.
	 */
	private String downloadUrl = "";
	private UpdateNoticeDialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = XJBApplication.getIns();
		// Once a download has been started, the automatic check is skipped.
		if(!app.isDownload()) {
			checkVersion(true);
		}
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_settings);
		aboutLayout = (RelativeLayout)findViewById(R.id.rl_about);
		shareLayout = (RelativeLayout)findViewById(R.id.rl_share);
		disclaimerLayout = (RelativeLayout)findViewById(R.id.rl_disclaimer);
		versionUpdateLayout = (RelativeLayout)findViewById(R.id.rl_version_update);
		aboutLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		disclaimerLayout.setOnClickListener(this);
		versionUpdateLayout.setOnClickListener(this);
		versionText = (TextView)findViewById(R.id.tv_version);
		versionText.setText(VersionUtils.getVersionName(this));
	}
	
	private JsonHttpResponseHandler versionHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  JSONObject response) {
			if(statusCode == 200) {
				Log.d(tag, response.toString());
				try {
					int errCode = response.getInt("errcode");
					if(errCode == 0) {
						JSONObject jsonObj = response.getJSONObject("data");
						String serverVersion = jsonObj.getString("version");
						String currentVersion = VersionUtils.getVersionName(SettingsActivity.this);
						// Argument order is current version first, server version second.
						if(VersionUtils.isNewerVersion(currentVersion, serverVersion)) {
							downloadUrl = jsonObj.getString("address");
							String updateContent = jsonObj.getString("content");
							updateDialog = new UpdateNoticeDialog(SettingsActivity.this, updateContent);
							updateDialog.setConfirmListener(updateConfirmListener);
							updateDialog.show();
							// Shows a "new version found" message in place of the version name.
							versionText.setText("发现新版本");
						} else {
							versionText.setText("已是最新版本V" + VersionUtils.getVersionName(SettingsActivity.this));
							// An automatic check stays silent when nothing is new, so start-up
							// shows no toast.
							if(!isAutoCheck) {
								showLongToast("当前已是最新版本");
							}
						}
					} else {
						showLongToast("获取新版本信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached on every success path, including a malformed reply, so the loading dialog
			// opened by checkVersion is closed.
			dismissLoadingDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
							  Throwable e, JSONObject errorResponse) {
			dismissLoadingDialog();
			Log.e(tag, "" + statusCode);
			showLongToast("获取新版本信息失败");
		}

	};

	private DialogInterface.OnClickListener updateConfirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(SettingsActivity.this, VersionUpdateActivity.class);
			intent.putExtra("extra_download_url", downloadUrl);
			startActivity(intent);
			// Sets the app-wide flag so later visits skip the automatic check and the update row
			// goes straight to the download screen.
			app.setDownload(true);
			updateDialog.dismiss();
		}

	};

	// true when the check runs on its own at start-up; only a manual check reports "already latest"
	private boolean isAutoCheck = true;
	/**
	 * isAutoCheck is set before the request so the handler knows which mode this reply belongs to;
	 * the body is {"pt":1}, and pt also appears in the query string.
	 */
	private void checkVersion(boolean isAuto) {
		this.isAutoCheck = isAuto;
		AsyncHttpClient client = new AsyncHttpClient();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pt", 1);
		String data = new Gson().toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(data.getBytes());
		client.post(this, "https://api.partner.example/api/promo/AppVersion?pt=1", entity,
				"application/json", versionHandler);
		// The loading dialog opens after the request is sent, and either handler callback closes
		// it.
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.rl_share:
			startActivity(new Intent(this, ShareActivity.class));
			break;
		case R.id.rl_disclaimer:
			startActivity(new Intent(this, DisclaimerActivity.class));
			break;
		case R.id.rl_version_update:
			// A tap after a download has started reopens the download screen instead of checking
			// the version again.
			if(app.isDownload()) {
				Intent updateIntent = new Intent(SettingsActivity.this, VersionUpdateActivity.class);
				updateIntent.putExtra("extra_download_url", downloadUrl);
				startActivity(updateIntent);
			} else {
				checkVersion(false);
			}
		default:
			break;
		}
	}

}
