/*
 * Wraps android.util.Log and drops every message unless Constants.isOpenLog is true, checking the
 * flag on each call so a runtime change takes effect at once.
 */
package com.telvira.umthink.tool;

import android.util.Log;

public class MLog {
    private MLog() {

    }

    public static void i(String tag, String msg) {
        if (Constants.isOpenLog) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Constants.isOpenLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Constants.isOpenLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Constants.isOpenLog) {
            Log.e(tag, msg);
        }
    }
}
