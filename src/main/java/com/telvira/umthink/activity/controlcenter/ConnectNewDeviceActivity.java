/*
 * Runs one-tap Wi-Fi setup: the user steps through guide panels and confirms the current Wi-Fi
 * password, then startWifiConfig starts RlwAirlink, a one-second Timer and a UDP search, all given
 * one Handler. That Handler drives the flow on the main thread: ticks advance the progress dialog
 * until timeout, search completion releases setup resources, saves the SSID and password and binds
 * local devices without a user, and a binding reply either closes the screen after two seconds or
 * calls configFailure. The release helpers null their fields, so later calls from onDestroy do
 * nothing. UDP objects sit in static AppVariant fields, created in onCreate and stopped in
 * onDestroy.
 */
package com.telvira.umthink.activity.controlcenter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.device.smartplug.AppSearchWifi;
import com.telvira.umthink.entity.Message.RefreshDeviceMessage;
import com.telvira.umthink.fragment.help.AddDeviceHelpFragment;
import com.telvira.umthink.net.NetworkUtils;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.net.udp.ReceiveDataHandle;
import com.telvira.umthink.net.udp.ReceivePoolUDP;
import com.telvira.umthink.net.udp.SendPoolUDP;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.params.SimpleConfigResponse;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.Constants;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.peldavel.airlink.RlwAirlink;
import com.smarthome.umthink.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键配置
 */
public class ConnectNewDeviceActivity extends BaseSwipeBackActivity {
    public static final int RESULT_CODE = 101;

    static {
        // Loads the native simpleconfiglib once, when the class is first loaded and before any
        // instance exists; if the library is missing, class loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("simpleconfiglib");
    }


