/*
 * Decodes a fingerprint delete reply. It succeeds only when payload bytes delta+14 and delta+15
 * are both zero, since only then is their OR zero.
 */
package com.telvira.umthink.device.lock;

/**
 *	指纹删除回复包
 */
public class AppDeleteFingerprintStatusAck {
	public boolean isSuccess = false;
	public String did;

	public AppDeleteFingerprintStatusAck(byte[] datas, String did, int delta) {
		this.did = did;
		if ((datas[delta + 13 + 1] | datas[delta + 13 + 2]) == 0) {
			isSuccess = true;
		}else{
			isSuccess = false;
		}
	}

	public String getDeleteStatusMessage(){
		String message = "";
		if (isSuccess){
			message = "删除成功";
		}else {
			message = "删除失败";
		}
		return message;
	}
}
