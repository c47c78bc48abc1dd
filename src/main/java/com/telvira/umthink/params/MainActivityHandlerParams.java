/*
 * Defines integer message codes that tell apart the results, timeouts and failures of login,
 * device, group, scene, air-conditioner, alarm, packet and cloud requests. Many timeout codes are
 * the request code plus 100, e.g. findAllGroup 17 and findAllGroupTimeout 117, and
 * changePasswordFailed adds 200 to give 208. The scene codes do not follow that rule. A few
 * failure codes are the negation of a sibling code.
 */
package com.telvira.umthink.params;

public class MainActivityHandlerParams {
	// 登录错误
	public static final int LoginError = -12;
	// 局域网搜索设备
	public static final int LocalNetWorkSearchDevice = 1;
	// 公网搜索设备
	public static final int InternetSearchDevice = 2;
	// 绑定设备
	public static final int BindingDevice = 3;
	// 设备信息已存在
	public static final int DeviceNoticeExist = 6;
	// 修改密码
	public static final int changePasswordSuccess = 8;
	public static final int changePasswordTimeout = 108;
	public static final int changePasswordFailed =  208;
	
	public static final int findAllDeviceRelated = 18;
	public static final int findAllDeviceRelatedTimeout = 118;
	public static final int addGroupSuccess = 14;
	public static final int addGroupfail =  114;
	public static final int changeGroupSuccess =  15;
	public static final int changeGroupFail =  115;
	public static final int deleteGroupSuccess =  16;
	public static final int deleteGroupFail =  116;
	public static final int findAllGroup =  17;
	public static final int findAllGroupTimeout =  117;

	/**
	 * Equal to GetDeviceStatus (4), so the two cannot both be case labels in one switch, and a
	 * receiver of 4 cannot tell them apart by the code alone.
	 */
	public static final int InsertOrUpdateScene = 4;
	/**
	 * Scene timeouts break the plus-100 pattern: 4 pairs with 102, 7 with 104 and 5 with 103.
	 */
	public static final int InsertOrUpdateSceneTimeout = 102;
	// 找到所有联动场景
	public static final int FindAllScene = 7;
	public static final int FindAllSceneTimout = 104;
	public static final int UpdateDevice = 11;
	public static final int UpdateDeviceTimout = 111;
	// 删除场景
	public static final int deleteScene = 5;
	// 删除场景超时
	public static final int deleteSceneTimeout = 103;

	// 公网搜索设备超时
	public static final int InternetSearchDeviceTimeout = 100;
	// 绑定设备超时
	public static final int BindingDeviceTimeout = 101;
	// 获取设备信息
	public static final int GetDeviceStatus = 4;
	
	public static final int findAllSDevice =  13;
	public static final int findAllSDeviceTimeout =  113;
	// 登录超时
	public static final int loginTimeout = 112;
	// 登录
	public static final int login = 12;
	
	public static final int getIdentifyStatus = 19;
	public static final int getIdentifyCodeTimeout = 119;
	// 注册
	public static final int doRegister = 20;	
	public static final int doRegisterTimeout = 120;
	// 注销
	public static final int loginOut = 21;
	public static final int loginOutTimeout = 121;
	//手势解锁
	public static final int gesture = 22;
	public static final int gestureTimout = 122;
	
	public static final int findAllAirs = 23;
	public static final int findAllAirsTimeout = 123;
	public static final int findAllBrand = 24;
	public static final int findAllBrandTimeout = 124;
	public static final int SetAirBrandOK = 125;
	//Alarm
	public static final int GetAlarmInitiativeStatus = 126;
	public static final int GetAlarmQueryStatus = 127;
	/**
	 * The value is 1128, not 128, because 128 is ControlAirOK; MqttParams repeats these three
	 * alarm values.
	 */
	public static final int GetAlarmResetStatus = 1128;
	
	public static final int ControlAirOK = 128;	
	
	//Mqtt发送超时
	public static final int MQTT_SHUTDOWN = 1002;	
	
	//忘记密码 发送验证码
	public static final int getForgetPwdVerification = 29;
	public static final int getForgetPwdVerificationTimeout = 129;
	//忘记密码 验证
	public static final int forgetpassword = 30;
	public static final int forgetpasswordTimeout = 130;
	
	/**
	 * Codes from 20001 up form a separate block for scene control, logs, alarm config and packets.
	 * Here success and timeout are consecutive rather than 100 apart, e.g. PacketGetList 20009 and
	 * PacketGetListTimeout 20010.
	 */
	public static final int BeginSceneControl = 20001;
	public static final int EndSceneControl = 20002;
	public static final int NoDeivceInSceneError = 20003;
	public static final int DeviceGetPowerTimeout = 20004;
	public static final int getAlarmConfigInfo = 20005;
	public static final int getAlarmConfigInfoTimeout = 20006;
	public static final int DeviceGetLogger = 20007;
	public static final int DeviceGetLoggerFail = 20008;
	public static final int PacketGetList = 20009;
	public static final int PacketGetListTimeout = 20010;
	public static final int InsertPacket= 20011;
	public static final int InsertPacketTimeOut= 20012;
	/**
	 * InsertPacketExist and InsertPacketError share the magnitude 20013 and differ only in sign;
	 * UpdatePacketExist and UpdatePacketError do the same with 20016.
	 */
	public static final int InsertPacketExist = -20013;
	public static final int InsertPacketError = 20013;
	public static final int UpdatePacket= 20014;
	public static final int UpdatePacketTimeOut= 20015;
	public static final int UpdatePacketError= 20016;
	public static final int UpdatePacketExist = -20016;

	//app上线
	public static final int APP_ONLINE= 1000;	
	//UDP搜索完成
	public static final int UDP_SERCH_COMPLATE = 1001;

	//检测更新
	public static final int UmengUpdateTimeout = 10001;
	
	//删除设备
	public static final int deleteDeviceSuccess = 199;
	/**
	 * The failure code is the success code negated: 199 and -199.
	 */
	public static final int deleteDeviceFail = -199; 
	//从云端拿 故障 log
	public static final int  CloudDeviceTimeOut = 200018;

	public static final int CloudDeviceError = 200019;
	public static final int CloudDeviceLogger = 200017;
	//从云端拿 版本 
	public static final int VersionTimeOut = 200021;
    /**
     * The cloud-fetch codes run from 200017 to 200028, clear of every other code here, but they
     * are listed out of numeric order: VersionLogger 200020 sits below VersionTimeOut 200021, and
     * CloudDeviceLogger 200017 below CloudDeviceTimeOut 200018.
     */
    public static final int VersionLogger = 200020;
    public static final int VersioneError = 200022;
    //从云端拿 RepairID
    public static final int Repairyes = 200023;
    public static final int Repairid_no = 200024;
    /**
     * The repair-ID outcomes take consecutive codes from 200023 to 200028, one per result.
     */
    public static final int Repairabnormal = 200025;
    public static final int Repairexist = 200026;
    public static final int RepairIncorrect = 200027;
    public static final int RepairIDError = 200028;
}
