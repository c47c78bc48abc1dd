/*
 * Main screen for one smart plug. It shows the plug's disarmed, armed or alarm state and its
 * air-conditioner status, and links to the timing, air-control, log, settings and rename screens.
 * onCreate must call initView first, because every later step reads mDeviceInfo or the views that
 * initView binds. If the plug is connected to MQTT, the screen asks it for its status; otherwise
 * it posts an event with code 255, which opens a dialog that closes the screen. Control clicks
 * show a progress dialog and send commands. MQTT replies arrive as EventBus events on the main
 * thread, close that dialog and redraw the state through showFromFlag, the one place where the
 * three states are drawn.
 */
package com.telvira.umthink.activity.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvira.umthink.base.BaseEventActivity;
import com.telvira.umthink.device.smartplug.AppControlSocket;
import com.telvira.umthink.device.smartplug.AppGetAlarmInitiativeStatusAck;
import com.telvira.umthink.device.smartplug.AppGetAlarmQueryStatusAck;
import com.telvira.umthink.device.smartplug.AppGetAlarmStatus;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.entity.Message.AirMessage;
import com.telvira.umthink.entity.Message.DialogTimeOutMessage;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.fragment.help.SocketHelpFragment;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MqttParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.Constants;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.telvira.umthink.widgt.TimerProgressDialog;
import com.smarthome.umthink.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 智能插座主页面
 */

public class SocketActivity extends BaseEventActivity {
    protected SmartPlugInfo mDeviceInfo;
    private TextView tv_status, sockettoolbar_textview, scoket_conditioning_wendu, scoket_conditioning_model;
    private ImageView tvjournal, scoket_conditioning, close_switch, cbArmRest;
    private CheckBox socket_switch;
    private View v_line;
    private Button safrtysocket_shezhi, scoket_timing;
    /**
     * One colour per state in showFromFlag: warning for alarm, open for armed, close for disarmed.
     */
    private final int COLOR_WARNING = Color.parseColor("#8E0C93");
    private final int COLOR_OPEN = Color.parseColor("#4CC9FF");
    private final int COLOR_CLOSE = Color.parseColor("#A2A2A2");
    private Toolbar toolbar;
    private String mlamp_name;
    private TextView tvArmingNum;
    /**
     * Shown by showDialog before each control command and dismissed by the matching MQTT reply. If
     * no reply arrives in time, it posts DialogTimeOutMessage(0).
     */
    private TimerProgressDialog controlProgressDialog;
    /**
     * Non-cancelable dialog shown for event code 255. Its only button finishes the activity.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTCPorMqtt();
        initEvents();
        initToolBar();
        initAirSPAndHelpFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirStatusEvent(AirMessage message) {
        showTempAndModel(message.getModel(), message.isOn(), message.getTemp());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeOutEvent(DialogTimeOutMessage msg) {
        // Only code 0 is handled; that is the code controlProgressDialog's timeout listener posts.
        if (msg.what == 0) {
            SingleToast.showLong(this, "数据发送超时，请尝试重新进入");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttEvent(MyMqttMessage msg) {
        // Events addressed to other plugs are ignored.
        if (mDeviceInfo.getDID().equals(msg.did)) {
            switch (msg.what) {
                // This reply carries no state, so the current checkbox decides what is drawn.
                // Checked redraws armed and unchecked redraws disarmed, which clears any alarm
                // display.
                case MqttParams.GetAlarmResetStatus:
                    if (controlProgressDialog.isShowing()) {
                        controlProgressDialog.dismiss();
                    }
                    if (socket_switch.isChecked()) {
                        showFromFlag(1, 0);
                    } else {
                        showFromFlag(0, 0);
                    }
                    break;

                case MqttParams.GetAlarmInitiativeStatus:
                    if (controlProgressDialog.isShowing()) {
                        controlProgressDialog.dismiss();
                    }
                    AppGetAlarmInitiativeStatusAck alarmStatusAck = ((AppGetAlarmInitiativeStatusAck) msg.obj);
                    // An alarmStatus of 100 draws the alarm state, using alarmNumber as the count.
                    // Any other value draws armed.
                    if (alarmStatusAck.alarmStatus == 100) {
                        showFromFlag(-1, alarmStatusAck.alarmNumber);
                    } else {
                        showFromFlag(1, 0);
                    }
                    break;

                case MqttParams.GetAlarmQueryStatus:
                    if (controlProgressDialog.isShowing()) {
                        controlProgressDialog.dismiss();
                    }
                    AppGetAlarmQueryStatusAck queryStatusAck = ((AppGetAlarmQueryStatusAck) msg.obj);
                    // The device's level is turned back into the stored lightness: a level of 70
                    // stores 30, which mirrors the 100 minus value sent from SocKetSetActivity.
                    mDeviceInfo.setOpen_lightness(100 - queryStatusAck.level);
                    if (queryStatusAck.alarmStatus == 100) {
                        showFromFlag(-1, queryStatusAck.alarmNumber);
                    } else {
                        // When there is no alarm, onOff chooses between armed and disarmed.
                        if (queryStatusAck.onOff) {
                            showFromFlag(1, 0);
                        } else {
                            showFromFlag(0, 0);
                        }
                    }
                    break;

                // 255 is the code that initTCPorMqtt posts when the plug has no MQTT connection.
                // The isShowing check keeps repeated events from stacking dialogs.
                case 255:
                    if (controlProgressDialog.isShowing()) {
                        controlProgressDialog.dismiss();
                    }
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Air-conditioner values come from a SharedPreferences file named after the plug's DID. With
     * the defaults (model 0, off, 25) the model text is empty and the temperature text reads
     * standby.
     */
    private void initAirSPAndHelpFragment() {
        // 获取空调的信息
        SharedPreferences sp = getSharedPreferences(mDeviceInfo.getDID(), MODE_PRIVATE);
        showTempAndModel(sp.getInt("air_model", 0), sp.getBoolean("air_ison", false), sp.getInt("air_temp", 25));
        // 第一次进入页面
        if (SPManager.getAPPSP().getBoolean("umthink_help_socket", true) || Constants.isKeepOpenHelp) {
            getFragmentManager().beginTransaction().add(R.id.socket_container, new SocketHelpFragment()).commit();
        }
    }

