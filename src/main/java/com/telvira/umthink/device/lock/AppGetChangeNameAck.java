/*
 * Decodes a rename reply, which succeeds only when the first two payload bytes, delta+14 and
 * delta+15, are both zero.
 */
package com.telvira.umthink.device.lock;

/**
 * 修改用户名回复包
 */
public class AppGetChangeNameAck {

	public String did;
	public boolean isSuccess;

	public AppGetChangeNameAck(byte[] datas, String did, int delta) {
		this.did = did;
		if ((datas[delta + 14] | datas[delta + 15]) == 0){
			isSuccess = true;
		}else {
			isSuccess = false;
		}
	}
}
