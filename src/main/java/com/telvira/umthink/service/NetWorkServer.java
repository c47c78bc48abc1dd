/*
 * Keeps one shared MQTT client alive in a background service and reconnects it when the network or
 * the screen comes back. onCreate builds a cached thread pool and takes a partial wake lock, and
 * both last until onDestroy. A plain start intent runs initMqtt on the pool. The first time, it
 * creates AppVariant.myMqtt and registers the receiver for connectivity and screen-on broadcasts.
 * Those broadcasts, and start intents carrying ACTION_RECONNECTED, go to reConnectedMqtt, which
 * runs a loop of up to three attempts. onDestroy interrupts that loop, unregisters the receiver,
 * stops and clears the client, and empties the device table.
 */
package com.telvira.umthink.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;

import com.telvira.umthink.mqtt.MyMqtt;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 网络的状态监听的后台服务
 *
 */
public class NetWorkServer extends Service
{
	/**
	 * Also used as the wake lock tag.
	 */
	private static final String TAG = "MQTT连接控制服务";
	/**
	 * Stays null until initMqtt first creates the client, which is why onDestroy checks it before
	 * unregistering.
	 */
	private BroadcastReceiver myNetReceiver;
	private ExecutorService executorService;
	private PowerManager.WakeLock wakeLock;
	/**
	 * A start intent with this action triggers a reconnect; any other intent runs initialization
	 * instead.
	 */
	public static final String ACTION_RECONNECTED = "mqtt_reconnected";

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is only driven through startService intents.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// A null intent, as on a system restart of the service, starts no work here.
		if(intent!=null)
		{
			if(intent.getAction()!=null && intent.getAction().equals(ACTION_RECONNECTED))
			{
				// 重连
				reConnectedMqtt();
			}
			else if(executorService!=null)
			{
				executorService.execute(new Runnable()
				{

					@Override
					public void run()
					{
						// 初始化mqtt
						initMqtt();
					}

				});
			}
		}
		return super.onStartCommand(intent, 3, startId);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// 初始化线程池
		executorService = Executors.newCachedThreadPool();
		// 申请wakelock
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; it is acquired once here
		// and released only in onDestroy.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 中断正在等待的重连线程
		executorService.shutdownNow();
		if(myNetReceiver!=null)
		{
			unregisterReceiver(myNetReceiver);
		}
		// Clearing the shared field means the next initMqtt builds a new client and registers a
		// new receiver.
		if(AppVariant.myMqtt!=null)
		{
			AppVariant.myMqtt.stop();
			AppVariant.myMqtt = null;
		}
		DatabaseUtil.deleteAllDevice();
		// 释放wakelock
		if(wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	/**
	 * 初始化mqtt服务
	 */
	private synchronized boolean initMqtt()
	{
		// The method is synchronized on the service, so the start-command task and the retry loop
		// never create the client or call reconnect at the same time.
		MLog.d(TAG, "开始初始化mqtt");
		boolean isSuccess = false;
		// 第一次没有mqtt类的实例,需要创建
		String userName = SPManager.getUserName();
		// On the creating path isSuccess stays false; the retry loop never takes this path,
		// because reConnectedMqtt needs a non-null client.
		if(AppVariant.myMqtt==null)
		{
			AppVariant.myMqtt = new MyMqtt(NetWorkServer.this, userName);
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加网络连接和断开的action
			mFilter.addAction(Intent.ACTION_SCREEN_ON);
			initBroadcastReceiver();
			registerReceiver(myNetReceiver, mFilter);
		}
		else
		{
			isSuccess = AppVariant.myMqtt.reconnect();
		}
		// The status request is sent on both paths, even when reconnect returned false.
		AppVariant.myMqtt.sendMessageToGetStatus();
		return isSuccess;
	}

	/**
	 *
	 * 初始化广播接收器
	 */
	private void initBroadcastReceiver()
	{
		// 得到一个广播接收器
		myNetReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// 先得到广播的action
				final String action = intent.getAction();
				// 判断是否是网络连接变化的广播
				if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					// 得到网络连接状态的管理类
					ConnectivityManager manager = (ConnectivityManager) NetWorkServer.this.getSystemService(CONNECTIVITY_SERVICE);
					// 通过管理类得到激活的网络信息
					NetworkInfo netInfo = manager.getActiveNetworkInfo();
					// 通过网络的布尔值来判定网络的连接状态
					if(netInfo!=null&&netInfo.isAvailable()&&netInfo.isConnected())
					{
						reConnectedMqtt();
					}
					else
					{
						if(AppVariant.myMqtt!=null && AppVariant.myMqtt.isConnected())
						{
							try
							{
								AppVariant.myMqtt.getClient().disconnect();
							}
							catch(MqttException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				// A separate if, not an else, so screen-on is checked independently of the
				// connectivity branch.
				if(action.equals(Intent.ACTION_SCREEN_ON))
				{
					// mqtt断开了重连
					reConnectedMqtt();
				}
			}
		};
	}


	protected void reConnectedMqtt()
	{
		if(AppVariant.myMqtt != null)
		{
			// isRunning is set by the loop itself and checked here, so no new loop is queued while
			// one is running.
			if(!AppVariant.myMqtt.isConnected() && !isRunning)
			{
				executorService.execute(new Runnable()
				{
					@Override
					public void run()
					{
						isRunning = true;
						// i runs 1 to 3. After each failure the loop sleeps 7000 ms, including
						// after the third, so three failures take about 21 s of waiting.
						for(int i=1; i<4; i++)
						{
							MLog.d(TAG, "mqtt重连第"+i+"次");
							boolean isSuccess = NetWorkServer.this.initMqtt();
							if(isSuccess)
							{
								MLog.d(TAG, "mqtt重连第"+i+"次成功");
								break;
							}
							else
							{
								MLog.d(TAG, "mqtt重连第"+i+"次失败");
								try
								{
									Thread.sleep(7000);
								}
								catch(InterruptedException e)
								{
									// 服务已销毁，不再重连
									break;
								}
							}
						}
						// Reached after success, after three failures or after an interruption, so
						// a later trigger can start a new loop.
						isRunning = false;
					}
				});
			}
			else
			{
				MLog.i(TAG, "MQTT已连接或重连线程正在执行");
			}
		}
		else
		{
			MLog.i(TAG, "MQTT还没准备好");
		}
	}
	/**
	 * Written on a pool thread and read on the caller's thread in reConnectedMqtt.
	 */
	private boolean isRunning;
}
