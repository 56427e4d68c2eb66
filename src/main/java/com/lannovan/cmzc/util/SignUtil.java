/*
 * Builds a request signature by appending the constant key to the caller's content, hashing the
 * UTF-8 bytes with MD5 and writing the digest as hex.
 */
package com.lannovan.cmzc.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 机构接口签名：sign = MD5(data + timestamp + KEY)，UTF-8，32 位小写十六进制
 */
public class SignUtil {

    public static final String KEY = "cmzc-app-api-key";

    /**
     * @param content 请求的 data 字符串与 timestamp 拼接
     */
    public static String sign(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The caller supplies data plus timestamp, and the key is appended here, so callers
            // must not add it themselves.
            byte[] digest = md5.digest((content + KEY).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids negative values, and %02x pads to two digits, e.g. byte
                // 0x0a becomes "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are wrapped as unchecked, so callers need no try/catch.
            throw new IllegalStateException(e);
        }
    }
}
