package com.lannovan.cmzc.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.home.HomeActivity;
import com.lannovan.cmzc.testserver.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers of the home screens: open the app's main screen, let time pass, wait, pull, read texts. */
final class HomeScreens {
    private HomeScreens() {}

    /** The app's main screen; Home is its tab 0 and refreshes 500 ms after opening. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(600);
        return main;
    }

    static HomeActivity home(MainActivity main) {
        return (HomeActivity) current(main);
    }

    static Activity current(MainActivity main) {
        return ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for answers of the server replacement, laying the screen out meanwhile. */
    static void until(BooleanSupplier cond) throws InterruptedException {
        Wait.until(() -> {
            settle(20);
            return cond.getAsBoolean();
        });
    }

    /** A finger pulls the page down far enough to refresh (starting below the notice bar), and lets go. */
    static void pullDown(View view) {
        int far = 3 * view.getResources().getDimensionPixelSize(R.dimen.widget_pull_header_height);
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 150, 150 + far};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int k = 0; k < ys.length; k++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, actions[k], 50, ys[k], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 150 + far, 0));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clicks a view and returns the activity that click started (null when none). */
    static Intent click(View v) {
        v.performClick();
        settle(20);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent click(Activity a, int id) {
        return click(a.findViewById(id));
    }

    static String url(Intent intent) {
        return intent.getStringExtra("extra_weburl");
    }

    static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
