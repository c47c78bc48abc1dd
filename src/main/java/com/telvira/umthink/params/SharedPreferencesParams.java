/*
 * Names the SharedPreferences keys for first-entry flags, device Wi-Fi setup, QR code path,
 * current user, help reminders, login, gesture lock, door lock and air-conditioner state. Stored
 * data is found only by these exact strings, so renaming a key leaves values saved under the old
 * string unread.
 */
package com.telvira.umthink.params;

public class SharedPreferencesParams {
	/**
	 * Every APP_ key begins with this same "umthink" text, but each string writes it out rather
	 * than building it from APP.
	 */
	public static final String APP="umthink";
	/** 是否第一次登录*/
	public static final String APP_ENTRY_FIRST="umthink_entry_first";
	/** 配置设备 ssid*/
	public static final String APP_CONFIG_SSID="umthink_config_ssid";
	/** 配置设备 password*/
	public static final String APP_CONFIG_PASSWORD="umthink_config_password";
	/** 配置 二维码 地址*/
	public static final String APP_QRCODE_PATH="umthink_QRCode_path";
	/** 当前用户*/
	public static final String APP_CURRENTUSER="umthink_currentUser";
	/** 主菜单帮助提醒*/
	public static final String APP_HELP_HOME="umthink_help_home";
	public static final String APP_HELP_AIRCONTROL="umthink_help_airControl";
	/** 智能插座帮助提醒*/
	public static final String APP_HELP_SOCKET="umthink_help_socket";
    /**
     * The help keys differ only by suffix, so each one holds a separate flag.
     */
    public static final String APP_HELP_DEVICE="umthink_help_device";
 
	 
	//用户登录信息 SharedPreferences
		/** 密码*/
	public static final String USER_PASSWORD="user_password";
		/** 是否自动登录*/
	public static final String USER_ISAUTOLOGIN="user_isAutoLogin";
		/** 用户手势解锁密码*/
	public static final String USER_GESTURE_PASSWORD="user_gesture_password";
		/** 用户是否已经设置手势密码*/
	public static final String USER_GESTURE_ISSET="user_gesture_isSet";
	
	 //锁门相关信息  SharedPreferences
		/** 是否第一次登录*/
	public static final String LOCK_ENTRY_ISFIRST="lock_entry_isFirst";
		/** 超管密码*/
	public static final String LOCK_MASTER_PASSWORD="lock_master_password";
	
	/**
	 * The air-conditioner brand settings and the current air state (power, fan speed, mode,
	 * temperature) each get their own key.
	 */
	public static final String AIR_BRAND="air_brand";
	public static final String AIR_BRANDCODE="air_brandCode";
	public static final String AIR_ISCOMMONCODE="air_isCommonCode";
	
	public static final String AIR_ISON="air_ison";
	public static final String AIR_FANSPEED="air_fanspeed";
	public static final String AIR_MODEL="air_model";
	public static final String AIR_TEMP="air_temp";
	
	
}
