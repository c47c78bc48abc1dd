/*
 * Shows the gesture pad that unlocks the app against the saved gesture password. The saved value
 * is read from SPManager when the pad is built and handed to GestureContentView with the flag
 * true. The comparison is not done in this activity; the view reports through checkedSuccess or
 * checkedFail, and onGestureCodeInput is left empty. Success opens MainActivity and finishes this
 * screen, while failure shows a red error tip that shakes.
 */
package com.telvira.umthink.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.base.BaseActivity;
import com.telvira.umthink.gesturelock.widget.GestureContentView;
import com.telvira.umthink.gesturelock.widget.GestureDrawline;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

public class GestureVerifyActivity extends BaseActivity {
    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;

    private String mSavedGesturePassword;
    private TextView mTextForget;
    private long mExitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below depend on their order: getAllControl must run first, because
        // ControlClickListen builds the pad into mGestureContainer and uses mTextTip and
        // mTextForget.
        super.onCreate(savedInstanceState);
        //绑定控件
        getAllControl();
        //绑定控件点击事件
        ControlClickListen();
        //初始化控件
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {

    }

    /**
     * 控件点击事件
     */
    private void ControlClickListen() {
        //得到保存的手势密码
        mSavedGesturePassword = SPManager.getUserGesturePassword();
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true, mSavedGesturePassword,
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {

                    }

                    @Override
                    public void checkedSuccess() {
                        // The drawn path is cleared at once, then MainActivity is started and this
                        // screen is finished, so it is no longer on the back stack.
                        mGestureContentView.clearDrawlineState(0L);
                        //跳转到应用主界面
                        Intent intent = new Intent(GestureVerifyActivity.this, MainActivity.class);
                        startActivity(intent);
                        GestureVerifyActivity.this.finish();
                    }

                    @Override
                    public void checkedFail() {
                        // A failed attempt passes 1000L where success passes 0L. In this class,
                        // the tip is only made visible on failure.
                        mGestureContentView.clearDrawlineState(1000L);
                        mTextTip.setVisibility(View.VISIBLE);
                        mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>" +
                                getApplication().getString(R.string.gesture_verify_error) + "</font>"));
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);

                    }
                });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
        //忘记密码事件
        mTextForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * 将界面上的所有控件绑定起来
     */
    private void getAllControl() {
        mTextTip = (TextView) findViewById(R.id.gestureverify_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gestureverify_container);
        mTextForget = (TextView) findViewById(R.id.gestureverify_forgetpassword);
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_gesture_verify;
    }
}
