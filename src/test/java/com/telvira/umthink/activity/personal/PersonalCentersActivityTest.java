/*
 * Tests the account screen opened from the personal centre. A password change with a wrong old
 * password gives the failure toast. With the right old password, both screens close and the login
 * screen opens, and pressing login there reaches MainActivity. A direct cloud login with the old
 * password is then expected to answer code 1. Signing out opens login with auto-login off and
 * stops NetWorkServer, and a fresh start from GuideActivity ends on login.
 */
package com.telvira.umthink.activity.personal;

import static com.telvira.umthink.Hand.toast;
import static com.telvira.umthink.Hand.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.activity.common.GuideActivity;
import com.telvira.umthink.activity.common.LoginActivity;
import com.telvira.umthink.service.NetWorkServer;
import com.telvira.umthink.service.ServiceUtil;
import com.telvira.umthink.sql.SPManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PersonalCentersActivityTest extends PersonalCentre {
    /**
     * Used as both the new and the confirmation value, so the two always match.
     */
    static final String NEW = "newpass2";

    private PersonalCentersActivity account() throws Exception {
        personalCentre();
        return tap(main, R.id.personal_fl_changePsd, PersonalCentersActivity.class);
    }

    /**
     * Each call opens a new ChangePasswordActivity from the account screen, fills old, new and
     * confirm, and submits. It returns the change screen so the caller can check its toast or
     * finishing state.
     */
    private ChangePasswordActivity submit(PersonalCentersActivity account, String old, String now, String sure) {
        account.findViewById(R.id.changepassword_button).performClick();
        ChangePasswordActivity change = AppRun.follow(ChangePasswordActivity.class, 5000);
        type(change, R.id.changepassword_password_old, old);
        type(change, R.id.changepassword_password_new, now);
        type(change, R.id.changepassword_password_sure, sure);
        change.findViewById(R.id.changepassword_button).performClick();
        return change;
    }

    @Test
    public void wrongOldPasswordIsRefusedTheChangedOneLeadsBackToLoginAndWorks() throws Exception {
        PersonalCentersActivity account = account();
        ChangePasswordActivity change = submit(account, "notmine1", NEW, NEW);
        assertTrue(toast(change, R.string.zhgl_changepassword_failed));
        // Submitted again from the same account screen, now with the real password.
        change = submit(account, PW, NEW, NEW);
        LoginActivity login = AppRun.follow(LoginActivity.class, 10000);
        assertTrue(change.isFinishing() && account.isFinishing());
        login.findViewById(R.id.login_button).performClick(); // filled in with the new password
        AppRun.follow(MainActivity.class, 10000);
        // Checks the cloud directly, apart from the app, using the old password.
        assertEquals(1, cloud("login", "USER_ID", USER, "passcode", PW, "mobileId", "t").getInt("code"));
    }

    @Test
    public void signOutOpensLoginWithAutoLoginOffAndStopsTheService() throws Exception {
        account().findViewById(R.id.sign_out_button).performClick();
        AppRun.follow(LoginActivity.class, 5000);
        // Sign-out must also clear the auto-login flag, or the next start would log in by itself.
        assertFalse(SPManager.getUserIsAutoLogin());
        assertTrue(ServiceUtil.isStopService);
        // Takes the next entry of the application's stopped-service record, which must be
        // NetWorkServer.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NetWorkServer.class.getName(), stopped.getComponent().getClassName());
        // The home screen is closed too, so nothing logged in stays behind.
        assertTrue(main.isFinishing());
        open(GuideActivity.class, new Intent(Intent.ACTION_MAIN)); // the next start no longer logs in by itself
        AppRun.follow(LoginActivity.class, 5000);
    }
}
