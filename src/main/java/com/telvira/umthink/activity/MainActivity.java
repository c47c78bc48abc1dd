/*
 * Hosts the three-tab home screen and checks for a newer app version. onCreate registers with
 * EventBus, builds the tab fragments, reads the installed version name and asks
 * HttpClient.getVersion to report back through the handler. When Compare finds the remote version
 * higher, the handler posts an UpdateMessage that onUpdateEvent receives on the main thread to
 * mark the personal tab. The fragment list is shared by the tab listener and onUpdateEvent, with
 * index 0 the mall, 1 the control center and 2 the personal center.
 */
package com.telvira.umthink.activity;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvira.umthink.base.BaseActivity;
import com.telvira.umthink.entity.Message.UpdateMessage;
import com.telvira.umthink.fragment.ControlCenterFragment;
import com.telvira.umthink.fragment.MallFragment;
import com.telvira.umthink.fragment.PersonalCenterFragment;
import com.telvira.umthink.fragment.help.HomeHelpFragment;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.service.ServiceUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.Constants;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private List<Fragment> fragments;
    private EventBus eventBus;
    private String versionName;
    /**
     * Built during construction on the main thread, so the replies HttpClient.getVersion sends
     * here are handled on that thread, where the toasts and the event post run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MainActivityHandlerParams.VersionLogger:
                    // The version reply carries a list whose first item is the remote version name
                    // and whose second is the download link.
                    ArrayList<String> array = (ArrayList<String>) msg.obj;
                    String remoteVer = array.get(0);
                    String url = array.get(1);
                    // Only a strictly higher remote version posts an update; results of 0 or -1 do
                    // nothing.
                    int res = Compare(remoteVer, versionName);
                    if (res > 0){
                        eventBus.post(new UpdateMessage(remoteVer,true,url));
                    }
                    break;

                case MainActivityHandlerParams.VersionTimeOut:
                    SingleToast.show(MainActivity.this, "检查最新版本超时");
                    break;

                case MainActivityHandlerParams.VersioneError:
                    SingleToast.show(MainActivity.this, "检查最新版本错误");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.act_home;
    }

    /////////////////////// 软件更新 //////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateMessage msg) {
        // Runs on the main thread for each posted UpdateMessage, including the one this activity
        // posts itself; index 2 is the PersonalCenterFragment from initFragment, which exists
        // because bindView runs before the version check starts.
        if (msg.hasUpdate) {
            ((RadioButton) findViewById(R.id.home_rb_personal)).setBackgroundResource(R.drawable.icon_rb_personal_red);
            ((PersonalCenterFragment) fragments.get(2)).setHasUpdate(true);
        }
    }

    /////////////////////// 当前Activity生命周期 //////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);//设置声音键控制音量大小

        eventBus = EventBus.getDefault();
        // Registered before the version request is sent, so this subscriber is in place before any
        // reply can post an UpdateMessage.
        eventBus.register(this);

        bindView();

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HttpClient.getVersion(handler);

        // The flag defaults to true when the key is absent, so the help overlay is added over
        // home_container until false is stored under this key; Constants.isKeepOpenHelp adds it
        // regardless.
        boolean isFirstEntryHome = SPManager.getAPPSP().getBoolean("umthink_help_home", true);
        if (isFirstEntryHome || Constants.isKeepOpenHelp)
            getFragmentManager().beginTransaction().add(R.id.home_container, new HomeHelpFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so EventBus stops delivering to this destroyed
        // instance.
        eventBus.unregister(this);
    }

    private void bindView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.home_rg);
        initFragment();
        initRadioGroup();
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        fragments.add(new MallFragment());
        fragments.add(new ControlCenterFragment());
        fragments.add(new PersonalCenterFragment());//个人中心fragment做特殊处理
        getFragmentManager().beginTransaction().replace(R.id.home_fracontainer, fragments.get(1)).commit();
    }

    private void initRadioGroup() {
        // Checking before the listener is attached keeps this first selection from running the
        // listener and committing the control center fragment a second time.
        mRadioGroup.check(R.id.home_rb_controlcenter);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.home_rb_mall:
                        // replace removes whatever fragment sits in home_fracontainer, so the
                        // previous tab's fragment is detached; show is used only while the chosen
                        // fragment is still added.
                        if (fragments.get(0).isAdded()) {
                            getFragmentManager().beginTransaction().show(fragments.get(0)).commit();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.home_fracontainer, fragments.get(0)).commit();
                        }
                        break;
                    case R.id.home_rb_controlcenter:
                        if (fragments.get(1).isAdded()) {
                            getFragmentManager().beginTransaction().show(fragments.get(1)).commit();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.home_fracontainer, fragments.get(1)).commit();
                        }
                        break;
                    case R.id.home_rb_personal:
                        if (fragments.get(2).isAdded()) {
                            getFragmentManager().beginTransaction().show(fragments.get(2)).commit();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.home_fracontainer, fragments.get(2)).commit();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void finish() {
        // Unless ServiceUtil.isStopService is set, finishing only moves the whole task to the
        // background, so the activity and its fragments stay alive.
        if (ServiceUtil.isStopService) {
            super.finish();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Returns 1 if remoteVer is newer, -1 if older, 0 if equal, comparing dot-separated parts as
     * integers, for example 1.2.10 against 1.2.9 gives 1. A part counts by its leading digits,
     * so 1.3beta reads as 1.3, and a part without them as 0.
     */
    private int Compare(String remoteVer, String localVer) {
        int res = 0;
        String[] remoteInts = remoteVer.split("\\.");
        String[] localInts = localVer.split("\\.");
        int i = 0;
        for (i = 0; i < remoteInts.length && i < localInts.length; i++) {
            // Prefixing 0 gives parseInt at least one digit, and the regex drops everything from
            // the first non-digit on; for example 3beta becomes 03 and parses as 3, and an empty
            // part becomes 0.
            int cr = Integer.parseInt(("0" + remoteInts[i]).replaceAll("\\D.*", ""));
            int cl = Integer.parseInt(("0" + localInts[i]).replaceAll("\\D.*", ""));
            if (cr != cl) {
                if (cr > cl) {
                    res = 1;
                } else {
                    res = -1;
                }
                return res;
            }

        }
        // Reached when all shared parts match; the longer version wins, so 1.2.1 against 1.2
        // leaves i at 2 with three remote parts and returns 1.
        if (remoteInts.length == localInts.length) {
            res = 0;
        } else if (i < remoteInts.length) {
            res = 1;
        } else if (i < localInts.length) {
            res = -1;
        }
        return res;
    }
}
