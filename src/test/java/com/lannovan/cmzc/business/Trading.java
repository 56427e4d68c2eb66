package com.lannovan.cmzc.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.testserver.Session;
import com.lannovan.cmzc.testserver.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers of the business screens: log in, open a screen, wait for the server, type, click, read. */
final class Trading {
    private Trading() {}

    /** Server back to the seed with prices held still, and the seeded account logged in through the app. */
    static void loggedIn(String phone) {
        LoopbackServer.reset();
        LoopbackServer.setTickMillis(0);
        Session.login(phone, Session.PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        settle(600);  // the lists refresh 500 ms after opening
        return a;
    }

    /** Lets delayed work run (auto refresh after 500 ms, layout). */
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

    /** Waits until a new toast shows and returns its text. */
    static String toastAfter(Runnable action) throws InterruptedException {
        int before = ShadowToast.shownToastCount();
        action.run();
        until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user taps the tab strip of a tabbed screen (IndicatorFragmentActivity). */
    static void selectTab(Activity a, int index) {
        ((TabLayout) a.findViewById(R.id.tl_indicator)).getTabAt(index).select();
        settle(600);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The texts of these views under root, joined by spaces. */
    static String texts(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : " ").append(text(root, id));
        return sb.toString();
    }

    static String texts(Activity a, int... ids) {
        return texts(a.getWindow().getDecorView(), ids);
    }

    /** Clicks a view and returns the activity that click started (null when none). */
    static Intent click(View v) {
        v.performClick();
        settle(20);
        return started();
    }

    static Intent click(Activity a, int id) {
        return click(a.findViewById(id));
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    static String url(Intent intent) {
        return intent.getStringExtra("extra_weburl");
    }

    /** The content of the dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The list of a pull-to-refresh list (the rows laid out). */
    static ListView list(View pullList) {
        return (ListView) ((com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView) pullList).getRefreshableView();
    }

    /** Rows of a list without its header and footer views. */
    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user scrolls the list to its end (a list that has more pages loads the next one). */
    static void scrollToEnd(ListView list) {
        settle(20);
        for (int k = 0; k < 60 && list.canScrollVertically(1); k++) {
            list.scrollListBy(list.getHeight() / 2);
            settle(20);
        }
    }

    /** The texts of these views in row `position` (header rows counted) as the list's adapter draws it. */
    static String cells(ListView list, int position, int... ids) {
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    /** The first row (header rows counted) whose cells read `row`, or -1. */
    static int find(ListView list, String row, int... ids) {
        for (int k = list.getHeaderViewsCount(); k < list.getAdapter().getCount() - list.getFooterViewsCount(); k++)
            if (cells(list, k, ids).equals(row)) return k;
        return -1;
    }

    /** The user taps row `position` of a list and the activity it started is returned. */
    static Intent tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(20);
        return started();
    }

    /** A finger pulls the view down far enough to refresh, and lets go. */
    static void pullDown(View view) {
        int far = 3 * view.getResources().getDimensionPixelSize(R.dimen.widget_pull_header_height);
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 60 + far};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int k = 0; k < ys.length; k++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, actions[k], 50, ys[k], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 60 + far, 0));
    }
}
