/*
 * Holds null-safe validators backed by precompiled regular expressions, plus an amount formatter
 * that scales large values to 万 or 亿.
 */
package com.lannovan.cmzc.util;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串校验与格式化
 */
public class StringUtils {

    // 手机号：1 开头的 11 位数字
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 密码：字母开头，6-18 位字母和数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z][A-Za-z0-9]{5,17}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isMobile(String phone) {
        // The second digit must be 3 to 9, so a number starting with "12" fails; null returns
        // false.
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        // The first character counts toward the length, so the total is 6 to 18 characters.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 金额显示：过亿以“亿”、过万以“万”为单位，保留两位小数
     */
    public static String formatAmount(double amount) {
        DecimalFormat format = new DecimalFormat("0.00");
        // The absolute value is tested so negative amounts scale the same way, e.g. -250,000,000
        // gives "-2.50亿".
        if (Math.abs(amount) >= 100000000) {
            return format.format(amount / 100000000) + "亿";
        } else if (Math.abs(amount) >= 10000) {
            // Example: 123456 / 10000 = 12.3456, shown as "12.35万".
            return format.format(amount / 10000) + "万";
        }
        return format.format(amount);
    }
}
