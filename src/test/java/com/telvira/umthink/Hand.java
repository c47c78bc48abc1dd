package com.telvira.umthink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

/** Test helper: a user's hand on a screen. */
public final class Hand {
    private Hand() {
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static boolean toast(Activity a, int resId) {
        return AppRun.waitFor(() -> a.getString(resId).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Draws a gesture code (points 1-9, row by row) on the grid in the container. */
    public static void draw(Activity activity, int containerId, String code) {
        View line = ((ViewGroup) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0)).getChildAt(0);
        int cell = activity.getResources().getDisplayMetrics().widthPixels / 3;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < code.length(); i++) {
            int n = code.charAt(i) - '1';
            x = n % 3 * cell + cell / 2;
            y = n / 3 * cell + cell / 2;
            touch(line, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(line, t, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
