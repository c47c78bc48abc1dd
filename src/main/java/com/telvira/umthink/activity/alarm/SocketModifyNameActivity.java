/*
 * Lets the user rename one device. onCreate takes the device id and current name from the intent
 * and fills the edit field. The toolbar menu item checks the new name and sends it to the server
 * through HttpClient.updateDevice. The handler reacts to the reply: on success it writes the name
 * to the local database, sets result code 5 and closes; on timeout it shows a failure toast.
 */
package com.telvira.umthink.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketModifyNameActivity extends BaseSwipeBackActivity {
	private Toolbar toolbar;
	private EditText mPacketName;
	/**
	 * The name passed in by the caller, used both to prefill the field and to reject an unchanged
	 * name.
	 */
	private String mlamp_name;

	private String DID;
	private Handler handler;
	protected String userid;
	protected String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = SPManager.getUserName();
		password = SPManager.getUserPassword();
		Intent intent = this.getIntent();
		DID = intent.getStringExtra("DID");
		// Without a device id there is nothing to rename, so the user is told and the activity is
		// asked to finish.
		if (DID == null) {
			Toast.makeText(SocketModifyNameActivity.this,
					getApplication().getString(R.string.maindevicechange_no_did),
					Toast.LENGTH_SHORT).show();
			finish();	
		}
		// 初始化界面
		initView();
		initHandler();
		initToolBar();
		toolBarClickListen();
		
		mlamp_name = intent.getStringExtra("mlamp_name");
		// A missing "mlamp_name" extra shows an empty field; newName.equals(null) is then false,
		// so any non-empty entry counts as changed.
		mPacketName.setText(mlamp_name == null ? "" : mlamp_name);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MainActivityHandlerParams.UpdateDevice: // 修改设备名成功
					JSONObject jo = new JSONObject();
					try {
						jo.put("name", "device_name");
						jo.put("value", mPacketName.getText().toString()
								.trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The name is read from the field again when the reply arrives; the toast
					// appears only if the database update returns true, but setResult(5) and
					// finish run either way.
					if(DatabaseUtil.updateDeviceName(DID, mPacketName.getText().toString().trim())) {
						SingleToast.show(SocketModifyNameActivity.this, R.string.maindevicechange_change_success);
					}
					setResult(5);
					finish();
					break;
				// On timeout the screen stays open with the typed name, so the user can press the
				// menu item again.
				case MainActivityHandlerParams.UpdateDeviceTimout: // 修改设备名失败
					Toast.makeText(SocketModifyNameActivity.this,
							SocketModifyNameActivity.this.getApplication()
							.getString(R.string.maindevicechange_change_fail),
							Toast.LENGTH_SHORT).show();
					break;
				
				default:
					break;
				}
			};
		};

	}


	private void toolBarClickListen() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String newName = mPacketName.getText().toString().trim();
				// Empty or unchanged names return false and send nothing; for example, with an
				// original of "Plug", the typed text " Plug " trims to "Plug" and is rejected as
				// unchanged.
				if (newName.equals("")) {
					SingleToast.show(SocketModifyNameActivity.this, R.string.maindevicechange_no_name);
				} else if (newName.equals(mlamp_name)) {
					SingleToast.show(SocketModifyNameActivity.this, "设备名与修改前相同");
				} else {
					// The request goes out only when there is a network; its body carries DID, the
					// new name and the user name, plus an empty array. The method returns true
					// both after sending and after the no-network toast.
					if (ToolParams.isNetWork(SocketModifyNameActivity.this)) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("DID", DID);
							jo.put("DEVICE_NAME", mPacketName.getText().toString()
									.trim());
							jo.put("USER_NAME", userid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray ja=new JSONArray();
						HttpClient.updateDevice(userid, password, jo,ja,
								handler);
					} else {
						SingleToast.show(SocketModifyNameActivity.this, SocketModifyNameActivity.this
								.getApplication().getString(
										R.string.maindevicechange_no_network));
					}
					return true;
				}
				return false;
			}
		});
	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.modify_socket_name_toolbar);
		toolbar.setNavigationIcon(R.drawable.icon_back);
		toolbar.inflateMenu(R.menu.activity_packet_menu);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mPacketName = (EditText) findViewById(R.id.modify_socket_namep_EditText);

	}

	@Override
	public int bindLayout() {
		return R.layout.activity_modify_socket_name;
	}
}
