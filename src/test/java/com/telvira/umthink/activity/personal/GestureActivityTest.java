/*
 * Walks the gesture-lock flow from the personal tab. Turning the switch on opens the pattern
 * editor. The editor rejects a three-point pattern and a mismatched repeat, then accepts the same
 * pattern drawn twice. The stored gesture password must not contain the drawn digits, yet the
 * verify screen must accept the drawing and lead to MainActivity. Turning the switch off empties
 * the stored value and resets the page label.
 */
package com.telvira.umthink.activity.personal;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.Hand;
import com.telvira.umthink.gesturelock.GestureEditActivity;
import com.telvira.umthink.gesturelock.GestureVerifyActivity;
import com.telvira.umthink.gesturelock.widget.LockIndicator;
import com.telvira.umthink.sql.SPManager;

import java.lang.reflect.Field;

import org.junit.Test;

public class GestureActivityTest extends JobTest {

    /**
     * Reads LockIndicator's private path field by reflection. It holds the digits of the accepted
     * first drawing, and is empty after a rejected one.
     */
    private static String indicator(GestureEditActivity edit) throws Exception {
        Field path = LockIndicator.class.getDeclaredField("path");
        path.setAccessible(true);
        return (String) path.get(edit.findViewById(R.id.gestureedit_indicator));
    }

    private static String tip(GestureEditActivity edit) {
        return text(edit, R.id.gestureedit_tip);
    }

    /**
     * Requires main to already show the personal tab, since personal_tv_psd is looked up on it.
     */
    private static GestureActivity gesturePage(MainActivity main) {
        main.findViewById(R.id.personal_tv_psd).performClick();
        return AppRun.follow(GestureActivity.class, 5000);
    }

    @Test
    public void patternOfFourOrMorePointsDrawnTwiceIsSetAndTheSwitchClearsIt() throws Exception {
        loggedIn("13800138000", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.home_rb_personal).performClick();
        // Gives the tab switch 100 ms to settle before its views are used.
        AppRun.idle(100);
        GestureActivity page = gesturePage(main);
        CheckBox sw = (CheckBox) page.findViewById(R.id.install_switch);
        // A freshly logged-in user starts with the gesture lock off.
        assertFalse(sw.isChecked());
        sw.performClick();
        GestureEditActivity edit = AppRun.follow(GestureEditActivity.class, 5000);
        // Three points is below the minimum, so the first-draw error tip shows and the indicator
        // stays empty.
        Hand.draw(edit, R.id.gestureedit_container, "123");
        assertEquals(edit.getString(R.string.gesture_edit_first_error), tip(edit));
        assertEquals("", indicator(edit));
        // An accepted first drawing is echoed by the indicator.
        Hand.draw(edit, R.id.gestureedit_container, "14789");
        assertEquals("14789", indicator(edit));
        // 1478 differs from the first drawing 14789, so the repeat is refused with the second-draw
        // error.
        Hand.draw(edit, R.id.gestureedit_container, "1478");
        assertEquals(edit.getString(R.string.gesture_edit_next_error), tip(edit));
        AppRun.idle(1000);
        // A matching repeat closes the editor.
        Hand.draw(edit, R.id.gestureedit_container, "14789");
        assertTrue(edit.isFinishing());
        // kept as a digest that the lock screen still opens with the drawing
        assertFalse(SPManager.getUserGesturePassword().contains("14789"));
        // Opened directly, to prove the stored value still matches the drawing.
        GestureVerifyActivity verify = open(GestureVerifyActivity.class, new Intent());
        Hand.draw(verify, R.id.gestureverify_container, "14789");
        AppRun.follow(MainActivity.class, 5000);

        // Reopened so the switch reflects the lock now being on.
        page = gesturePage(main);
        sw = (CheckBox) page.findViewById(R.id.install_switch);
        assertTrue(sw.isChecked());
        sw.performClick();
        // Turning the switch off leaves an empty string, not a stale digest.
        assertEquals("", SPManager.getUserGesturePassword());
        assertEquals("创建手势密码", text(page, R.id.gesture_tv_chuangjian));
    }
}
