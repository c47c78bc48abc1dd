/*
 * Keeps one static partial wake lock, so the CPU stays awake while the screen may turn off.
 * Acquire creates and acquires it only when none is held, so repeated calls do not stack. Release
 * frees it and nulls the field so the next acquire creates a new one.
 */
package com.telvira.umthink.tool;

import android.content.Context;
import android.os.PowerManager;

/**
 * 保持CPU唤醒的工具类，启用后退出时需要释放
 */

public class WakeLockUtil {
    public static PowerManager.WakeLock wakeLock = null;

    public static void acquireWakeLock(Context mContext) {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) mContext
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "wakeLockUtil");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    public static void releaseWakeLock(Context mContext) {
        if (wakeLock != null) {
            wakeLock.release();
            // 这里赋值为null，下次获取时重新创建
            wakeLock = null;
        }
    }
}
