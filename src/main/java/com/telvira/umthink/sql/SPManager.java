/*
 * Reads settings from SharedPreferences through a static Context that init must set first, or
 * every getter throws NullPointerException. The app-wide file "umthink" holds the current user
 * name and the config SSID and password. A per-user file, named after that user, holds the
 * password, the auto-login flag and the gesture settings. Absent string keys read as empty and
 * absent flags as false. Gesture input is turned into a SHA-256 digest of the user name and the
 * gesture.
 */
package com.telvira.umthink.sql;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SPManager {
    /**
     * Shared by every getter; it holds whatever context was last passed to init.
     */
    private static Context context;

    // 存放APP全局变量
    public static void init(Context context) {
        SPManager.context = context;
    }

    public static SharedPreferences getAPPSP() {
        return context.getSharedPreferences("umthink", Context.MODE_PRIVATE);
    }

    public static String getCurrentUserName() {
        return getAPPSP().getString("umthink_currentUser", "");
    }

    public static String getConfigPassword() {
        return getAPPSP().getString("umthink_config_password", "");
    }

    public static String getConfigSSID() {
        return getAPPSP().getString("umthink_config_ssid", "");
    }

    // 当前用户的SP文件
    public static SharedPreferences getUserSP() {
        /**
         * 解释： getUserName()是指获取当前用户User的名字，以该名字作为SP文件名
         */
        return context.getSharedPreferences(getUserName(), Context.MODE_PRIVATE);
    }

    // 获取指定用户的SP文件
    public static SharedPreferences getUserSP(String userName) {
        // The given name is used unchanged as the preferences file name.
        return context.getSharedPreferences(userName, Context.MODE_PRIVATE);
    }

    // 用户名
    public static String getUserName() {
        return getCurrentUserName();
    }

    // 密码
    public static String getUserPassword() {
        return getUserSP().getString("user_password", "");
    }

    // 是否自动登录
    public static boolean getUserIsAutoLogin() {
        return getUserSP().getBoolean("user_isAutoLogin", false);
    }

    // 手势密码

    public static boolean getUserGestureIsSet() {
        return getUserSP().getBoolean("user_gesture_isSet", false);
    }

    public static String getUserGesturePassword() {
        return getUserSP().getString("user_gesture_password", "");
    }

    // 手势密码只保存其摘要：用户名加手势的SHA-256
    public static String getGestureDigest(String gesture) {
        try {
            // Hashes the UTF-8 bytes of user name, colon and gesture, e.g. user "u1" and gesture
            // "0124" hash "u1:0124", so equal gestures of different users give different digests.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((getUserName() + ":" + gesture).getBytes("UTF-8"));
            // BigInteger(1, ...) reads the bytes as positive, and %064x pads with leading zeros so
            // the result is always 64 hex characters even when the top bytes are zero.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Checked exceptions from the algorithm lookup or the encoding are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }


}
