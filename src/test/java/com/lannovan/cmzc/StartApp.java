package com.lannovan.cmzc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannovan.cmzc.act.common.SplashActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part of launching the app, as the launcher does, under Robolectric with the server
 * replacement running. Run only by the README's start command (its name keeps it out of the test run):
 * mvn -B test -Dtest=StartApp [-Dstart.guideSeen=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LoopbackServer.ensureStarted();
        if (Boolean.getBoolean("start.guideSeen")) {
            SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "sharedpreference_is_first_guide", true);
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // follow the activities each screen starts until one waits for the user
        for (Intent next = settle(); next != null; next = settle()) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        if (screen instanceof android.app.ActivityGroup) {            // a tab host: its current tab's texts
            Activity tab = ((android.app.ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
            System.out.println("== " + screen.getClass().getSimpleName() + (tab == null ? "" : " / " + tab.getClass().getSimpleName()));
        } else {
            System.out.println("== " + screen.getClass().getSimpleName());
        }
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Lets the screen run for two seconds (the splash waits one), then answers the app's activity it started, if any
     * (a system screen, such as the permissions request, is left to the system).
     */
    private static Intent settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
