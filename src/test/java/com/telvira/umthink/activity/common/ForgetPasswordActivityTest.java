/*
 * Walks the forgotten-password flow from the login page. The code request is refused for an
 * unknown number and accepted once the account exists. The code is read back from the cloud stub's
 * SMS endpoint and entered with the new password twice. The new password then logs in.
 */
package com.telvira.umthink.activity.common;

import static com.telvira.umthink.Hand.toast;
import static com.telvira.umthink.Hand.type;
import static org.junit.Assert.*;

import android.content.Intent;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;

import org.junit.Test;

public class ForgetPasswordActivityTest extends JobTest {
    static final String USER = "13700137000", NEW = "newpass2";

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_forgetpassword).performClick();
        ForgetPasswordActivity forget = AppRun.follow(ForgetPasswordActivity.class, 5000);
        type(forget, R.id.forgetpassword_username, USER);
        forget.findViewById(R.id.forgetpassword_gettext).performClick();
        assertTrue(toast(forget, R.string.forgetpassword_usernamehint_no)); // no such account yet

        register(USER, "secret1");
        forget.findViewById(R.id.forgetpassword_gettext).performClick();
        assertTrue(toast(forget, R.string.register_get_indentifycode_ok));
        // AppRun.control returns the stub's reply, here the code it sent to this phone.
        type(forget, R.id.forgetpassword_text, AppRun.control(CLOUD + "/stub/sms?phone=" + USER));
        type(forget, R.id.forgetpassword_password, NEW);
        type(forget, R.id.forgetpassword_surepassword, NEW);
        forget.findViewById(R.id.forgetpassword_button).performClick();
        assertTrue(toast(forget, R.string.forgetpassword_change_Password_success));
        // Checked right after the success toast: the page closes itself once the reset succeeds.
        assertTrue(forget.isFinishing());
        LoginActivityTest.logIn(login, USER, NEW);
        AppRun.follow(MainActivity.class, 10000);
    }
}
