/*
 * Drives the app's shell under Robolectric against the loopback server: splash routing with and
 * without the guide flag, the guide's pager and dots, tab switching in MainActivity and
 * back-to-exit. Each test builds its activity afresh and checks navigation by popping the next
 * started intent from the application's shadow. The server starts once per class and is reset
 * before each test. Delayed work such as the splash's wait is run by idling the main looper for a
 * second instead of sleeping.
 */
package com.lannovan.cmzc.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.market.MarketActivity;
import com.lannovan.cmzc.act.common.GuideActivity;
import com.lannovan.cmzc.act.common.SplashActivity;
import com.lannovan.cmzc.act.home.HomeActivity;
import com.lannovan.cmzc.act.purchase.PurchaseActivity;
import com.lannovan.cmzc.data.AreaDataManager;
import com.lannovan.cmzc.testserver.LoopbackServer;
import com.lannovan.cmzc.util.SharedPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The shell: splash, guide, the main tabs, exit (jobs S1–S6). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
    }

    /**
     * Pops one intent off the application's queue of started activities, so each call sees the
     * next start and null once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheGuideOnAFirstRunAndCopiesItsData() throws Exception {
        ReflectionHelpers.setStaticField(AreaDataManager.class, "instance", null); // this test's application
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A full back press, down and up, is sent before the delay has run, so the checks that
        // follow show neither event closes the splash or starts anything.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());                                   // back swallowed
        assertEquals(null, nextStarted());
        // One second of looper time runs the splash's delayed navigation; with no guide flag
        // stored, the guide is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The area data file must already sit under the files directory by the time the guide has
        // been started.
        assertTrue(new File(new File(splash.getFilesDir(), AreaDataManager.FILE_PATH), AreaDataManager.FILE_NAME).exists());
        // The share image is written off the main thread, so it is polled in real time for up to 5
        // seconds; if it never shows up, length() gives 0 and the assertion fails.
        long end = System.currentTimeMillis() + 5000;
        while (!new File(ApiConstants.SHARE_IMAGE_PATH).exists() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(new File(ApiConstants.SHARE_IMAGE_PATH).length() > 0);
    }

    @Test
    public void splashOpensMainOnceTheGuideWasSeen() {
        // With the guide flag stored as true, the same delay leads to MainActivity instead.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "sharedpreference_is_first_guide", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guideDotsFollowThePagesAndEnterOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        View enter = guide.findViewById(R.id.btn_enter);
        // Four guide pages; moving to the last (index 3) must mark dot 3 selected, leave dot 0
        // normal and show the enter button.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        android.view.ViewGroup dots = (android.view.ViewGroup) guide.findViewById(R.id.viewGroup);
        assertEquals(R.mipmap.guide_indicater_selected, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.guide_indicater_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // Entering stores the same flag that makes the splash skip the guide next time.
        assertTrue(SharedPrefs.getBoolean(guide, "sharedpreference_is_first_guide"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tabsSwitchAndTheTabIsRestoredOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The home tab is current right after setup.
        assertTrue(main.getCurrentActivity() instanceof HomeActivity);
        main.findViewById(R.id.rl_purchase).performClick();
        assertTrue(main.getCurrentActivity() instanceof PurchaseActivity);
        assertTrue(main.findViewById(R.id.tv_purchase).isSelected());
        assertFalse(main.findViewById(R.id.tv_home).isSelected());
        // Tapping the business tab while logged out leaves the purchase tab current, as the next
        // check shows.
        main.findViewById(R.id.rl_business).performClick();               // not logged in: LoginActivity (LoginTest)
        assertTrue(main.getCurrentActivity() instanceof PurchaseActivity);
        // The tab index stored on the application is read back on resume: index 2 selects the
        // market tab.
        XJBApplication.getIns().setTabIndex(2);                           // another screen switched the tab
        controller.pause().resume();
        assertTrue(main.getCurrentActivity() instanceof MarketActivity);
        // Runs the rest of the lifecycle so the tab activities hosted by MainActivity are ended
        // within this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void backTwiceExitsAndPermissionsAreAskedFor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // containsAll allows further permissions in the request besides camera and phone call.
        assertTrue(Arrays.asList(shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)));
        // Only down events are sent: the first shows the exit toast and keeps the screen, the
        // second finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertNotNull(XJBApplication.getIns());
    }
}
