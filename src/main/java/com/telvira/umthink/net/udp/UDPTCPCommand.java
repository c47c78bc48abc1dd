package com.telvira.umthink.net.udp;

/**
 * Several codes share values: 0x03 is both APP_SEARCH_WIFIMODULE and ACTION_GET_DEVICE_STATUS_ACK,
 * and 0x04 is used by five constants. Only context tells them apart, and Java rejects two
 * constants with the same value as case labels in one switch.
 */
public class UDPTCPCommand {

	/**
	 * APP和设备连接
	 */
	//----------------------------APP连接设备之间的命令Action----------------------------//

	public static final int APP_SEARCH_WIFIMODULE = 0x03;// 1.发送命令 搜索WIFI 模块功能码

	/**
	 * ReceiveDataHandle treats every 0x04 command from UDP as this search ACK.
	 */
	public static final int APP_SEARCH_WIFIMODULE_ACK = 0x04;// 1.发送命令 搜索WIFI 模块ACK功能码

	public static final int APP_BIND_DEVICE = 0x06;//2.APP绑定模块功能码

	public static final int APP_BIND_DEVICE_ACK = 0x07;//   2.APP绑定模块 ACK 功能码

	public static final int DEVICE_NOTICE_EXIST = 0x05;// 1.模块发送搜索结果功能码

	public static final int APP_LOGIN_DEVICE = 0x08;//  3.APP 登录设备功能码

	public static final int APP_LOGIN_DEVICE_ACK = 0x09;//  3.APP 登录设备 ACK 功能码

	public static final int DEVICE_JOIN_IN_WIFI = 0x19;// 设备加入到家中wifi中成功

	//------------------------------------主要功能----------------------------------------//
	//-----------------APP连接设备且得到ACK之后，让APP与设备进行通讯的Action-----------------//
	public static final int ACTION_CONTROL_DEVICE = 0x01; //  让设备做 关/开 操作，发送的命令

	public static final int ACTION_GET_DEVICE_STATUS = 0x02;// 设备获取状态的命令

	public static final int ACTION_GET_DEVICE_STATUS_ACK = 0x03;// 设备获取状态的命令ACK

	//添加设备报警功能模块。
	public  static final int ACTION_ALARM = 0x13;

	public static final int ACTION_ALARM_COMMON_STATUS_ACK= 0x02;
	public static final int ACTION_ALARM_SET_STATUS_ACK = 0x04;

	public static final int ACTION_ALARM_QUERY_STATUS_ACK = 0x06;

	public static final int ACTION_ALARM_INITATIVE_STATUS_ACK = 0x04;

	//隔空控制，用于遥控器作为中介区空调等已知品牌设备的控制。
	public static final int ACTION_AIR = 0x12;

	public static final int ACTION_AIR_SET_BRANDCODE_ACK = 0x02;
	public static final int ACTION_AIR_CONTROL_ACK = 0x04;

	/**
	 * Same value as APP_SEARCH_WIFIMODULE_ACK and the 0x04 alarm and air ACKs.
	 */
	public static final int ACTION_DEVICE_REPORT_STATUS = 0x04;//  让手机（app)进行主动报告 当前设备状态的

	//----------------------------APP连接到服务端的命令Action------------------------------//

	/**
	 * app登录功能码
	 */
	public static final int APP_LOGIN_VERIFICATION = 0xF1;//app登录校验。

	public static final int APP_CHANGE_ALARM_CONFIG = 0xF2; //app 需要修改设备告警规则。

	/**
	 * MCU传输命令功能码
	 */
	public static final int APP_MCU_TRANSMISSION = 0x90; //  2.设备发送MCU命令到设备功能码

	public static final int APP_MCU_TRANSMISSION_ACK = 0x91; //   3.设备发送MCU命令到 设备 ACK 功能码

	/**
	 * MCU 命令功能码 根据设备的deviceId
	 */
	public static final int APP_MCU_TRANSMISSION_SN = 0x93; //  2.设备发送MCU命令到设备功能码

	public static final int APP_MCU_TRANSMISSION_SN_ACK = 0x94; //   3.设备发送MCU命令到 设备 ACK 功能码

}
