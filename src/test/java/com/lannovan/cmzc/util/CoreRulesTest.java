/*
 * Plain JUnit checks, with no Android runtime, of the pure StringUtils, SignUtil and DateUtil
 * functions the screens use for input checks, request signing, dates and amounts.
 */
package com.lannovan.cmzc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * Rules the screens rest on: input checks, signature, date and amount formats.
 */
public class CoreRulesTest {

    @Test
    public void phonePasswordAndEmailRules() {
        // 11 digits led by 13 pass; a 12 lead, 10 or 12 digits, and null fail.
        assertTrue(StringUtils.isMobile("13812345678"));
        assertFalse(StringUtils.isMobile("12812345678"));
        assertFalse(StringUtils.isMobile("1381234567"));
        assertFalse(StringUtils.isMobile("138123456789"));
        assertFalse(StringUtils.isMobile(null));

        // Lengths 6 and 18 pass, 5 and 19 fail; a digit-led password and one holding an underscore
        // fail too.
        assertTrue(StringUtils.isValidPassword("a12345"));
        assertTrue(StringUtils.isValidPassword("Abcdefghij12345678"));
        assertFalse(StringUtils.isValidPassword("Abcdefghij123456789"));
        assertFalse(StringUtils.isValidPassword("a1234"));
        assertFalse(StringUtils.isValidPassword("123456a"));
        assertFalse(StringUtils.isValidPassword("a12_345"));

        assertTrue(StringUtils.isEmail("user@example.com"));
        assertFalse(StringUtils.isEmail("user@"));
        assertFalse(StringUtils.isEmail("user.example.com"));

        // Only null and "" count as empty; a single space counts as text.
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));
    }

    @Test
    public void signIsMd5OfDataTimestampAndKey() {
        // sign is given the data with the millisecond timestamp appended and must return these
        // fixed 32-hex digests; the second case passes only the timestamp.
        assertEquals("1a86865b86b1a2c4bf47ec0907f14705", SignUtil.sign("{\"HyId\":\"1001\"}" + "1500000000000"));
        assertEquals("062e07a238b064e72bec77cc2ddbbc7a", SignUtil.sign("" + "1500000000000"));
    }

    @Test
    public void dateAndAmountFormats() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the expected value matches a parse
        // at second precision.
        calendar.clear();
        calendar.set(2017, Calendar.JUNE, 1, 9, 30, 5);
        assertEquals(calendar.getTimeInMillis(), DateUtil.parseTimeIntoLong("2017-06-01 09:30:05"));
        // Unparseable input gives 0 from the long parser and comes back unchanged from the minute
        // formatter.
        assertEquals(0, DateUtil.parseTimeIntoLong("bad"));
        assertEquals("2017-06-01 09:30", DateUtil.parseTimeIntoTime("2017-06-01 09:30:05"));
        assertEquals("bad", DateUtil.parseTimeIntoTime("bad"));
        assertTrue(DateUtil.getToday().matches("\\d{8}"));
        assertTrue(DateUtil.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));

        // 123456789 becomes 1.23亿, 50000 becomes 5.00万, 99.5 stays plain with two decimals.
        assertEquals("1.23亿", StringUtils.formatAmount(123456789.0));
        assertEquals("5.00万", StringUtils.formatAmount(50000));
        assertEquals("99.50", StringUtils.formatAmount(99.5f));
    }
}
