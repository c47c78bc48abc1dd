/*
 * Decodes a lock status reply into public fields and turns each code into a display string. It
 * uses the outgoing packets' layout, in which delta is the caller's length-field offset and the
 * payload starts at delta+14.
 */
package com.telvira.umthink.device.lock;

/**
 *	锁控制状态回复包
 */

public class AppControlLockAck {
	public int status_bluetooth;
	public int status_power;
	public int statuc_securityMode;
	public boolean isOpen;
	public String did;

	public AppControlLockAck(byte[] datas, String did, int delta) {
		// Payload order is bluetooth, open flag (1 means open), power, then security mode. These
		// are signed bytes, so codes of 0x80 and above read as negative and fall to each switch's
		// default.
		this.status_bluetooth = datas[delta + 13 + 1];
		isOpen = datas[delta + 13 + 2] == 1;
		this.status_power = datas[delta + 13 + 3];
		statuc_securityMode = datas[delta + 13 + 4];
		this.did = did;
	}

	/**
	 * 0：电量状态正常； 1：剩余20天 ；2：剩余10天 ；3：剩余3天
	 */
	public String getPowerMessage() {
		String message = "";
		switch (status_power) {
		case 0:
			message = "正常";
			break;
		case 1:
			message = "剩余20天";
			break;
		case 2:
			message = "剩余10天";
			break;
		case 3:
			message = "剩余3天";
			break;
		default:
			message = "正常";
			break;
		}
		return message;
	}


	public String getBluetoothMessage(){
		String message = "";
		switch (status_bluetooth) {
			case 1:
				message = "可用";
				break;
			case 2:
				message = "不可用";
				break;
			case 3:
				message = "未配对";
				break;
			default:
				message = "不可用";
				break;
		}
		return message;
	}

	public String getOpenMessage() {
		String message = "";

		if (isOpen) {
			message = "开";
		} else {
			message = "关";
		}
		return message;
	}

	public String getSecurityMessage() {
		String message = "";

		if (statuc_securityMode == 0) {
			message = "正常";
		} else {
			message = "指纹重复报警";
		}
		return message;
	}

}
