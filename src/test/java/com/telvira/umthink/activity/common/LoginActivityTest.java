/*
 * Drives the login screen through a blank user name, a wrong password and then the right one for
 * an account registered beforehand, checking what each attempt leaves behind. logIn fills both
 * fields and taps the button, and the register test reuses it. A refused attempt should give a
 * toast, start no activity and store no user. A successful one should open MainActivity on the
 * control-centre tab, finish the login screen, and save the user name and the auto-login flag in
 * SPManager.
 */
package com.telvira.umthink.activity.common;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.fragment.ControlCenterFragment;
import com.telvira.umthink.sql.SPManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends JobTest {
    static final String USER = "13800138000", PW = "secret1";

    /**
     * Sets the text directly on the EditTexts, so no key events run. The click comes last so the
     * handler reads both fields as set here.
     */
    static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void emptyNameOrWrongPasswordStaysAndTheRightOneOpensTheControlCentre() throws Exception {
        register(USER, PW);
        LoginActivity login = open(LoginActivity.class, new Intent());
        // A single space as the name must give the empty-name toast, so the name check treats a
        // blank-only name as empty and fires before any request is sent.
        logIn(login, " ", PW);
        assertEquals(login.getString(R.string.login_username_isnull), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request: its progress dialog never came up
        logIn(login, USER, "wrong12");
        // The wrong password is checked by the server, so its error toast arrives later. waitFor
        // polls for it for up to 10 s.
        assertTrue(AppRun.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(AppRun.nextStarted());
        assertEquals("", SPManager.getCurrentUserName());

        logIn(login, USER, PW);
        MainActivity main = AppRun.follow(MainActivity.class, 10000);
        assertEquals(R.id.home_rb_controlcenter, ((RadioGroup) main.findViewById(R.id.home_rg)).getCheckedRadioButtonId());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.home_fracontainer) instanceof ControlCenterFragment);
        assertTrue(login.isFinishing());
        assertEquals(USER, SPManager.getCurrentUserName());
        assertTrue(SPManager.getUserIsAutoLogin());
    }
}
