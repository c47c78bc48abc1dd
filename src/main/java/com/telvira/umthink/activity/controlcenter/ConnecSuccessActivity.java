/*
 * Confirms a finished device setup: the layout's one button, drawn with a faint background, opens
 * MainActivity and closes this page.
 */
package com.telvira.umthink.activity.controlcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.smarthome.umthink.R;

/**
 * 配置成功
 */
public class ConnecSuccessActivity extends BaseSwipeBackActivity {
    private Button btnFailure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
    }

    private void initEvents() {
        btnFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnecSuccessActivity.this, MainActivity.class);
                startActivity(intent);
                // Calling finish() after startActivity removes this page from the back stack, so
                // pressing Back in MainActivity does not reopen it.
                finish();
            }
        });
    }

    private void initViews() {
        btnFailure = (Button) findViewById(R.id.connectnewdevice_success_btn);
        // setAlpha takes 0 to 255, so 30 draws the button background at about 12 percent opacity.
        btnFailure.getBackground().setAlpha(30);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_connectnewdevice_success;
    }
}
