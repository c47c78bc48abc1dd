/*
 * Shows the lock's unlock log for the device LockManagerActivity.did, fetched over HTTP with the
 * stored user name and password. onCreate builds the list, shows a spinner and then starts the
 * request. The result comes back as a LockLogMessage event: onLockLogEvent closes the spinner and,
 * on success, refills the list the adapter shares before redrawing it. Each row shows a time, a
 * message and an icon taken from one LockOpenLogMessage.
 */
package com.telvira.umthink.activity.lock;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvira.umthink.base.BaseEventActivity;
import com.telvira.umthink.entity.Message.LockLogMessage;
import com.telvira.umthink.entity.Message.LockOpenLogMessage;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseEventActivity {
    private ListView mListView;
    private MyAdapter adapter;
    private List<LockOpenLogMessage> messages;
    private ProgressDialog dialog;

    @Override
    public int bindLayout() {
        return R.layout.act_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindView();

        initData();

        initView();

        //发起网络请求
        HttpClient.getLockLog(SPManager.getUserName(),SPManager.getUserPassword(),LockManagerActivity.did);
    }

    private void initData() {
        messages = new ArrayList<>();
        // The adapter keeps this same list object, so clearing and refilling it in onLockLogEvent
        // is enough before notifyDataSetChanged.
        adapter = new MyAdapter(messages);
    }

    private void initView() {
        mListView.setAdapter(adapter);
        findViewById(R.id.record_ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍候");
        dialog.setMessage("正在获取记录列表");
        dialog.show();
    }

    private void bindView() {
        mListView = (ListView) findViewById(R.id.record_lv);
    }

    /**
     * 网络返回数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockLogEvent(LockLogMessage msg) {
        // The spinner closes whether the request succeeded or failed.
        dialog.dismiss();
        // A what of 0 means success, and obj then holds the JSONArray of records. Any other value
        // shows a retry message and keeps the old rows.
        if (msg.what == 0) {
            messages.clear();
            JSONArray jsonArray = (JSONArray) msg.obj;
            for(int i=0;i<jsonArray.length();i++){
                try {
                    JSONObject jo=jsonArray.getJSONObject(i);
                    String fingerName = jo.getString("FINGER_NAME");
                    // Each record must have both FINGER_NAME and REGISTE_TIME. A record missing
                    // either one throws and is skipped, while the remaining records are still
                    // added.
                    messages.add(new LockOpenLogMessage(fingerName, jo.getString("REGISTE_TIME")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            adapter.notifyDataSetChanged();
        }else{
            SingleToast.show(this,"获取失败，请检查网络或尝试重新进入");
        }
    }

    private static class MyAdapter extends BaseAdapter{
        private  List<LockOpenLogMessage> messages;

        public MyAdapter(List<LockOpenLogMessage> messages){
            this.messages=messages;
        }
        @Override
        public int getCount() {
            return messages==null?0:messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder;
            if(convertView==null){
                convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_record,parent,false);
                viewHolder=new MyViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.tv_message= (TextView) convertView.findViewById(R.id.record_tv_message);
                viewHolder.tv_time= (TextView) convertView.findViewById(R.id.record_tv_time);
                viewHolder.v_line=convertView.findViewById(R.id.record_v_line);
                viewHolder.iv_icon= (ImageView) convertView.findViewById(R.id.record_iv_icon);
            }else{
                viewHolder= (MyViewHolder) convertView.getTag();
            }

            LockOpenLogMessage log=messages.get(position);
            // Rows with an icon get 16sp time text, and rows whose icon is 0 get 14sp.
            if(log.getIcon()!=0){
                viewHolder.tv_time.setTextSize(16);
            }else{
                viewHolder.tv_time.setTextSize(14);
            }
            viewHolder.tv_time.setText(log.getTime());
            viewHolder.tv_message.setText(log.getMessage());
            // The colour and image come from the record. Both are set on every call because the
            // holder may belong to a recycled row.
            viewHolder.iv_icon.setBackgroundColor(log.getIcon_bg());
            viewHolder.iv_icon.setImageResource(log.getIcon());
            return convertView;
        }
        static  class  MyViewHolder{
            TextView tv_time;
            TextView tv_message;
            View v_line;
            ImageView iv_icon;


        }
    }
}
