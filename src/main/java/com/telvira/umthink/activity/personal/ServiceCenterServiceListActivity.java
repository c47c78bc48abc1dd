/*
 * Fetches the user's registered repair codes from the server and lists them. onCreate reads the
 * stored credentials, builds the handler and then starts the request, passing that handler. Reply
 * code 200017 carries a JSONArray that is turned into rows for
 * ServiceCenterServiceListViewAdapter, and 200019 shows a toast.
 */
package com.telvira.umthink.activity.personal;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.telvira.umthink.adapter.ServiceCenterServiceListViewAdapter;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCenterServiceListActivity extends BaseSwipeBackActivity {
    private ListView                      listView;
    private Toolbar                       toolbar;
    protected String                      password;
    protected String                      userid;
    private ServiceCenterServiceListViewAdapter adapter;
    private          Handler                                handler;

    @Override
    public int bindLayout() {
        return R.layout.activity_weibao_listview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        password = SPManager.getUserPassword();
        userid   = SPManager.getUserName();
        initView();
        initToolBar();
        // The handler must exist before the request below, which receives it; swapping the two
        // would pass a null field.
        initHandler();
        toolBarClickListen();
        HttpClient.getSearchRepairID(userid,password,handler);
    }
    private void initHandler() {
        // Created in onCreate on the main thread, so messages are handled on the UI thread and may
        // touch listView.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case 200017://查询保修码信息
                        // For this code msg.obj is cast to a JSONArray; an empty array yields an
                        // empty list and an empty adapter.
                        JSONArray ja = (JSONArray)msg.obj;
                        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
                        for(int i=0;i<ja.length();i++){
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            try {
                                // Each object maps KEY_ID, REPAIRID and REGISTE_TIME to the
                                // adapter keys TV1, TV2 and TV3. If any field is missing,
                                // getString throws before list.add, so that row is dropped and the
                                // loop goes on. For example, three objects with the second lacking
                                // REGISTE_TIME give a two-row list.
                                JSONObject jo = ja.getJSONObject(i);
                                item.put("TV1", jo.getString("KEY_ID"));
                                item.put("TV2", jo.getString("REPAIRID"));
                                item.put("TV3", jo.getString("REGISTE_TIME"));
                                list.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter replaces any previous one each time this code arrives.
                        adapter = new ServiceCenterServiceListViewAdapter(list, ServiceCenterServiceListActivity.this);
                        listView.setAdapter(adapter);
                        break;
                    // Any code other than these two is ignored.
                    case 200019:
                        Toast.makeText(ServiceCenterServiceListActivity.this, R.string.service_center_list, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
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
        toolbar = (Toolbar) findViewById(R.id.weibao_toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        toolbar.setNavigationIcon(drawable);
    }// End of initToolBar
    private void initView() {
        listView = (ListView) findViewById(R.id.weibao_ListView);
    }// End of initView
}// End of class ServiceCenterServiceListActivity
