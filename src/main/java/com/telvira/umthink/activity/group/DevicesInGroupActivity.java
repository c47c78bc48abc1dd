/*
 * Lists the devices of one group and lets the user open a connected device or go on to edit the
 * group. onCreate looks up views and the stored user before reading the "GroupID" extra ("-1" when
 * absent, meaning the default group). It then loads the group's devices from the local database
 * into mListItem, which the adapter shows and the click handlers index by position. Result codes
 * returned by the screens it launches decide whether this screen also closes and passes the code
 * on.
 */
package com.telvira.umthink.activity.group;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvira.umthink.activity.alarm.SocketActivity;
import com.telvira.umthink.activity.lock.LockManagerActivity;
import com.telvira.umthink.adapter.DevicegroupingListViewAdapter;
import com.telvira.umthink.base.BaseEventActivity;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.entity.Group;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicesInGroupActivity extends BaseEventActivity {
    private String mGroupID;
    private String mGroupName;

    private TextView ptextview;
    private ListView listView;
    private DevicegroupingListViewAdapter adapter;
    private Toolbar toolbar;
    private ImageButton imbtnModify;
    private ProgressDialog controlProgressDialog;

    protected String userid;
    protected String password;

    /**
     * Filled once in onCreate and never reloaded; MQTT events only redraw it, so changes to the
     * objects it holds appear, but added or removed devices do not.
     */
    private ArrayList<DeviceInfo> mListItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first: it reads userid, which the group and device queries below
        // depend on, and the listeners set up next need its views.
        this.initView();
        this.initEvents();
        this.initToolBar();
        this.toolBarClickListen();

        // 获取组编号
        Intent intent = getIntent();
        this.mGroupID = intent.getStringExtra("GroupID");
        this.mGroupID = (this.mGroupID == null) ? "-1" : this.mGroupID;
        this.mGroupName = intent.getStringExtra("GroupName");
        List<Group> groups = DatabaseUtil.getAllGroup(userid);
        mListItem = new ArrayList<DeviceInfo>();
        // The query takes the group id, all of the user's groups and the user id; the adapter is
        // built over mListItem, so notifyDataSetChanged redraws from its contents.
        mListItem.addAll(DatabaseUtil.getAllDeviceInfoFromGroup(this.mGroupID, groups, userid));
        this.adapter = new DevicegroupingListViewAdapter(mListItem, this);
        listView.setAdapter(adapter);
        ptextview.setText(mGroupName == null ? "" : mGroupName);
    }

    /**
     * Redraws the rows from the current list contents without querying the database again.
     */
    public void refreshListView() {
        adapter.notifyDataSetChanged();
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
        toolbar = (Toolbar) this.findViewById(R.id.packet_all_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
    }

    private void initView() {
        listView = (ListView) this.findViewById(R.id.packet_all_listview);
        ptextview = (TextView) this.findViewById(R.id.packet_all_textview);
        password = SPManager.getUserPassword();
        userid = SPManager.getUserName();
        imbtnModify = (ImageButton) this.findViewById(R.id.devices_in_group_modify);
        // An alpha of 70 out of 255 leaves the button background mostly transparent.
        imbtnModify.getBackground().setAlpha(70);
        controlProgressDialog = new ProgressDialog(this);
        controlProgressDialog.setTitle("数据发送中...");
    }

    /**
     * Any MQTT message, whatever device it concerns, triggers a redraw; ThreadMode.MAIN delivers
     * it on the main thread, so the adapter may be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttEvent(MyMqttMessage msg) {
        refreshListView();
    }

    private void initEvents() {
        imbtnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default group "-1" cannot be edited; only a notice with an empty OK action
                // is shown.
                if ("-1".equals(mGroupID)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DevicesInGroupActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("不能修改默认分组！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
                    builder.show();
                } else {
                    Intent intent = new Intent(DevicesInGroupActivity.this, AddGroupActivity.class);
                    intent.putExtra("GroupID", mGroupID);
                    intent.putExtra("GroupName", mGroupName);
                    // Request 1 opens the editor with this group's id and name, so it starts in
                    // edit mode.
                    startActivityForResult(intent, 1);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only devices currently connected over MQTT can be opened for control: a lock
                // (type 1004) on its lock page, any other device on the plug page.
                if (!mListItem.get(position).isConnect2Mqtt()) {
                    Toast.makeText(DevicesInGroupActivity.this, R.string.main_device_not_connected, Toast.LENGTH_SHORT).show(); // 群组内设备不在线
                } else if (mListItem.get(position).getDeviceType() == DeviceInfo.TYPE_LOCK) {
                    Intent intent = new Intent(DevicesInGroupActivity.this, LockManagerActivity.class);
                    intent.putExtra("lock_name", mListItem.get(position).getDeviceName());
                    intent.putExtra("did", mListItem.get(position).getDID());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DevicesInGroupActivity.this, SocketActivity.class);
                    intent.putExtra("lamp_name", mListItem.get(position).getDeviceName());
                    intent.putExtra("did", mListItem.get(position).getDID());
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode is not checked. Codes 2 and 4 from the editor (edit and delete), and 1 or 5
        // from any launched screen, are passed on to this screen's caller and this screen closes.
        // Any other code, such as the one left by back navigation, keeps it open.
        if (resultCode == 1 || resultCode == 2 || resultCode == 4 || resultCode == 5) {
            this.setResult(resultCode);
            finish();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_devices_in_group;
    }
}
