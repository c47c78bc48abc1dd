/*
 * Login screen: prefills the saved account, validates the typed name and password, then hands them
 * to HttpClient.doLogin with this activity's handler. The reply comes back as a message on that
 * handler. On success, the user name goes into the app-wide preferences, and the password plus an
 * auto-login flag go into that user's own preferences. It then opens MainActivity and closes
 * itself. onCreate must wire the views before the listeners and prefill use them.
 */
package com.telvira.umthink.activity.common;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.base.BaseActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Filled in getAllControl. They are read again by the handler on success, so what gets saved
	 * is whatever the boxes hold when the reply arrives.
	 */
	private EditText username, password;// 账号，密码

	private Button loginbutton;
	private TextView forgetpassword, setuser;

	/**
	 * Non-cancelable, so the back key cannot hide it while a request is pending. toLogin shows it
	 * and every handled reply code dismisses it.
	 */
	private ProgressDialog loadingDialog;// 加载对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.login_progress_title);
		loadingDialog.setCancelable(false);

		// The view lookup must come first, because the listener setup and the prefill both
		// dereference these fields.
		getAllControl();
		ControlClickListen();
		getUserInformation();
	}

	/**
	 * Fills both boxes only when the stored user name is not empty, so a first launch leaves them
	 * blank.
	 */
	private void getUserInformation() {
		if (!SPManager.getUserName().equals("")) {
			username.setText(SPManager.getUserName());
			password.setText(SPManager.getUserPassword());
		}
	}

	private void getAllControl() {
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		forgetpassword = (TextView) findViewById(R.id.login_forgetpassword);
		setuser = (TextView) findViewById(R.id.login_setuser);
		loginbutton = (Button) findViewById(R.id.login_button);
		
		// 50 on Drawable's 0–255 alpha scale makes these backgrounds mostly see-through.
		username.getBackground().setAlpha(50);
		password.getBackground().setAlpha(50);
		loginbutton.getBackground().setAlpha(50);
	}

	private void ControlClickListen() {
		forgetpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				simpleToActivity(ForgetPasswordActivity.class);
			}
		});

		setuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				simpleToActivity(RegisterActivity.class);
			}
		});

		loginbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
	}

	/**
	 * 用户登录
	 */
	public void toLogin() {
		// Checks run in order: user name, then password, then network. Only the first failure
		// shows a toast, so with both boxes blank only the user-name message appears. Blank means
		// empty after trim, but the untrimmed text is what gets sent.
		String usn = username.getText().toString();
		String psw = password.getText().toString();
		if (usn != null && usn.trim().length() != 0) {
			if (psw != null && psw.trim().length() != 0) {
				if (ToolParams.isNetWork(getApplicationContext())) {
					// Shown before the request so the handler's dismiss calls always have
					// something to close.
					loadingDialog.show();
					HttpClient.doLogin(LoginActivity.this, usn, psw, ToolParams.getTelephoneId(LoginActivity.this),
							handler);
				} else {
					Toast.makeText(getApplicationContext(),
							getApplication().getString(R.string.login_webnet_error), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getApplication().getString(R.string.login_password_isnull), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getApplication().getString(R.string.login_username_isnull), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_login;
	}

	/**
	 * 服务器发回消息的处理接口
	 */
	private Handler handler = new Handler() {
		// Reply codes from MainActivityHandlerParams; any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.LoginError:// 用户名或密码错误
				SingleToast.show(LoginActivity.this,"用户名或密码错误");
				loadingDialog.dismiss();
				break;
			case MainActivityHandlerParams.login:// 登录成功
				String userName = LoginActivity.this.username.getText().toString();
				// apply writes asynchronously, which lets the screen switch without waiting on
				// disk.
				SPManager.getAPPSP().edit().putString("umthink_currentUser", userName).apply();
				SharedPreferences sp_user = SPManager.getUserSP(userName);
				SharedPreferences.Editor editor=sp_user.edit();
				editor.putString("user_password", LoginActivity.this.password.getText().toString());
				editor.putBoolean("user_isAutoLogin", true);
				editor.apply();
				finishToHome();
				break;
			case MainActivityHandlerParams.loginTimeout: // 登录请求失败
				Toast.makeText(LoginActivity.this, getApplication().getString(R.string.login_logo_error), Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 进入MainActivity
	 */
	private void finishToHome() {
		// finish removes the login screen, so pressing back from MainActivity does not return
		// here.
		loadingDialog.dismiss();
		simpleToActivity(MainActivity.class);
		finish();
	}
}
