package com.lannovan.cmzc.analyst;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.testserver.Wait;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers of the analyst, web and news screens: let time pass, wait for the server, scroll, read texts. */
public final class Screens {
    private Screens() {}

    /** Lets the screen's delayed work run (auto refresh after 500 ms, layout). */
    public static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for answers of the server replacement, laying the screen out meanwhile. */
    public static void until(BooleanSupplier cond) throws InterruptedException {
        Wait.until(() -> {
            settle(20);
            return cond.getAsBoolean();
        });
    }

    /** Clicks the view and waits for the next toast; returns its text. */
    public static String toastAfter(View v) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        v.performClick();
        until(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A finger scrolls the list up until its last row shows. */
    public static void scrollToEnd(ListView list) {
        for (int k = 0; k < 30 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            list.scrollListBy(list.getHeight() / 2);
            settle(20);
        }
    }

    /** Taps row `position` of the list (header rows counted), as a finger would. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        settle(20);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle(20);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a visible TextView under root shows this text (line breaks of HTML paragraphs aside). */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().replaceAll("\\s", ""))) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** The next activity the app started (null when none). */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
