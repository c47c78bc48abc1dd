/*
 * Creates a new device group or edits an existing one, and can also delete it. The "GroupID" extra
 * picks the mode: when it is absent the id becomes "-1" and the screen creates a group; any other
 * value means editing that group. initView builds one row map per device that has an owning user,
 * and the adapter shows those rows. The toolbar's confirm item turns the rows and the entered name
 * into a request to HttpClient, passing the Handler along with it. On success the Handler stores
 * the group in the local database and finishes with a result code the caller reads: 1 for create,
 * 2 for edit, 4 for delete.
 */
package com.telvira.umthink.activity.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvira.umthink.adapter.PacketgroupingListViewAdapter;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.entity.Group;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.SoftKeyboardUtils;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupActivity extends BaseSwipeBackActivity {
    /**
     * mCurrentUUID is set only in create mode, when confirm is pressed, and the InsertPacket case
     * reads it back so the local record gets the same id that was sent; mGroupID is "-1" in create
     * mode.
     */
    private String mCurrentUUID, mGroupID, mGroupName;

    private ListView listView;
    private Button delete_btn;
    private Toolbar toolbar;
    private PacketgroupingListViewAdapter adapter;
    /**
     * One map per listed device, with keys DID, CATEGORY_UUID, DEVICE_NAME, DEVICE_CATEGORY_NAME
     * and CKECKED; the confirm handler reads CATEGORY_UUID, DID and CKECKED back from these same
     * maps.
     */
    private List<HashMap<String, Object>> mList;
    private TextView mTitle;
    private EditText mPacketName;

    /**
     * Read from SPManager in initView and sent with every HttpClient call; userid is also stored
     * as the owner of groups saved locally.
     */
    protected String userid;
    protected String password;

    /**
     * Created in onCreate without a Looper argument, so it is bound to the main thread's looper
     * and its cases may touch views.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取组编号
        Intent intent = getIntent();
        this.mGroupID = intent.getStringExtra("GroupID");
        // A missing extra is turned into "-1", the marker that every later mode check compares
        // against.
        this.mGroupID = (this.mGroupID == null) ? "-1" : this.mGroupID;
        this.mGroupName = intent.getStringExtra("GroupName");
        // initView must run before initEvents, and initToolBar before toolBarClickListen, because
        // the later calls attach listeners to views that the earlier calls look up.
        this.initView();
        this.initEvents();
        this.initToolBar();
        this.initHandler();
        this.toolBarClickListen();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Insert succeeded: the group is saved locally under mCurrentUUID, the id that
                    // was just sent, with the trimmed name matching what was submitted.
                    case MainActivityHandlerParams.InsertPacket:
                        //分组添加成功
                        SoftKeyboardUtils.hideSoftInput(AddGroupActivity.this);
                        Group group = new Group();
                        group.setGroup_id(mCurrentUUID);
                        group.setGroup_name(mPacketName.getText().toString().trim());
                        group.setUserid(userid);
                        DatabaseUtil.groupInsert(group);
                        // Result code 1 tells the caller a group was created; 2 below marks an
                        // edit.
                        setResult(1);

                        finish();
                        break;
                    // Update keeps the existing mGroupID and, unlike the insert case, stores the
                    // name untrimmed, which is the same form the update request sent.
                    case MainActivityHandlerParams.UpdatePacket:
                        //分组修改成功
                        SoftKeyboardUtils.hideSoftInput(AddGroupActivity.this);
                        Group changedGroup = new Group();
                        changedGroup.setGroup_id(mGroupID);
                        changedGroup.setGroup_name(mPacketName.getText().toString());
                        changedGroup.setUserid(userid);
                        DatabaseUtil.groupUpdate(changedGroup);
                        setResult(2);
                        finish();
                        break;
                    // The timeout and error cases only show a toast and leave the screen open, so
                    // confirm can be pressed again.
                    case MainActivityHandlerParams.InsertPacketTimeOut:
                        //分组添加超时
                        Toast.makeText(AddGroupActivity.this, R.string.creategroup_add_timeout,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MainActivityHandlerParams.InsertPacketError:
                        //分组添加失败
                        Toast.makeText(AddGroupActivity.this, R.string.creategroup_add_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 111:
                        //分组修改超时
                        Toast.makeText(AddGroupActivity.this, R.string.creategroup_change_timeout,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MainActivityHandlerParams.UpdatePacketError:
                        //分组修改失败
                        Toast.makeText(AddGroupActivity.this, R.string.creategroup_change_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Duplicate-name replies in either mode also leave the screen open.
                    case MainActivityHandlerParams.InsertPacketExist:
                        SingleToast.show(AddGroupActivity.this, "该分组已存在,请重试!");
                        break;
                    case MainActivityHandlerParams.UpdatePacketExist:
                        SingleToast.show(AddGroupActivity.this, "该分组已存在,请重试！");
                        break;
                }
            }
        };
    }

    private void initView() {
        userid = SPManager.getUserName();
        password = SPManager.getUserPassword();
        mTitle = (TextView) findViewById(R.id.add_group_title);
        mPacketName = (EditText) findViewById(R.id.packet_EditText);
        delete_btn = (Button) findViewById(R.id.add_group_delete_btn);
        // Create mode hides delete and starts with an empty name; edit mode shows delete and
        // pre-fills the passed name, or "" if that extra was absent.
        if ("-1".equals(this.mGroupID)) {
            delete_btn.setVisibility(View.GONE);
            mTitle.setText(R.string.creategroup_add_toolbarname);
            mPacketName.setText("");
        } else {
            delete_btn.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.creategroup_change_toolbarname);
            mPacketName.setText(mGroupName == null ? "" : mGroupName);
        }

        listView = (ListView) findViewById(R.id.packet_ListView);
        List<DeviceInfo> dvclist = DatabaseUtil.getAllDeviceInfo();
        mList = new ArrayList<>();
        HashMap<String, Object> item;
        // Devices whose user id is null or empty are left out of the list, so they are never sent
        // in a request.
        for (DeviceInfo it : dvclist) {
            if (it.getUserID() != null && !it.getUserID().equals("")) {
                item = new HashMap<>();
                item.put("DID", it.getDID());
                item.put("CATEGORY_UUID", it.getDevice_group());
                item.put("DEVICE_NAME", it.getDeviceName());
                item.put("DEVICE_CATEGORY_NAME",
                        DatabaseUtil.getGroup(it.getDevice_group()).getGroup_name());
                // A device starts checked when it already belongs to this group; in create mode
                // the comparison is against "-1", so devices whose group field is "-1" start
                // checked.
                item.put("CKECKED", it.getDevice_group().equals(this.mGroupID));
                mList.add(item);
            }
        }
        this.adapter = new PacketgroupingListViewAdapter(mList, this);
        listView.setAdapter(adapter);
    }

    private void initEvents() {
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddGroupActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否删除该分组？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only connectivity is checked here; no handler is passed to deleteGroup,
                        // so the screen closes with result 4 right after the call and no reply
                        // comes back through initHandler.
                        if (ToolParams.isNetWork(AddGroupActivity.this)) {
                            JSONObject jo = new JSONObject();
                            try {
                                // A JSONException from put is only logged, and the request still
                                // goes out with whatever jo holds.
                                jo.put("UUID", mGroupID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HttpClient.deleteGroup(userid, password, jo);
                            setResult(4);
                            finish();
                        } else {
                            Toast.makeText(
                                    AddGroupActivity.this,
                                    AddGroupActivity.this.getApplication().getString(
                                            R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.packet_toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.inflateMenu(R.menu.activity_packet_menu);
    }

    public void toolBarClickListen() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The empty-name check runs before the item id is tested, so pressing any menu
                // item while the name is blank or all spaces only shows this toast.
                if (mPacketName.getText().toString().trim().equals("")) {
                    SingleToast.show(AddGroupActivity.this, "分组名不能为空");
                } else if (menuItem.getItemId() == R.id.packet_ok) {
                    JSONObject dataJson = new JSONObject();
                    try {
                        String deviceJson = "";
                        if ("-1".equals(mGroupID)) {
                            dataJson.put("DEVICE_CATEGORY_NAME", mPacketName.getText().toString()
                                    .trim());
                            // The new group's id is the current time in whole seconds, cast to
                            // int; for example, 1234567890123 ms gives "1234567890".
                            mCurrentUUID = String.valueOf((int) (System.currentTimeMillis() / 1000L));
                            dataJson.put("UUID", mCurrentUUID);
                            dataJson.put("USER_NAME", userid);
                            if (mList != null && mList.size() > 0) {
                                // Every listed device is sent, not only the checked ones: each
                                // entry carries ident "1" if checked and "0" otherwise, plus the
                                // device's current CATEGORY_UUID and DID.
                                for (HashMap<String, Object> item : mList) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("CATEGORY_UUID", item.get("CATEGORY_UUID"));
                                    if (Boolean.parseBoolean(item.get("CKECKED").toString())) {
                                        jo.put("ident", "1");
                                    } else {
                                        jo.put("ident", "0");
                                    }
                                    jo.put("DID", item.get("DID"));
                                    // Device entries are joined as JSON text, each followed by
                                    // ";", so two devices give "{...};{...};"; with no devices,
                                    // deviceJson stays "".
                                    deviceJson += jo.toString() + ";";
                                }
                            }
                            // The handler goes along with the request, and the outcome is acted on
                            // only in initHandler's cases.
                            HttpClient.insertPacket(userid, password, dataJson, deviceJson, handler);
                        } else {
                            dataJson.put("DEVICE_CATEGORY_NAME", mPacketName.getText().toString());
                            dataJson.put("UUID", mGroupID);
                            dataJson.put("USER_NAME", userid);
                            if (mList != null && mList.size() > 0) {
                                for (HashMap<String, Object> item : mList) {
                                    JSONObject jo = new JSONObject();
                                    jo.put("CATEGORY_UUID", item.get("CATEGORY_UUID"));
                                    if (Boolean.parseBoolean(item.get("CKECKED").toString())) {
                                        jo.put("ident", "1");
                                    } else {
                                        jo.put("ident", "0");
                                    }
                                    jo.put("DID", item.get("DID"));
                                    deviceJson += jo.toString() + ";";
                                }
                            }
                            HttpClient.updatePacket(userid, password, dataJson, deviceJson, handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Returning false reports the menu click as not consumed by this listener.
                return false;
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_add_group;
    }
}
