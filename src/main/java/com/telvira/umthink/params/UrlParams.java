/*
 * Builds the full address of each cloud mobile endpoint by joining a host, the shared BASE_URL and
 * an endpoint name. Every getter repeats one pattern: pick TESTHOST when TEST is true, else HOST,
 * then append BASE_URL and its own constant. TEST is private, starts false and is never assigned
 * within the class, so every getter returns an address on HOST. The results carry no query string
 * or parameters.
 */
package com.telvira.umthink.params;

public class UrlParams {

	/**
	 * This boxed Boolean is unboxed in each if, and because it is initialized here that unboxing
	 * never meets null.
	 */
	private static Boolean TEST = false;

	/**
	 * Both hosts and BASE_URL end with a slash, and no endpoint name starts with one, so plain
	 * concatenation gives single separators; any change to these strings must keep that.
	 */
	private static final String HOST = "http://cloud-host.example:8090/";
	private static final String TESTHOST = "http://192.168.0.118:8080/";

	private static final String BASE_URL = "CloudDevice/mobile/";

	private static final String LOGIN_URL = "jwAppMobile_login";
	private static final String LOGINOUT_URL = "jwAppMobile_logout";
	// 获取验证状态
	private static final String GETIDENTIFYCODE_URL = "jwAppMobile_identifyUser";
	// 注册
	private static final String REGISTER_URL = "jwAppMobile_registe";
	// 联网绑定
	private static final String BINDING_URL = "jwAppMobile_BindingDevice";
	// 成功绑定后拿自己设备 联动场景 数据
	private static final String USERDEVICE_URL = "jwAppMobile_dataInfo";

	// 插入或更新数据（DataInfo）
	private static final String INSERTORUPDATE_SCENE_URL = "jwAppMobile_updateScene";
	// 插入或更新设备数据
	private static final String UPDATE_DEVICE_URL = "jwAppMobile_updateDevice";
	// 删除场景（DataInfo）
	private static final String DELETE_SCENE_URL = "jwAppMobile_deleteScene";
	// 删除设备（newData）
	private static final String DELETE_DEVICE_URL = "jwAppMobile_deleteNewData";
	//调试接口
	private static final String INSERT_DEBUG= "jwAppMobile_insertDebug";
	//插入或更新分组（category）
	private static final String INSERT_DATA_URL= "jwAppMobile_insertData";
	
	//更新category 属性
	private static final String UPDATE_DATA_URL= "jwAppMobile_updateData";
	//删除category
	private static final String DELETE_DATA_URL= "jwAppMobile_deleteCategoryData";

	
	//手势
	private static final String GESTURE_URL= "jwAppMobile_GesturePassword";
	
	//忘记密码 验证
	private static final String FORGET_VERIFICATION_URL= "jwAppMobile_forgetPwdVerification";
	//忘记密码
	private static final String FORGET_CHANGE_PASSWORD_URL= "jwAppMobile_changePwd";
  //从云端获取版本信息
	private static final String GET_VERSION_URL= "jwAppMobile_getVersion";
	 //获取数据情况
	private static final String GET_CLOUD_DEVICE_URL= "jwAppMobile_SearchRepairID";
	 //增加所申请的repairID
	private static final String GET_GETREPAIRID_URL= "jwAppMobile_GetRepairID";
	 //获取设备故障信息
	private static final String GET_DEVICE_LOGGER_URL= "jwAppMobile_mqttLog";
	 //获取锁日志记录信息
	private static final String GET_LOCK_LOG= "jwAppMobile_LookLog";
	 //增加报文参数
	private static final String GET_INSERT_PACKET_URL= "jwAppMobile_insertPacket";
	//更新包参数
	private static final String GET_UPDATE_PACKET_URL= "jwAppMobile_updatePacket";
	

