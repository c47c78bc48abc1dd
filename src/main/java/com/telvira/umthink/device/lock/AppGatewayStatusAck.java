/*
 * Decodes a gateway status reply, which succeeds only when payload bytes delta+14 and delta+15 are
 * both zero.
 */
package com.telvira.umthink.device.lock;

/**
 *	网关状态回复包
 */
public class AppGatewayStatusAck {
	public boolean isSuccess;
	public String did;

	public AppGatewayStatusAck(byte[] datas, String did, int delta) {
		if ((datas[delta + 13 + 1] | datas[delta + 13 + 2]) ==0){
			isSuccess = true;
		}else {
			isSuccess = false;
		}

		this.did = did;
	}


}
