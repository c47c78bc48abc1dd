/*
 * Shows a logout dialog. When Constants.isOpenUniqueUser is set, its single button calls the
 * application's removeToTop, opens LoginActivity and posts ServiceMessage(0) on the default
 * EventBus before closing. Otherwise the button only closes the dialog.
 */
package com.telvira.umthink.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvira.umthink.base.BaseActivity;
import com.telvira.umthink.entity.Message.ServiceMessage;
import com.telvira.umthink.tool.Constants;
import com.smarthome.umthink.R;

import org.greenrobot.eventbus.EventBus;

public class DialogLogoutActivity extends BaseActivity{
	
	private LinearLayout layout;
	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout=(LinearLayout)this.findViewById(R.id.logout_layout);
		mButton=(Button)this.findViewById(R.id.logout_button);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// swallow clicks on the dialog body
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With the flag off nothing is posted and no other screen is opened; in both cases
				// finish() then closes this dialog.
				if(Constants.isOpenUniqueUser){
					DialogLogoutActivity.this.getmApplication().removeToTop();
					DialogLogoutActivity.this.simpleToActivity(LoginActivity.class);
					EventBus.getDefault().post(new ServiceMessage(0));
				}
				DialogLogoutActivity.this.finish();
			}
		});
	}
	
	@Override
	public int bindLayout() {
		return R.layout.activity_dialoglogout;
	}

}
