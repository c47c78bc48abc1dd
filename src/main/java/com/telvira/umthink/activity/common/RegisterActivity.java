/*
 * Registration screen with two server calls that both report back through one handler. The
 * get-code button sends the user name and device id to getIdentifyStatus and starts a countdown on
 * that button. The register button runs doNext, which validates every field, starts a short
 * countdown on itself and calls doRegister. The handler maps both replies onto one status switch:
 * register replies are offset by 10 so they do not clash with code-request replies. Because the
 * code field is static, getIdentifyCode lets other code fill it without a reference to the
 * activity.
 */
package com.telvira.umthink.activity.common;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.TimeCountUtil;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseSwipeBackActivity {

	private Button register_gettext;// 获取验证码
	/**
	 * Static so the static getIdentifyCode can reach it; it holds the view from the most recent
	 * getAllControl call.
	 */
	private static EditText register_text;// 验证码
	private EditText register_username;// 用户名
	private Button register_button;// 注册
	private Toolbar toolbar;
	private EditText register_password;// 密码
	private EditText register_surepassword;// 确认密码

	// 倒计时秒数
	private int timeSet = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAllControl();
		initToolBar();
		toolBarClickListen();
		ControlClickListen();

		// If a countdown is still running from an earlier visit, this reattaches it to this
		// screen's get-code button with the same 60000/1000 arguments the click uses.
		if (TimeCountUtil.isStarting) {
			timeCountUtil = TimeCountUtil.getinstance(this, 60000, 1000, register_gettext);
			timeCountUtil.setRelativeButton(register_gettext);
		}
	}

	private TimeCountUtil timeCountUtil;

	private void ControlClickListen() {
		register_gettext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/**
				 * 检查用户名是否存在，
				 * 
				 * 填写用户名，号码
				 */
				String username = register_username.getText().toString();
				// Both the user name and the device id must be non-blank. The countdown starts
				// before the request is sent, and nothing is sent if either check fails.
				if(username!=null&&username.trim().length()!=0){
					String telephonId=ToolParams.getTelephoneId(RegisterActivity.this);
					if(telephonId!=null&&telephonId.trim().length()!=0){
						RegisterActivity.this.timeCountUtil=TimeCountUtil.getinstance(RegisterActivity.this, 60000, 1000, RegisterActivity.this.register_gettext);
						RegisterActivity.this.timeCountUtil.start();
						HttpClient.getIdentifyStatus(RegisterActivity.this, username, telephonId, handler);
					}else {
						Toast.makeText(RegisterActivity.this, R.string.register_telephoneId_null, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(RegisterActivity.this, R.string.register_username_null, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		register_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 进行注册步骤
				doNext();
			}
		});
	}

	/**
	 * 设置倒计时
	 */
	protected void setCountdown() {
		new Thread() {
			@Override
			public void run() {
				timeSet--;
			}
		};
	}

	/**
	 * 完成注册
	 */
	protected void doNext() {
		// The check order matters: a space anywhere in the password is rejected before any other
		// field is looked at. Then come the user name, the code, a non-blank password, and a raw
		// length of 6 to 12 inclusive. Last are a non-blank confirmation and trimmed equality. For
		// example, "abc12" fails the length check with 5 characters, while "abc123" against
		// "abc123 " passes, because only the password is checked for spaces.
		String username = register_username.getText().toString();
		String identifyCode = register_text.getText().toString();
		String password = register_password.getText().toString();
		String surepassword = register_surepassword.getText().toString();

		if (password.contains(" ")) {
			SingleToast.show(this,"密码不能包含空格字符,请重新输入");
		} else if (username != null && username.trim().length() != 0) {
			if (identifyCode != null && identifyCode.trim().length() != 0) {
				if (password != null && password.trim().length() != 0) {
					if (12>=password.length()&&password.length()>=6) {
						if (surepassword != null && surepassword.trim().length() != 0) {
							if (password.trim().equals(surepassword.trim())
									&& password.trim().length() == surepassword.trim().length()) {
								// A fresh instance on the register button, replacing whatever
								// countdown the field held before.
								timeCountUtil = new TimeCountUtil(this, 5000, 1000, register_button);
								timeCountUtil.start();
								HttpClient.doRegister(this, username, identifyCode, password,
										ToolParams.getTelephoneId(this), handler);
							} else {
								Toast.makeText(RegisterActivity.this, R.string.register_password_difference,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RegisterActivity.this,
									R.string.register_surepassword_null, Toast.LENGTH_SHORT)
									.show();
						}
					}else {
						Toast.makeText(RegisterActivity.this, R.string.changepassword_password_weishu,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this,
							R.string.register_password_null, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, R.string.register_identifycode_null,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(RegisterActivity.this, R.string.register_username_null,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_register;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MainActivityHandlerParams.doRegisterTimeout:// 请求超时
					Toast.makeText(RegisterActivity.this, getApplication()
							.getString(R.string.register_timeout_error), Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.getIdentifyStatus:// 获取验证码
					// msg.obj is parsed via toString; a non-numeric value throws
					// NumberFormatException here.
					handleIdentifyStatus(Integer.parseInt(msg.obj.toString()));
					break;
				case MainActivityHandlerParams.getIdentifyCodeTimeout:// 请求超时
					Toast.makeText(RegisterActivity.this, getApplication()
							.getString(R.string.register_timeout_error), Toast.LENGTH_SHORT).show();
					break;
				case MainActivityHandlerParams.doRegister:// 注册
					// Any register reply disables the button. Adding 10 maps server 0 to 10
					// (success, finish), 1 to 11 (wrong code) and 2 to 12 (server error).
					register_button.setClickable(false);
					if (handleIdentifyStatus(Integer.parseInt(msg.obj.toString()) + 10)) {
						finish();
					}
					break;
			}
		}

		// Returns true only for 0 and 10. Statuses not listed show no toast and return false. The
		// code-request branch ignores the result.
		private Boolean handleIdentifyStatus(int status) {
			Boolean resultBoolean=false;
			switch (status) {
				case 0:
					Toast.makeText(RegisterActivity.this, getApplication().getString(R.string.register_get_indentifycode_ok),
							Toast.LENGTH_SHORT).show();
					resultBoolean=true;
					break;
				case 10:
					Toast.makeText(RegisterActivity.this, getApplication().getString(R.string.register_register_success),
							Toast.LENGTH_SHORT).show();
					resultBoolean=true;
					break;
				case 1:
					Toast.makeText(RegisterActivity.this, getApplication().getString(R.string.register_exist_username),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
				case 12:
					Toast.makeText(RegisterActivity.this, getApplication().getString(R.string.register_server_error),
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(RegisterActivity.this, getApplication().getString(R.string.register_cellphone_number_mistaken),
							Toast.LENGTH_SHORT).show();
					break;
				case 11:
					Toast.makeText(RegisterActivity.this, getApplication().getString(R.string.register_indentifycode_error),
							Toast.LENGTH_SHORT).show();
					break;
			}
			return resultBoolean;
		}
	};

	private void getAllControl() {
		register_gettext = (Button) findViewById(R.id.register_gettext);
		register_username = (EditText) findViewById(R.id.register_username);
		register_text = (EditText) findViewById(R.id.register_text);
		register_password = (EditText) findViewById(R.id.register_password);
		register_surepassword = (EditText) findViewById(R.id.register_surepassword);
		register_button=(Button)findViewById(R.id.register_button);
		
		// Alpha 50 out of 255 keeps these backgrounds mostly transparent.
		register_username.getBackground().setAlpha(50);
		register_button.getBackground().setAlpha(50);
		register_surepassword.getBackground().setAlpha(50);
		register_text.getBackground().setAlpha(50);
		register_password.getBackground().setAlpha(50);
	}

	private void toolBarClickListen() {
		// Relies on initToolBar having run first in onCreate, since toolbar is null until then.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.register_toolbar);
		Drawable navIcon = getResources().getDrawable(R.drawable.icon_back);
		toolbar.setNavigationIcon(navIcon);
	}

	/**
	 * Writes into the code field of the most recently created screen.
	 */
	public static void getIdentifyCode(String data) {
		register_text.setText(data);
	}

}
