/*
 * Shows the about layout and acts on results from activities it started. RESULT_OK toasts the
 * stored access token, and RESULT_CANCELED closes this screen.
 */
package com.lannovan.cmzc.act.common;

import android.content.Intent;
import android.os.Bundle;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.util.SharedPrefs;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is examined, so every requestCode is handled alike; other codes fall
        // through to the superclass call.
        switch (resultCode) {
            case RESULT_OK:
                String token = SharedPrefs.getString(this, "sharedpreference_access_token");
                showLongToast(token);
                break;
            case RESULT_CANCELED:
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
