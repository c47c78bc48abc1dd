/*
 * Static helpers that start, signal and stop NetWorkServer with explicit intents, recording in
 * isStopService whether the last call was a stop.
 */
package com.telvira.umthink.service;

import android.content.Context;
import android.content.Intent;

/**
 * 后台服务控制类
 */
public class ServiceUtil
{

	private ServiceUtil()
	{
	}

	/**
	 * 是否停止service
	 */
	public static boolean isStopService = false;

	/**
	 * 启动service
	  */
	public static void startService(Context ctx)
	{
		isStopService = false;
		Intent intent = new Intent(ctx, NetWorkServer.class);
		ctx.startService(intent);
	}

	/**
	 * 重连mqtt
	  */
	public static void reconnected(Context ctx, String action)
	{
		Intent intent = new Intent(ctx, NetWorkServer.class);
		// NetWorkServer reconnects only for its ACTION_RECONNECTED action; any other action makes
		// it run initialization.
		intent.setAction(action);
		ctx.startService(intent);
	}

	/**
	 * 停止service
	  */
	public static void stopService(Context ctx)
	{
		isStopService = true;
		Intent intent = new Intent(ctx, NetWorkServer.class);
		ctx.stopService(intent);
	}

}
