/*
 * Lets the user choose a smart plug's alarm outputs (sound, message, or both) and a brightness
 * value, then sends them to the device and the server. onCreate loads the SmartPlugInfo from the
 * local database using the "DID" extra. instantiation then shows a progress dialog and requests
 * the current alarm config over HTTP. The Handler, created on the main thread, receives that
 * reply, stores OPEN_MODEL in the device info and redraws the controls through initView. The
 * toolbar menu action packs the two checkboxes into one mode number, sends it and the brightness
 * over MQTT, and posts both to the server; the screen closes only when that update succeeds.
 */
package com.telvira.umthink.activity.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.device.smartplug.AppChangeAlarmConfig;
import com.telvira.umthink.device.smartplug.AppControlSocket;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.widgt.TimerProgressDialog;
import com.smarthome.umthink.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能插座设置的界面
 */

public class SocKetSetActivity extends BaseSwipeBackActivity {
    private String userid, password;
    private Toolbar toolbar;
    private CheckBox stSou;
    private CheckBox stMsg;
    private LinearLayout kaiqi;
    private LinearLayout guanbi;
    private SmartPlugInfo mDeviceInfo;
    private String DID;
    private SeekBar seekBar;
    /**
     * Receives HttpClient results keyed by msg.what and runs on the main thread, so it can touch
     * views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 应用服务器-----------------------------
                case MainActivityHandlerParams.getAlarmConfigInfo:
                    if (msg.obj != null) {
                        JSONArray ja = (JSONArray) msg.obj;
                        getInfoProgressDialog.dismiss();
                        // The reply is applied only when it holds exactly one row. For any other
                        // length the dialog is already dismissed and the controls keep the locally
                        // stored values.
                        if (ja.length() == 1) {
                            try {
                                int config_sound_massage = ja.getJSONObject(0).getInt("OPEN_MODEL");
                                // An OPEN_MODEL of -1 is shown as 3, so initView checks both the
                                // sound and message boxes.
                                if (config_sound_massage == -1) {
                                    config_sound_massage = 3;
                                }
                                mDeviceInfo.setOpen_model(config_sound_massage);
                                initView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                // On timeout the controls still show the values read from the database, so the
                // user can still edit and save them.
                case MainActivityHandlerParams.getAlarmConfigInfoTimeout:
                    getInfoProgressDialog.dismiss();
                    initView();
                    SingleToast.show(SocKetSetActivity.this, R.string.socket_alarm_configinfo_timeout);
                    break;
                // The screen closes only on a successful server update. A failed sync keeps it
                // open so the user can press save again.
                case MainActivityHandlerParams.UpdateDevice:
                    SingleToast.show(SocKetSetActivity.this,"设置成功");
                    finish();
                    break;
                    //同步服务器失败
                case MainActivityHandlerParams.UpdateDeviceTimout:
                    SingleToast.show(SocKetSetActivity.this,"同步失败");
                    break;
            }
        }
    };
    private TimerProgressDialog getInfoProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DID keys the database lookup, the HTTP requests and every MQTT message sent from this
        // screen.
        DID = getIntent().getStringExtra("DID");
        if (DID != null) {
            mDeviceInfo = (SmartPlugInfo) DatabaseUtil.getDeviceInfo(DID);
        }
        instantiation();
        initToolbar();
    }

    public void instantiation() {
        toolbar = (Toolbar) findViewById(R.id.socketset_toolbar);
        seekBar = (SeekBar) findViewById(R.id.socketset_seekBar);
        kaiqi = (LinearLayout) findViewById(R.id.socketset_ly_kaiqi);
        guanbi = (LinearLayout) findViewById(R.id.socketset_ly_guanbi);

        kaiqi.getBackground().setAlpha(50);
        guanbi.getBackground().setAlpha(50);
        stSou = (CheckBox) findViewById(R.id.socketset_souswitch);
        stMsg = (CheckBox) findViewById(R.id.socketset_msgswitch);
        userid = SPManager.getUserName();
        password = SPManager.getUserPassword();

        getInfoProgressDialog = new TimerProgressDialog(this);
        getInfoProgressDialog.setTitle(R.string.socket_alarm_configinfo_getting);
        getInfoProgressDialog.show();
        // Called before the request so the controls show the stored values while the server reply
        // is pending.
        initView();
        HttpClient.getAlarmConfigInfo(DID, userid, password, handler);
    }

    /**
     * open_model packs two flags: 1 means sound, 2 means message, 3 means both. For example, 2
     * checks only stMsg, and 0 or any other value clears both boxes.
     */
    public void initView() {
        int open_model = mDeviceInfo.getOpen_model();
        if (open_model == 1 || open_model == 3) {
            stSou.setChecked(true);
        } else {
            stSou.setChecked(false);
        }
        if (open_model == 2 || open_model == 3) {
            stMsg.setChecked(true);
        } else {
            stMsg.setChecked(false);
        }
        seekBar.setProgress(mDeviceInfo.getOpen_lightness());
    }

    public void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.activity_packet_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Inverse of initView's decoding: sound adds 1 and message adds 2, so both checked
                // gives 3 and neither gives 0.
                int alarm_model = 0;
                if (stSou.isChecked()) {
                    alarm_model++;
                }
                if (stMsg.isChecked()) {
                    alarm_model += 2;
                }
                mDeviceInfo.setOpen_model(alarm_model);
                sendApp2AppMessage(alarm_model);
                // The lightness is stored before the JSON is built, because the JSON reads it back
                // from mDeviceInfo.
                mDeviceInfo.setOpen_lightness(seekBar.getProgress());
                // The device receives the inverse of the slider value: progress 30 sends 70.
                // SocketActivity converts the device's level back with the same 100 minus value.
                AppControlSocket controlSocket = new AppControlSocket(100 - seekBar.getProgress());
                AppVariant.myMqtt.sendMessage(controlSocket.getData(), DID);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("DID", DID);
                    jo.put("open_model", alarm_model);
                    jo.put("open_lightness", mDeviceInfo.getOpen_lightness());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The outcome comes back to the handler as UpdateDevice or UpdateDeviceTimout.
                HttpClient.updateDevice(userid, password, jo, null, handler);
                return true;
            }
        });

    }

    /**
     * Wraps the packed alarm mode in an AppChangeAlarmConfig for this plug and sends it over MQTT
     * with DID as the target.
     */
    public void sendApp2AppMessage(int info) {
        AppChangeAlarmConfig changeAlarmConfig = new AppChangeAlarmConfig(mDeviceInfo.getDID(), info);
        AppVariant.myMqtt.sendMessage(changeAlarmConfig.getData(), DID);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_socketset;
    }
}
