/*
 * Shows the control screen for one door lock and drives the lock over MQTT. The lock is identified
 * by the "did" and "lock_name" extras. onCreate binds the views, reads the extras, then loads the
 * stored LockInfo for that did, and all later click handling reads that LockInfo. Clicks either
 * send a command through AppVariant.myMqtt while a progress dialog is shown, or open sub-screens.
 * Replies arrive through onMqttEvent on the main thread, filtered by did; they dismiss the dialog
 * and update the bind state. A master-password dialog opens on entry when none is stored in the
 * preferences file named after the did.
 */
package com.telvira.umthink.activity.lock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvira.umthink.activity.alarm.SocketModifyNameActivity;
import com.telvira.umthink.base.BaseEventActivity;
import com.telvira.umthink.device.LockInfo;
import com.telvira.umthink.device.lock.AppControlLock;
import com.telvira.umthink.device.lock.AppGatewayStatusAck;
import com.telvira.umthink.device.lock.AppGetLockDeviceStatusAck;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.entity.Message.RefreshDeviceMessage;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MqttParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.tool.DimenUtils;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.widgt.SetMasterPasAlertDialog;
import com.smarthome.umthink.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockManagerActivity extends BaseEventActivity implements View.OnClickListener {
    /**
     * onActivityResult reacts only when this request code comes back together with result code 5.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * Because this field is static, it holds the did of the most recently created instance.
     * onMqttEvent compares each incoming message against it.
     */
    public static String did;
    public static final String TAG = "门锁管理界面";
    private String name;
    private LockInfo lockInfo;
    private ImageView iv_open;
    private TextView tv_name;
    private TextView tv_addLock;
    private TextView tv_powerLevel;
    private FrameLayout fl_bandLock;
    /**
     * One progress dialog is shared by the bind and unlock commands. It is dismissed when the
     * matching MQTT acknowledgement arrives.
     */
    private ProgressDialog dialog;

    @Override
    public int bindLayout() {
        return R.layout.act_lock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views must be bound before initView uses them, and initData must set
        // did before initView loads the device for it.
        bindView();
        initData();
        initView();
    }

    private void bindView() {
        fl_bandLock = (FrameLayout) findViewById(R.id.lock_fl_show);

        iv_open = (ImageView) findViewById(R.id.lock_iv_open);
        iv_open.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.lock_tv_lockName);

        tv_addLock = (TextView) findViewById(R.id.lock_tv_addlock);
        /**电量**/
        tv_powerLevel = (TextView) findViewById(R.id.lock_tv_powerLevel);
    }

    private void initData() {
        did = getIntent().getStringExtra("did");
        name = getIntent().getStringExtra("lock_name");
    }

    private void initView() {
        tv_name.setText(name);

        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍候");
        dialog.setCanceledOnTouchOutside(false);
        tv_powerLevel.setOnClickListener(this);

        findViewById(R.id.lock_ib_back).setOnClickListener(this);
        findViewById(R.id.lock_ib_setting).setOnClickListener(this);
        findViewById(R.id.lock_tv_manager).setOnClickListener(this);
        findViewById(R.id.lock_tv_protected).setOnClickListener(this);
        findViewById(R.id.lock_tv_record).setOnClickListener(this);
        tv_addLock.setOnClickListener(this);

        // The cast assumes the stored device for this did is a LockInfo. Every later use of
        // lockInfo depends on this lookup.
        lockInfo = (LockInfo) DatabaseUtil.searchDevice(did);

        /**判断网关是否绑定**/
        if (lockInfo.getStatus_bluetooth() == 3){ //门锁未绑定到网关
            // The lock image is hidden and the bind overlay with the add-lock button is shown in
            // its place.
            findViewById(R.id.lock_iv_lock).setVisibility(View.GONE);

            fl_bandLock.setVisibility(View.VISIBLE);
            // Returning true consumes every touch, so the overlay blocks the views beneath it
            // until a successful bind reply hides it.
            fl_bandLock.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            tv_addLock.setVisibility(View.VISIBLE);
        }

        // Power level 0 maps to normal, 1 to 20 days left, 2 to 10 days, and any other value to 3
        // days. Every level from 2 upward uses the empty icon.
        Drawable rightDrawable;
        /**设置门锁电量**/
        if (lockInfo.getPowerLevel() ==0) {
            tv_powerLevel.setText("电量正常");
            rightDrawable = ContextCompat.getDrawable(this,R.drawable.icon_battery_full);
        } else if (lockInfo.getPowerLevel() == 1) {
            tv_powerLevel.setText("剩余20天");
            rightDrawable = ContextCompat.getDrawable(this,R.drawable.icon_battery_half);
        } else if (lockInfo.getPowerLevel() == 2) {
            tv_powerLevel.setText("剩余10天");
            rightDrawable = ContextCompat.getDrawable(this,R.drawable.icon_battery_empty);
        } else {
            rightDrawable = ContextCompat.getDrawable(this,R.drawable.icon_battery_empty);
            tv_powerLevel.setText("剩余3天");
        }
        /**设置顶部图片**/
        rightDrawable.setBounds(0,0, rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());
        // setCompoundDrawables uses the bounds exactly as given, which is why setBounds runs
        // first. The second argument places the icon above the text.
        tv_powerLevel.setCompoundDrawables(null,rightDrawable,null,null);
        tv_powerLevel.setCompoundDrawablePadding(DimenUtils.dip2px(this,7));

        /**判断是否存储了主人密码**/
        String passowrd = getSharedPreferences(did,MODE_PRIVATE)
                .getString("lock_master_password","");
        // When nothing is stored under lock_master_password, the default value makes this test
        // pass. The prompt therefore appears on every visit until a password is saved.
        if (passowrd.equals("")){
            SetMasterPasAlertDialog dialog = new SetMasterPasAlertDialog(this);
            dialog.show(LockManagerActivity.this);

        }
    }

    /**
     * Sends the raw command bytes addressed to this lock's did.
     */
    private void sendMqttMessage(byte[] bytes) {
        AppVariant.myMqtt.sendMessage(bytes,did);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lock_ib_back: /**返回征集键**/
                finish();
                break;
            case R.id.lock_ib_setting: /**设置**/
                 /**跳转到修改设置信息**/
                 Intent intent = new Intent(this,SocketModifyNameActivity.class);
                 intent.putExtra("DID", lockInfo.getDID());
                 intent.putExtra("mlamp_name", lockInfo.getDeviceName());
                 // The result comes back to onActivityResult, keyed by REQUEST_CODE.
                 startActivityForResult(intent, REQUEST_CODE);
                 break;
            case R.id.lock_tv_addlock: /**添加门锁**/
                dialog.setMessage("正在绑定设备...");
                dialog.show();
                // The reply arrives as getLockAddGatewayStatus in onMqttEvent, which dismisses the
                // dialog and reports the outcome.
                AppVariant.myMqtt.sendMessage(AppControlLock.getGatewayDatas(), lockInfo.getDID());
                break;
            case R.id.lock_tv_manager: /**设置管理**/
                control(2);
                break;
            case R.id.lock_tv_record: /**开锁记录**/
                simpleToActivity(RecordActivity.class);
                break;
            case R.id.lock_tv_protected: /**安全防护**/
                control(4);
                break;
            case R.id.lock_iv_open: /**开锁**/
                control(0);
                break;
        }
    }
    /**
     * Action 0 unlocks, 2 opens fingerprint management and 4 opens protection; any other code does
     * nothing. A status_bluetooth value of 2 stops every action with a toast before the switch
     * runs.
     */
    private void control(int action) {
        if (lockInfo.getStatus_bluetooth() ==2){

            SingleToast.show(this, "当前网关模块不可用，请检查网关状态后再试");
            return;
        }

        switch (action){
            case 0: //开锁
                dialog.setMessage("正在开锁");
                dialog.show();
                // The dialog stays open until a getLockControlStatus reply for this did arrives.
                sendMqttMessage(AppControlLock.getOpenDoorDatas(true));
                break;
            case 2: //管理设置
                simpleToActivity(PersonalFingerprintActivity.class);
                break;
            case 4: //安全防护
                simpleToActivity(LockProtectedActivity.class);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 from the settings screen makes the title show lockInfo's device name
        // again. A RefreshDeviceMessage is then posted on the event bus.
        if (requestCode == REQUEST_CODE && resultCode == 5) {
            tv_name.setText(lockInfo.getDeviceName());
            getEventBus().post(new RefreshDeviceMessage(0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttEvent(MyMqttMessage message){
        MLog.d("TAG", "收到mqtt消息:" + message.did);
        MLog.d("TAG", "当前did：" + did);
        // Messages addressed to any other device are ignored.
        if (message.did.equals(did)) {
            switch (message.what) {
                case MqttParams.getLockPublishStatus: //门锁状态上报
                    // The type of message.obj depends on message.what, so each case casts it to
                    // its own acknowledgement class.
                    AppGetLockDeviceStatusAck getLockDeviceStatusAck = (AppGetLockDeviceStatusAck) message.obj;
                    SingleToast.show(getApplication(),"指纹开锁成功,用户：" + getLockDeviceStatusAck.getUserName());
                    break;
                case MqttParams.getLockAddGatewayStatus: //绑定网关模块
                    dialog.dismiss();
                            AppGatewayStatusAck  ack = (AppGatewayStatusAck) message.obj;
                    // On success the overlay and add-lock button are hidden and the lock image is
                    // shown, reversing what initView did for status 3.
                    if (ack.isSuccess){
                        SingleToast.show(this,"绑定门锁成功");

                        tv_addLock.setVisibility(View.GONE);
                        fl_bandLock.setVisibility(View.GONE);
                        findViewById(R.id.lock_iv_lock).setVisibility(View.VISIBLE);
                    } else {
                        SingleToast.show(this,"绑定门锁失败，请重试");
                    }
                    break;
                case MqttParams.getLockControlStatus: //控制应答
                    dialog.dismiss();
                    break;
            }
        }
    }



}
