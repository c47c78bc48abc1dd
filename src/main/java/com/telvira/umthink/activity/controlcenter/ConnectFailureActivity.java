/*
 * Shows why a device setup failed, using the "failureInfo" extra that
 * ConnectNewDeviceActivity.configFailure passes, and offers a retry button that opens a new setup
 * screen.
 */
package com.telvira.umthink.activity.controlcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.smarthome.umthink.R;

/**
 * 配置失败
 */
public class ConnectFailureActivity extends BaseSwipeBackActivity {
    private Button btnFailure;
    private TextView tv_failure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_failure= (TextView) findViewById(R.id.connectnewdevicetoolbar_failure_textview);
        String  falureInfo=getIntent().getStringExtra("failureInfo");//接收原因
        // A launch without the extra gets null here, so the generic failure text is shown instead.
        if(falureInfo==null){
            falureInfo="配置失败";
        }
        tv_failure.setText(falureInfo);
        initViews();
        initEvents();
    }

    private void initEvents() {
        btnFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts a new ConnectNewDeviceActivity instead of going back, because
                // configFailure already finished the earlier one; finish() keeps this page off the
                // back stack.
                Intent intent = new Intent(ConnectFailureActivity.this, ConnectNewDeviceActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initViews() {
        btnFailure = (Button) findViewById(R.id.connectnewdevice_failure_btn);
        btnFailure.getBackground().setAlpha(30);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_connectnewdevice_failure;
    }
}
