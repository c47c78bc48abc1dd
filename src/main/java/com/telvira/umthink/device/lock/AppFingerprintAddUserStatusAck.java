/*
 * Decodes each step of adding a fingerprint: a user ID, a progress status and a result code, each
 * turned into a message string.
 */
package com.telvira.umthink.device.lock;

/**
 *	添加指纹回复包
 */
public class AppFingerprintAddUserStatusAck {

	public int userId;
	public byte status;
	public int result;
	public String did;

	public AppFingerprintAddUserStatusAck(byte[] datas, String did, int delta) {
		this.did = did;
		userId = datas[delta + 13 + 1];
		status = datas[delta + 13 + 2];
		// Both bytes are sign-extended before the OR, so the mask brings the result back to 0-255.
		// Example: 0xFF and 0x00 give -1, which masks to 255 and reads as failure.
		result = (datas[delta + 13 + 3] | datas[delta + 13 + 4]) & 0xFF;
	}
//0xFF---添加失败；0x00---添加成功；0x01---录入超时

	/**
	 *
	 * @return 录入指纹回复包返回的状态信息
	 */
	public String getResultMessage(){
		String message = "";
		switch (result) {
			case 0:
				message = "成功";
				break;
			case 255:
				message = "失败";
				break;
			case 1:
				message = "超时";
				break;
			default:
				message = "超时";
				break;
		}
		return message;
	}

	/**
	 *
	 * @return  录入指纹的过程信息
	 */
	public String getStatusMessage(){
		String message = "";
		switch (status) {
			case 0:
				message = "采集完成";
				break;
			case 1:
				message = "第一次采集";
				break;
			case 2:
				message = "第二次采集";
				break;
			case -16://-16就是0xF0
				message = "开始添加指纹";
				break;
			default:
				message = "开始采集";
				break;
		}
		return message;
	}


}
