/*
 * Shows the user's device groups as tiles in a pull-to-refresh grid, with one default group last
 * that collects devices without a known group. A refresh asks the server for all groups; the
 * handler replaces the local group table with the reply plus a "-1" default row, then asks for the
 * user's devices and writes each device's group into the database, and only then rebuilds the
 * tiles from the database. Tapping a tile opens DevicesInGroupActivity for a result; some result
 * codes and a delete-success event start another refresh. userid and passcode are read in bindView
 * and passed to every later request.
 */
package com.telvira.umthink.fragment.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvira.umthink.activity.group.DevicesInGroupActivity;
import com.telvira.umthink.adapter.MyGridViewAdapter;
import com.telvira.umthink.base.BaseEventFragment;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.entity.Group;
import com.telvira.umthink.entity.Message.MyHandlerMessage;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends BaseEventFragment {
    /**
     * Its spinner is stopped by the handler once the device reply or a timeout arrives, not when
     * the group reply arrives.
     */
    private PullToRefreshGridView ptrgv;

    private MyGridViewAdapter mGridViewAdapter;
    /**
     * The adapter gets this same list, so refreshGridViewData clears and refills it in place
     * instead of replacing it; each map holds "groupID", "groupName" and "groupNumber".
     */
    private List<HashMap<String, Object>> mGridViewItems;
    /**
     * Read from SPManager in bindView; both credentials go with each HTTP request made here.
     */
    private String userid;
    private String passcode;
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so results from other
     * activities are ignored.
     */
    public static final int REQUEST_CODE = 100;

    @Override
    public int bindLayout() {
        return R.layout.frag_controlcenter_group;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the group request early when an event bus exists; the reply comes back through
        // handler like any other refresh.
        if(getEventBus() != null) {
            refreshGroup();
        }
    }

    @Override
    public void bindView() {
        initGridView();
        userid = SPManager.getUserName();
        passcode = SPManager.getUserPassword();
        // After 500 ms the spinner is shown and a refresh started directly, because setRefreshing
        // alone is not relied on to call the listener.
        ptrgv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrgv.setRefreshing();
                refreshGroup();
            }
        }, 500);
    }

    /**
     * 该方法用于初始化GridView
     * 1.为GridView增加刷新功能
     * 2.点击Item进入对应分组
     */
    private void initGridView() {
        ptrgv = (PullToRefreshGridView) findView(R.id.group_gridview);
        // A pull gesture runs the same two-request chain as any other refresh.
        ptrgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGroup();
            }
        });

        //为GridView添加数据
        mGridViewItems = new ArrayList<>();
        mGridViewAdapter = new MyGridViewAdapter(mGridViewItems, getContextOld());
        ptrgv.getRefreshableView().setAdapter(mGridViewAdapter);

        //点击Item进入房间
        ptrgv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContextOld(), DevicesInGroupActivity.class);
                // position indexes mGridViewItems directly, so tile order equals list order and
                // the last tile is the "-1" default group.
                intent.putExtra("GroupID", mGridViewItems.get(position).get("groupID").toString());
                intent.putExtra("GroupName", mGridViewItems.get(position).get("groupName").toString());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

    }


    /**
     * 该方法用于刷新所有分组
     */
    protected void refreshGroup() {
        // Asynchronous; the reply reaches handler as findAllGroup, or findAllGroupTimeout on
        // timeout.
        HttpClient.getAllGroup(userid, passcode, handler);
    }

    /**
     * 更新设备所属分组
     *
     * @param jsonArray
     * @throws JSONException
     */
    private void updateDevice(JSONArray jsonArray) throws JSONException {
        // Each entry's "DID" is written with its "CATEGORY_UUID"; a failed getString throws and
        // ends the loop, leaving later devices as they were.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject joItem = jsonArray.getJSONObject(i);
            String device_group = joItem.getString("CATEGORY_UUID");
            // An empty category becomes "-1", so the device is counted under the default tile.
            if ("".equals(device_group) || device_group == null) {
                device_group = "-1";
            }
            DatabaseUtil.updateDeviceGroup(joItem.getString("DID"), device_group);
        }
    }

    /**
     * 判断分组列表是否已有数据
     */
    public boolean isReady() {
        //如果GridView下的Item数量为0或者还没有创建相应的Adapter适配器，则返回false
        return !(mGridViewItems == null || mGridViewItems.size() == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1, 2 and 5 all just refresh; any other result code leaves the grid as it is.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1) {
                // 退出房间，刷新房间列表
                refreshGroup();
            } else if (resultCode == 2) {
                refreshGroup();
            } else if (resultCode == 5) {
                refreshGroup();
            }
        }
    }


    /**
     * 删除 组 成功 需要在这个地方收消息..更新 GridView
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MyHandlerMessage msg) {
        switch (msg.what) {
            // msg.obj carries the deleted group's id; the local row is removed only after the
            // server confirmed, then the grid is reloaded.
            case MainActivityHandlerParams.deleteGroupSuccess: {
                //删除服务器数据库中的房间成功后 再删除 本地数据库中的情况
                DatabaseUtil.groupDelete(DatabaseUtil.getGroup((String) msg.obj));
                refreshGroup();
            }
            break;
            case MainActivityHandlerParams.deleteGroupFail:
                SingleToast.show(getContextOld(), "删除分组失败,请重试");
                break;
            case 115:
                SingleToast.show(getContextOld(), "服务器连接失败");
                break;
        }
    }

    /**
     * Runs the refresh chain on the main thread: group reply, then device reply, then rebuild of
     * the tiles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MainActivityHandlerParams.findAllGroup: {
                    // A null reply returns before the table is cleared, so stored groups stay, no
                    // device request follows and the spinner keeps running.
                    if (msg.obj == null) {
                        return;
                    }
                    // The table is emptied first so groups deleted on the server vanish locally; a
                    // malformed entry is skipped by the catch while the others are still inserted.
                    DatabaseUtil.deleteAllGroup();
                    JSONArray ja = (JSONArray) (msg.obj);
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            JSONObject jo = ja.getJSONObject(i);
                            Group mGruop = new Group();
                            mGruop.setGroup_id(jo.getString("UUID"));
                            mGruop.setGroup_name(jo.getString("DEVICE_CATEGORY_NAME"));
                            //增加user_name
                            mGruop.setUserid(jo.getString("USER_NAME"));
                            DatabaseUtil.groupInsert(mGruop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //默认分组放在数据库里面 -1
                    DatabaseUtil.groupInsert(new Group("-1", getContextOld().getString(R.string.Lamp_main_expandable_default), userid));
                    //获取用户设备以更新设备所属分组
                    HttpClient.getUserDevice(userid, passcode, handler);

                }
                break;
                case MainActivityHandlerParams.findAllGroupTimeout:
                    ptrgv.onRefreshComplete();
                    Toast.makeText(getContextOld(), getContextOld().getString(R.string.login_findallgroup_error), Toast.LENGTH_SHORT).show();
                    break;
                case MainActivityHandlerParams.InternetSearchDevice: {
                    if (msg.obj != null) {
                        try {
                            String[] httpMsg = (String[]) msg.obj;
                            // httpMsg[1] is the JSON body; its "data" and "dataMS" arrays get the
                            // same group update, and a missing "data" skips both.
                            JSONObject jo = new JSONObject(httpMsg[1]);
                            JSONArray jsonArray = jo.getJSONArray("data");
                            updateDevice(jsonArray);
                            jsonArray = jo.getJSONArray("dataMS");
                            updateDevice(jsonArray);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Outside the braces, so the spinner stops and tiles are rebuilt even when msg.obj
                // was null or parsing failed.
                ptrgv.onRefreshComplete();
                refreshGridViewData();
                break;
                case MainActivityHandlerParams.InternetSearchDeviceTimeout:
                    // On timeout the tiles are still rebuilt from what the database already holds.
                    ptrgv.onRefreshComplete();
                    refreshGridViewData();
                    SingleToast.show(getContextOld(), R.string.main_internet_search_device_timeout);
                    break;
            }
        }
    };

    /**
     * 该方法实现刷新界面的分组信息
     */
    protected void refreshGridViewData() {
        // Tiles come from the database, not the server reply, so they show whatever the handler
        // managed to store.
        mGridViewItems.clear();
        List<Group> gList = DatabaseUtil.getAllGroup(userid);

        for (int i = 0; i < gList.size(); i++) {
            // The stored "-1" row is skipped here so the default tile is always added once, at the
            // end.
            if(!gList.get(i).getGroup_id().equals("-1")) {
                HashMap<String, Object> listMap = new HashMap<>();
                listMap.put("groupID", gList.get(i).getGroup_id());
                listMap.put("groupName", gList.get(i).getGroup_name());
                // Each call reloads every device from the database, so n groups cost n + 1 full
                // reads.
                listMap.put("groupNumber", caculateDeviceInGroup(userid, gList.get(i).getGroup_id(), gList));
                mGridViewItems.add(listMap);
            }
        }
        //增加一个默认的房间
        HashMap<String, Object> listMap = new HashMap<String, Object>();
        listMap.put("groupID", "-1");
        listMap.put("groupName", getContextOld().getString(R.string.Lamp_main_expandable_default));

        listMap.put("groupNumber", caculateDeviceInGroup(userid, "-1", gList));
        mGridViewItems.add(listMap);

        mGridViewAdapter.notifyDataSetChanged();
    }

    //参数：groupID
    //返回：该组下有多少设备
    private int caculateDeviceInGroup(String user, final String group, List<Group> list) {
        int count = 0;
        List<DeviceInfo> allDeviceListItems = DatabaseUtil.getAllDeviceInfo();

        int deviceCount = allDeviceListItems.size();
        for (int i = 0; i < deviceCount; i++) {
            DeviceInfo it = allDeviceListItems.get(i);
            // Devices are filtered by the userid field; the user parameter is compared only in the
            // named-group branch.
            if (it.getUserID() != null && it.getUserID().equals(userid)) {
                if (group != null && !"-1".equals(group)) {
                    if (it.getDevice_group() != null && it.getUserID() != null && it.getUserID().equals(user)
                            && it.getDevice_group().equals(group)) {
                        count++;
                    }
                } else {
                    if (it.getDevice_group() == null) {
                        count++;
                    } else {//没有名字 或者 还有组 都是默认组的哦
                        if (it.getDevice_group().equals("-1")) {
                            count++;
                        } else {
                            // j ends equal to groupCount only when no group id matched.
                            int groupCount = list.size();
                            int j;
                            // Linear search over all groups, including the "-1" row, which a "-1"
                            // device never reaches because it was counted above.
                            for (j = 0; j < groupCount; j++) {
                                Group g = list.get(j);
                                if (g.getGroup_id().equals(it.getDevice_group())) {
                                    //找到了
                                    break;
                                }
                            }
                            if (j == groupCount) {//未找到，并且已经走到尽头
                                count++;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }
}
