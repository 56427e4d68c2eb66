/*
 * Shows the splash layout for one second, then opens the main screen or the guide screen depending
 * on a stored boolean flag. While it waits, a background thread copies a bundled share image from
 * assets to a fixed file path. When the guide has not been seen, onCreate also hands the raw
 * province resource to AreaDataManager on the main thread. The delayed navigation and the copy
 * thread run independently, so the next screen may open before the copy has finished.
 */
package com.lannovan.cmzc.act.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.data.AreaDataManager;
import com.lannovan.cmzc.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

/**
 * splash
 */

public class SplashActivity extends BaseActivity {
    /**
     * Set only when the guide has not been seen; otherwise it stays null.
     */
    AreaDataManager areaManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // True only when the key exists and holds true, so a missing key counts as not seen and a
        // fresh install goes to the guide.
        boolean guideSeen = SharedPrefs.contains(this, "sharedpreference_is_first_guide")
                && SharedPrefs.getBoolean(this, "sharedpreference_is_first_guide");
        // The Handler is created on the main thread, so the Runnable runs there after 1000 ms.
        // Both branches call finish, which takes the splash off the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideSeen) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
        downloadShareImage();
        if (!guideSeen) {
            areaManager = AreaDataManager.getInstance(this);
            // This runs synchronously inside onCreate, so the area data reaches saveData before
            // the delayed navigation can fire.
            InputStream inputStream = this.getResources().openRawResource(R.raw.province);
            areaManager.saveData(inputStream, AreaDataManager.FILE_NAME,
                    AreaDataManager.FILE_PATH);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the Activity's default key
        // handling, including back, is skipped while the splash is shown.
        return false;
    }
    /**
     * Runs the copy on a separate thread, so onCreate returns without waiting for the asset read
     * or the file write.
     */
    private void downloadShareImage() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    InputStream inputStream = getApplicationContext().getAssets()
                            .open("shareImage.png");
                    File file = new File(ApiConstants.SHARE_IMAGE_PATH);
                    // The copy happens only when the target file is missing, so an existing image
                    // is kept as it is. Parent directories are created first because
                    // FileOutputStream does not create them.
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        OutputStream outputStream = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        while(true) {
                            int read = inputStream.read(b);
                            if (read == -1) {
                                break;
                            }
                            // A zero-length read is retried as a single-byte read so the loop
                            // still advances. A negative result from that read ends the copy, just
                            // as -1 does.
                            if (read == 0) {
                                int single = inputStream.read();
                                if (single < 0) {//end of file
                                    break;
                                }//else - allow it to go through and write
                                outputStream.write(single);
                            } else {
                                outputStream.write(b, 0, read);
                            }
                        }
                        outputStream.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();

                } catch (final IOException e) {
                    // An I/O error is printed and ends the copy. Nothing in the splash flow waits
                    // for the copy or checks its result.
                    e.printStackTrace();
                }

            }
        }).start();

    }
}