	/**
	 * With TEST false, the result is HOST, then "CloudDevice/mobile/", then "jwAppMobile_login",
	 * with nothing between them.
	 */
	public static String getLoginUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + LOGIN_URL;
		} else {
			url = HOST + BASE_URL + LOGIN_URL;
		}
		return url;
	}

	public static String getLoginOutUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + LOGINOUT_URL;
		} else {
			url = HOST + BASE_URL + LOGINOUT_URL;
		}
		return url;
	}

	/**
	 * Appends GETIDENTIFYCODE_URL, whose path is jwAppMobile_identifyUser.
	 */
	public static String getIdentifyCodeUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + GETIDENTIFYCODE_URL;
		} else {
			url = HOST + BASE_URL + GETIDENTIFYCODE_URL;
		}
		return url;

	}

	public static String getRegisterUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + REGISTER_URL;

		} else {
			url = HOST + BASE_URL + REGISTER_URL;
		}
		return url;
	}

	public static String getBindingUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + BINDING_URL;

		} else {
			url = HOST + BASE_URL + BINDING_URL;
		}
		return url;
	}

	public static String getUserDeviceUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + USERDEVICE_URL;

		} else {
			url = HOST + BASE_URL + USERDEVICE_URL;
		}
		return url;
	}

	public static String getInsertOrUpdateSceneUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + INSERTORUPDATE_SCENE_URL;

		} else {
			url = HOST + BASE_URL + INSERTORUPDATE_SCENE_URL;
		}
		return url;
	}

	public static String getUpdateDeviceUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + UPDATE_DEVICE_URL;

		} else {
			url = HOST + BASE_URL + UPDATE_DEVICE_URL;
		}
		return url;
	}

	public static String getDeleteSceneUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + DELETE_SCENE_URL;

		} else {
			url = HOST + BASE_URL + DELETE_SCENE_URL;
		}
		return url;
	}

	/**
	 * Appends DELETE_DEVICE_URL, whose path is jwAppMobile_deleteNewData.
	 */
	public static String getDeleteDeviceUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + DELETE_DEVICE_URL;

		} else {
			url = HOST + BASE_URL + DELETE_DEVICE_URL;
		}
		return url;
	}

	/**
	 * Appends INSERT_DEBUG; like every getter here, it builds a new string on each call.
	 */
	public static String getInsertDebugUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + INSERT_DEBUG;

		} else {
			url = HOST + BASE_URL + INSERT_DEBUG;
		}
		return url;
	}
 
	/**
	 * The group getters use the data constants: insert uses INSERT_DATA_URL, update uses
	 * UPDATE_DATA_URL, and delete uses DELETE_DATA_URL, whose path is
	 * jwAppMobile_deleteCategoryData.
	 */
	public static String getInsertGroupUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + INSERT_DATA_URL;

		} else {
			url = HOST + BASE_URL + INSERT_DATA_URL;
		}
		return url;
	}
	public static String getUpdateDataUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + UPDATE_DATA_URL;

		} else {
			url = HOST + BASE_URL + UPDATE_DATA_URL;
		}
		return url;
	}
	public static String getDeleteGroupUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + DELETE_DATA_URL;

		} else {
			url = HOST + BASE_URL + DELETE_DATA_URL;
		}
		return url;
	}
	
	public static String getGestureUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + GESTURE_URL;

		} else {
			url = HOST + BASE_URL + GESTURE_URL;
		}
		return url;
	}

	public static String getForgetVerificationUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + FORGET_VERIFICATION_URL;

		} else {
			url = HOST + BASE_URL + FORGET_VERIFICATION_URL;
		}
		return url;
	}

	public static String getForgetChangePasswordUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + FORGET_CHANGE_PASSWORD_URL;

		} else {
			url = HOST + BASE_URL + FORGET_CHANGE_PASSWORD_URL;
		}
		return url;
	}
	

	public static String getVersionUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + GET_VERSION_URL;

		} else {
			url = HOST + BASE_URL + GET_VERSION_URL;
		}
		return url;
	}
	/**
	 * Appends GET_CLOUD_DEVICE_URL, which is the jwAppMobile_SearchRepairID path.
	 */
	public static String geSearchRepairIDUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + GET_CLOUD_DEVICE_URL;

		} else {
			url = HOST + BASE_URL + GET_CLOUD_DEVICE_URL;
		}
		return url;
	}
	
	/**
	 * Appends GET_GETREPAIRID_URL; this getter and geSearchRepairIDUrl both reach repair-ID paths,
	 * but different ones.
	 */
	public static String geGetRepairIDUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL + GET_GETREPAIRID_URL;

		} else {
			url = HOST + BASE_URL + GET_GETREPAIRID_URL;
		}
		return url;
	}
	/**
	 * Appends GET_DEVICE_LOGGER_URL, whose path is jwAppMobile_mqttLog.
	 */
	public static String getDeviceLoggerUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL +GET_DEVICE_LOGGER_URL;

		} else {
			url = HOST + BASE_URL +GET_DEVICE_LOGGER_URL;
		}
		return url;
	}
	
	public static String getInsertPacketUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL +GET_INSERT_PACKET_URL;

		} else {
			url = HOST + BASE_URL +GET_INSERT_PACKET_URL;
		}
		return url;
	}
	public static String getUpdatePacketUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL +GET_UPDATE_PACKET_URL;

		} else {
			url = HOST + BASE_URL +GET_UPDATE_PACKET_URL;
		}
		return url;
	}
	/**
	 * Appends GET_LOCK_LOG, the jwAppMobile_LookLog path; unlike the other endpoint constants, its
	 * name has no _URL suffix.
	 */
	public static String getLockLogUrl() {
		String url;
		if (TEST) {
			url = TESTHOST + BASE_URL +GET_LOCK_LOG;

		} else {
			url = HOST + BASE_URL +GET_LOCK_LOG;
		}
		return url;
	}
	
 
}
