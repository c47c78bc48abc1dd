/*
 * Base for screens that register with the application object. onCreate pushes a weak reference to
 * the activity through MApplication.pushTask, and onDestroy hands that same reference object to
 * removeTask. Subclasses also get a transparent status-bar tint and a one-line way to open another
 * activity.
 */
package com.telvira.umthink.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.telvira.umthink.MApplication;

import java.lang.ref.WeakReference;

import me.imid.swipebacklayout.lib.app.ImmerseBaseActivity;
import me.imid.swipebacklayout.lib.app.SystemBarTintManager;

public abstract class BaseActivity extends ImmerseBaseActivity {
	private MApplication mApplication;
	private WeakReference<Activity> context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the app's application class is MApplication, and
		// pushTask cannot run until this cast succeeds.
		mApplication = (MApplication) getApplicationContext();
		context = new WeakReference<>(this);
        mApplication.pushTask(context);
	}

    protected MApplication getmApplication() {
        return mApplication;
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        mApplication.removeTask(context);
	}

    @Override
    public void setStatusBarTint(SystemBarTintManager tintManager) {
        tintManager.setStatusBarTintColor(Color.TRANSPARENT);//通知栏所需颜色
    }

    //简单跳转至某个页面
    protected void simpleToActivity(Class<?> cls) {
        startActivity(new Intent(this,cls));
    }

}
