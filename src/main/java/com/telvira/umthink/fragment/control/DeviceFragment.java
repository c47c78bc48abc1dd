/*
 * Shows the user's devices in a pull-to-refresh list backed by the local database, and keeps that
 * database in step with the server and MQTT events. A server fetch through HttpClient returns to
 * the Handler, which empties the local device table, rebuilds it from the response with
 * updateDevice and then reloads the list from the database. EventBus events on the main thread
 * either start a new server fetch or update device status in the database before reloading. Taps
 * open a lock or plug screen when the device is connected, and long presses ask the server to
 * delete a device, whose local row is removed only after a success message.
 */
package com.telvira.umthink.fragment.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvira.umthink.activity.alarm.SocketActivity;
import com.telvira.umthink.activity.lock.LockManagerActivity;
import com.telvira.umthink.activity.personal.CustomerServiceActivity;
import com.telvira.umthink.adapter.DevicegroupingListViewAdapter;
import com.telvira.umthink.base.BaseEventFragment;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.device.LockInfo;
import com.telvira.umthink.device.lock.AppControlLockAck;
import com.telvira.umthink.device.lock.AppGatewayStatusAck;
import com.telvira.umthink.device.smartplug.AppGetAlarmInitiativeStatusAck;
import com.telvira.umthink.device.smartplug.AppGetAlarmQueryStatusAck;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.entity.Message.AirMessage;
import com.telvira.umthink.entity.Message.DialogTimeOutMessage;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.entity.Message.RefreshDeviceMessage;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.params.MqttParams;
import com.telvira.umthink.service.ServiceUtil;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFragment extends BaseEventFragment {

	/**
	 * Log tag passed to MLog in the handler and in updateDevice.
	 */
	private final String TAG = "设备列表";
	/**
	 * Credentials read from SPManager in bindView and sent with both HttpClient calls; they stay
	 * null until bindView runs.
	 */
	private String userid ;
	private String passcode;

	private PullToRefreshListView ptrlv;
	/**
	 * Backing list shared with the adapter; it is refilled in place rather than replaced, so the
	 * adapter keeps seeing the same object.
	 */
	private List<DeviceInfo> deviceInfos;
	private DevicegroupingListViewAdapter adapter;

	/**
	 * Created on the first MQTT_SHUTDOWN event and reused for later ones.
	 */
	private AlertDialog dialog_shutdown;

	/**
	 * Request code for the plug screen; onActivityResult reloads the list only when that screen
	 * returns with result code 5.
	 */
	public static final int REQUEST_CODE=200;

	@Override
	public int bindLayout() {
		return R.layout.frag_controlcenter_device;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshListViewDatas();
	}

	@Override
	public void bindView() {
		initListView();
		userid = SPManager.getUserName();
		passcode = SPManager.getUserPassword();

		// Shows the refresh spinner at once and starts the first server fetch 2000 ms later; the
		// fetch result stops the spinner through the handler.
		ptrlv.setRefreshing();
		ptrlv.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDeviceList();
			}
		}, 2000);
	}

	private void initListView(){
		ptrlv = (PullToRefreshListView) findView(R.id.device_ptrlv);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDeviceList();
			}
		});

		deviceInfos = new ArrayList<>();
		adapter = new DevicegroupingListViewAdapter(deviceInfos, getContextOld());
		ptrlv.getRefreshableView().setAdapter(adapter);

		ptrlv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap needs a network connection; a lock also needs the MQTT client to exist,
				// and any device must report isConnect2Mqtt, otherwise a toast is shown instead of
				// opening a screen.
				if(ToolParams.isNetWork(getContextOld())){
					final DeviceInfo deviceInfo= deviceInfos.get(position);
					if(deviceInfo.getDeviceType()==DeviceInfo.TYPE_LOCK){
						if(AppVariant.myMqtt!=null){
							if(deviceInfo.isConnect2Mqtt()){
								Intent intent = new Intent(getContextOld(), LockManagerActivity.class);
								intent.putExtra("lock_name",deviceInfo.getDeviceName());
								intent.putExtra("did",deviceInfo.getDID());
								startActivity(intent);
							}else{
								SingleToast.show(getContextOld(), deviceInfo.getDeviceName()+"未连接，请检查网络！");
							}
						}else{
							SingleToast.show(getContextOld(),"正在初始化连接，请稍候...");
						}
					}else{
						if(deviceInfo.isConnect2Mqtt()){
							Intent intent = new Intent(getContextOld(), SocketActivity.class);
							intent.putExtra("lamp_name",deviceInfo.getDeviceName());
							intent.putExtra("did",deviceInfo.getDID());
							// Plug screens are started for a result so that a return code of 5 can
							// trigger a reload from the database.
							startActivityForResult(intent, REQUEST_CODE);
						}else{
							SingleToast.show(getContextOld(), deviceInfo.getDeviceName()+"未连接，请检查网络！");
						}
					}
				}else{
                    SingleToast.show(getContextOld(), "当前无网络，请在网络恢复后重试");
				}
			}
		});

		// One builder is shared by all long presses; the title and both buttons are set again on
		// each press, so the dialog names the row that was pressed.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContextOld());
		ptrlv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				builder.setTitle("确定删除" + deviceInfos.get(position).getDeviceName() + "？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request names the table, the key column and the device's DID;
						// the reply comes back to the handler as deleteDeviceSuccess or
						// deleteDeviceFail.
						JSONObject js = new JSONObject();
						try {
							js.put("tableName", "B_T_UFP_DEVICE");
							js.put("condition", "DID");
							js.put("conditionValue", deviceInfos.get(position).getDID());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						HttpClient.deleteDevice(userid,passcode,js,handler);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning true consumes the long press so it is not also handled as a tap.
				return true;
			}
		});
	}

	private void refreshListViewDatas(){
		if (getContextOld()!=null){
			deviceInfos.clear();
			deviceInfos.addAll(DatabaseUtil.getAllDeviceInfo());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asynchronous: the result arrives later at the handler as InternetSearchDevice or
	 * InternetSearchDeviceTimeout.
	 */
	protected void refreshDeviceList(){
		HttpClient.getUserDevice(userid,passcode,handler);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_CODE&&resultCode==5){
        	refreshListViewDatas();
		}
    }

    @SuppressWarnings("all")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MainActivityHandlerParams.InternetSearchDevice:
					try {
						// The local device table is emptied before parsing, so the server list
						// replaces it rather than merging with it.
						DatabaseUtil.deleteAllDevice();
						String[] httpMsg = (String[]) msg.obj;
						String userID = httpMsg[0];
						JSONObject jo = new JSONObject(httpMsg[1]);
						MLog.d(TAG, "开始更新智能插座数据");
						updateDevice(jo.getJSONArray("data"), userID);
						// This inner try lets a missing or bad dataMS array be logged and skipped
						// while the devices already stored from data are kept.
						try {
							updateDevice(jo.getJSONArray("dataMS"), userID);
						} catch (Exception e) {
							MLog.d(TAG, "json异常了：" + e);
						}

						ptrlv.onRefreshComplete();
						refreshListViewDatas();
						// The background service is started only when at least one device was
						// stored.
						if (DatabaseUtil.getDeviceSize() != 0) {
							ServiceUtil.startService(getContextOld().getApplicationContext());
						}
					} catch (JSONException e) {
						MLog.d(TAG, e.toString());
						ptrlv.onRefreshComplete();
					}
					break;
				case MainActivityHandlerParams.InternetSearchDeviceTimeout:
					Toast.makeText(getContextOld(), getContextOld().getString(R.string.main_internet_search_device_timeout), Toast.LENGTH_SHORT).show();
					ptrlv.onRefreshComplete();
					break;
				case MainActivityHandlerParams.deleteDeviceFail:
					SingleToast.show(getContextOld(),"设备删除失败");
					break;
				case MainActivityHandlerParams.deleteDeviceSuccess:
					// The local row is removed only after the server confirms; msg.obj carries the
					// String passed to deleteDevice.
					DatabaseUtil.deleteDevice((String) msg.obj);
					SingleToast.show(getContextOld(),"设备删除成功");
					refreshListViewDatas();
					break;
			}
		}
	};

	/**
	 * Builds a LockInfo or SmartPlugInfo from each JSON object and inserts it; a missing key makes
	 * getString or getInt throw JSONException, which stops the loop and leaves the earlier items
	 * inserted.
	 */
	private void updateDevice(JSONArray jsonArray,String userID) throws JSONException{
		for (int i=0;i<jsonArray.length();i++){
			JSONObject joItem = jsonArray.getJSONObject(i);
			DeviceInfo deviceInfo;
			String productkey = joItem.getString("PRODUCTKEY");
			// A product key ending in "4" marks a lock; everything else is a smart plug
			if(productkey.substring(productkey.length()-1,productkey.length()).equals("4")){
				deviceInfo = new LockInfo();
			}else{
				deviceInfo = new SmartPlugInfo();
			}
			deviceInfo.setDID(joItem.getString("DID"));
			deviceInfo.setProduceKey(productkey);
			deviceInfo.setUserID(userID);
			deviceInfo.setDeviceName(joItem.getString("DEVICE_NAME"));
			if("".equals(joItem.getString("CATEGORY_UUID"))){
				deviceInfo.setDevice_group("-1");
			}else{
				deviceInfo.setDevice_group(joItem.getString("CATEGORY_UUID"));
			}
			// Locks are stored with the common fields alone; only plugs also read the passcode,
			// MAC, timer, switch and light fields.
			if(deviceInfo.getDeviceType()==DeviceInfo.TYPE_LOCK){
				DatabaseUtil.insertDevice(deviceInfo);
			}else if(deviceInfo.getDeviceType()==DeviceInfo.TYPE_SMARTPLUG){
				SmartPlugInfo smartPlugInfo = (SmartPlugInfo) deviceInfo;
				smartPlugInfo.setPassCode(joItem.getString("PASSCODE"));
				// The length comes from the passcode string itself, e.g. a passcode "1234" gives
				// 4.
				smartPlugInfo.setPassCodeLen(joItem.getString("PASSCODE").length()); 
				smartPlugInfo.setMacAddress(joItem.getString("MAC"));
				smartPlugInfo.setTiming_switch(joItem.getInt("TIMING_SWITCH"));
				smartPlugInfo.setTimingopen_hour(joItem.getInt("TIMINGOPEN_HOUR"));
				smartPlugInfo.setTimingopen_minute(joItem.getInt("TIMINGOPEN_MINUTE"));
				smartPlugInfo.setTimingoff_hour(joItem.getInt("TIMINGOFF_HOUR"));
				smartPlugInfo.setTimingoff_minute( joItem.getInt("TIMINGOFF_MINUTE"));

				smartPlugInfo.setTiming_weeks(joItem.getInt("TIMING_WEEKS"));
				smartPlugInfo.setRelateddevice_switch( joItem.getInt("RELATEDDEVICE_SWITCH"));
				smartPlugInfo.setOpen_switch(joItem.getInt("OPEN_SWITCH"));
				int model = joItem.getInt("OPEN_MODEL");
				// An OPEN_MODEL of -1 is stored as 3; any other value is kept as sent.
				if (model==-1){
					model=3;
				}
				smartPlugInfo.setOpen_model(model);
				smartPlugInfo.setOpen_color( joItem.getInt("OPEN_COLOR"));
				smartPlugInfo.setOpen_lightness( joItem.getInt("OPEN_LIGHTNESS"));
				smartPlugInfo.setBrandCode( joItem.getString("BRAND_CODE"));
				DatabaseUtil.insertDevice(smartPlugInfo);
			}
			MLog.i(TAG, "服务器的设备名和id：" + deviceInfo.getDeviceName() + "和" + deviceInfo.getUserID()+"和did"+deviceInfo.getDID());
		}
	}

	/**
	 * A RefreshDeviceMessage triggers a full server fetch, while an AirMessage below only reloads
	 * from the database.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshEvent(RefreshDeviceMessage msg){
		refreshDeviceList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAirStatusEvent(AirMessage message){
		refreshListViewDatas();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectedEvent(DialogTimeOutMessage msg){
		// Only what == 2 is acted on; other values of this event are ignored.
		if(msg.what==2){
			refreshDeviceList();
			SingleToast.showLong(getContextOld(), "等待响应超时，请检查设备连接状态后再试");
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMqttEvent(MyMqttMessage msg) {
		switch (msg.what) {
			// Reset and query replies share the ack type but use different DatabaseUtil overloads:
			// this one passes only the alarm number and DID.
			case MqttParams.GetAlarmResetStatus:
				AppGetAlarmQueryStatusAck alarmQueryStatusAck = (AppGetAlarmQueryStatusAck) msg.obj;
				DatabaseUtil.updateSmartPlugStatus(alarmQueryStatusAck.alarmNumber,alarmQueryStatusAck.DID);
				refreshListViewDatas();
				break;
			case MqttParams.getLockQueryStatus:
				// 128 also acks a plug's air-conditioner code (no payload); only a lock status updates a lock
				if(msg.obj instanceof AppControlLockAck)
					DatabaseUtil.updateLockStatus(msg.did,(AppControlLockAck)msg.obj);
                refreshListViewDatas();
				break;
			case MqttParams.getLockControlStatus:
				SingleToast.show(getContextOld(),"门锁已打开!");
				// Only the adapter is notified; the database is not reloaded for this reply.
				adapter.notifyDataSetChanged();
				break;
			case MqttParams.getLockAddGatewayStatus:
				AppGatewayStatusAck gatewayStatusAck= (AppGatewayStatusAck) msg.obj;
				if(gatewayStatusAck.isSuccess){
					SingleToast.show(getContextOld(), "添加门锁成功");
				}else{
					SingleToast.show(getContextOld(), "添加门锁失败，请重试");
				}
				// The lock row is updated whether or not adding the gateway succeeded.
				DatabaseUtil.updateLockStatus(msg.did);
				refreshListViewDatas();
				break;
			case MqttParams.GetAlarmQueryStatus:
				AppGetAlarmQueryStatusAck getAlarmStatusAck= (AppGetAlarmQueryStatusAck) msg.obj;
				DatabaseUtil.updateSmartPlugStatus(getAlarmStatusAck);
				refreshListViewDatas();
				break;
			case MqttParams.GetAlarmInitiativeStatus:
				AppGetAlarmInitiativeStatusAck alarmStatusAck= (AppGetAlarmInitiativeStatusAck) msg.obj;
				// The alarm number is written only when alarmStatus is 100; the list is reloaded
				// in either case.
				if(alarmStatusAck.alarmStatus==100){
					DatabaseUtil.updateSmartPlugStatus(alarmStatusAck.alarmNumber,alarmStatusAck.DID);
				}
				refreshListViewDatas();
				break;
			case MainActivityHandlerParams.MQTT_SHUTDOWN:
				// The dialog is built once; later events only re-show it if it is hidden, so
				// repeated shutdown events never stack dialogs.
				if(dialog_shutdown==null){
					AlertDialog.Builder buider = new AlertDialog.Builder(getContextOld());
					View contentview = LayoutInflater.from(getContextOld()).inflate(R.layout.view_dialog_shutdown,null);
					buider.setView(contentview);
					dialog_shutdown = buider.create();
					dialog_shutdown.setCanceledOnTouchOutside(false);
					contentview.findViewById(R.id.dialog_btn_sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(dialog_shutdown.isShowing()){
								dialog_shutdown.dismiss();
							}
						}
					});
					contentview.findViewById(R.id.dialog_btn_setting).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The settings button opens the customer service screen without
							// dismissing the dialog.
							simpleToActivity(CustomerServiceActivity.class);
						}
					});
					dialog_shutdown.show();
				}else{
					if(!dialog_shutdown.isShowing()){
						dialog_shutdown.show();
					}
				}
				// updateAllDevice(false) runs and the list reloads on every shutdown event,
				// whether or not the dialog was already showing.
				DatabaseUtil.updateAllDevice(false);
				refreshListViewDatas();
				break;
		}
	}
}
