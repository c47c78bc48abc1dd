/*
 * Ties an Activity's EventBus subscription to its lifecycle: it registers on the default bus right
 * after BaseActivity setup and unregisters on destroy.
 */
package com.telvira.umthink.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * 需要接收EventBus消息的页面基类：onCreate中注册，onDestroy中注销
 */
public abstract class BaseEventActivity extends BaseActivity {
	private EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		// EventBus throws if the registered class declares no @Subscribe method, so every subclass
		// needs at least one.
		eventBus.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	// 页面布局的根View
	public View getContentView() {
		// Returns null when no layout has been set yet.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}
}
