/*
 * Shows one device's alarm log entries in a list. onCreate reads the stored user name and password
 * and the intent's "DID" extra, opens a loading dialog, and asks HttpClient for the device log,
 * passing in the handler. The handler turns each returned JSON entry into a row map for
 * SocketLoggerListAdapter. It closes the dialog on both success and failure.
 */
package com.telvira.umthink.activity.alarm;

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

public class SocketLoggerListActivity extends BaseSwipeBackActivity {
	private Toolbar toolbar;
	private ListView listView;
	private SocketLoggerListAdapter adapter;
	private ArrayList<HashMap<String, Object>> datas;
	private String DID;
	private TimerProgressDialog dialog;
	protected String password;
	protected String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initToolBar();
		toolBarClickListen();
		datas = new ArrayList<HashMap<String, Object>>();
		dialog = new TimerProgressDialog(this);
		dialog.setTitle(getString(R.string.loading_now));
		dialog.show();
		// userid, password and DID are filled by initView above, so that call must stay before
		// this request; the dialog stays up until the handler receives a success or failure
		// message.
		HttpClient.getDeviceLoggerInfo(userid, DID, password, "2016-5-1",
				handler);

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.socket_logger_listview);
		password = SPManager.getUserPassword();
		userid = SPManager.getUserName();
		DID = getIntent().getStringExtra("DID");
	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_rizhi);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
	}

	public void toolBarClickListen() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate passes it to HttpClient.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.DeviceGetLogger: // 获取日志成功
				JSONArray ja = (JSONArray) msg.obj;
				for (int i = 0; i < ja.length(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					try {
						// A JSONException on one entry skips only that entry, for example when
						// DEVICE_NAME or REGISTE_TIME is missing; the loop goes on, and an empty
						// array still closes the dialog.
						JSONObject jo = ja.getJSONObject(i);
						item.put("logger_listitem_iv",
								R.drawable.log_icon_blue);
						item.put("logger_listitem_nameTv",
								jo.getString("DEVICE_NAME"));
						item.put("logger_listitem_timeTv",
								jo.getString("REGISTE_TIME"));
						// Every row gets the same blue icon and fixed status text; only the name
						// and time come from the entry.
						item.put("logger_listitem_Tv", "当前状态: 报警");
						datas.add(item);
						adapter = new SocketLoggerListAdapter(datas,
								SocketLoggerListActivity.this);
						listView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
				break;
			// On failure no rows are added, so the list stays empty behind the toast.
			case MainActivityHandlerParams.DeviceGetLoggerFail: // 获取日志失败
				Toast.makeText(SocketLoggerListActivity.this,
						R.string.socket_logger_failed, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public int bindLayout() {
		return R.layout.activity_socket_logger;
	}
	
}
