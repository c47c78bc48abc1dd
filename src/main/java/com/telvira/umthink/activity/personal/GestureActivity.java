/*
 * Shows whether the user has a stored gesture password, and lets them open the gesture editor or
 * clear the password with a checkbox. onResume re-reads the stored password into hasPsw and syncs
 * the label and checkbox, so changes made in the editor show up on return. The checkbox listener
 * then uses hasPsw to decide whether to launch the editor or wipe the stored values.
 */
package com.telvira.umthink.activity.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.gesturelock.GestureEditActivity;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

public class GestureActivity extends BaseSwipeBackActivity {
    private Toolbar  toolbar;
    private CheckBox gestureSwitch;
    private Button   btn_arrows;
    private TextView qidong;
    private TextView chuangjian;
    private SharedPreferences gestureSp;
    /**
     * Cached result of the last preference read. The checkbox listener relies on it; it is
     * refreshed on each onResume and cleared when the password is removed.
     */
    private boolean hasPsw;

    @Override
    public int bindLayout() {
        return R.layout.activity_gesture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before listeners are attached, and initToolBar must run before
        // toolBarClickListen because it assigns the toolbar field.
        getAllControl( );
        initToolBar();
        toolBarClickListen();
        ControlClickListen();
    }

    private void initView() {
        if (gestureSp == null) {
            gestureSp = SPManager.getUserSP();
        }
        // An empty or absent stored value counts as no password.
        hasPsw = !gestureSp.getString("user_gesture_password", "").equals("");
        // hasPsw is set before setChecked so that, when setChecked changes the state and fires the
        // listener, the listener sees the fresh value. Checking with a password stored launches
        // nothing, and unchecking with none stored only resets the label.
        if (hasPsw) {
            chuangjian.setText("修改手势密码");
            gestureSwitch.setChecked(true);
        } else {
            chuangjian.setText("创建手势密码");
            gestureSwitch.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void ControlClickListen() {
        btn_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GestureActivity.this, GestureEditActivity.class);
                // The editor is told whether the switch is currently on; the checkbox path below
                // starts the editor without this extra.
                intent.putExtra("isOpenGesture",gestureSwitch.isChecked());
                startActivity(intent);
            }
        });
        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box opens the editor only when no password exists. If the user
                    // backs out without saving, the next onResume sees no password and unchecks
                    // the box again.
                    if (!hasPsw) {
                        startActivity(new Intent(GestureActivity.this, GestureEditActivity.class));
                    }

                } else {
                    if (hasPsw) {
                        // Unchecking wipes both the stored password and the set flag, written
                        // asynchronously via apply. It also updates hasPsw so a second toggle does
                        // not repeat the write.
                        SharedPreferences.Editor editor = gestureSp.edit();
                        editor.putString("user_gesture_password", "");
                        editor.putBoolean("user_gesture_isSet", false);
                        editor.apply();
                        hasPsw = false;
                    }
                    GestureActivity.this.chuangjian.setText("创建手势密码");
                }
            }
        });
    }

    private void getAllControl() {
        btn_arrows = (Button) findViewById(R.id.gesture_btn_arrows);
        qidong = (TextView) findViewById(R.id.gesture_tv_qidong);
        chuangjian = (TextView) findViewById(R.id.gesture_tv_chuangjian);
        gestureSwitch = (CheckBox) findViewById(R.id.install_switch);
        // Drawable alpha runs from 0 to 255, so 30 leaves the label backgrounds about 12 percent
        // opaque.
        qidong.getBackground().setAlpha(30);
        chuangjian.getBackground().setAlpha(30);
    }

    private void toolBarClickListen() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.gesture_toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        toolbar.setNavigationIcon(drawable);
    }// End of initToolBar

}// End of GestureActivity
