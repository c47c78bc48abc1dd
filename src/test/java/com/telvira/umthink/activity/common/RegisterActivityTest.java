/*
 * Walks through registration, starting from the login screen's sign-up link. A name already
 * registered is refused when the SMS code is requested. A new number then gets a code, a wrong
 * code is refused, and the right code registers the user. fill enters the code and the password
 * twice, then taps register. The login activity opened at the start stays alive, so the new
 * account logs in on it at the end.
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

public class RegisterActivityTest extends JobTest {
    static final String USER = "13900139000", PW = "secret1";

    private static void fill(RegisterActivity reg, String code) {
        type(reg, R.id.register_text, code);
        type(reg, R.id.register_password, PW);
        type(reg, R.id.register_surepassword, PW);
        reg.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void takenNameIsRefusedAndANewUserRegistersWithTheSmsCodeAndLogsIn() throws Exception {
        // This number is registered first, so asking for its code must hit the name-taken check.
        register("13900139001", PW);
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_setuser).performClick();
        RegisterActivity reg = AppRun.follow(RegisterActivity.class, 5000);
        type(reg, R.id.register_username, "13900139001");
        reg.findViewById(R.id.register_gettext).performClick();
        assertTrue(toast(reg, R.string.register_exist_username));

        type(reg, R.id.register_username, USER);
        reg.findViewById(R.id.register_gettext).performClick();
        assertTrue(toast(reg, R.string.register_get_indentifycode_ok));
        fill(reg, "1234567"); // codes have six digits
        assertTrue(toast(reg, R.string.register_indentifycode_error));
        // The right code is read back from the cloud control endpoint for this phone number, so
        // the test never hard-codes it.
        fill(reg, AppRun.control(CLOUD + "/stub/sms?phone=" + USER));
        assertTrue(toast(reg, R.string.register_register_success));
        assertTrue(reg.isFinishing());
        LoginActivityTest.logIn(login, USER, PW);
        AppRun.follow(MainActivity.class, 10000);
    }
}
