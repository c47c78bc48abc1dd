/*
 * Hides or shows the soft keyboard through InputMethodManager. Hiding uses the window token of the
 * currently focused view.
 */
package com.telvira.umthink.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtils {

	public static void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The context must be an Activity or this cast throws ClassCastException.
		View focus = ((Activity)context).getCurrentFocus();
		// 没有获得焦点的控件时无需隐藏
		if (focus == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(),0);
	}

	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard for the given view even if the user did not ask for it.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
}