    private void initTCPorMqtt() {
        if (mDeviceInfo.isConnect2Mqtt()) {
            AppVariant.myMqtt.sendMessage(new AppGetAlarmStatus().getData(), mDeviceInfo.getDID());
        } else {
            // Posting instead of showing the dialog directly sends this case through the same
            // event path as device replies.
            getEventBus().post(new MyMqttMessage(255, mDeviceInfo.getDID()));
        }
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.socket_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.inflateMenu(R.menu.scoket_toolbar_set);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocketActivity.this.finish();
            }
        });
        // The menu opens the rename screen with request code 5. onActivityResult acts only when
        // the result code is also 5.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(SocketActivity.this, SocketModifyNameActivity.class);
                intent.putExtra("mlamp_name", mlamp_name);
                intent.putExtra("DID", mDeviceInfo.getDID());
                startActivityForResult(intent, 5);
                return false;
            }
        });
    }

    private void initView() {
        v_line = findViewById(R.id.alarm_warning_vw);
        tv_status = (TextView) findViewById(R.id.alarm_tv_status);
        close_switch = (ImageView) findViewById(R.id.lamp_open_close_switch);
        socket_switch = (CheckBox) findViewById(R.id.socket_warning_switch);
        sockettoolbar_textview = (TextView) findViewById(R.id.sockettoolbar_textview);
        tvjournal = (ImageView) findViewById(R.id.scoket_journal);
        safrtysocket_shezhi = (Button) findViewById(R.id.safrtysocket_shezhi);
        scoket_timing = (Button) findViewById(R.id.scoket_timing);
        scoket_conditioning = (ImageView) findViewById(R.id.scoket_conditioning);
        tvArmingNum = (TextView) findViewById(R.id.alarm_warning_number);
        scoket_conditioning_wendu = (TextView) findViewById(R.id.scoket_conditioning_wendu);
        scoket_conditioning_model = (TextView) findViewById(R.id.scoket_conditioning_model);
        cbArmRest = (ImageView) findViewById(R.id.socket_warning_reset_switch);

        safrtysocket_shezhi.getBackground().setAlpha(50);
        scoket_timing.getBackground().setAlpha(50);
        close_switch.setImageResource(R.drawable.ic_scoket_guan);

        controlProgressDialog = new TimerProgressDialog(this);
        controlProgressDialog.setTitle("数据发送中...");
        controlProgressDialog.setOnTimeOutListener(new TimerProgressDialog.onTimeOutListener() {
            @Override
            public void onTimeOut() {
                getEventBus().post(new DialogTimeOutMessage(0));
            }
        });

        alertDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.lamp_tcp_shutdown).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();
        alertDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();
        mlamp_name = intent.getStringExtra("lamp_name");
        // The title falls back to an empty string when no name extra was passed.
        sockettoolbar_textview.setText(mlamp_name == null ? "" : mlamp_name);
        // This screen reads the device id from the lowercase "did" extra, while the screens it
        // opens receive "DID".
        mDeviceInfo = (SmartPlugInfo) DatabaseUtil.getDeviceInfo(intent.getStringExtra("did"));
        // The initial state comes from stored values. A positive open_color is treated as an alarm
        // count and draws the alarm state. Otherwise an open_switch of 0 draws disarmed and any
        // other value draws armed; for example, open_color 0 with open_switch 2 draws armed.
        int open_switch = mDeviceInfo.getOpen_switch();
        int arm_num = mDeviceInfo.getOpen_color();
        if (arm_num > 0) {
            showFromFlag(-1, arm_num);
        } else {
            if (open_switch == 0)
                showFromFlag(0, arm_num);
            else
                showFromFlag(1, arm_num);
        }

    }

    /**
     * flag -1 means alarm, 0 means disarmed and 1 means armed. alarmCount is shown only for
     * -1. Only 0 and 1 write open_switch back to the device info.
     */
    private void showFromFlag(int flag, int alarmCount) {
        // Any flag other than -1, 0 or 1 leaves the views unchanged.
        switch (flag) {
            case -1:
                // The alarm state keeps the checkbox checked and does not change open_switch, so a
                // later reset reply falls back to armed.
                socket_switch.setChecked(true);
                socket_switch.setBackgroundResource(R.drawable.ic_scoket_anf_baojin);
                close_switch.setImageResource(R.drawable.ic_scoket_baojin);
                tv_status.setText("报警状态");
                tv_status.setTextColor(COLOR_WARNING);
                tvArmingNum.setText(String.valueOf(alarmCount));
                tvArmingNum.setTextColor(COLOR_WARNING);
                v_line.setBackgroundColor(COLOR_WARNING);

                break;
            case 0:
                mDeviceInfo.setOpen_switch(0);
                socket_switch.setChecked(false);
                socket_switch.setBackgroundResource(R.drawable.ic_scoket_anf_guan);
                close_switch.setImageResource(R.drawable.ic_scoket_guan);
                tvArmingNum.setText("关");
                tv_status.setText("撤防状态");
                tvArmingNum.setTextColor(COLOR_CLOSE);
                tv_status.setTextColor(COLOR_CLOSE);
                v_line.setBackgroundColor(COLOR_CLOSE);
                break;
            case 1:
                mDeviceInfo.setOpen_switch(1);
                socket_switch.setChecked(true);
                socket_switch.setBackgroundResource(R.drawable.ic_scoket_anf_kai);
                close_switch.setImageResource(R.drawable.ic_scoket_kai);
                tvArmingNum.setTextColor(COLOR_OPEN);
                tvArmingNum.setText("开");
                tv_status.setText("安防状态");
                tv_status.setTextColor(COLOR_OPEN);
                v_line.setBackgroundColor(COLOR_OPEN);
                break;
        }
    }

    private void initEvents() {
        scoket_timing.setOnClickListener(new View.OnClickListener() {// 定时
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocketActivity.this, TimingActivity.class);
                intent.putExtra("DID", mDeviceInfo.getDID());
                startActivity(intent);
            }
        });
        scoket_conditioning.setOnClickListener(new View.OnClickListener() {// 空调
            @Override
            public void onClick(View v) {
                if (ToolParams.isNetWork(SocketActivity.this)) {
                    Intent intent = new Intent(SocketActivity.this, AirControlActivity.class);
                    intent.putExtra("DID", mDeviceInfo.getDID());
                    startActivity(intent);
                } else {
                    SingleToast.show(SocketActivity.this, "操作无效，请在网络恢复后尝试");
                }

            }
        });
        tvjournal.setOnClickListener(new View.OnClickListener() {// 日志
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocketActivity.this, SocketLoggerListActivity.class);
                intent.putExtra("DID", mDeviceInfo.getDID());
                startActivity(intent);
            }
        });
        // Alarm reset: silences the local arming sound at once, then sends an AppControlSocket
        // built with no arguments. The progress dialog stays up until an MQTT reply for this plug
        // arrives or it times out.
        cbArmRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                AppVariant.myMqtt.armSouAndMsgPush.stopArmingSound();
                AppControlSocket controlDevice = new AppControlSocket();
                AppVariant.myMqtt.sendMessage(controlDevice.getData(), mDeviceInfo.getDID());
            }
        });
        safrtysocket_shezhi.setOnClickListener(new View.OnClickListener() {// 设置
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocketActivity.this, SocKetSetActivity.class);
                intent.putExtra("DID", mDeviceInfo.getDID());
                startActivity(intent);
            }
        });
        // The checkbox has already toggled when this runs, so isChecked is the requested state.
        // The icons and texts are redrawn only when the device replies.
        socket_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                boolean isChecked = ((CheckBox) v).isChecked();
                if (isChecked) {
                    AppControlSocket appControlSocket = new AppControlSocket(true);
                    AppVariant.myMqtt.sendMessage(appControlSocket.getData(), mDeviceInfo.getDID());
                } else {
                    AppControlSocket appControlSocket = new AppControlSocket(false);
                    AppVariant.myMqtt.sendMessage(appControlSocket.getData(), mDeviceInfo.getDID());
                    // The local arming sound is stopped only when disarming.
                    AppVariant.myMqtt.armSouAndMsgPush.stopArmingSound();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // The task runs on the Timer's thread 400 ms later: it passes resultCode 5 back to the
        // caller and finishes this screen. Cancelling the timer inside the task ends that thread
        // after one run.
        if (requestCode == 5 && resultCode == 5) {
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    setResult(resultCode);
                    SocketActivity.this.finish();
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 400);
        }
    }

    /**
     * Example: model 3, on, 26 gives "制冷" and "26°C". When off, the temperature text is always
     * "待机". A model outside 2 to 5 gives empty model text.
     */
    private void showTempAndModel(int model, boolean isOn, int temp) {
        String temperature_text = temp + "\u00B0C";
        String model_text = "";
        if (!isOn) {
            temperature_text = "待机";
        }
        switch (model) {
            case 3: // 制冷
                model_text = "制冷";
                break;
            case 5: // 制热
                model_text = "制暖";
                break;
            case 4: // 除湿
                model_text = "除湿";
                break;
            case 2: // 自动
                model_text = "自动";
                break;
        }

        scoket_conditioning_model.setText(model_text);
        scoket_conditioning_wendu.setText(temperature_text);
    }

    /**
     * The isShowing check prevents calling show again while a previous command's dialog is still
     * up.
     */
    private void showDialog() {
        if (!controlProgressDialog.isShowing()) {
            controlProgressDialog.show();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_safety_scoket;
    }
}
