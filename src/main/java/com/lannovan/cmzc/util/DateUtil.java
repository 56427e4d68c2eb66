/*
 * Each method builds its own SimpleDateFormat, because that class is not thread-safe and a shared
 * instance could corrupt results. Locale.CHINA fixes the format and parse rules no matter what the
 * device locale is, while the device's default time zone still applies.
 */
package com.lannovan.cmzc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化与解析，服务端时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 今天，yyyyMMdd
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * 当前日期，yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 时间字符串转毫秒数，无法解析时返回 0
     */
    public static long parseTimeIntoLong(String time) {
        try {
            // parse(String) reads only a leading match, so text after the seconds part is ignored;
            // a null time throws NullPointerException, which is not caught.
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 时间字符串转显示用的 yyyy-MM-dd HH:mm，无法解析时原样返回
     */
    public static String parseTimeIntoTime(String time) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time);
            // Drops the seconds, and text that cannot be parsed is returned unchanged.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
