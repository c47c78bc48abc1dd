package com.telvira.umthink.activity.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;

/** Tests that start where the user does: logged in, on the home screen (or its personal tab). */
public abstract class PersonalCentre extends JobTest {
    /**
     * Every subclass test uses this one account, which is registered again in each test by home().
     */
    protected static final String USER = "13800138011", PW = "abc123";
    protected MainActivity main;

    protected void home() throws Exception {
        // The account is registered on the cloud stub before the login state is set, so that state
        // names an existing user.
        register(USER, PW);
        loggedIn(USER, PW);
        main = open(MainActivity.class, new Intent());
    }

    protected void personalCentre() throws Exception {
        home();
        main.findViewById(R.id.home_rb_personal).performClick();
        // The idle lets the tab switch finish before the test reads the personal tab's views.
        AppRun.idle(100);
    }

    /** Taps a view of a screen and brings up what it starts. */
    protected static <T extends Activity> T tap(Activity on, int id, Class<T> cls) {
        on.findViewById(id).performClick();
        // This waits up to 5 s for the started activity.
        return AppRun.follow(cls, 5000);
    }

    /** Whether a shown text view under the view holds the text. */
    protected static boolean shows(View v, String text) {
        // A hidden view ends the search, so text inside a hidden group never matches.
        if (v.getVisibility() != View.VISIBLE) return false;
        // The text only needs to be contained, not equal.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The toolbar's back arrow closes the screen. */
    protected static void back(Activity a, int toolbar) {
        ViewGroup bar = (ViewGroup) a.findViewById(toolbar);
        // Every ImageButton directly in the toolbar is clicked, and the check below passes only if
        // one of them finishes the screen.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
    }
}
