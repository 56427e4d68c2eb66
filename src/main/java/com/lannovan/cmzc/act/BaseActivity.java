/*
 * Base for the app's activities: onCreate tints the status bar unless the launching intent carries
 * the status-bar extra, runs the three init hooks, builds the loading dialog, then pushes the
 * activity onto the shared ActivityStack. Subclasses also get toast helpers, guarded show and
 * dismiss for the loading dialog, and a setter for the refresh-time label of pull-to-refresh
 * views.
 */
package com.lannovan.cmzc.act;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.statusbar.StatusBarTinter;
import com.lannovan.cmzc.widget.customdialog.LoadingDialog;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    public final String tag = getClass().getSimpleName();
    private LoadingDialog loadingDialog;

    /**
     * Formats as two-digit month-day and 24-hour time, with no year; used only by formatTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLocalClassName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the presence of the extra is tested, so tab children started with it set to
            // false still skip tinting and leave it to the host window.
            if (!getIntent().hasExtra("extra_statusbar")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                StatusBarTinter statusBarTinter = new StatusBarTinter(this);
                statusBarTinter.setStatusBarTintEnabled(true);
                statusBarTinter.setStatusBarTintResource(R.color.header_orange);
            }
        }
        // The hooks run inside super.onCreate, so a subclass that calls setContentView after
        // super.onCreate has no inflated views yet when they run.
        initViews();
        initData();
        initListeners();
        // Built after the hooks, so a showLoadingDialog call from a hook finds it null and does
        // nothing.
        loadingDialog = new LoadingDialog(this, "正在加载中…");
        registerActivity();
    }

    protected void initViews() {
    }

    ;

    protected void initData() {
    }

    ;

    protected void initListeners() {
    }

    ;

    public void registerActivity() {
        ActivityStack.getInstance().pushActivity(BaseActivity.this);
    }

    /**
     * Finishes every activity held by ActivityStack rather than removing only this one.
     */
    public void unregisterActivity() {
        ActivityStack.getInstance().finishAllActivities();
    }

    public void goBack(View view) {
        finish();
    }

    public void showShortToast(String text) {
        Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(int textId) {
        Toast.makeText(BaseActivity.this, textId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String text) {
        Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
    }

    public void showLongToast(int textId) {
        Toast.makeText(BaseActivity.this, textId, Toast.LENGTH_LONG).show();
    }

    public void showLoadingDialog() {
        // Shows only when the dialog exists and is not already visible, so repeated calls do not
        // stack.
        if (!(loadingDialog == null || loadingDialog.isShowing()))
            loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Dismisses only when the dialog exists and is currently showing.
        if (!(loadingDialog == null || !loadingDialog.isShowing()))
            loadingDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void updateRefreshTime(PullToRefreshBase baseView) {
        baseView.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
    }

    private String formatTime(long time) {
        // A time of 0 yields an empty label; any other millisecond value, such as the current
        // time, is formatted.
        return 0 == time ? "" : dateFormat.format(new Date(time));
    }
}
