/*
 * Gates an action behind a valid login, using login state kept in SharedPrefs. If the stored login
 * flag is false, the login screen opens. If the token is still within its lifetime, the callback
 * runs at once. Otherwise the stored refresh token is POSTed as JSON. A good reply saves the new
 * tokens and a fresh login date, then runs the callback, and any other outcome opens the login
 * screen. isTokenExpired reads the login date and lifetime that the refresh writes. The callback
 * is never run on a path that opens the login screen.
 */
package com.lannovan.cmzc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * 登录检查：已登录时执行回调（令牌过期先刷新），未登录或刷新失败时打开登录页
 */
public class LoginUtils {

    /**
     * Request code used when the caller is an Activity, so its onActivityResult can recognise the
     * return from the login screen.
     */
    public static final int REQUEST_CODE_LOGIN = 0x65;
    public static final String REFRESH_TOKEN_URL = "https://api.app.example/api/user/refreshtoken";

    public static void checkLoginAndRefresh(final Context context, final LoginCallback callback) {
        // A missing flag reads as false, so a user who has never logged in goes straight to the
        // login screen.
        if (!SharedPrefs.getBoolean(context, "sharedpreference_login_status")) {
            startLogin(context);
        } else if (!isTokenExpired(context)) {
            callback.onComplete();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // If no refresh token is stored, an empty string is sent and the server decides the
            // outcome.
            params.put("refresh_token", SharedPrefs.getString(context, "sharedpreference_refresh_token"));
            String json = new Gson().toJson(params);
            new AsyncHttpClient().post(context, REFRESH_TOKEN_URL, new ByteArrayEntity(json.getBytes()),
                    "application/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            JSONObject data = response.optJSONObject("data");
                            // Only errcode 0 with a data object counts as success; a reply without
                            // errcode defaults to -1 and is treated as a failure.
                            if (response.optInt("errcode", -1) == 0 && data != null) {
                                SharedPrefs.putString(context, "sharedpreference_access_token", data.optString("access_token"));
                                SharedPrefs.putString(context, "sharedpreference_refresh_token", data.optString("refresh_token"));
                                SharedPrefs.putString(context, "sharedpreference_expires_in", data.optString("expires_in"));
                                // The login date is reset to now so that the new expires_in is
                                // measured from this refresh.
                                SharedPrefs.putString(context, "sharedpreference_login_date", String.valueOf(System.currentTimeMillis()));
                                callback.onComplete();
                            } else {
                                startLogin(context);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            startLogin(context);
                        }
                    });
        }
    }

    /**
     * 登录时间（毫秒）加有效期（秒）已过，或未记录时为过期
     */
    private static boolean isTokenExpired(Context context) {
        try {
            long loginDate = Long.parseLong(SharedPrefs.getString(context, "sharedpreference_login_date"));
            long expiresIn = Long.parseLong(SharedPrefs.getString(context, "sharedpreference_expires_in"));
            // The login date is in milliseconds and expires_in is in seconds, e.g. date 1,000,000
            // and expires_in 7200 give expiry at 1,000,000 + 7,200,000 = 8,200,000 ms.
            return System.currentTimeMillis() >= loginDate + expiresIn * 1000;
        } catch (NumberFormatException e) {
            // A missing value reads as an empty string, which fails to parse, so an unrecorded
            // login always forces a refresh.
            return true;
        }
    }

    private static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // SINGLE_TOP reuses an existing login screen at the top of the stack instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {
            // Starting an Activity from a non-Activity context requires NEW_TASK, and without a
            // result request no result comes back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
