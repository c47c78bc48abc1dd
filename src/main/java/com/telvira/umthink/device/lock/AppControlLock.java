/*
 * Builds the byte packets the app sends to a lock. Each builder calls init for a header sized to
 * its packet, writes a one-byte command type at delta+13 and a fresh 20-byte token at delta+14,
 * then adds any payload. init leaves the width of its variable length field in the static delta. A
 * builder must read delta right after its own init call, because the next init call overwrites it.
 */
package com.telvira.umthink.device.lock;

import com.telvira.umthink.tool.MD5Util;
import com.telvira.umthink.tool.MLog;

import java.security.SecureRandom;

/**
 * APP对锁的控制指令 所有指令数据包均有一个默认的数据协议包填充其余数据依据类型填充
 */

public class AppControlLock {
	/**
	 * 发送指令type 类型
	 */
	private final static int AppGetLockDeviceStatus = 0x0005;				//APP获取锁状态
	private final static int AppGetUserNumberAndUserListStatus = 0x000B; // 获取用户数量及用户列表app->dev
	private final static int AppGetAddUserStatus = 7; //添加一条指纹
	private final static int AppGetDeleteUserStatus = 9;				//删除一条指纹
	private final static int AppGetGatewayStatus = 13; // 网关状态0x000D
	private static final int AppGetChangeUserNameStatus = 0x0011;	//修改用户名
	private final static int AppControlLockOpenDoor = 0x0001;				//APP开关门
	/**
	 * Number of length bytes beyond the first. It is 0 while packLength - 5 is below 128 and 1
	 * while it is below 16384, and every field after the length shifts by this amount.
	 */
	static int delta = 0;			// 记录token在每个数据包中的位置
	/**
	 * Message ID, copied into bytes delta+8 to delta+11 with the lowest byte first.
	 */
	static int sn = 0;

	/**
	 * Example init(34): the array is 34 bytes and data[4] = 29, so delta is 0. Byte 7 is 0x93,
	 * bytes 8-11 hold sn and byte 12 is 20, which leaves byte 13 for the type and bytes 14-33 for
	 * the token.
	 */
	private static byte[] init(int packLength) {
		byte[] data;
		if (packLength < 128) {
			data = new byte[packLength];
		} else if (packLength <= 16383) {
			data = new byte[packLength + 1];
		} else if (packLength >= 2097151) {
			data = new byte[packLength + 2];
		} else if (packLength >= 268435455) {
			data = new byte[packLength + 3];
		} else {
			data = new byte[packLength + 3];
			packLength = 268435455;
		}
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;    //包头
		data[3] = 3;    //fixHeader的第一个字节
		int temp = packLength - 5;
		delta = 0;
		//给每个字节添加填充字节
		while (temp > 0) {
			int digit = temp % 128;
			temp = temp / 128;
			if (temp > 0) {
				digit = digit | 0x80;
			}
			data[delta++ + 4] = (byte) digit; // 长度（动态）
		}
		delta -= 1;
		MLog.d("锁控制管理", "delta的值：" + delta);
		if (delta < 0) {
			delta = 0;
		}
		data[delta + 5] = 0;
		data[delta + 6] = 0; // 应用类型0x0000
		data[delta + 7] = (byte) (0x93 & 0xff); // 应用子类型9300
		data[delta + 8] = (byte) (sn & 0xff); // 消息ID转化下
		data[delta + 9] = (byte) (sn >> 8 & 0xff); // 消息ID转化下

		data[delta + 10] = (byte) (sn >> 16 & 0xff); // 消息ID转化下
		data[delta + 11] = (byte) (sn>>24 & 0xff); // 消息ID转化下

		data[delta + 12] = (byte) (20 & 0xff);// 长度（静态）
		return data;
	}

	/**
	 * 获取锁状态的认证数据
	 *
	 * @return 返回需要发送的数据包字节
	 */
	public static byte[] getLockStatusDatas(){
		// 14 header and type bytes plus the 20-byte token.
		byte[] datas = init(34);
		datas[delta + 13] = (byte) (AppGetLockDeviceStatus & 0xFF); // 类型（静态）
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		return datas;
	}

