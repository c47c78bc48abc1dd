/*
 * Lets the signed-in user change their password. The submit button checks the three fields in a
 * fixed order and stops at the first failing rule with a toast. Only when all rules pass, and only
 * with a network, are the old and new passwords sent as JSON, with the user name, through
 * HttpClient.changeUserPassword. On success the handler saves the new password in the user
 * preferences, calls removeToTop, opens the login screen and finishes; failure and timeout only
 * show a toast.
 */
package com.telvira.umthink.activity.personal;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvira.umthink.activity.common.LoginActivity;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.smarthome.umthink.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseSwipeBackActivity
{
	private EditText edOldPassword;

	private EditText edNewPassword;

	private EditText edSurePassword;

	private Button btSubmit;

	private String oldPassword;

	private String newPassword;

	private String userid;

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read once at creation and used by every later submit.
		userid = SPManager.getUserName();

		initToolBar();

		// Must follow initToolBar, which assigns the toolbar this listener is attached to.
		toolBarClickListen();

		getAllControl();

		ControlClickListen();
	}

	@Override
	public int bindLayout()
	{
		return R.layout.activity_changepassword;
	}

	private void ControlClickListen()
	{
		btSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Kept in fields because changePasswordSubmit sends them and the success handler
				// saves newPassword.
				oldPassword = edOldPassword.getText().toString();
				newPassword = edNewPassword.getText().toString();
				String surePassword = edSurePassword.getText().toString();

				// trim makes a field of only spaces count as empty.
				if (null == oldPassword || oldPassword.trim().length() == 0)
				{
					SingleToast.show(ChangePasswordActivity.this,R.string.changepassword_password_oldnull);
				}
				else if (null == newPassword || newPassword.trim().length() == 0)
				{
					SingleToast.show(ChangePasswordActivity.this,R.string.changepassword_password_newnull);
				}
				else if (null == surePassword || surePassword.trim().length() == 0)
				{
					SingleToast.show(ChangePasswordActivity.this,R.string.changepassword_password_surenull);
				}
				else if (12 < newPassword.length() || newPassword.length() < 6)
				{
					SingleToast.show(ChangePasswordActivity.this,R.string.changepassword_password_weishu);
				}
				else if (!newPassword.equals(surePassword))
				{
					SingleToast.show(ChangePasswordActivity.this,R.string.changepassword_newinconsistentconfirm);
				}
				else if (surePassword.equals(oldPassword))
				{
					SingleToast.show(ChangePasswordActivity.this,R.string.changepassword_password_equals);
				}
				else
				{
					changePasswordSubmit();
				}
			}
		});
	}

	protected void changePasswordSubmit()
	{
		// Without a network nothing is sent and no message is shown.
		if (ToolParams.isNetWork(this))
		{
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("OLD_PWD", oldPassword);
				jo.put("NEW_PWD", newPassword);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// The old password goes both as its own argument and inside the JSON body.
			HttpClient.changeUserPassword(userid, oldPassword, jo, handler);
		}
	}

	private void getAllControl()
	{
		edOldPassword = (EditText) findViewById(R.id.changepassword_password_old);
		edNewPassword = (EditText) findViewById(R.id.changepassword_password_new);
		edSurePassword = (EditText) findViewById(R.id.changepassword_password_sure);
		btSubmit = (Button) findViewById(R.id.changepassword_button);
		btSubmit.getBackground().setAlpha(80);
		edOldPassword.getBackground().setAlpha(80);
		edNewPassword.getBackground().setAlpha(80);
		edSurePassword.getBackground().setAlpha(80);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MainActivityHandlerParams.changePasswordFailed:
					Toast.makeText(ChangePasswordActivity.this, R.string.zhgl_changepassword_failed, Toast.LENGTH_SHORT).show();
					break;

				case MainActivityHandlerParams.changePasswordSuccess:
					Toast.makeText(ChangePasswordActivity.this, R.string.zhgl_changepassword_success, Toast.LENGTH_SHORT).show();
					// Saves the newPassword captured at the last click, so the stored value
					// matches what was sent.
					SharedPreferences.Editor editor = SPManager.getUserSP().edit();
					editor.putString("user_password", newPassword);
					editor.apply();
					// The user must log in again: the login screen is opened and this activity is
					// finished.
					getmApplication().removeToTop();
					simpleToActivity(LoginActivity.class);
					finish();
					break;

				case MainActivityHandlerParams.changePasswordTimeout:
					Toast.makeText(ChangePasswordActivity.this, R.string.zhgl_changepassword_timeout, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private void toolBarClickListen()
	{
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}

	private void initToolBar()
	{
		toolbar = (Toolbar) findViewById(R.id.changepassword_toolbar);
		toolbar.setNavigationIcon(R.drawable.icon_back);
	}
}