    private EditText edtPassowrd;
    private TextView tvWifi;
    private Button btnBegin;
    private Button btnBegin_xia;
    private TextView yi;
    private TextView er;
    private TextView san;
    private LinearLayout yi_ly;
    private LinearLayout er_ly;
    private LinearLayout san_ly;
    private RelativeLayout hintfourmainsss;
    private LinearLayout er_linearlayout;
    private LinearLayout san_linearlayout;
    private Toolbar toolbar;
    private final String TAG="一键配置";
    private RlwAirlink mRlwairlink;//一键配置工具类
    private WifiManager.MulticastLock mMulticastLock;//组播锁
    private ProgressDialog cfgProgressDialog;//配置进度
    private int secondleft;//已配置的秒数
    private boolean isConfigSuccess =false;//配置是不是成功了
    private  Timer timer;//配置进度计时器
    /**
     * Created during field setup on the main thread, so it is bound to the main Looper; the Timer
     * thread posts ticks here, and RlwAirlink, the UDP receive handler and HttpClient.doBinding
     * are all handed this Handler, so every dialog and view update runs on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Search completion first tears down the setup side (RlwAirlink, the
                // receive-handler link, the multicast lock), then records the credentials and
                // moves on to binding.
                case MainActivityHandlerParams.UDP_SERCH_COMPLATE:
                    MLog.i("一键配置", "搜索完成，开始释放资源");
                    rlwAirlinkStop();//释放一键配置资源
                    AppVariant.umReceiveDataHandle.setHandler(null);//将消息处理从这里剔除
                    multicastLockRelease();//释放组播锁
                    //记录使用的SSID和密码
                    SharedPreferences.Editor editor=SPManager.getAPPSP().edit();//获取SharedPreferences的Editor对象
                    // The stored pair lets a later visit prefill the password; setWifiName does so
                    // only when SPManager.getConfigSSID() equals the current SSID.
                    editor.putString("umthink_config_ssid",connecteWifiSSID);
                    editor.putString("umthink_config_password",edtPassowrd.getText().toString());
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the main thread is not blocked.
                    editor.apply();//提交修改
                    MLog.i("一键配置","开始绑定设备");
                    cfgProgressDialog.setTitle("开始绑定设备");
                    // If no local device lacks a user, no request goes out, the Timer keeps
                    // ticking and the flow ends through the TimeOut branch with 连接超时.
                    bindingDevice();//绑定本地设备
                    break;
                case SimpleConfigResponse.TickTime://Timer进度条
                    secondleft++;
                    // secondleft counts one tick per second and doubles as the progress value,
                    // since the dialog max is SimpleConifgMaxSecond; with a maximum of 60, ticks 1
                    // to 60 set progress 1 to 60 and tick 61 cancels the timer and posts TimeOut.
                    if(secondleft>AppVariant.SimpleConifgMaxSecond){//超时
                        if (timer != null) timer.cancel();
                        sendEmptyMessage(SimpleConfigResponse.TimeOut);
                    }else {
                        cfgProgressDialog.setProgress(secondleft);
                    }
                    break;
                case SimpleConfigResponse.TimeOut://配置流程超时
                    // The isConfigSuccess guard keeps a timeout that arrives after a successful
                    // bind, such as from ticks still running during the close delay, from sending
                    // the user to the failure page.
                    if(!isConfigSuccess){//配置未成功
                        configFailure("连接超时");
                    }
                    break;
                case MainActivityHandlerParams.BindingDevice:
                    JSONObject bindJson= (JSONObject) msg.obj;
                    try {
                        int code=bindJson.getInt("code");
                        // msg.obj must be the binding reply's JSONObject; code 0 means bound,
                        // codes 1 to 3 add a specific toast, and every non-zero code, listed or
                        // not, ends in configFailure.
                        if(code==0){
                            isConfigSuccess =true;
                            cfgProgressDialog.setTitle("绑定完成,即将返回");
                            /*绑定完成*/
                            TimerTask bindUmComplete=new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer thread about two seconds after scheduling;
                                    // cancelling and nulling timer stops the ticks, and the null
                                    // also makes the timer checks in configFailure and onDestroy
                                    // skip it.
                                    timer.cancel();
                                    timer=null;
                                    cfgProgressDialog.dismiss();
                                    finish();
                                }
                            };
                            // The tick counter jumps to 98, so ticks arriving before the close
                            // task continue from 99.
                            secondleft=98;//2秒之后关闭进度框并返回
                            timer.schedule(bindUmComplete,2000);
                            // Posted through EventBus to any subscriber of RefreshDeviceMessage;
                            // this activity does not wait for it.
                            EventBus.getDefault().post(new RefreshDeviceMessage(0));//通知同步设备列表
                        }else {
                            switch (code){
                                case 1://绑定网络错误
                                    SingleToast.show(ConnectNewDeviceActivity.this,getString(R.string.login_binding_loginfail));
                                    break;
                                case 2://绑定服务器未找到
                                    SingleToast.show(ConnectNewDeviceActivity.this,getString(R.string.login_binding_nofind));
                                    break;
                                case 3://设备已经绑定其他用户
                                    SingleToast.show(ConnectNewDeviceActivity.this,getString(R.string.login_binding_hadfind));
                            }
                            // With several unbound devices each reply arrives separately, so the
                            // first non-zero code ends the whole setup here even if other bindings
                            // succeed.
                            configFailure("绑定失败");
                        }
                    } catch (JSONException e) {
                        // A reply without an int code is only logged, leaving the dialog up until
                        // the Timer runs out.
                        e.printStackTrace();
                    }
                    break;
                // Message 5 only stops RlwAirlink; the multicast lock stays held and the flow
                // still waits for search completion or timeout.
                case 5://原厂发送05包
                    rlwAirlinkStop();
                    MLog.d(TAG, "收到原厂发送的05包!!!");
                    break;
                case MainActivityHandlerParams.BindingDeviceTimeout://绑定超时
                    configFailure("绑定设备超时");
                    SingleToast.show(ConnectNewDeviceActivity.this,"绑定设备超时，请检查网络");
                    break;
            }
        }
    };

    /**
     * 配置失败，跳转到失败页
     */
    private void configFailure(String failureInfo) {
        // Shared failure exit: stops ticks, resets and closes the dialog, releases RlwAirlink and
        // the multicast lock, then opens ConnectFailureActivity with the reason as its
        // "failureInfo" extra and finishes this page.
        if (timer != null) timer.cancel();
        cfgProgressDialog.setProgress(0);
        cfgProgressDialog.dismiss();
        rlwAirlinkStop();//释放一键配置资源
        multicastLockRelease();
        Intent intent = new Intent(this, ConnectFailureActivity.class);
        intent.putExtra("failureInfo",failureInfo);//传递失败原因
        startActivity(intent);
        finish();
    }

    /**
     * 释放多播锁
     */
    private void multicastLockRelease()
    {
        // The lock is reference-counted by default, so one release() matches the single acquire()
        // in startWifiConfig; nulling it makes later calls no-ops, and an exception from
        // release(), as on a lock never acquired, is only logged.
        if (mMulticastLock != null)
        {
            try
            {
                mMulticastLock.release();
                mMulticastLock = null;
            } catch (Exception e)
            {
                MLog.e("一键配置", "mMulticastLock释放异常");
            }
        }
    }

    /**
     * 释放Rlwairlink资源
     */
    protected void rlwAirlinkStop() {
        // Stops once and nulls the field, so the Handler, configFailure and onDestroy can call
        // this in any order; a failed stop is logged and the field is kept.
        if (mRlwairlink!=null){
            try {
                mRlwairlink.rlwAirlinkStop();//资源释放,不需要再继续一键配置
                mRlwairlink=null;
            }catch (Exception e){
                MLog.d(TAG,"mRlwairlink释放出错");
            }
        }
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_connectnewdevice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock is only created here; startWifiConfig acquires it.
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = manager.createMulticastLock("find device udp");
        // The stored account name and password are sent with every binding request in
        // bindingDevice.
        userId = SPManager.getUserName();
        password = SPManager.getUserPassword();
        initViews();
        initToolBar();
        initEvents();
        setWifiName();
        // The help fragment is added when the umthink_help_device preference is true, which is
        // also the default if it was never written, or when Constants.isKeepOpenHelp is set.
        if (SPManager.getAPPSP().getBoolean("umthink_help_device", true) || Constants.isKeepOpenHelp) {
            getFragmentManager().beginTransaction().add(R.id.adddevice_container, new AddDeviceHelpFragment()).commit();
        }
        //注册网络连接监听
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered after initViews because the receiver writes to tvWifi; onDestroy unregisters
        // it.
        this.registerReceiver(myNetReceiver, mFilter);
        initUDP();
    }
    /**
     * 创建UDP系列对象
     */
    protected void initUDP() {
        AppVariant.umSendPoolUdp = new SendPoolUDP("255.255.255.255", 12414, 2415);
        AppVariant.umReceivePoolUdp = new ReceivePoolUDP(2415);
        AppVariant.umReceiveDataHandle = new ReceiveDataHandle(getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);//解除监听
        }
        // Stops what initUDP created, then cancels any running Timer and releases setup resources,
        // so leaving mid-setup stops the ticks.
        AppVariant.umSendPoolUdp.stop();
        AppVariant.umReceivePoolUdp.stop();
        AppVariant.umReceiveDataHandle.Over();
        // 配置进行中离开时释放计时器和一键配置资源
        if (timer != null) timer.cancel();
        rlwAirlinkStop();
        multicastLockRelease();
    }

    /**
     * Keeps netStatus and the Wi-Fi label in step with connectivity broadcasts; netStatus gates
     * the password step in initEvents.
     */
    public BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = conn.getActiveNetworkInfo();
                if (networkinfo == null || !networkinfo.isAvailable()) {
                    netStatus = -1;
                    tvWifi.setText(getApplication().getString(R.string.connectnewdevice_now_null_change));
                    Toast.makeText(getApplication(), getApplication().getString(R.string.connectnewdevice_now_null), Toast.LENGTH_SHORT).show();
                } else {
                    if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        //显示WIFI名称
                        netStatus = 1;
                        // Wi-Fi re-reads SSID and BSSID, so switching networks changes the target
                        // startWifiConfig uses.
                        setWifiName();
                    } else if (networkinfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        // Ethernet (2) and mobile (3) only change the label and show a toast; the
                        // password step stays blocked, since it needs 1.
                        netStatus = 2;
                        Toast.makeText(getApplication(), getApplication().getString(R.string.connectnewdevice_now_ethernet), Toast.LENGTH_SHORT).show();
                        tvWifi.setText(getApplication().getString(R.string.connectnewdevice_now_ethernet_change));
                    } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        netStatus = 3;
                        tvWifi.setText(getApplication().getString(R.string.connectnewdevice_now_mobile_change));
                        Toast.makeText(getApplication(), getApplication().getString(R.string.connectnewdevice_now_mobile), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    private String userId;
    private String password;
    private int netStatus = -1;// 当前的网络状态 -1，网络异常 1，Wifi 2,以太网 3，移动网络
    /**
     * Empty means no Wi-Fi SSID is known, and startWifiConfig then refuses to start.
     */
    private String connecteWifiSSID = "";//当前所连接的Wifi
    private String connecteWifiBSSID = "";//当前连接的Wifi的BSSID

    private void setWifiName() {
        // Connected Wi-Fi fills SSID, BSSID and label; Wi-Fi on but not connected shows the
        // NetworkUtils prompt; Wi-Fi off shows a hint; an empty SSID leaves the label and password
        // as they were.
        if (NetworkUtils.isWifiConnected(this)) {
            connecteWifiSSID = NetworkUtils.getCurentWifiSSID(ConnectNewDeviceActivity.this);
            connecteWifiBSSID = NetworkUtils.getCurentWifiBSSID(ConnectNewDeviceActivity.this);
            if (!connecteWifiSSID.equals("")) {
                tvWifi.setText(connecteWifiSSID);
                String ssid=SPManager.getConfigSSID();
                // If the saved SSID is "Home" and the phone is on "Home", the saved password is
                // filled in; on any other network the field keeps what the user typed.
                if (ssid.equals(connecteWifiSSID)){
                    edtPassowrd.setText(SPManager.getConfigPassword());
                }
            }
        } else if (NetworkUtils.isWifiEnabled(this)) {
            NetworkUtils.OpenWifiPopUp(this);
        } else {
            tvWifi.setText(R.string.wifi_enabled_not_login);
        }
    }

    private void initViews() {
        edtPassowrd = (EditText) findViewById(R.id.connectnewdevice_nowwifipassword);
        tvWifi = (TextView) findViewById(R.id.connectnewdevice_nowwifitext);
        btnBegin = (Button) findViewById(R.id.connectnewdevice_btnBegin);
        btnBegin_xia = (Button) findViewById(R.id.connectnewdevice_btnBegin_xia);
        btnBegin_xia.getBackground().setAlpha(30);
        btnBegin.getBackground().setAlpha(30);
        yi = (TextView) findViewById(R.id.connecthnewdevice_yi);
        er = (TextView) findViewById(R.id.connecthnewdevice_er);
        san = (TextView) findViewById(R.id.connecthnewdevice_san);
        yi_ly = (LinearLayout) findViewById(R.id.connecthnewdevice_yi_ly);
        er_ly = (LinearLayout) findViewById(R.id.connecthnewdevice_er_ly);
        san_ly = (LinearLayout) findViewById(R.id.connecthnewdevice_san_ly);
        hintfourmainsss = (RelativeLayout) findViewById(R.id.connectnewdevice_hintfourmainsss);
        er_linearlayout = (LinearLayout) findViewById(R.id.connecthnewdevice_er_linearlayout);
        san_linearlayout = (LinearLayout) findViewById(R.id.connecthnewdevice_san_linearlayout);
        // One dialog serves every attempt: not cancelable, so Back cannot hide it mid-setup, and
        // with max SimpleConifgMaxSecond each tick moves it one step.
        cfgProgressDialog=new ProgressDialog(this);
        cfgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        cfgProgressDialog.setMax(AppVariant.SimpleConifgMaxSecond);
        cfgProgressDialog.setCancelable(false);
        // The guide starts with only the first panel; er, san and the start button stay hidden
        // until btnBegin_xia advances.
        er_linearlayout.setVisibility(View.GONE);
        san_linearlayout.setVisibility(View.GONE);
        btnBegin.setVisibility(View.GONE);
        // Alpha 72 of 255 draws these backgrounds at about 28 percent opacity.
        yi.getBackground().setAlpha(72);
        er.getBackground().setAlpha(72);
        san.getBackground().setAlpha(72);
        yi_ly.getBackground().setAlpha(72);
        er_ly.getBackground().setAlpha(72);
        san_ly.getBackground().setAlpha(72);
        hintfourmainsss.getBackground().setAlpha(72);
    }


    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.connectnewdevice_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes; onDestroy then releases whatever a running setup
                // holds.
                finish();
            }
        });
    }

    public void initEvents() {
        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplication(), R.string.simple_config_start, Toast.LENGTH_SHORT).show();
                // Only an empty field is refused here; the 8-character rule was checked when the
                // start button was revealed.
                if (edtPassowrd.getText().toString().length() == 0) {
                    Toast.makeText(getApplication(), R.string.wifi_password_empty, Toast.LENGTH_SHORT).show();
                } else {
                    startWifiConfig();//开始一键配置
                }
            }
        });
        btnBegin_xia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step state lives only in view visibility: the first press reveals san, the
                // second reveals er and the start button and hides btnBegin_xia itself.
                if (san_linearlayout.getVisibility() == View.GONE && er_linearlayout.getVisibility() == View.GONE) {
                    san_linearlayout.setVisibility(View.VISIBLE);
                    er_linearlayout.setVisibility(View.GONE);
                    btnBegin.setVisibility(View.GONE);
                } else if (san_linearlayout.getVisibility() == View.VISIBLE && er_linearlayout.getVisibility() == View.GONE) {
                    // netStatus is 1 only after myNetReceiver has seen Wi-Fi as the active
                    // network.
                    if (netStatus == 1) {//连接的是WIFI
                        String wifiPsd = edtPassowrd.getText().toString();
                        // At least 8 characters, the WPA passphrase minimum, and not all spaces:
                        // "12345678" passes, while "1234567" and eight spaces fail.
                        if (!wifiPsd.trim().equals("") && wifiPsd.length() >= 8) {
                            san_linearlayout.setVisibility(View.VISIBLE);
                            er_linearlayout.setVisibility(View.VISIBLE);
                            btnBegin_xia.setVisibility(View.INVISIBLE);
                            btnBegin.setVisibility(View.VISIBLE);
                        } else {
                            //密码为空或小于8位数
                            SingleToast.show(ConnectNewDeviceActivity.this, "密码不能为空且不小于8位数!");
                        }
                    } else {
                        //不是WiFi网络
                        SingleToast.show(ConnectNewDeviceActivity.this, "请在WIFI网络下重试!");
                    }

                }
            }
        });
    }
    /**
     * 开始一键配置
     */
    private void startWifiConfig() {
        // Without a known SSID from setWifiName only a toast is shown and nothing starts.
        if (!connecteWifiSSID.equals("")) {
            secondleft=0;//重置一键配置已用时间
            // Each attempt gets a new Timer, first tick after 1 s and then every 1 s, posted
            // through the Handler.
            timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(SimpleConfigResponse.TickTime);
                }
            },1000,1000);
            btnBegin.setText("正在配置");
            // Progress is reset before show() so a reused dialog does not keep an earlier
            // attempt's value.
            cfgProgressDialog.setProgress(0);
            cfgProgressDialog.setTitle(R.string.simple_config_progress_title_1);
            cfgProgressDialog.show();
            //初始化一键配置类
            mRlwairlink = new RlwAirlink();
            //初始化handle
            mRlwairlink.rlwAirlinkInit(handler, ConnectNewDeviceActivity.this);
            //开始一键配置
            mRlwairlink.rlwAirlinkStart(connecteWifiSSID, edtPassowrd.getText().toString(), connecteWifiBSSID, AppVariant.SimpleConifgMaxSecond);
            // RlwAirlink received the SSID, password, BSSID and the same maximum seconds as the
            // Timer; the receive handler is pointed here before the search packets are queued, so
            // replies can reach this Handler.
            AppVariant.umReceiveDataHandle.setHandler(handler);//将消息传递打开
            // Held for the whole setup so the Wi-Fi stack passes multicast packets to the app;
            // released on completion, failure or destroy.
            mMulticastLock.acquire();//打开组播锁
            AppSearchWifi searchWifi = new AppSearchWifi();//sendPool中添加任务包
            // The same AppSearchWifi packet is queued twice in the broadcast send pool.
            AppVariant.umSendPoolUdp.InsertItem(searchWifi.getData(), searchWifi.dataLength());
            AppVariant.umSendPoolUdp.InsertItem(searchWifi.getData(), searchWifi.dataLength());
        } else {
            Toast.makeText(this, R.string.connectnewdevice_nonet_nobegin, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 绑定本地设备
     */
    protected void bindingDevice() {
        // Only devices whose user ID is null or blank are bound, each with its own request using
        // the stored account; an empty list sends nothing.
        List<DeviceInfo> allLocalDeviceInfo = DatabaseUtil.getAllLocalDeviceInfo();
        for (DeviceInfo deviceInfo : allLocalDeviceInfo) {
            if ((deviceInfo.getUserID() == null) || deviceInfo.getUserID().trim().isEmpty()) {//设备是裸设备
                HttpClient.doBinding(this, userId, password, deviceInfo.getDID(), handler);//发起绑定请求
            }
        }
    }


}
