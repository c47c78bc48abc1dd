/*
 * Lists device alarm entries for the stored user. onCreate reads the saved user name and password,
 * sets up the toolbar, builds the handler and shows a loading dialog, then requests logger info
 * with a fixed start date and passes the handler along. On success each JSON entry becomes a map
 * of row values, which SocketLoggerListAdapter shows in the list view. On failure only a toast is
 * shown.
 */
package com.telvira.umthink.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.telvira.umthink.adapter.SocketLoggerListAdapter;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.widgt.TimerProgressDialog;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类为设备告警类
 *
 */
public class ActivityMessageCenter extends BaseSwipeBackActivity {

    private Handler handler;
    protected String password;
    protected String userid;

    private Toolbar toolbar;

    private TimerProgressDialog dialog;

    private ListView listView;
    /**
     * One map per row, keyed by the names of the row's views, so the adapter can fill each view
     * from its key.
     */
    private ArrayList<HashMap<String,Object>> datas;
    private SocketLoggerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initToolBar();
        // The handler and the data list must exist before the request below, which receives the
        // handler field and whose reply appends to datas.
        initHandler();
        toolBarClickListen();
        initData();

        // The date string and the null second argument are passed through as they stand.
        HttpClient.getDeviceLoggerInfo(userid,null,password,"2016-5-1",handler);
    }

    private void initData() {
        dialog = new TimerProgressDialog(this);
        dialog.setTitle(getString(R.string.loading_now));
        dialog.show();
        datas = new ArrayList<>();
    }

    private void initView() {
        listView = (ListView)findViewById(R.id.message_center_listview);
        password = SPManager.getUserPassword();
        userid = SPManager.getUserName();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_message_center;
    }

    protected void initHandler() {
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MainActivityHandlerParams.DeviceGetLogger:
                        JSONArray ja = (JSONArray)msg.obj;
                        // An entry without DEVICE_NAME or REGISTE_TIME throws JSONException, is
                        // logged and skipped before datas.add, and the loop moves on to the next
                        // entry.
                        for (int i = 0; i < ja.length(); i++) {
                            HashMap<String,Object> item = new HashMap<>();
                            try {
                                JSONObject jo = ja.getJSONObject(i);
                                item.put("logger_listitem_iv",R.drawable.log_icon_blue);
                                item.put("logger_listitem_nameTv",jo.getString("DEVICE_NAME"));
                                item.put("logger_listitem_timeTv",jo.getString("REGISTE_TIME"));
                                // Every row gets the same alarm status text; it is not read from
                                // the entry.
                                item.put("logger_listitem_Tv","当前状态: "+"报警");
                                datas.add(item);
                                // A new adapter over the shared datas list is built and set after
                                // each added entry, so the list redraws once per row.
                                adapter = new SocketLoggerListAdapter(datas,ActivityMessageCenter.this);
                                listView.setAdapter(adapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after the loop, so an empty array still closes the dialog and
                        // leaves the list blank.
                        dialog.dismiss();
                        break;
                    case MainActivityHandlerParams.DeviceGetLoggerFail:
                        Toast.makeText(ActivityMessageCenter.this,R.string.socket_logger_failed,Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_message_center);
        // The back listener is attached in toolBarClickListen, which needs this toolbar lookup to
        // have run first.
        toolbar.setNavigationIcon(R.drawable.icon_back);
    }

    public void toolBarClickListen(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
