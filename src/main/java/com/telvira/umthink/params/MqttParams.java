/*
 * Defines lock and alarm result codes for MQTT traffic, plus the even action values that tag lock
 * operations. The status codes 128 to 130 also appear in MainActivityHandlerParams: 128 is
 * ControlAirOK there, and 129 and 130 are forgot-password timeouts. The two sets can therefore be
 * told apart only where they never reach one handler.
 */
package com.telvira.umthink.params;

public class MqttParams {

	/**
	 * The value is 1102, not the 1002 that MainActivityHandlerParams uses for its own
	 * MQTT_SHUTDOWN.
	 */
	public static final int MQTT_SHUTDOWN = 1102;	
	public static final int getLockQueryStatus = 128;	
	public static final int getLockAddGatewayStatus = 129;	
	public static final int getLockControlStatus = 130;	
	public static final int getLockFingerprintStatus = 131;
	public static final int getGetLockFingerprintAddUserStatus = 132;
	public static final int getLockDeleteFingerprintStatus = 133;
	public static final int getLockPublishStatus = 134;
	public static final int getLockChangeNameStatus = 135;

	
	public static final int GetAlarmInitiativeStatus = 126;
	public static final int GetAlarmQueryStatus = 127;
	public static final int GetAlarmResetStatus = 1128;


/** 锁设备开关推动mqtt主题对应的apptag状态 */
	/** 锁的开关 */
	/** 锁开关的返回 */
	public static final int ACTION_LOCK_STATUS_LOCKCONTROL = 2;	
	
	/** 锁发布 */
	public static final int ACTION_LOCK_STATUS_DEVICE_PUBLISH = 4;	
	/** 锁查询返回 */
	public static final int ACTION_LOCK_STATUS_GETSTATUC = 6;	
	
	/** 指纹 */
	/** 指纹返回*/
	public static final int ACTION_LOCK_STATUS_ADD_FINGERPRINT = 8;	
	/** 指纹获取*/
	public static final int ACTION_LOCK_STATUS_GETFINGERPRINT = 12;	
	/**
	 * Listed after 12 but valued 10; the action values run from 2 to 20 in even steps and skip 16.
	 */
	public static final int ACTION_LOCK_STATUS_DELETE_FINGERPRINT = 10;	
	
	/** 网关相关*/
	/** 添加网关*/
	public static final int ACTION_LOCK_STATUS_ADD_GATEWAY = 14;	

	/** 修改锁的名字*/
	public static final int ACTION_LOCK_STATUS_CHANGENAME = 18;	

	
	/** 锁总控制*/
	/** 锁总控制推送*/
	public static final int ACTION_LOCK = 20;
}
