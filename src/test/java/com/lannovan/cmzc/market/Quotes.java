package com.lannovan.cmzc.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.testserver.Wait;

import de.tavendo.autobahn.WebSocketConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers of the market screens: time, the server's answers, texts, started screens, closing the sockets. */
final class Quotes {
    private Quotes() {}

    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for answers of the server replacement (HTTP and WebSocket), laying the screen out meanwhile. */
    static void until(BooleanSupplier cond) throws InterruptedException {
        Wait.until(() -> {
            settle(20);
            return cond.getAsBoolean();
        }, 20_000);
    }

    /** Opens a product's quote and waits for the quote push and the minute chart. */
    static ActivityController<MarketDetailActivity> quote(String code) throws InterruptedException {
        ActivityController<MarketDetailActivity> c = Robolectric.buildActivity(MarketDetailActivity.class,
                new Intent().putExtra("extra_market_product_code", code)).setup();
        until(() -> view(c.get(), R.id.tv_now_price).getText().length() > 0
                && c.get().findViewById(R.id.ll_min_chart).getVisibility() == View.VISIBLE);
        return c;
    }

    static TextView view(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** The texts of the views, joined by spaces. */
    static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : " ").append(view(a, id).getText());
        return sb.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int color(Activity a, int id) {
        return view(a, id).getCurrentTextColor();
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

    /** The row view of an adapter position (the list scrolls to it). */
    static View row(ListView list, int position) {
        list.setSelection(position);
        settle(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void forgetStarted() {
        while (started() != null) {
            // drop what earlier steps started
        }
    }

    /** Pauses and destroys the screen, then waits until its sockets are closed, so no callback reaches a later test. */
    static void close(ActivityController<? extends Activity> c) throws Exception {
        c.pause().stop().destroy();
        for (Class<?> k = c.get().getClass(); k != Activity.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getType() != WebSocketConnection.class) continue;
                f.setAccessible(true);
                WebSocketConnection ws = (WebSocketConnection) f.get(c.get());
                Wait.until(() -> !ws.isConnected());
            }
        }
        Thread.sleep(50);
        settle(100);
    }
}
