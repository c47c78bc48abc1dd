/*
 * Shows a fixed page from the btn_on_activity layout, with a toolbar whose back icon finishes the
 * activity.
 */
package com.telvira.umthink.activity.personal;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.smarthome.umthink.R;

public class AboutYMActivity extends BaseSwipeBackActivity {
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
    }

    public void initToolBar(){
        // The toolbar id is specific to this layout, unlike the main_toolbar id used by the about
        // screen.
        toolbar = (Toolbar) findViewById(R.id.btnyoume_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public int bindLayout() {
        return R.layout.btn_on_activity;
    }

}
