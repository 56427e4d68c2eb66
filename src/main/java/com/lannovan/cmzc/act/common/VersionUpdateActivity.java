/*
 * Shows a progress dialog for an app update that UpdateService downloads. When it resumes while
 * the application reports a download, it starts and binds the service. On connection it passes a
 * progress callback and the download URL from its intent, then calls start on the binder. Progress
 * values come back through the callback and go to a Handler that updates the text and the bar; the
 * result "finish" closes the screen. Cancel stops the download through the binder, while OK only
 * closes the dialog.
 */
package com.lannovan.cmzc.act.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.service.ResultCallback;
import com.lannovan.cmzc.service.UpdateService;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends Activity implements View.OnClickListener {
	private TextView btnCancel;
	private TextView btnOk;
	private TextView tvProgress;
	private ProgressBar progressBar;

	private UpdateService.UpdateBinder updateBinder;
	private boolean isBound;
	private String downloadUrl;
	/**
	 * Cleared in onStop, so binding happens only on resumes and new intents that come before the
	 * screen is first stopped.
	 */
	private boolean shouldRebind = true;
	private XJBApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_progress);
		initData();
		initViews();
	}

	private void initData() {
		app = XJBApplication.getIns();
		// Read once here. onNewIntent does not read it again, so a URL in a later intent is not
		// used.
		downloadUrl = getIntent().getStringExtra("extra_download_url");
	}

	private void initViews() {
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnOk = (TextView) findViewById(R.id.btn_ok);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (shouldRebind && app.isDownload()) {
			Intent serviceIntent = new Intent(this, UpdateService.class);
			// Calling startService before bindService keeps the service running after unbinding,
			// so closing with OK leaves the download going.
			startService(serviceIntent);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		System.out.println(" notification  onresume");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (shouldRebind && app.isDownload()) {
			Intent serviceIntent = new Intent(this, UpdateService.class);
			startService(serviceIntent);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		System.out.println(" notification  onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println(" notification  onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a second bind when the activity comes back from the background.
		shouldRebind = false;
		System.out.println(" notification  onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBound) {
			System.out.println(" onDestroy   unbindservice");
			unbindService(serviceConnection);
		}
		// The service is stopped only when the binder reports a cancel; otherwise unbinding leaves
		// the started service running.
		if (updateBinder != null && updateBinder.isCanceled()) {
			System.out.println(" onDestroy  stopservice");
			stopService(new Intent(this, UpdateService.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// the binder is only set once the service has connected
			if (updateBinder != null) {
				updateBinder.cancel();
				updateBinder.cleanUp();
			}
			finish();
			break;
		case R.id.btn_ok:
			// Closes only the dialog; the started service keeps downloading.
			finish();
			break;

		default:
			break;
		}
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The callback and URL are set before start, so the download uses this URL and its
			// first progress report reaches this screen.
			updateBinder = (UpdateService.UpdateBinder) service;
			System.out.println("服务启动!!!");
			isBound = true;
			updateBinder.setCallback(progressCallback);
			updateBinder.setDownloadUrl(downloadUrl);
			updateBinder.start();
		}
	};
	private ResultCallback progressCallback = new ResultCallback() {

		@Override
		public void onResult(Object result) {
			// The String "finish" ends the screen. Any other result is cast to Integer, so a
			// result of another type throws ClassCastException.
			if ("finish".equals(result)) {
				finish();
			} else {
				int progress = (Integer) result;
				// The percentage travels as msg.what: a result of 42 shows "42%" and sets the bar
				// to 42.
				progressHandler.sendEmptyMessage(progress);
			}
		}
	};
	/**
	 * This Handler is created while the activity is built on the main thread, so the view updates
	 * run there, whatever thread calls onResult.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			tvProgress.setText(msg.what + "%");
			progressBar.setProgress(msg.what);
		};
	};
}
