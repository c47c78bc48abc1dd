/*
 * Edits and sends a smart plug's daily on and off times. onCreate loads the SmartPlugInfo for the
 * intent's "DID" from the local database, shows its stored times, then asks the server for the
 * device's timing fields; the handler copies them into the same object and redraws. Picking a time
 * updates the text, the object and the checkbox. The menu item then sends both settings to the
 * device over MQTT and saves all timing fields to the server, closing when the server confirms. An
 * hour or minute of -1 marks a time as unset.
 */
package com.telvira.umthink.activity.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.device.smartplug.AppControlSocket;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimingActivity extends BaseSwipeBackActivity {

	private Toolbar toolbar;
	/**
	 * Reset to now each time the picker opens, so an unset time starts at the current clock time.
	 */
	private Calendar calendar=Calendar.getInstance();
	private FrameLayout timing_ly_kaiqi;
	private FrameLayout timing_ly_guanbi;
	private TextView tvHour;
	private CheckBox sopen;
	private CheckBox soff;
	private TextView tvHour_shut;
	/**
	 * Shared state: initViews reads it, and the picker, the send path and the server reply all
	 * change it. updateTime serializes it.
	 */
	private SmartPlugInfo mDeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String did = getIntent().getStringExtra("DID");
		mDeviceInfo = (SmartPlugInfo) DatabaseUtil.getDeviceInfo(did);
		calendar.setTimeInMillis(System.currentTimeMillis());
		initViews();
		initEvents();
		initToolBar();
		// Runs after initViews, so the server values overwrite the locally stored ones already on
		// screen when they arrive.
		initTimingInfo();
	}

	private void initTimingInfo() {
		String userName= SPManager.getUserName();
		String password= SPManager.getUserPassword();
		String DID=mDeviceInfo.getDID();
		HttpClient.getUserDeviceByDid(userName, password, DID, handler);
	}

	/**
	 * 设置开启/关闭时间的点击事件
	 */
	private void initEvents() {
		findViewById(R.id.timing_rl_kai).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setShowTime(true);
					}
				});
		findViewById(R.id.timing_rl_guanbi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setShowTime(false);
					}

				});
	}

	/**
	 * 初始化
	 */
	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.timingstart_toolbar);
		toolbar.setNavigationIcon(R.drawable.icon_back);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		toolbar.inflateMenu(R.menu.activity_packet_menu);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Both timers are sent first and updateTime runs last, because the send calls
				// write the parsed times and the day mask into mDeviceInfo, which updateTime then
				// serializes.
				beginSendTimeingResponse(true);
				beginSendTimeingResponse(false);
				// 更新服务器表
				updateTime();
				return true;
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		timing_ly_kaiqi = (FrameLayout) findViewById(R.id.timing_ly_kaiqi);
		timing_ly_guanbi = (FrameLayout) findViewById(R.id.timing_ly_guanbi);
		timing_ly_kaiqi.getBackground().setAlpha(50); // 设置边框透明度
		timing_ly_guanbi.getBackground().setAlpha(50); // 设置边框透明度
		tvHour = (TextView) findViewById(R.id.timing_tv_kaiqi);// 开始定时的时间
		tvHour_shut = (TextView) findViewById(R.id.timing_tv_guanbi);// 关闭定时的时间
		sopen = (CheckBox) findViewById(R.id.timing_cb_kai);// 选择是否允许开始
		soff = (CheckBox) findViewById(R.id.timing_cb_guan);// 选择是否允许结束
		if (mDeviceInfo != null) {
			int timingopen_hour = mDeviceInfo.getTimingopen_hour();
			int timingopen_minute = mDeviceInfo.getTimingopen_minute();
			int timingoff_hour = mDeviceInfo.getTimingoff_hour();
			int timingoff_minute = mDeviceInfo.getTimingoff_minute();
			// Either part at -1 means unset: the text shows 00:00 and the box is unchecked; for
			// example, a stored open time of hour 7 and minute -1 shows 00:00, unchecked.
			if (timingopen_hour == -1 || timingopen_minute == -1) {
				tvHour.setText(String.format("%02d:%02d", 0, 0));
				sopen.setChecked(false);
			} else {
				tvHour.setText(String.format("%02d:%02d", timingopen_hour,
						mDeviceInfo.getTimingopen_minute()));
				sopen.setChecked(true);
			}
			if (timingoff_hour == -1 || timingoff_minute==-1) {
				tvHour_shut.setText(String.format("%02d:%02d", 0, 0));
				soff.setChecked(false);
			}else{
				soff.setChecked(true);
				tvHour_shut.setText(String.format("%02d:%02d", timingoff_hour, timingoff_minute));
			}
		}
	}

	/**
	 * 用户设置定时时间后发送数据
	 * 
	 * @param timingseconds
	 *            设置的时间秒值
	 */
	protected void setTimingTime(boolean enabledTiming,int timingseconds,boolean isOpenLamp) {
		// 0111 1111 每天
		int timing_weekdays = 8 | 4 | 2 | 1 | 16 | 32 | 64;
		// The mask 1|2|4|8|16|32|64 equals 127, setting all seven day bits, so the stored repeat
		// days are every day and the positive check below passes.
		mDeviceInfo.setTiming_weeks(timing_weekdays);
		if (timing_weekdays > 0) {
			// An AppControlSocket is built from the enable flag, day mask, seconds and on/off
			// choice, and its getData() result is sent through AppVariant.myMqtt with the device's
			// DID.
			AppControlSocket controlDevice = new AppControlSocket(enabledTiming,timing_weekdays,timingseconds,isOpenLamp);
			AppVariant.myMqtt.sendMessage(controlDevice.getData(),
					mDeviceInfo.getDID());
			MLog.d("定时界面", "定时数据发送成功");
		} else {
			SingleToast.show(this, getString(R.string.lamp_no_weeks_fail));
		}
	}

	/**
	 * 弹出时间选择对话框
	 * 
	 * @param open
	 *            true 为开启时间, false 为关闭时间
	 */
	protected void setShowTime(final boolean open) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TimingActivity.this);
		View view = getLayoutInflater().inflate(R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker)view.findViewById(R.id.time_picker);
		calendar.setTimeInMillis(System.currentTimeMillis());
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		builder.setView(view);
		builder.setTitle(getApplication().getString( R.string.lamp_dialog_title));
		builder.setCancelable(false);

		/*设置当前小时和分钟*/
		if(open){
			// Only the hour is tested; when a stored hour exists, the stored time replaces the
			// current-time default in the picker.
			if(mDeviceInfo.getTimingopen_hour()!=-1)
			{
				timePicker.setCurrentHour(mDeviceInfo.getTimingopen_hour());
				timePicker.setCurrentMinute(mDeviceInfo.getTimingopen_minute());
			}
			
		}else{
			if(mDeviceInfo.getTimingoff_hour()!=-1)
			{
				timePicker.setCurrentHour(mDeviceInfo.getTimingoff_hour());
				timePicker.setCurrentMinute(mDeviceInfo.getTimingoff_minute());
			}
			
		}
		builder.setPositiveButton("确认",	new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming writes the picked time into both the text and mDeviceInfo and
						// checks the box, so the time will be sent on save; cancelling changes
						// nothing.
						if (open) {
							tvHour.setText(String.format("%02d:%02d",
									timePicker.getCurrentHour(),
									timePicker.getCurrentMinute()));
							mDeviceInfo.setTimingopen_hour(timePicker.getCurrentHour());
							mDeviceInfo.setTimingopen_minute(timePicker.getCurrentMinute());
							sopen.setChecked(true);
						} else {
							tvHour_shut.setText(String.format("%02d:%02d",
									timePicker.getCurrentHour(),
									timePicker.getCurrentMinute()));
							mDeviceInfo.setTimingoff_hour(timePicker.getCurrentHour());
							mDeviceInfo.setTimingoff_minute(timePicker.getCurrentMinute());
							soff.setChecked(true);
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * 向设备发送定时信息
	 */
	protected void beginSendTimeingResponse(boolean isOpen) {
		// The text view is the source here, not mDeviceInfo: its "HH:MM" is split and parsed back,
		// so "07:30" gives 7*3600 + 30*60 = 27000 seconds.
		if (isOpen) {

			int senconds = 0;
			if (sopen.isChecked()) {
				String[] astime = tvHour.getText().toString().split(":");
				int h = Integer.parseInt(astime[0]);
				int m = Integer.parseInt(astime[1]);
				mDeviceInfo.setTimingopen_hour(h);
				mDeviceInfo.setTimingopen_minute(m);
				senconds = mDeviceInfo.getTimingopen_hour() * 3600
						+ mDeviceInfo.getTimingopen_minute() * 60;
			} else {
				// An unchecked box clears the stored time to -1 and sends -3660, the same
				// formula's result for hour and minute -1 (-3600 - 60).
				mDeviceInfo.setTimingopen_hour(-1);
				mDeviceInfo.setTimingopen_minute(-1);
				senconds = -3660;
				SingleToast.show(this, getString(R.string.timing_disable));
			}
			// enabledTiming is passed as true in both branches; the last argument picks the on
			// timer (true) or the off timer (false).
			setTimingTime(true,senconds,true);
		} else {
			int senconds = 0;
			if (soff.isChecked()) {
				String[] astime = tvHour_shut.getText().toString().split(":");
				int h = Integer.parseInt(astime[0]);
				int m = Integer.parseInt(astime[1]);
				mDeviceInfo.setTimingoff_hour(h);
				mDeviceInfo.setTimingoff_minute(m);
				senconds = mDeviceInfo.getTimingoff_hour() * 3600
						+ mDeviceInfo.getTimingoff_minute() * 60;
			} else {
				mDeviceInfo.setTimingoff_hour(-1);
				mDeviceInfo.setTimingoff_minute(-1);
				senconds = -3660;
				SingleToast.show(this, getString(R.string.timing_disable));
			}
			setTimingTime(true,senconds,false);
		}
	}

	protected void updateTime() {
		// Nothing goes to the server when no device record was loaded.
		if (mDeviceInfo != null) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("did", mDeviceInfo.getDID());
				// timing_switch is added only when the stored value isn't 1, setting it to 1; when
				// it is already 1 the field is left out.
				if(mDeviceInfo.getTiming_switch()!=1)
				{
					jo.put("timing_switch", 1);// 默认开启
				}
				// These values were just written by beginSendTimeingResponse and setTimingTime,
				// which is why the menu handler calls those first.
				jo.put("timingopen_hour", mDeviceInfo.getTimingopen_hour());
				jo.put("timingopen_minute", mDeviceInfo.getTimingopen_minute());
				jo.put("timingoff_hour", mDeviceInfo.getTimingoff_hour());
				jo.put("timingoff_minute", mDeviceInfo.getTimingoff_minute());
				jo.put("timing_weeks", mDeviceInfo.getTiming_weeks());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpClient.updateDevice(SPManager.getUserName(),
					SPManager.getUserPassword(), jo, null, handler);
		}
	}
	@Override
	public int bindLayout() {
		return R.layout.activity_timing;
	}
	/*
	 用户点击设置按钮后发送的数据以及接收数据的处理*/
	private Handler handler = new Handler() {
		// Built as a field initializer, so it exists before onCreate calls initTimingInfo.
		// UpdateDevice shows a toast and closes the screen; InternetSearchDevice loads the timing
		// fields.
		public void handleMessage(Message msg) {
			if (msg.what == MainActivityHandlerParams.UpdateDevice) { // 更新设备成功
				SingleToast.show(TimingActivity.this, "设置成功");
				finish();
			}else if(msg.what==MainActivityHandlerParams.InternetSearchDevice){ // 获取设备定时信息
				String[] str = (String[]) msg.obj;
				JSONObject jo;
				JSONArray ja;
				try {
					// msg.obj is a String array whose second element holds the response body; it
					// is parsed only if it contains "data", and only the first element of the data
					// array is used.
					if (str[1].contains("data")) {
						jo = new JSONObject(str[1]);
						ja = jo.getJSONArray("data");
						JSONObject joItem = ja.getJSONObject(0);
						mDeviceInfo.setTiming_switch(joItem.getInt("TIMING_SWITCH"));
						mDeviceInfo.setTimingopen_hour(joItem.getInt("TIMINGOPEN_HOUR"));
						mDeviceInfo.setTimingopen_minute(joItem.getInt("TIMINGOPEN_MINUTE"));
						mDeviceInfo.setTimingoff_hour(joItem.getInt("TIMINGOFF_HOUR"));
						mDeviceInfo.setTimingoff_minute(joItem.getInt("TIMINGOFF_MINUTE"));
						mDeviceInfo.setTiming_weeks(joItem.getInt("TIMING_WEEKS"));	
						// Redraws texts and boxes from the updated mDeviceInfo; a JSONException
						// leaves the locally loaded values on screen.
						initViews();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		};
	};
	
}
