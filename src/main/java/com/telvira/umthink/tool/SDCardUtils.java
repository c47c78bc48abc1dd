package com.telvira.umthink.tool;

import android.os.Environment;

/**
 * SD卡工具
 */
public class SDCardUtils {
    private SDCardUtils() {

    }

    // SD卡根目录，不带末尾分隔符（调用处自己拼接"/..."）
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
