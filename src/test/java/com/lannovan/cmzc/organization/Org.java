package com.lannovan.cmzc.organization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.testserver.Wait;
import com.lannovan.cmzc.util.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the organisation tests share: let time pass, wait for the server, type, click, read texts and toasts. */
final class Org {
    private Org() {}

    /** The member id the account tab stores after loading the account (HyId of every organisation request). */
    static void member(String userId) {
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "sharedpreference_user_id", userId);
    }

    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the server's answers, letting the screens' delayed work run meanwhile. */
    static void until(BooleanSupplier cond) throws InterruptedException {
        Wait.until(() -> {
            settle(20);
            return cond.getAsBoolean();
        });
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Ends the screens a test opened: their EventBus subscriptions would outlive the test otherwise. */
    static void closeAll() {
        for (ActivityController<?> c : OPENED) c.pause().stop().destroy();
        OPENED.clear();
    }

    /** Opens the screen an intent the app started names. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts (after a server answer). */
    static Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = started()) != null);
        return next[0];
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Forgets the activities started so far. */
    static void forgetStarted() {
        while (started() != null) { }
    }

    static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The view of the hosted fragment of that class. */
    static View fragment(FragmentActivity host, Class<? extends Fragment> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks and returns the next toast, shown at once or after the server answered. */
    static String toastAfterClick(View root, int id) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        root.findViewById(id).performClick();
        until(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the visible view under root that shows exactly this text. */
    static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** A list's data rows (headers and footers left out). */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the list's end (which loads the next page) and returns the rows it has. */
    static int scrolledToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        return rows(list);
    }

    /** The laid-out view of a data row. */
    static View row(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.setSelection(position);
        settle(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
