/*
 * Hosts the four-tab main screen: onCreate tints the status bar, registers with ActivityStack,
 * builds the tabs, requests runtime permissions and fetches a patch update. The selected tab index
 * is kept in XJBApplication. Tab clicks, onActivityResult, onResume and the static switchTab read
 * or write it, then toggle the selected state of the matching icon and label. The business tab
 * depends on the stored login flag and opens LoginActivity when that flag is absent or false. Back
 * is intercepted so that two presses within two seconds are needed to exit.
 */
package com.lannovan.cmzc.act;

import android.Manifest;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.home.HomeActivity;
import com.lannovan.cmzc.act.market.MarketActivity;
import com.lannovan.cmzc.act.purchase.PurchaseActivity;
import com.lannovan.cmzc.statusbar.StatusBarTinter;
import com.lannovan.cmzc.util.SharedPrefs;
import com.tinkerpatch.sdk.TinkerPatch;

public class MainActivity extends TabActivity {
    private static final int REQUEST_PERMISSIONS = 0x66;

    /**
     * The tags also serve as indicator text; their order matches tabTags and the icon and label
     * arrays, so index n names tab n in all of them.
     */
    public static final String TAB_HOME = "TAB0", TAB_PURCHASE = "TAB1", TAB_MARKET = "TAB2", TAB_BUSINESS = "TAB3";

