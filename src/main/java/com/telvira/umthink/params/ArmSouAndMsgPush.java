/*
 * Plays an arming sound through a one-stream SoundPool and posts or cancels one alarm notification
 * per device tag. Posting a notification also wakes a dark screen. Fields are set only by the
 * Context constructor, so an instance from the no-argument constructor throws a
 * NullPointerException in every method.
 */
package com.telvira.umthink.params;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.telvira.umthink.activity.common.GuideActivity;
import com.telvira.umthink.tool.Constants;
import com.smarthome.umthink.R;

public class ArmSouAndMsgPush {


    public SoundPool soundPool;
    public SparseIntArray musicId;
    public NotificationManager nm;
    private int playID;


    public ArmSouAndMsgPush(){}

    public ArmSouAndMsgPush(Context context) {
        // At most one stream plays at a time, and the loaded sample's ID is kept under key 1.
        // SoundPool loads asynchronously, so the sleep blocks the calling thread for half a second
        // after loading begins.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        musicId = new SparseIntArray();
        musicId.put(1, soundPool.load(context, R.raw.arming, 1));
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void startArmingSound() {

        // Keeps the returned stream ID so stopArmingSound stops this exact playback; a later call
        // overwrites it.
        playID = soundPool.play(musicId.get(1), 1, 1, 1, Constants.MEDIA_PLAY_NUM, Constants.MEDIA_PLAY_SPEED);


    }

    public void stopArmingSound() {

        soundPool.stop(playID);

    }

    public void startNotifi(Context context,String dvcName,String did) {

        NotificationCompat.Builder build = new NotificationCompat.Builder(context);
        Intent it = new Intent(context, GuideActivity.class);
        PendingIntent pit = PendingIntent.getActivity(context, 0, it, 0);

        build.setContentTitle("报警信息")
                .setContentText("安防设备："+dvcName+" 正在报警！")
                .setPriority(Integer.MAX_VALUE)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pit)
                .setSmallIcon(R.drawable.ic_launcher);
        // The device ID is the notification tag and 0 is the ID, so each device has its own entry
        // and a repeat alarm replaces it. stopNotifi must pass the same did to remove it.
        nm.notify(did, 0, build.build());

        lightScreen(context);
    }

    private void lightScreen(Context context)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is taken and released at once: ACQUIRE_CAUSES_WAKEUP turns the screen on,
        // and nothing holds it on afterwards.
        if (!pm.isScreenOn())
        {
            // 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "WakeAndLock");
            // 点亮灯光
            wl.acquire();
            // 释放
            wl.release();
        }
    }

    public void stopNotifi(String did) {
        nm.cancel(did, 0);
    }

}
