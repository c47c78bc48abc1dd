/*
 * Counts down on a button. Each tick disables the button and shows the remaining seconds followed
 * by a string resource, painting the first two characters red. onFinish restores the saved label
 * and clickability. One shared instance is handed out by getinstance and cleared on finish. The
 * static isStarting flag is true from construction until finish.
 */
package com.telvira.umthink.tool;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.smarthome.umthink.R;

public class TimeCountUtil extends CountDownTimer {
    private Button btn;
    // 点击之前的文字
    private String mText;
    public static Boolean isStarting = false;
    private Context context;

    private static TimeCountUtil instance = null;

    /**
     * If an instance already exists, the arguments are ignored and the existing timer is returned;
     * setRelativeButton can point it at another button.
     */
    public static TimeCountUtil getinstance(Context context, long millisInFuture, long countDownInterval, Button btn) {
        if (instance == null) {
            instance = new TimeCountUtil(context, millisInFuture, countDownInterval, btn);
        }
        return instance;
    }

    public TimeCountUtil(Context ctx, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        isStarting = true;
        context = ctx;
        this.btn = btn;
        // Saves the label before the ticks overwrite it, so onFinish can restore it.
        mText = btn.getText().toString();
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        btn.setText(mText);
        btn.setClickable(true);
        // Clearing the instance lets the next getinstance call build a fresh timer.
        instance = null;
        isStarting = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        btn.setClickable(false);
        // Integer division truncates, e.g. 59500 ms shows 59 followed by the resource text.
        btn.setText(millisUntilFinished / 1000 + context.getResources().getString(R.string.timeCount));
        Spannable span = new SpannableString(btn.getText().toString());  //获取按钮的文字
        // Colours characters 0 and 1, which is "59" for 59 seconds but the digit plus the first
        // resource character for 9 seconds.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 设置前景色为红色
        btn.setText(span);
    }

    public void setRelativeButton(Button btn) {
        this.btn = btn;
    }
}
