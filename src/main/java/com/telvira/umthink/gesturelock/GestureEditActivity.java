/*
 * Lets the user set a gesture password by drawing it twice. Each drawn code arrives through the
 * callback given to GestureContentView. A code shorter than four characters is rejected without
 * changing state. The first valid code is kept in mFirstPassword and shown on the LockIndicator,
 * and each later code is compared with it. On a match, a digest from SPManager is written to the
 * user preferences and the activity finishes; on a mismatch the tip shakes and the user draws
 * again. The toolbar menu item restarts the first step, and the back button finishes with
 * GESTURESET_RESULTCODE_NO.
 */
package com.telvira.umthink.gesturelock;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.gesturelock.widget.GestureContentView;
import com.telvira.umthink.gesturelock.widget.GestureDrawline;
import com.telvira.umthink.gesturelock.widget.LockIndicator;
import com.telvira.umthink.params.ValidationDataParams;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.MLog;
import com.smarthome.umthink.R;

public class GestureEditActivity extends BaseSwipeBackActivity {
    private final String TAG = "手势编辑";
    private LockIndicator mLockIndicator;
    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private Toolbar toolbar;
    //第一次输入密码标志
    private boolean mIsFirstInput = true;
    //第一次输入的密码
    private String mFirstPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定控件
        getAllControl();
        // initToolBar must run before toolBarClickListen, because the listeners are attached to
        // the toolbar field that initToolBar assigns.
        initToolBar();
        //绑定控件点击事件
        toolBarClickListen();
        //初始化控件
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, false, "",
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {
                        // This check runs before the step is known, so a too-short code on either
                        // step returns early, leaves mIsFirstInput unchanged and asks again.
                        if (!isInputPassValidate(inputCode)) {
                            mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>"
                                    + getApplication().getString(R.string.gesture_edit_first_error) + "</font>"));
                            mGestureContentView.clearDrawlineState(0L);
                            return;
                        }
                        // The first valid code is remembered and drawn on the indicator.
                        // mIsFirstInput is cleared after this branch, at the end of the method.
                        if (mIsFirstInput) {
                            mFirstPassword = inputCode;
                            updateCodeList(inputCode);
                            mGestureContentView.clearDrawlineState(0L);
                        } else {
                            // A later code must equal the remembered one exactly, compared as a
                            // string.
                            if (inputCode.equals(mFirstPassword)&&!inputCode.equals("")) {
                                mGestureContentView.clearDrawlineState(0L);
                                //执行写入密码操作
                                SharedPreferences.Editor edit = SPManager.getUserSP().edit();
                                // Its digest is stored under the key "user_gesture_password" in
                                // the user preferences; apply writes asynchronously, so the value
                                // may not be on disk when the activity finishes.
                                edit.putString("user_gesture_password",SPManager.getGestureDigest(mFirstPassword));
                                edit.apply();
                                MLog.d(TAG,"写入密码");
                                GestureEditActivity.this.finish();
                            } else {
                                //通知绘制不一致，重新绘制
                                mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>"
                                        + getApplication().getString(R.string.gesture_edit_next_error) + "</font>"));
                                Animation shakeAnimation = AnimationUtils.loadAnimation(
                                        GestureEditActivity.this, R.anim.shake);
                                mTextTip.startAnimation(shakeAnimation);
                                // mIsFirstInput stays false, so the next drawing is again compared
                                // with the same first code until the menu item restarts the first
                                // step.
                                mGestureContentView.clearDrawlineState(1000L);
                            }
                        }
                        // Reached after every valid code on both steps. The invalid-code path
                        // returned earlier, so a rejected code can't end the first step.
                        mIsFirstInput = false;
                    }

                    @Override
                    public void checkedSuccess() {
                    }

                    @Override
                    public void checkedFail() {
                    }
                });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        // Starts the indicator with an empty path, the same call the menu reset uses.
        updateCodeList("");
    }

    /**
     * 将界面上的所有控件绑定起来
     */
    private void getAllControl() {
        mLockIndicator = (LockIndicator) findViewById(R.id.gestureedit_indicator);
        mTextTip = (TextView) findViewById(R.id.gestureedit_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gestureedit_container);
    }

    private void toolBarClickListen() {
        //返回按钮的点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GestureEditActivity.this.setResult(ValidationDataParams.GESTURESET_RESULTCODE_NO);
                GestureEditActivity.this.finish();
            }
        });
        //ToolBar右侧菜单的点击事件
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                //重新设置手势密码的第一次输入密码标志位
                mIsFirstInput = true;
                // Resets the indicator and restarts the first step. mFirstPassword keeps its old
                // value until the next valid code replaces it.
                updateCodeList("");
                mTextTip.setText(getApplication().getString(R.string.gesture_edit_initial_tiptext));
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    //初始化ToolBar
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.gestureedit_toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        toolbar.setNavigationIcon(drawable);
        toolbar.inflateMenu(R.menu.gesture_edit_toolbar_right);
    }

    /**
     * 更新状态点
     */
    private void updateCodeList(String inputCode) {
        // 更新选中的图案
        mLockIndicator.setPath(inputCode);
    }

    /**
     * Example: a three-character code fails and a four-character one passes. Null and "" fail in
     * TextUtils.isEmpty before the length is read.
     */
    private boolean isInputPassValidate(String inputPassword) {
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_gesture_edit;
    }
}