	/**
	 * 获取网关状态的认证数据
	 */
	public static byte[] getGatewayDatas() {
		byte[] datas = init(34);
		datas[delta + 13] = (byte) (AppGetGatewayStatus & 0xFF); // 类型（静态）
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		return datas;
	}
	/**
	 * 开关门的认证数据
	 * @param doorIsOpen 是否开门，true：开 false：关
	 * @return 需要发送的数据包字节
	 */
	public static byte[] getOpenDoorDatas(boolean doorIsOpen) {
		byte[] datas;
		datas = init(35);
		datas[delta + 13] = (byte) (AppControlLockOpenDoor & 0xFF); // 类型（静态）
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		if (doorIsOpen){
			// Absolute index 34, which is the byte after the token when delta is 0; 1 opens and 2
			// closes.
			datas[34] = 1;
		}else {
			datas[34] = 2;
		}
		return datas;
	}

	/**
	 * 获取返回的指纹列表
	 *
	 * @return 返回需要发送的数据包字节
	 */
	public static byte[] getFingerprintListDatas() {
		byte[] datas = init(34);
		datas[delta + 13] = (byte) (AppGetUserNumberAndUserListStatus & 0xFF); // 类型（静态）
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		return datas;
	}

	/**
	 * 添加一条指纹
	 *
	 * @param userName 用户名
	 */
	public static byte[] getAddUserDatas(String userName) {
		int userNameLen = userName.getBytes().length;
		// Example: a 3-byte name gives init(38), with the length 3 at byte 34 and the name at
		// bytes 35-37. getBytes uses the platform default charset.
		byte[] datas = init(35 + userNameLen);
		datas[delta + 13] = (byte) (AppGetAddUserStatus & 0xFF); // 类型（静态）
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		datas[delta + 34] = (byte) userNameLen; //用户名长度
		System.arraycopy(userName.getBytes(), 0, datas, delta + 35, userNameLen);
		return datas;
	}

	/**
	 * 更改指纹用户名
	 *
	 * @param userId 用户ID
	 * @param newName 新用户名
	 */
	public static byte[] getChangeUserNameDatas(String newName, int userId){
		int userNameLen = newName.getBytes().length;
		byte[] datas = init(36 + userNameLen);
		datas[delta + 13] = (byte) (AppGetChangeUserNameStatus & 0xFF); //类型
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		datas[delta + 34] = (byte) userId; //用户ID
		datas[delta + 35] = (byte) userNameLen; //用户名长度
		System.arraycopy(newName.getBytes(), 0, datas, delta + 36, userNameLen);
		return datas;
	}

	/**
	 * 删除一条用户数据的认证数据
	 *
	 * @param userId 用户ID
	 */
	public static byte[]  getDeleteUserDatas(byte userId){
		byte[] datas = init(35);
		datas[delta + 13] = (byte) (AppGetDeleteUserStatus & 0xFF); // 类型（静态）
		System.arraycopy(getToken(), 0, datas, delta + 14, 20);
		// Absolute index 34, which is the byte after the token when delta is 0.
		datas[34] = userId; // 用户id
		return datas;
	}

	/**
	 * 返回认证数据包
	 *
	 * @return 认证数据
	 */
	private static byte[] getToken() {
		// Puts a random int from 0 to 99999998 into bytes 16-19 of a 36-byte array, high byte
		// first, and hashes that array with MD5Util.MD5.
		SecureRandom r = new SecureRandom();
		final int seed = r.nextInt(99999999);

		// 密钥字节（占位）中间夹4字节随机数
		byte[] random = {0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				(byte) ((seed >> 24) & 0xFF), (byte) ((seed >> 16) & 0xFF), (byte) ((seed >> 8) & 0xFF), (byte) ((seed) & 0xFF),
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00
		};
		// 取md5串的第8-23位作为token
		String md5Str = MD5Util.MD5(random).substring(8, 24);
		byte[] tokenbyte = md5Str.getBytes();
		byte[] token = new byte[20];
		// The token holds the four random bytes, then the bytes of characters 8-23 of the MD5
		// string.
		System.arraycopy(random, 16, token, 0, 4);
		System.arraycopy(tokenbyte, 0, token, 4, tokenbyte.length);
		return token;
	}

}
