/*
 * Lets a user reset a forgotten password in two steps: request a verification code for a username
 * and the device telephone ID, then submit that code with a new password. Both requests go through
 * HttpClient, which answers on the shared handler by message code. The handler turns each numeric
 * status into a toast and closes the screen only after a successful reset. A TimeCountUtil
 * countdown runs on a button after each request, and an already running one is reattached when the
 * screen is created.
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
import com.telvira.umthink.tool.TimeCountUtil;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

/**
 * 这个让自己修改密码类的
 *
 */
public class ForgetPasswordActivity extends BaseSwipeBackActivity {

	private Toolbar toolbar;
	private EditText register_username;
	/**
	 * Static so that getIdentifyCode can reach it; it holds whichever field getAllControl bound
	 * last.
	 */
	private static EditText register_text;
	private EditText register_password;
	private EditText register_surepassword;
	private Button register_gettext;
	private Button register_button;
	private TimeCountUtil timeCountUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAllControl();
		initToolBar();
		// toolBarClickListen needs the toolbar that initToolBar just assigned, and
		// ControlClickListen needs the views bound by getAllControl, so this order must stay.
		toolBarClickListen();
		ControlClickListen();
		// When a countdown is still running, getinstance is asked with the same 60 s total and 1 s
		// tick, and setRelativeButton points it at this screen's code button.
		if (TimeCountUtil.isStarting) {
			timeCountUtil = TimeCountUtil.getinstance(this, 60 * 1000, 1000,
					register_gettext);
			timeCountUtil.setRelativeButton(register_gettext);
		}
	}

	private void ControlClickListen() {
		register_gettext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String username = register_username.getText().toString();
				if (username != null && username.trim().length() != 0) {
					String telephoneId = ToolParams
							.getTelephoneId(ForgetPasswordActivity.this);
					// A code is requested only when both the username and the telephone ID are
					// non-blank; the 60 s countdown starts before the request is sent.
					if (telephoneId != null && telephoneId.trim().length() != 0) {
						timeCountUtil = TimeCountUtil.getinstance(
								ForgetPasswordActivity.this, 60 * 1000, 1000,
								register_gettext);
						timeCountUtil.start();
						HttpClient.getForgetPwdVerification(
								ForgetPasswordActivity.this, username,
								telephoneId, handler);
					} else {
						Toast.makeText(ForgetPasswordActivity.this,
								R.string.register_telephoneId_null,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ForgetPasswordActivity.this,
							R.string.register_username_null, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		register_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doNext();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj carries the status as text and is parsed with Integer.parseInt, so a
			// non-numeric value would throw here.
			switch (msg.what) {
			case MainActivityHandlerParams.getForgetPwdVerification:
				handleIdentifyStatus(Integer.parseInt(msg.obj.toString()));
				break;
			case MainActivityHandlerParams.forgetpassword:
				// Disables the submit button as soon as any reset reply arrives, whatever its
				// status.
				register_button.setClickable(false);
				// password-reset results are offset by 10 from the verification-code results
				int status = Integer.parseInt(msg.obj.toString()) + 10;
				// Example: a reply of 0 becomes 10, shows the success toast and returns true, so
				// the screen closes; 2 becomes 12 and shows the wrong-code toast; 3 becomes 13,
				// matches no case and shows nothing.
				if (handleIdentifyStatus(status))
					ForgetPasswordActivity.this.finish();
				break;
			// Both timeout codes show the same register_timeout_error text.
			case MainActivityHandlerParams.getForgetPwdVerificationTimeout:
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.register_timeout_error),
						Toast.LENGTH_SHORT).show();
				break;
			case MainActivityHandlerParams.forgetpasswordTimeout:
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.register_timeout_error),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}

		// Maps one status to a toast and returns true only for 0 and 10. Statuses 1 and 11 share
		// the server-error message, and any value without a case shows nothing and returns false.
		private Boolean handleIdentifyStatus(int status) {
			Boolean flag = false;
			switch (status) {
			case 0:
				flag = true;
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.register_get_indentifycode_ok),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 11:
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.register_server_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.forgetpassword_usernamehint_no),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.register_cellphone_number_mistaken),
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this.getApplication().getString(
								R.string.register_indentifycode_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 10:
				flag = true;
				Toast.makeText(
						ForgetPasswordActivity.this,
						ForgetPasswordActivity.this
								.getApplication()
								.getString(
										R.string.forgetpassword_change_Password_success),
						Toast.LENGTH_SHORT).show();
				break;
			}
			return flag;
		}
	};

	protected void setCountdown() {
		new Thread() {
			public void run() {
				timeSet--;
			}
		};
	};

	protected void doNext() {
		String username = register_username.getText().toString();
		String identifyCode = register_text.getText().toString();
		String password = register_password.getText().toString();
		String surepassword = register_surepassword.getText().toString();

		// The checks run in this order and stop at the first failure, each with its own toast:
		// username, code, password present, password length, confirmation present, then match.
		if (username != null && username.trim().length() != 0) {
			if (identifyCode != null && identifyCode.trim().length() != 0) {
				if (password != null && password.trim().length() != 0) {
					// The 6 to 12 limit uses the untrimmed password, while the emptiness check and
					// the match below use trimmed text. For example, "  abcd  " has length 8 and
					// passes, and is then compared as "abcd".
					if (12 >= password.length()
							&& password.length() >= 6) {
						if (surepassword != null
								&& surepassword.trim().length() != 0) {
							if (password.trim()
									.equals(surepassword.trim())
									&& password.trim().length() == surepassword
											.trim().length()) {
								timeCountUtil = new TimeCountUtil(
										ForgetPasswordActivity.this, 5000,
										1000, register_button);
								timeCountUtil.start();

								// The telephone ID is read again here, and the reply reaches
								// handler as forgetpassword or forgetpasswordTimeout.
								HttpClient.forgetpassword(
										ForgetPasswordActivity.this, username,
										identifyCode, password,
										ToolParams
												.getTelephoneId(ForgetPasswordActivity.this),
										handler);
							} else {
								Toast.makeText(this,
										R.string.register_password_difference,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this,
									R.string.register_surepassword_null,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this,
								R.string.changepassword_password_weishu,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.register_password_null,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.register_identifycode_null,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.register_username_null,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getAllControl() {
		register_gettext = (Button) findViewById(R.id.forgetpassword_gettext);
		register_username = (EditText) findViewById(R.id.forgetpassword_username);
		register_text = (EditText) findViewById(R.id.forgetpassword_text);
		register_password = (EditText) findViewById(R.id.forgetpassword_password);
		register_surepassword = (EditText) findViewById(R.id.forgetpassword_surepassword);
		register_button = (Button) findViewById(R.id.forgetpassword_button);
		// Sets background alpha to 50 out of 255 on the four inputs and the submit button; the
		// code button keeps its own background.
		register_username.getBackground().setAlpha(50);
		register_text.getBackground().setAlpha(50);
		register_password.getBackground().setAlpha(50);
		register_surepassword.getBackground().setAlpha(50);
		register_button.getBackground().setAlpha(50);
	}

	private void toolBarClickListen() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ForgetPasswordActivity.this.finish();
			}
		});

	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.forgetpassword_toolbar);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
		toolbar.setNavigationIcon(drawable);
	}

	/**
	 * Puts the given text into the verification-code field, which works only after getAllControl
	 * has bound register_text.
	 */
	public static void getIdentifyCode(String str) {
		register_text.setText(str);
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_forgetpassword;
	}

	private int timeSet = 60;

}