    /**
     * Static so switchTab can reach them without an instance; they stay empty until onCreate runs,
     * and a later MainActivity instance overwrites them.
     */
    private static TabHost tabHost;
    private static ImageView[] tabIcons;
    private static TextView[] tabLabels;
    private static String[] tabTags = {TAB_HOME, TAB_PURCHASE, TAB_MARKET, TAB_BUSINESS};
    /**
     * Index whose icon and label are deselected on the next switch.
     */
    public int previousTabIndex;
    private int selectedTabIndex;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTinter statusBarTinter = new StatusBarTinter(this);
            statusBarTinter.setStatusBarTintEnabled(true);
            statusBarTinter.setStatusBarTintResource(R.color.header_orange);
        }
        ActivityStack.getInstance().pushActivity(this);
        initTabs();
        checkAndRequestPermissions();

        TinkerPatch.with().fetchPatchUpdate(true);
    }

    @SuppressWarnings("deprecation")
    private void initTabs() {
        tabHost = getTabHost();
        tabHost.setup();
        // Passing the local activity manager is what lets the tabs host activities started from
        // intents.
        tabHost.setup(getLocalActivityManager());
        Intent[] intents = new Intent[4];
        intents[0] = new Intent(this, HomeActivity.class);
        // Marks the child as a tab so BaseActivity skips tinting its window; only the extra's
        // presence is checked.
        intents[0].putExtra("extra_statusbar", false);
        intents[1] = new Intent(this, PurchaseActivity.class);
        intents[1].putExtra("extra_statusbar", false);
        intents[2] = new Intent(this, MarketActivity.class);
        intents[2].putExtra("extra_statusbar", false);
        intents[3] = new Intent(this, BusinessActivity.class);
        intents[3].putExtra("extra_statusbar", false);
        tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(intents[0]));
        tabHost.addTab(tabHost.newTabSpec(TAB_PURCHASE).setIndicator(TAB_PURCHASE).setContent(intents[1]));
        tabHost.addTab(tabHost.newTabSpec(TAB_MARKET).setIndicator(TAB_MARKET).setContent(intents[2]));
        tabHost.addTab(tabHost.newTabSpec(TAB_BUSINESS).setIndicator(TAB_BUSINESS).setContent(intents[3]));

        tabIcons = new ImageView[4];
        tabIcons[0] = (ImageView) findViewById(R.id.iv_home);
        tabIcons[1] = (ImageView) findViewById(R.id.iv_purchase);
        tabIcons[2] = (ImageView) findViewById(R.id.iv_market);
        tabIcons[3] = (ImageView) findViewById(R.id.iv_business);
        tabIcons[0].setSelected(true);
        tabLabels = new TextView[4];
        tabLabels[0] = (TextView) findViewById(R.id.tv_home);
        tabLabels[1] = (TextView) findViewById(R.id.tv_purchase);
        tabLabels[2] = (TextView) findViewById(R.id.tv_market);
        tabLabels[3] = (TextView) findViewById(R.id.tv_business);
        tabLabels[0].setSelected(true);
    }

    public void onTabClicked(View view) {
        // Read from the application, not from this field, so it reflects the last index stored by
        // any path.
        previousTabIndex = XJBApplication.getIns().getTabIndex();
        switch (view.getId()) {
            case R.id.rl_home:
                selectedTabIndex = 0;
                tabHost.setCurrentTabByTag(TAB_HOME);
                break;
            case R.id.rl_purchase:
                selectedTabIndex = 1;
                tabHost.setCurrentTabByTag(TAB_PURCHASE);
                break;
            case R.id.rl_market:
                selectedTabIndex = 2;
                tabHost.setCurrentTabByTag(TAB_MARKET);
                break;
            case R.id.rl_business:
                // When logged out, LoginActivity starts for a result and selectedTabIndex keeps
                // its old value, so the tab does not change here; onActivityResult handles a
                // successful login.
                if (!SharedPrefs.contains(MainActivity.this, "sharedpreference_login_status") || !SharedPrefs.getBoolean(MainActivity.this, "sharedpreference_login_status")) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 1);
                    break;
                }
                selectedTabIndex = 3;
                tabHost.setCurrentTabByTag(TAB_BUSINESS);
                break;
        }
        // If a logged-out user's index still reads 3 it is reset to the stored one; otherwise the
        // index is stored. Example: logged out on Home (0), tap Business, index stays 0 and is
        // stored again, so icon 0 stays selected.
        if (!(SharedPrefs.contains(MainActivity.this, "sharedpreference_login_status") && SharedPrefs.getBoolean(MainActivity.this, "sharedpreference_login_status")) && 3 == selectedTabIndex) {
            selectedTabIndex = XJBApplication.getIns().getTabIndex();
        } else {
            XJBApplication.getIns().setTabIndex(selectedTabIndex);
        }
        // Deselecting before selecting means that when both indices are equal, the item ends up
        // selected.
        tabIcons[previousTabIndex].setSelected(false);
        tabIcons[selectedTabIndex].setSelected(true);
        tabLabels[previousTabIndex].setSelected(false);
        tabLabels[selectedTabIndex].setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // Any RESULT_OK, whatever the request code, stores the business tab; onResume,
                // which follows, switches to it.
                XJBApplication.getIns().setTabIndex(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the stored index on every resume. Example: previous is 0 and stored is 3 after
        // login, so tab 3 shows, icon 0 is cleared, icon 3 is set and previous becomes 3.
        selectedTabIndex = XJBApplication.getIns().getTabIndex();
        tabHost.setCurrentTabByTag(tabTags[selectedTabIndex]);
        tabIcons[previousTabIndex].setSelected(false);
        tabIcons[selectedTabIndex].setSelected(true);
        tabLabels[previousTabIndex].setSelected(false);
        tabLabels[selectedTabIndex].setSelected(true);
        previousTabIndex = selectedTabIndex;
    }

    /**
     * pIndex and cIndex must be 0 to 3, and onCreate must already have filled the static views;
     * previousTabIndex is not changed, so onResume later clears whatever index it still holds.
     */
    public static void switchTab(Context context, int pIndex, int cIndex) {
        XJBApplication.getIns().setTabIndex(cIndex);
        tabHost.setCurrentTabByTag(tabTags[cIndex]);

        tabIcons[pIndex].setSelected(false);
        tabIcons[cIndex].setSelected(true);
        tabLabels[pIndex].setSelected(false);
        tabLabels[cIndex].setSelected(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean intercept = false;
        // Every back event is consumed, both down and up; only the first down without repeats
        // counts as a press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                handleBackPress();
            }
            intercept = true;
        } else {
            intercept = super.dispatchKeyEvent(event);
        }
        return intercept;
    }

    private void handleBackPress() {
        /** 连续按退出 退出程序 */
        long backPressTime = System.currentTimeMillis();
        // Example: presses at 10000 ms and 11500 ms are 1500 apart, within 2000, so the second
        // exits; at 12500 ms the gap is 2500, so the prompt shows again and the timer restarts.
        // lastBackPressTime starts at 0, so the first press always prompts.
        if (backPressTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = backPressTime;
        } else {
            ActivityStack.getInstance().exitApp(this);
        }
    }

    public void setPreviousTabIndex(int previousTabIndex) {
        this.previousTabIndex = previousTabIndex;
    }

    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only CAMERA is checked; when it is missing, all four permissions are requested
            // together.
            if (!(getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Results for this request code are consumed with no further action; other codes go to
            // super.
            case REQUEST_PERMISSIONS: {
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
