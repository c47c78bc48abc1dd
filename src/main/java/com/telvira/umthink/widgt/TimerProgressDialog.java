/*
 * A ProgressDialog that closes itself after a 10000 ms timeout, calling the listener first. Each
 * show schedules a new TimerTask on the dialog's single Timer. dismiss cancels the latest task and
 * purges the timer. Cancelling by an outside touch is always off.
 */
package com.telvira.umthink.widgt;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class TimerProgressDialog extends ProgressDialog {

    private Timer timer;
    private long timeoutValue = 10000*1;

    // 超时看护任务
    private TimerTask task;

    // 超时监听
    public interface onTimeOutListener {
        void onTimeOut();
    }

    private onTimeOutListener timeOutListener;

    public void setOnTimeOutListener(onTimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    public TimerProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        timer = new Timer();
    }

    @Override
    public void show() {
        super.show();
        task = new TimerTask() {

            @Override
            public void run() {
                // The check skips the timeout when the dialog was already dismissed; the task runs
                // on the Timer's own thread, so the listener is called off the UI thread.
                if (isShowing()) {
                    if (timeOutListener != null) {
                        timeOutListener.onTimeOut();
                    }
                    dismiss();
                }
            }
        };

        timer.schedule(task, timeoutValue);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 未调用show()时没有超时任务
        if (task != null) {
            task.cancel();
        }
        timer.purge();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The argument is ignored, so the constructor's call and any later call both leave
        // outside-touch cancelling off.
        super.setCanceledOnTouchOutside(false);
    }
}
