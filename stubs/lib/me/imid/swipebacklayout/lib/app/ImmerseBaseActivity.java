// Stand-in for ImmerseBaseActivity of the swipe-back / immersive base-activity library: an Activity
// that sets bindLayout() as its content view and hands a SystemBarTintManager to setStatusBarTint.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.os.Bundle;

public abstract class ImmerseBaseActivity extends Activity {

    /**
     * 子类返回页面布局
     */
    public abstract int bindLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        setStatusBarTint(new SystemBarTintManager(this));
    }

    /**
     * 子类可重写，设置状态栏颜色
     */
    public void setStatusBarTint(SystemBarTintManager tintManager) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
