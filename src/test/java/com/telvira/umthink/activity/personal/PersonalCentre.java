package com.telvira.umthink.activity.personal;

import android.app.Activity;
import android.content.Intent;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;

/** Tests that start where the user does: logged in, the home screen on its personal tab. */
public abstract class PersonalCentre extends JobTest {
    protected static final String USER = "13800138011", PW = "abc123";
    protected MainActivity main;

    protected void personalCentre() throws Exception {
        register(USER, PW);
        loggedIn(USER, PW);
        main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.home_rb_personal).performClick();
        AppRun.idle(100);
    }

    /** Taps a row of the personal tab (or a view of the given screen) and brings up what it starts. */
    protected static <T extends Activity> T tap(Activity on, int id, Class<T> cls) {
        on.findViewById(id).performClick();
        return AppRun.follow(cls, 5000);
    }
}
