/*
 * Shows a protection screen whose only behaviour is a back button that finishes the activity.
 * bindView binds nothing.
 */
package com.telvira.umthink.activity.lock;

import android.os.Bundle;
import android.view.View;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.smarthome.umthink.R;

public class LockProtectedActivity extends BaseSwipeBackActivity {

    @Override
    public int bindLayout() {
        return R.layout.act_protected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindView();
        initView();
    }

    private void initView() {
        // Finishing the activity returns the user to the previous screen, with no result set.
        findViewById(R.id.protected_ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
    }
}
