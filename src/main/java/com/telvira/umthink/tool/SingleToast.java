package com.telvira.umthink.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只保留一个Toast，新的提示直接替换正在显示的提示
 */
public class SingleToast {
    private static Toast mToast;

    private SingleToast() {

    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        mToast.show();
    }
}
