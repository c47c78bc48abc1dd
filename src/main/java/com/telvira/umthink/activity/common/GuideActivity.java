/*
 * Runs the launch screen. On first run it shows a two-page guide whose last page starts the
 * checks; later runs go straight to them. While the old package is installed, a blocking dialog
 * sends the user to uninstall it. Once it is gone, a background thread asks a maintenance endpoint
 * whether to open a WebviewActivity, while doNext picks the next screen. doNext creates the Timer
 * that all delayed moves share, and after one second these go to LoginActivity,
 * GestureVerifyActivity or MainActivity, depending on the saved user, the auto-login reply and the
 * gesture password.
 */
package com.telvira.umthink.activity.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.base.BaseActivity;
import com.telvira.umthink.gesturelock.GestureVerifyActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.net.http.HttpUtil;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 引领界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private final static String OLDPACKNAME="com.example.mycumthink";
	private ViewPager mViewpager;
	private View point_l;
	private View point_r;
	private List<View> views;
	private LayoutInflater inflater;
	private PagerAdapter adapter;
	private Handler handler;
	private String userid;
	private String password;
	private Boolean loginAuto;
	private Boolean installSwitch;
	private Timer timer;
	private MonitorSysReceiver reveiver;
	private AlertDialog dialog;
	/**
	 * Delay in milliseconds before each timed move to another screen.
	 */
	private static final int TIME_WIIT_AUTO = 1000;

	@Override
	public int bindLayout() {
		return R.layout.act_guide;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only after the uninstall button was pressed, and the timer only
		// after doNext, so both are null-checked.
		if(reveiver!=null)
			unregisterReceiver(reveiver);
		if(timer!=null)
			timer.cancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launch intent only brought an existing task to the front, this new instance
		// closes at once and does nothing else.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();

		} else {
			AppVariant.isChinese=ToolParams.isZH(this);
			initHandler();
			// umthink_entry_first defaults to true, so a fresh install sees the guide; the button
			// on guide page two sets it to false.
			if (SPManager.getAPPSP().getBoolean("umthink_entry_first",	true)) {
				bindView();
				initViewPager();
			} else {
				findViewById(R.id.guide_rootView).setBackgroundResource(R.drawable.ic_loogo_youme);
				checkServerStatus();
			}
		}
	}
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Replies that arrive after the activity has started finishing are dropped.
				if (!GuideActivity.this.isFinishing()) {
					switch (msg.what) {
						case MainActivityHandlerParams.login:
							delayFinish();
							break;
						case MainActivityHandlerParams.loginTimeout:
							SingleToast.show(GuideActivity.this, "登录错误");
							loginError();
							break;
						case MainActivityHandlerParams.LoginError:
							SingleToast.show(GuideActivity.this, "用户名或密码错误");
							loginError();
							break;
					}
				}

			};
		};

	}
	/**
	 * Turns off saved auto-login so that doNext on a later launch sends no login request, then
	 * opens LoginActivity after TIME_WIIT_AUTO.
	 */
	protected void loginError() {
		SharedPreferences userSP = SPManager.getUserSP();
		SharedPreferences.Editor edit = userSP.edit();
		edit.putBoolean("user_isAutoLogin", false);
		edit.apply();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {

				simpleToActivity(LoginActivity.class);
				finish();
			}
		};
		// Relies on the timer created by doNext, the only path here that sends a login request.
		timer.schedule(timerTask, TIME_WIIT_AUTO);
	}

	protected void doNext() {
		timer = new Timer();
		// With no stored current user, delayFinish runs and, after the delay, opens LoginActivity.
		if (SPManager.getCurrentUserName().equals("")) {
			delayFinish();
		} else {
			loginAuto = SPManager.getUserIsAutoLogin();
			if (loginAuto) {
				userid = SPManager.getUserName();
				password = SPManager.getUserPassword();

				// Without a network the login screen opens at once, with no delay; with one, the
				// reply reaches handler as login, loginTimeout or LoginError.
				if (ToolParams.isNetWork(this)) {
					HttpClient.doLogin(this, userid, password, ToolParams.getTelephoneId(this), handler);
				} else {
					Toast.makeText(getApplicationContext(), getApplication().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					simpleToActivity(LoginActivity.class);
					finish();
				}
			} else {
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						simpleToActivity(LoginActivity.class);
						finish();
					}
				};
				timer.schedule(timerTask, TIME_WIIT_AUTO);
			}
		}
	}

	private void delayFinish() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (SPManager.getCurrentUserName().equals(""))
					simpleToActivity(LoginActivity.class);
				else {

					// A non-empty gesture password sends the user to GestureVerifyActivity first;
					// an empty one goes straight to MainActivity.
					installSwitch = !SPManager.getUserGesturePassword().equals("");
					if (installSwitch)
						simpleToActivity(GestureVerifyActivity.class);
					else
						simpleToActivity(MainActivity.class);
				}
				finish();
			}
		};
		timer.schedule(timerTask, TIME_WIIT_AUTO);

	}

	protected void checkServerStatus() {
		// While the old package is installed, the non-cancelable dialog is the only way forward
		// and doNext is not reached.
		if (isAppInstalled(OLDPACKNAME)) {
			// 检测到安装建议删除
			dialog = new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("检测到旧版本存在，请卸载后使用")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The package-removal receiver is registered at most once,
									// even if the button is pressed again.
									if (reveiver==null) {
										reveiver = new MonitorSysReceiver();
										IntentFilter flt = new IntentFilter();
										flt.addAction(Intent.ACTION_PACKAGE_REMOVED);
										flt.addDataScheme("package");
										registerReceiver(reveiver, flt);
									}
									Uri packageURI = Uri
											.parse("package:"+OLDPACKNAME);
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DELETE);
									intent.setData(packageURI);
									startActivity(intent);
									
								}
							}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else{
			// check in the background whether the server is under maintenance
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						JSONObject jo=HttpUtil.get("http://maintenance.example:8086/weihu.txt");
						// Only a response whose code is the string "1" opens the web page; a null
						// response or any other code is just logged, as are exceptions.
						if(jo!=null&&jo.getString("code").equals("1")){
							// This thread can run before doNext assigns timer, hence the null
							// check; cancelling it drops any pending timed move to another screen.
							if(timer!=null)
								timer.cancel();
							Intent intent=new Intent(getApplicationContext(), WebviewActivity.class);
							// The current time is appended as a query parameter so each request
							// URL differs.
							intent.putExtra("url", jo.getString("url")+"?time="+System.currentTimeMillis());
							// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
							// through the application context rather than this activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
							finish();
						}else{
							MLog.d("GuideActivity", "服务器没有维护或超时："+jo);
						}
					}catch(Exception e){
						MLog.e("GuideActivity", "异常："+e);
					}
				}
			}).start();
			// doNext runs right after the thread is started, so the maintenance check and the
			// login flow proceed side by side.
			doNext();
		}
	}
	
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which gives
			// the false result.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void initViewPager() {
		addView();
		adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views == null ? 0 : views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is added on demand and returned as its own key, which
				// isViewFromObject compares by identity.
				container.addView(views.get(position));
				return views.get(position);
			}
		};
		mViewpager.setAdapter(adapter);
		mViewpager.setOnPageChangeListener(this);
	}

	private void bindView() {
		mViewpager = (ViewPager) findViewById(R.id.guide_vp);
		point_l = findViewById(R.id.guide_v_pointl);
		point_r = findViewById(R.id.guide_v_pointr);
		findViewById(R.id.guide_rl).setVisibility(View.VISIBLE);
	}

	private void addView() {
		inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		View view1 = inflater.inflate(R.layout.view_guide_1, null);
		View view2 = inflater.inflate(R.layout.view_guide_2, null);
		view2.findViewById(R.id.view_guide_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						SharedPreferences userSP = SPManager.getAPPSP();
						SharedPreferences.Editor edit = userSP.edit();
						edit.putBoolean("umthink_entry_first", false);
						edit.apply();
						checkServerStatus();
					}
				});
		views.add(view1);
		views.add(view2);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 highlights the left dot; every other page highlights the right one.
		if (position == 0) {
			point_l.setBackgroundResource(R.drawable.shape_point_green);
			point_r.setBackgroundResource(R.drawable.shape_point_gray);
		} else {
			point_l.setBackgroundResource(R.drawable.shape_point_gray);
			point_r.setBackgroundResource(R.drawable.shape_point_green);
		}
	}
	class MonitorSysReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reruns checkServerStatus only for removal broadcasts whose data string contains the
			// old package name; with that package gone, the check goes on to the maintenance
			// request and doNext.
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)&&intent.getDataString().contains(OLDPACKNAME)){
				checkServerStatus();
			}
		}

	}
}
