/*
 * Personal center menu with back, change-password and sign-out buttons, all routed through one
 * onClick that switches on the view id. Signing out disables auto-login, stops the background
 * service and calls removeToTop on the application. It then opens the login screen and closes this
 * one.
 */
package com.telvira.umthink.activity.personal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telvira.umthink.activity.common.LoginActivity;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.service.ServiceUtil;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

public class PersonalCentersActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    @Override
    public int bindLayout() {
        return R.layout.activity_personal_centers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView back = (ImageView) findViewById(R.id.ic_back);
        Button changepassword = (Button) findViewById(R.id.changepassword_button);
        Button sign_out = (Button) findViewById(R.id.sign_out_button);
        // Background alpha of 80 out of 255 leaves the buttons about a third opaque.
        changepassword.getBackground().setAlpha(80);
        sign_out.getBackground().setAlpha(80);

        back.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        sign_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;
            case R.id.changepassword_button:
                simpleToActivity(ChangePasswordActivity.class);
                break;
            case R.id.sign_out_button:
                SharedPreferences.Editor editor = SPManager.getUserSP().edit();
                // Only the auto-login flag is written here; other stored user values are left as
                // they are.
                editor.putBoolean("user_isAutoLogin",false);
                editor.apply();
                ServiceUtil.stopService(getApplicationContext());
                getmApplication().removeToTop();
                simpleToActivity(LoginActivity.class);
                finish();
                break;
        }
    }
}// End Of Class PersonalCentersActivity
