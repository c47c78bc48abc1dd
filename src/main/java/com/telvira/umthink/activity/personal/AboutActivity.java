/*
 * Shows the installed version name and checks a server for a newer one. onCreate binds the views,
 * sets up the toolbar, builds the progress dialog and reads the installed version, then starts a
 * check that shows the dialog and hands the handler to HttpClient.getVersion. The handler
 * dismisses the dialog and, on a version reply, stores the server version and URL, runs Compare
 * against the installed version and sets hasupdate. The update button then repeats the check,
 * opens the URL with a view intent, or reports that the app is current. An available update is
 * also posted on the default EventBus.
 */
package com.telvira.umthink.activity.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvira.umthink.activity.common.NoticeActivity;
import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.entity.Message.UpdateMessage;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AboutActivity extends BaseSwipeBackActivity
{
	private TextView tvVersionName;
	private TextView tvNewVersionName;
	private Button updateButton;
	private String versionName;
	private String newVersionName;
	private ProgressDialog dialog;

	/**
	 * Only meaningful once a version reply has set newVersionName; the click listener checks that
	 * field first.
	 */
	private boolean hasupdate;
	private String url;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bindView();
		initToolBar();
		initViews();
		// update shows the dialog that initViews creates, so it has to run after initViews.
		update();
	}
	
	private void update() {
		dialog.show();
		HttpClient.getVersion(handler);
	}

	private void bindView() {
		tvVersionName = (TextView) findViewById(R.id.aboult_nowversion);
		tvNewVersionName = (TextView) findViewById(R.id.aboult_newversion);
		updateButton = (Button) findViewById(R.id.about_update);
		updateButton.getBackground().setAlpha(50);
	}

	@Override
	public int bindLayout()
	{
		return R.layout.activity_aboult;
	}
	
	private void initViews(){
		dialog = new ProgressDialog(this);
		dialog.setTitle("正在检查更新");
		dialog.setCanceledOnTouchOutside(false);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			tvVersionName.setText("当前版本号:"+versionName);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.about_btn_privacypolicy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, NoticeActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No version reply has arrived yet, because the check failed or is still running,
				// so the click repeats the check instead of reading hasupdate and url.
				if (newVersionName == null) {
					update();
				}else {
					if (hasupdate) {
						Uri uri =Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					}else {
						SingleToast.show(AboutActivity.this, "已经是最新版本");
					}
				}
			}
		});
	}
	// Compares dotted version strings: 1 if serve is newer, -1 if older, 0 if equal
	private int Compare(String serve,String client)
	{
		int res=0;

		// The dot is escaped because split takes a regex. A segment counts by its leading digits,
		// so "3beta" reads as 3 and a segment without them as 0.
		String[] serveInts=serve.split("\\.");
		String[] clientInts=client.split("\\.");

		int i=0;
		for(;i<serveInts.length&&i<clientInts.length;i++)
		{
			// Prefixing "0" lets an empty segment, as in "1..2", parse as 0 instead of throwing.
			int ss=Integer.parseInt(("0"+serveInts[i]).replaceAll("\\D.*", ""));
			int cs=Integer.parseInt(("0"+clientInts[i]).replaceAll("\\D.*", ""));
			if(ss==cs)
			{
				continue;
			}
			else if(ss>cs)
			{
				res=1;
				return res;
			}
			else
			{
				res=-1;
				return res;
			}
		}

		// If every shared segment matched, the longer string wins: "2.0" against "2.0.1" gives -1,
		// and "1.0" against "1" gives 1 even though the extra segment is zero.
		if(serveInts.length==clientInts.length)
		{
			res=0;
		}
		else if(i>=serveInts.length)
		{
			res=-1;
		}
		else if(i>=clientInts.length)
		{
			res=1;
		}

		return res;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first for every message, so it closes on success, timeout
			// and error alike.
			dialog.dismiss();
			switch (msg.what) {
			case MainActivityHandlerParams.VersionLogger:{
				// The reply list holds the server version at index 0 and the download URL at index
				// 1.
				ArrayList<String> array = (ArrayList<String>) msg.obj;
				String serviceversion = array.get(0);
				String url = array.get(1);
				int upcode = Compare(serviceversion, versionName);
				newVersionName = serviceversion;
				AboutActivity.this.url = url;
				tvNewVersionName.setVisibility(View.VISIBLE);
				tvNewVersionName.setText("最新版本号:"+newVersionName);
				// After any successful reply the button reads as an update button, even when
				// nothing is newer; a click then gives the up-to-date toast.
				updateButton.setText("更新");
				if (upcode > 0) {
					hasupdate = true;
					EventBus.getDefault().post(new UpdateMessage(newVersionName, hasupdate, url));
				}else {
					hasupdate = false;
				}
				break;}
			// Timeout and error both leave newVersionName unchanged, so the next button press
			// starts a fresh check.
			case MainActivityHandlerParams.VersionTimeOut:{
				SingleToast.show(AboutActivity.this,"检查最新版本错误");
				break;}
			case MainActivityHandlerParams.VersioneError:{
				SingleToast.show(AboutActivity.this,"检查最新版本错误");
				break;}
			}
		}
	};

	public void initToolBar(){
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		toolbar.setNavigationIcon(R.drawable.icon_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
