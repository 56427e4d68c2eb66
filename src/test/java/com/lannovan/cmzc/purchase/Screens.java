package com.lannovan.cmzc.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.testserver.Wait;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers of the purchase screens: let time pass, wait for the server, pull a list down, read texts. */
final class Screens {
    private Screens() {}

    /** Lets the screen's delayed work run (auto refresh after 500 ms, layout). */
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

    /** A finger pulls the list down from its top far enough to refresh, and lets go. */
    static void pullDown(PullToRefreshBase<?> refresh) {
        int far = 3 * RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.widget_pull_header_height);
        float y = ((View) refresh.getRefreshableView().getParent()).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y + 50, y + 50 + far, y + 50 + far};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, actions[k], 50, ys[k], 0));
    }

    /** A finger scrolls the list up to its end. */
    static void scrollToEnd(ListView list) {
        settle(20);
        for (int k = 0; k < 60 && list.canScrollVertically(1); k++) {
            list.scrollListBy(list.getHeight() / 2);
            settle(20);
        }
    }

    /** A finger scrolls the list back to its top. */
    static void scrollToTop(ListView list) {
        for (int k = 0; k < 60 && list.canScrollVertically(-1); k++) {
            list.scrollListBy(-list.getHeight() / 2);
            settle(20);
        }
    }

    /** The laid-out row at a list position, scrolled into sight. */
    static View row(ListView list, int position) {
        scrollToTop(list);
        for (int k = 0; k < 60 && list.getLastVisiblePosition() < position; k++) {
            list.scrollListBy(list.getHeight() / 2);
            settle(20);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of a TextView inside a view. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a visible TextView under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** The next activity the app started (null when none). */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
