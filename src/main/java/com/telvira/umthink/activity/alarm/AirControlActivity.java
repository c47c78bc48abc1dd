/*
 * Lets the user drive an infrared air conditioner for the device whose DID arrives in the
 * launching intent. On create, it rebuilds an AirConditioning model from a SharedPreferences file
 * named after that DID, and it writes the model back there in onStop. Each button click changes
 * the model, shows a progress dialog and redraws the views; MQTT events delivered through EventBus
 * close that dialog, and a dialog timeout posts an event that shows a toast. Picking a brand
 * starts a chain: the brand screen's result triggers a code-library download, the handler stores
 * the library locally and decides whether the code is common, then it registers the brand code
 * with the server and finally saves it in local device info.
 */
package com.telvira.umthink.activity.alarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvira.umthink.activity.airbrand.AirBrandActivity;
import com.telvira.umthink.activity.common.NoticeActivity;
import com.telvira.umthink.base.BaseEventActivity;
import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.device.smartplug.AirInfraredInfo;
import com.telvira.umthink.device.smartplug.AppControlAir;
import com.telvira.umthink.entity.AirConditioning;
import com.telvira.umthink.entity.Message.AirMessage;
import com.telvira.umthink.entity.Message.DialogTimeOutMessage;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.fragment.help.AirControlFragment;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.Constants;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.telvira.umthink.widgt.TimerProgressDialog;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirControlActivity extends BaseEventActivity implements
		View.OnClickListener {
	public static final int REQUEST_CODE = 100;
	public static final String TAG = "AirControlActivity";
	private Toolbar tb_top;
	private TextView tv_touchMe;
	private RadioGroup rg_model;
	private TextView tv_airtype;
	private TextView tv_temp;
	private TextView tv_temp_unit;
	private TextView tv_fan_speed;
	private ImageView iv_fan;
	private ImageButton ib_air_on;
	private ImageButton ib_air_off;
	private ImageButton ib_air_temp_add;
	private ImageButton ib_air_temp_minus;
	private ImageButton ib_air_model;
	private ImageButton ib_air_fan_speed;
	private RelativeLayout rl_on_and_off;
	private String DID;
	private String userId;
	private String password;
	private TimerProgressDialog dialog;

	/**
	 * Maps a model number to its radio button id. Entries 0 and 1 hold 0 rather than a view id, so
	 * models 0 and 1 pick no listed button, and models 2 to 5 pick auto, cooling, dehumidify and
	 * heating. A model above 5 would throw ArrayIndexOutOfBoundsException at every rg_model.check
	 * call.
	 */
	private int[] rbID;// RadioButton control id

	private DeviceInfo mDeviceInfo;
	/**
	 * Per-device preferences file whose name is the DID, so each plug keeps its own saved
	 * air-conditioner state.
	 */
	private SharedPreferences sp_did;
	/**
	 * Single shared state model: click handlers, event handlers and the handler all read and
	 * change it, and onStop persists it.
	 */
	private AirConditioning airConditioning;

	@Override
	public int bindLayout() {
		return R.layout.activity_aircontrol;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters. Views are bound first, initDatas builds airConditioning, and initView
		// needs both to fill in the views and create the dialog.
		bindView();

		initDatas();

		initView();

	}

	@Override
	protected void onStop() {//保存数据
		// Saving here rather than in onDestroy keeps the state even when the activity is only sent
		// to the background. The keys must match the ones read in initDatas.
		super.onStop();
		// 存储控制信息
		SharedPreferences.Editor edit = sp_did.edit();
		//存储空调状态
		edit.putBoolean("air_ison", airConditioning.isOn());
		//存储是否是公版码
		edit.putBoolean("air_isCommonCode", airConditioning.isCommonCode());
		//存储当前空调品牌码
		edit.putString("air_brandCode", airConditioning.getBrandCode());
		//存储当前空调品牌
		edit.putString("air_brand", airConditioning.getBrand());
		//存储当前温度
		edit.putInt("air_temp", airConditioning.getTemp());
		//存储风速
		edit.putInt("air_fanspeed", airConditioning.getFanSpeed());
		//存储模式
		edit.putInt("air_model", airConditioning.getModel());
		edit.apply();
		//将状态发送给前一个页面
		getEventBus().post(new AirMessage(airConditioning.getModel(), airConditioning.isOn(), airConditioning.getTemp()));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onControlEvent(MyMqttMessage msg) {
		// Runs on the main thread, so it can touch the dialog and views directly.
		switch (msg.what) {
			// The plug accepted the new brand, so the brand code is pushed to the server as well;
			// the reply comes back to handler as UpdateDevice or UpdateDeviceTimout.
			case MainActivityHandlerParams.SetAirBrandOK:
				JSONObject jo = new JSONObject();
				try {
					jo.put("DID", DID);
					jo.put("BRAND_CODE", airConditioning.getBrandCode());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONArray ja = new JSONArray();
				HttpClient.updateDevice(userId, password, jo, ja, handler);
				break;
			// Confirmation of a control command: only the pending dialog is closed, and the model
			// already holds the new state.
			case MainActivityHandlerParams.ControlAirOK:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Code 255 is the disconnect case: the dialog is closed so the user is not left
			// waiting, and a toast asks them to reopen the screen.
			case 255://连接断开
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				SingleToast.showLong(AirControlActivity.this, "控制连接已断开,请尝试重新进入");
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimeOutEvent(DialogTimeOutMessage msg) {
		// Only code 1 is handled, and only the dialog's timeout listener in initView posts it.
		switch (msg.what) {
			case 1:
				SingleToast.showLong(AirControlActivity.this, "数据发送超时，请尝试重新进入");
				break;
		}
	}

	private void bindView() {
		tb_top = (Toolbar) findViewById(R.id.aircontrol_toolbar);
		tb_top.setNavigationIcon(R.drawable.icon_back);
		tb_top.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_touchMe = (TextView) findViewById(R.id.aircontrol_tv_touchme);
		tv_touchMe.setOnClickListener(this);

		rg_model = (RadioGroup) findViewById(R.id.air_rg_model);

		tv_airtype = (TextView) findViewById(R.id.air_airtype);
		// Makes the brand label's background mostly transparent; setAlpha takes values from 0 to
		// 255.
		tv_airtype.getBackground().setAlpha(70);
		tv_airtype.setOnClickListener(this);

		tv_temp = (TextView) findViewById(R.id.air_tempshow);
		tv_temp_unit = (TextView) findViewById(R.id.air_tempshow_tv);
		tv_fan_speed = (TextView) findViewById(R.id.air_airvolumeshow);
		iv_fan = (ImageView) findViewById(R.id.aircontrol_show);

		ib_air_on = (ImageButton) findViewById(R.id.air_switchopen);
		ib_air_on.setOnClickListener(this);
		ib_air_off = (ImageButton) findViewById(R.id.air_switchclose);
		ib_air_off.setOnClickListener(this);
		ib_air_temp_add = (ImageButton) findViewById(R.id.air_tempup);
		ib_air_temp_add.setOnClickListener(this);
		ib_air_temp_minus = (ImageButton) findViewById(R.id.air_tempdown);
		ib_air_temp_minus.setOnClickListener(this);
		ib_air_model = (ImageButton) findViewById(R.id.air_model);
		ib_air_model.setOnClickListener(this);
		ib_air_fan_speed = (ImageButton) findViewById(R.id.air_ws);
		ib_air_fan_speed.setOnClickListener(this);
		
		rl_on_and_off = (RelativeLayout) findViewById(R.id.air_rl);
		rl_on_and_off.setOnClickListener(this);
		
		//若点击了除点我外的其他地方则消除问号
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			
			// Any touch outside the prompt collapses the expanded prompt back to the question-mark
			// icon. It returns false so the touch is not consumed and still reaches the touched
			// view.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (tv_touchMe.getText().equals("无法控制点我")){
					tv_touchMe.setText("");
					tv_touchMe.setBackgroundResource(R.drawable.ic_what);
				}
				return false;
			}
		});
	}

	private void initDatas() {
		// Index equals the model number, so the two leading zeros keep the model values 2 to 5
		// aligned with their buttons.
		rbID = new int[]{0,0,R.id.air_rb_auto,R.id.air_rb_cooling,R.id.air_rb_dehumidity,R.id.air_rb_heating};
		//获取设备Did
		DID = getIntent().getStringExtra("DID");
		// Loaded here but not read elsewhere in this class.
		mDeviceInfo = DatabaseUtil.getDeviceInfo(DID);
		
		userId = SPManager.getUserName();
		password = SPManager.getUserPassword();

		// 读取保存的空调控制信息
		sp_did = getSharedPreferences(DID, MODE_PRIVATE);
		//获取当前空调品牌码
		String brandCode = sp_did.getString("air_brandCode", "");
		//获取当前空调品牌
		String brand = sp_did.getString("air_brand", "");
		//获取当前空调状态
		boolean isOn = sp_did.getBoolean("air_ison", false);
		//获取是否为公版码
		boolean isCommmonCode = sp_did.getBoolean("air_isCommonCode", false);
		//获取空调温度
		int temp = sp_did.getInt("air_temp", 25);
		//获取空调模式
		int model = sp_did.getInt("air_model", 0);
		//获取空调风速
		int fanSpeed = sp_did.getInt("air_fanspeed", 1);
		//初始化空调类
		airConditioning = new AirConditioning(temp, fanSpeed, model, brandCode, brand, isOn, isCommmonCode, DID);
	}

	private void initView() {
		//设置文字品牌名称
		if (!airConditioning.getBrand().equals("")) {
			// A saved brand is shown as is; with no brand saved, the label shows the none-chosen
			// string.
			tv_airtype.setText(airConditioning.getBrand());
		} else {
			tv_airtype.setText(getResources()
					.getString(R.string.air_nochoose));
		}
		
		//帮助界面
		if (SPManager.getAPPSP().getBoolean("umthink_help_airControl",true) || Constants.isKeepOpenHelp) {
			// The help overlay appears when the help preference is still true (its default) or
			// when the global keep-open flag is set.
			getFragmentManager().beginTransaction().add(R.id.aircontrol_container, new AirControlFragment()).commit();
		}
		
		//显示空调开关等
		showAirOpenAndCloseView();

		// Created after showAirOpenAndCloseView but still inside onCreate, so it exists before any
		// click handler calls show().
		dialog = new TimerProgressDialog(this);
		dialog.setTitle("数据发送中...");
		dialog.setOnTimeOutListener(new TimerProgressDialog.onTimeOutListener() {

			@Override
			public void onTimeOut() {
				// Routes the timeout through EventBus so that onTimeOutEvent shows the toast on
				// the main thread.
				getEventBus().post(new DialogTimeOutMessage(1));
			}
		});
	}

	/**
	 * 选择品牌后的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the brand screen's own result code must match. A cancelled
		// pick leaves the brand unchanged.
		if (requestCode == REQUEST_CODE && resultCode == AirBrandActivity.RESULT_CODE) {
			String name = data.getStringExtra("airName");
			String airBrandCode = data.getStringExtra("airBrandCode");
			tv_airtype.setText(name);

			airConditioning.setBrand(name);
			airConditioning.setBrandCode(airBrandCode);

			MLog.d(TAG,"airName："+name+"airBrandCode："+airBrandCode);
			//获取空调码库
			HttpClient.getSpecialAirCodeLibrary(userId, password, airBrandCode, handler);

			// Meanwhile the brand config is built from the locally stored brand entry and sent to
			// the plug over MQTT; the plug's answer arrives as SetAirBrandOK.
			AppControlAir configBandCode = new AppControlAir(
					DatabaseUtil.getSpecialAirBrand(airBrandCode));
			AppVariant.myMqtt.sendMessage(configBandCode.getData(), DID);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, including brand choice and help, is blocked while the network is down.
		if(!ToolParams.isNetWork(this)){
			SingleToast.show(this, "当前无网络,请在网络恢复后再试");
		}else{
			switch (v.getId()) {
				case R.id.air_airtype:
					startActivityForResult(new Intent(this, AirBrandActivity.class), REQUEST_CODE);
					break;
				case R.id.aircontrol_tv_touchme:
					// The prompt cycles in two steps: the first tap expands it, and the second
					// opens the notice screen with type 0 and collapses it again.
					if (tv_touchMe.getText().equals("")){
						tv_touchMe.setText("无法控制点我");
						tv_touchMe.setBackgroundResource(R.drawable.ic_touchme);
					}else{
						Intent intent = new Intent(this, NoticeActivity.class);
						intent.putExtra("type", 0);
						startActivity(intent);
						// 若点击了问号则隐藏这段显示
						tv_touchMe.setText("");
						tv_touchMe.setBackgroundResource(R.drawable.ic_what);
					}
					break;
				case R.id.air_switchopen:
					// A false result from open() or close() gets the please-choose toast instead
					// of the dialog.
					if (airConditioning.open()) {
						dialog.show();
						showAirOpenAndCloseView();
					} else {
						SingleToast.show(this,
								R.string.air_pleasechoose);
					}
					break;
				case R.id.air_switchclose:
					if (airConditioning.close()) {
						dialog.show();
						showAirOpenAndCloseView();
					} else {
						SingleToast.show(this,
								R.string.air_pleasechoose);
					}
					break;
				// Tapping the power panel used for common codes also calls open(), the same action
				// as the separate on button.
				case R.id.air_rl:// 开关
					if (airConditioning.open()) {
						dialog.show();
						showAirOpenAndCloseView();
					} else {
						SingleToast.show(this,
								R.string.air_pleasechoose);
					}
					break;
				case R.id.air_tempup:// 增温
					// A refused change to temperature or fan speed is reported as not allowed in
					// auto mode.
					if (airConditioning.upTemp()) {
						dialog.show();
						tv_temp.setText(new StringBuilder().append(airConditioning.getTemp()).toString());
					} else {
						SingleToast.show(this,"自动模式下不允许该操作");
					}
					break;
				case R.id.air_tempdown:// 降温
					if (airConditioning.downTemp()) {
						dialog.show();
						tv_temp.setText(new StringBuilder().append(airConditioning.getTemp()).toString());
					} else {
						SingleToast.show(this,"自动模式下不允许该操作");
					}
					break;
				case R.id.air_model:// 模式
					// The dialog shows for every mode change, since changheModel returns no
					// status. The temperature is redrawn because a mode change may alter it.
					dialog.show();
					airConditioning.changheModel();
					rg_model.check(rbID[airConditioning.getModel()]);
					tv_temp.setText(new StringBuilder().append(airConditioning.getTemp()).toString());
					setVolumnAnimation();
					break;
				case R.id.air_ws:// 换档
					if (airConditioning.changeFanSpeed()) {
						dialog.show();
						setVolumnAnimation();
					} else {
						SingleToast.show(this,"自动模式下不允许该操作");
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Fan speed sets both label and spin speed: 1 and 2 run one turn per 500 ms, 3 per 300 ms and
	 * 4 per 100 ms, so speed 3 shows second gear and spins at 300 ms. Other values keep the
	 * resource's duration and leave the label unchanged.
	 */
	public void setVolumnAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.tip);
		switch (airConditioning.getFanSpeed()) {
			case 1:
				animation.setDuration(500);
				tv_fan_speed.setText(getResources().getString(
						R.string.air_auto));
				break;
			case 2:
				animation.setDuration(500);
				tv_fan_speed.setText(getResources().getString(
						R.string.air_firstgear));
				break;
			case 3:
				animation.setDuration(300);
				tv_fan_speed.setText(getResources().getString(
						R.string.air_secondgear));
				break;
			case 4:
				animation.setDuration(100);
				tv_fan_speed.setText(getResources().getString(
						R.string.air_thirdgear));
				break;
		}
		// 设置一个线性Interpolator
		animation.setInterpolator(new LinearInterpolator());
		// 开始执行动画
		iv_fan.startAnimation(animation);
	}

	private void showAirOpenAndCloseView() {
		// A common code gets a single power panel instead of separate on and off buttons;
		// otherwise the on button shows its pressed image while the unit is on.
		if (airConditioning.isCommonCode()) {
			ib_air_on.setVisibility(View.GONE);
			ib_air_off.setVisibility(View.GONE);
			findViewById(R.id.air_fl).setVisibility(View.VISIBLE);
		} else {
			ib_air_on.setVisibility(View.VISIBLE);
			ib_air_off.setVisibility(View.VISIBLE);
			findViewById(R.id.air_fl).setVisibility(View.GONE);
			if (airConditioning.isOn()) {
				ib_air_on.setImageResource(R.drawable.air_switchopen_press);
			} else {
				ib_air_on.setImageResource(R.drawable.airswitchopen);
			}
		}

		// When off, the temperature, mode and fan controls are hidden, standby text replaces the
		// temperature, and the fan animation stops.
		if (!airConditioning.isOn()) {

			findViewById(R.id.aircontrol_ll2).setVisibility(View.INVISIBLE);
			findViewById(R.id.aircontrol_ll3).setVisibility(View.INVISIBLE);
			rg_model.setEnabled(false);
			tv_temp.setText("待机");
			tv_temp_unit.setVisibility(View.GONE);
			iv_fan.clearAnimation();
			tv_fan_speed.setText("");
			ib_air_temp_add.setVisibility(View.GONE);
			ib_air_temp_minus.setVisibility(View.GONE);
			ib_air_model.setVisibility(View.GONE);
			ib_air_fan_speed.setVisibility(View.GONE);
			// rbID[0] is 0, so no listed mode button is selected while off.
			rg_model.check(rbID[0]);
		} else {
			findViewById(R.id.aircontrol_ll2).setVisibility(View.VISIBLE);
			findViewById(R.id.aircontrol_ll3).setVisibility(View.VISIBLE);
			rg_model.setEnabled(true);
			tv_temp.setText(new StringBuilder().append(airConditioning.getTemp()).toString());
			tv_temp_unit.setVisibility(View.VISIBLE);
			setVolumnAnimation();
			ib_air_temp_add.setVisibility(View.VISIBLE);
			ib_air_temp_minus.setVisibility(View.VISIBLE);
			ib_air_model.setVisibility(View.VISIBLE);
			ib_air_fan_speed.setVisibility(View.VISIBLE);
			rg_model.check(rbID[airConditioning.getModel()]);
		}
	}

	/**
	 * Receives HttpClient replies for the code-library download and the server update. It is
	 * created on the main thread, so the views and airConditioning can be changed here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MainActivityHandlerParams.findAllAirsTimeout://如果写入失败
					Toast.makeText(AirControlActivity.this,
							getResources().getString(R.string.air_insertairs_fail), Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.UpdateDeviceTimout://空调信息更新失败
					Toast.makeText(AirControlActivity.this, "更新空调信息失败", Toast.LENGTH_SHORT).show();
					break;
				// The server accepted the brand code, so it is saved in the local device info as a
				// name/value pair.
				case MainActivityHandlerParams.UpdateDevice: {//将品牌码写入本地设备信息
					JSONObject jo = new JSONObject();
					try {
						jo.put("name", "brand_code");
						jo.put("value", airConditioning.getBrandCode());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					DatabaseUtil.updateSmartPlugInfo(DID, jo);
					break;
				}
				case MainActivityHandlerParams.findAllAirs:// 空调码库数据
					if (msg.obj != null) {
						//获取要存储的空调信息列表
						List<AirInfraredInfo> list = new ArrayList<AirInfraredInfo>();
						JSONArray ja = (JSONArray) msg.obj;
						// The two starting values differ, so if either mode is missing from the
						// library the code is not treated as common.
						String mode1InfraReadCode = "a";
						String mode2InfraReadCode = "c";
						for (int i = 0; i < ja.length(); i++) {
							try {
								JSONObject jo = ja.getJSONObject(i);
								int mode = jo.getInt("MODEL");
								String infraReadCode = jo.getString("INFRAREDCODE");
								// Example: rows with MODEL 1 and MODEL 2 that carry the same
								// INFRAREDCODE make isCommonCode true. Because the code is
								// recorded before the other fields are read, a row that later
								// fails parsing still counts toward this check, even though it is
								// skipped from the list.
								if (mode == 1) {
									mode1InfraReadCode = infraReadCode;
								} else if (mode == 2) {
										mode2InfraReadCode = infraReadCode;
								}
								AirInfraredInfo allInformation = new AirInfraredInfo(jo.getString("BRANDCODE"),
																					mode, jo.getInt("TEMP"),
																					jo.getInt("SWEPT"), jo.getInt("AIRVOLUME"),
																					infraReadCode);
								list.add(allInformation);//获取信息封装为类，存储在列表中
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						boolean isCommonCode = mode1InfraReadCode.equals(mode2InfraReadCode);
						airConditioning.setCommonCode(isCommonCode);
						// Temperature and fan speed reset to 25 and 1 after every download,
						// whether or not the insert succeeds.
						airConditioning.setTemp(25);
						airConditioning.setFanSpeed(1);
						/*判断是否是公版码，然后将开始时空调状态设为开或关*/
						if (list != null && list.size() > 0) {
							if (DatabaseUtil.InsertAirsInformation(airConditioning.getBrandCode(),list)) {
								Toast.makeText(AirControlActivity.this,getResources().getString(R.string.air_insertairs_success),Toast.LENGTH_SHORT).show();
								// Only after a successful insert: a common code starts on in model
								// 2 and calls open(), while other codes start off in model 0.
								if (isCommonCode) {
									airConditioning.setOn(true);
									airConditioning.setModel(2);
									airConditioning.open();
								} else {
									airConditioning.setOn(false);
									airConditioning.setModel(0);
								}
							}
						}
						showAirOpenAndCloseView();
						JSONObject jo = new JSONObject();
						try {
							jo.put("DID", DID);
							jo.put("BRAND_CODE", airConditioning.getBrandCode());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Unlike the SetAirBrandOK path, this update passes null for the array.
						HttpClient.updateDevice(userId, password, jo, null, handler);
					}
					break;
				default:
					break;
			}
		}
	};
}
