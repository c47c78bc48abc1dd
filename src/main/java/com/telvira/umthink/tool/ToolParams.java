package com.telvira.umthink.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * 常用的设备/网络参数
 */
public class ToolParams {
    private ToolParams() {

    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 手机唯一标识：ANDROID_ID；取不到时用第一次生成后保存下来的UUID
     */
    public static String getTelephoneId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.trim().isEmpty()) {
            SharedPreferences sp = context.getSharedPreferences("umthink", Context.MODE_PRIVATE);
            id = sp.getString("umthink_telephone_id", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("umthink_telephone_id", id).commit();
            }
        }
        return id;
    }

    /**
     * 系统语言是否为中文
     */
    public static boolean isZH(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * 红外码反转：码值以逗号分隔，把各段的顺序倒过来（"00,10,F2" → "F2,10,00"）
     */
    public static String Reverse_IrData(String irData) {
        String[] items = irData.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = items.length - 1; i >= 0; i--) {
            sb.append(items[i]);
            if (i > 0) {
                sb.append(',');
            }
        }
        return sb.toString();
    }
}
