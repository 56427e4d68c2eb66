package com.lannovan.cmzc.account;

import android.app.Activity;
import android.widget.TextView;

import com.lannovan.cmzc.testserver.Wait;

import org.robolectric.shadows.ShadowToast;

/** Small steps the account tests share: type into a field, click and read the toast that follows. */
final class Ui {
    private Ui() {}

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the text of the next toast (shown at once or after a server answer). */
    static String toastAfterClick(Activity a, int id) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }
}
