/*
 * Stacks a colored view over the top of the decor view at the height of the status bar. The
 * constructor adds the view hidden; enabling it shows the view and pads the content down by the
 * same height. The view shows through only when setTranslucent(true) has made the system status
 * bar transparent.
 */
package com.lannovan.cmzc.statusbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏着色：在透明状态栏下方铺一块状态栏高度的色块，启用时内容下移一个状态栏高度
 */
public class StatusBarTinter {

    private final Activity activity;
    private final View tintView;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
        int height = 0;
        // Reads the platform dimen by name; when it is not found the height stays 0, so the tint
        // view has no height and enabling it adds no padding.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Sets the top padding to the tint height and also resets the other three paddings of the
        // content view to 0.
        activity.getWindow().findViewById(android.R.id.content).setPadding(0, enabled ? tintView.getLayoutParams().height : 0, 0, 0);
    }

    public void setStatusBarTintResource(int colorRes) {
        tintView.setBackgroundResource(colorRes);
    }

    public void setTranslucent(boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
