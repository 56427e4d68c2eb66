/*
 * Tests the code keypad screen against the loopback server. seed builds a fresh keypad before each
 * test. type clicks one digit button per character, and code reads the entry field. Each test then
 * checks the entry, the Intent started through started(), or whether the keypad is finishing.
 */
package com.lannovan.cmzc.market;

import static com.lannovan.cmzc.market.Quotes.started;
import static com.lannovan.cmzc.market.Quotes.until;
import static com.lannovan.cmzc.market.Quotes.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.market.DigitKeyboardPopWindowActivity;
import com.lannovan.cmzc.act.market.MarketDetailActivity;
import com.lannovan.cmzc.testserver.LoopbackServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** M2: the code keypad, and the checks of the look-up. */
@RunWith(RobolectricTestRunner.class)
public class CodeLookupTest {

    /**
     * Ordered by digit value, so DIGITS[c - '0'] maps '0' to '9' to their buttons; any other
     * character would index out of range.
     */
    private static final int[] DIGITS = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
            R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};

    private DigitKeyboardPopWindowActivity keypad;

    @BeforeClass
    public static void server() throws Exception {
        LoopbackServer.ensureStarted();
    }

    @Before
    public void seed() {
        LoopbackServer.reset();
        // A new keypad per test, so typed digits never carry over.
        keypad = Robolectric.buildActivity(DigitKeyboardPopWindowActivity.class).setup().get();
    }

    private void type(String digits) {
        for (char c : digits.toCharArray()) keypad.findViewById(DIGITS[c - '0']).performClick();
    }

    private String code() {
        return view(keypad, R.id.et_code).getText().toString();
    }

    @Test
    public void lookUpCode() throws Exception {
        type("100002");
        keypad.findViewById(R.id.btn_sure).performClick();
        // The keypad finishes only after the look-up has answered, so the test waits on
        // isFinishing before reading the started Intent.
        until(keypad::isFinishing);
        Intent detail = started();
        assertEquals(MarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100002", detail.getStringExtra("extra_market_product_code"));
    }

    @Test
    public void keypadChecks() throws Exception {
        // six digits at most; 退格 takes the last, 清空 all, 退格 on nothing does nothing
        type("1000019");
        assertEquals("100001", code());
        keypad.findViewById(R.id.btn_backspace).performClick();
        assertEquals("10000", code());
        keypad.findViewById(R.id.btn_clear).performClick();
        keypad.findViewById(R.id.btn_backspace).performClick();
        assertEquals("", code());

        // a code the server does not know: the notice, the keypad stays
        type("999999");
        keypad.findViewById(R.id.btn_sure).performClick();
        until(() -> "您输入的代码有误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(keypad.isFinishing());
        // No detail screen was started for the unknown code.
        assertNull(started());

        // a tap outside the keys closes it
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10), outside the keys, is enough to finish the keypad.
        keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(keypad.isFinishing());
    }
}
