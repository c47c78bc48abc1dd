/*
 * Covers what the start screen does on launch. A first start shows a two-page guide whose second
 * page leads to login. A maintenance flag from the cloud stub opens a web page instead. Stored
 * credentials log in without input, and a stored gesture must then be drawn. A stored password
 * that the cloud rejects switches auto-login off.
 */
package com.telvira.umthink.activity.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.Hand;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.gesturelock.GestureVerifyActivity;
import com.telvira.umthink.sql.SPManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuideActivityTest extends JobTest {

    @Test
    public void firstStartShowsTheGuideAndItsSecondPageLeadsToLogin() {
        GuideActivity guide = open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppRun.idle(200);
        pager.findViewById(R.id.view_guide_btn).performClick();
        AppRun.follow(LoginActivity.class, 8000);
    }

    @Test
    public void maintenanceNoticeOpensItsPageInsteadOfLogin() {
        AppRun.control(CLOUD + "/stub/set?maintenance=1&url=http://maintenance.example:8086/weihu.html");
        GuideActivity guide = open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(1);
        AppRun.idle(200);
        guide.findViewById(R.id.view_guide_btn).performClick();
        WebviewActivity page = AppRun.follow(WebviewActivity.class, 8000);
        // The web page gets the notice URL with a time query parameter appended, so only the
        // prefix is compared.
        assertTrue(page.getIntent().getStringExtra("url").startsWith("http://maintenance.example:8086/weihu.html?time="));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartLogsInByItselfAndAsksForTheStoredGesture() throws Exception {
        register("13800138000", "secret1");
        loggedIn("13800138000", "secret1");
        // The first launch has no stored gesture, so it goes straight to the main page.
        open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.follow(MainActivity.class, 10000);

        // Storing a gesture makes the next launch stop at gesture verification before the main
        // page.
        SPManager.getUserSP().edit().putString("user_gesture_password", "1235").commit();
        open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        GestureVerifyActivity verify = AppRun.follow(GestureVerifyActivity.class, 10000);
        Hand.draw(verify, R.id.gestureverify_container, "1236");
        TextView tip = (TextView) verify.findViewById(R.id.gestureverify_tip);
        assertEquals(verify.getString(R.string.gesture_verify_error), tip.getText().toString());
        assertFalse(shadowOf(tip).getAnimations().isEmpty());
        // A wrong pattern shows the error tip with an animation and starts no activity.
        assertNull(AppRun.nextStarted());
        AppRun.idle(1000);
        Hand.draw(verify, R.id.gestureverify_container, "1235");
        AppRun.follow(MainActivity.class, 5000);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void rejectedStoredPasswordTurnsAutoLoginOffAndOpensLogin() throws Exception {
        register("13800138000", "secret1");
        // The account was registered with one password but stored with another, so the automatic
        // login is refused.
        loggedIn("13800138000", "changed1");
        open(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.follow(LoginActivity.class, 10000);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(SPManager.getUserIsAutoLogin());
    }
}
