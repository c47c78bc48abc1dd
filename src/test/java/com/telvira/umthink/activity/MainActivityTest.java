package com.telvira.umthink.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.personal.AboutActivity;
import com.telvira.umthink.fragment.ControlCenterFragment;
import com.telvira.umthink.fragment.MallFragment;
import com.telvira.umthink.fragment.PersonalCenterFragment;
import com.telvira.umthink.fragment.help.HomeHelpFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends JobTest {

    private static boolean redMark(MainActivity main) {
        return shadowOf(main.findViewById(R.id.home_rb_personal).getBackground()).getCreatedFromResId() == R.drawable.icon_rb_personal_red;
    }

    private static void tab(MainActivity main, int id, Class<?> fragment) {
        main.findViewById(id).performClick();
        AppRun.idle(100);
        assertTrue(fragment.isInstance(main.getFragmentManager().findFragmentById(R.id.home_fracontainer)));
    }

    /** Personal tab → update row → About, once About shows the cloud's version; then its button. */
    private static AboutActivity about(MainActivity main, String version) {
        tab(main, R.id.home_rb_personal, PersonalCenterFragment.class);
        main.findViewById(R.id.personal_tv_soft_update).performClick();
        AboutActivity about = AppRun.follow(AboutActivity.class, 5000);
        TextView newVersion = (TextView) about.findViewById(R.id.aboult_newversion);
        assertTrue(AppRun.waitFor(() -> newVersion.getText().toString().equals("最新版本号:" + version), 10000));
        about.findViewById(R.id.about_update).performClick();
        return about;
    }

    @Test
    public void theThreeTabsSwitchAndTheHelpGoesOnATouch() {
        loggedIn("13800138000", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        FragmentManager fm = main.getFragmentManager();
        assertTrue(fm.findFragmentById(R.id.home_container) instanceof HomeHelpFragment);
        fm.findFragmentById(R.id.home_container).getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.idle(100);
        assertNull(fm.findFragmentById(R.id.home_container));

        tab(main, R.id.home_rb_mall, MallFragment.class);
        tab(main, R.id.home_rb_personal, PersonalCenterFragment.class);
        assertEquals("13800138000", text(main, R.id.tvUserPhone));
        tab(main, R.id.home_rb_controlcenter, ControlCenterFragment.class);
        assertNull(open(MainActivity.class, new Intent()).getFragmentManager().findFragmentById(R.id.home_container));
    }

    @Test
    public void newerVersionWithAnExtraPartMarksThePersonalTabAndAboutOpensItsUrl() {
        String url = "http://cloud-host.example:8090/CloudDevice/app/umthink-1.0.1.apk";
        AppRun.control(CLOUD + "/stub/set?version=1.0.1&url=" + url);
        loggedIn("13800138000", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        assertTrue(AppRun.waitFor(() -> redMark(main), 10000));
        about(main, "1.0.1");
        assertNotNull(((TextView) main.findViewById(R.id.personal_tv_soft_update)).getCompoundDrawables()[1]);
        Intent view = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void versionWithATextSuffixIsComparedByItsNumbers() {
        AppRun.control(CLOUD + "/stub/set?version=1.1beta&url=http://cloud-host.example:8090/a.apk");
        loggedIn("13800138000", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        assertTrue(AppRun.waitFor(() -> redMark(main), 10000));
        about(main, "1.1beta");
        assertEquals(Intent.ACTION_VIEW, AppRun.nextStarted().getAction());
    }

    @Test
    public void sameVersionGivesNoMark() {
        loggedIn("13800138000", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        about(main, "1.0");
        assertFalse(redMark(main));
        assertNull(((TextView) main.findViewById(R.id.personal_tv_soft_update)).getCompoundDrawables()[1]);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());
    }
}
