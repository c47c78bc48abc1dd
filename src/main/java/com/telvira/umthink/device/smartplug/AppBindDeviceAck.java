/*
 * Parses a bind-acknowledge packet: a 4-byte big-endian protocol version, a one-byte length, a
 * one-byte flag and a two-byte command, followed by the passcode. result is true only when a
 * non-empty passcode fits inside the packet.
 */
package com.telvira.umthink.device.smartplug;

/**
 * 绑定模块的ACK（功能码0x07）：[8..9] 通行码长度（大端），[10..] 通行码。
 * 带回通行码即绑定成功。
 */
public class AppBindDeviceAck {
	int ProtocolVer;
	int VarLen;
	int Flag;
	int Cmd;
	int PasscodeLen;
	String Passcode;
	public boolean result;

	public AppBindDeviceAck(byte []RevData){

		// The masks remove sign extension, since Java bytes are signed.
		ProtocolVer = ((0xff000000&(RevData[0]<<24))|(0xff0000&(RevData[1]<<16))|(0xff00&(RevData[2]<<8))|(0xff&(RevData[3])));
		VarLen = (0xff&(RevData[4]));
		Flag = (0xff&(RevData[5]));
		Cmd = ((0xff00&(RevData[6]<<8))|(0xff&(RevData[7])));

		// 长度不足时视为失败
		if(RevData.length < 10){
			result = false;
			return;
		}
		PasscodeLen = ((0xff00&(RevData[8]<<8))|(0xff&(RevData[9])));
		// For example, a length of 0x0006 needs at least 16 bytes; shorter data sets result to
		// false.
		if(PasscodeLen > 0 && RevData.length >= 10 + PasscodeLen){
			// Decoded with the platform default charset.
			Passcode = new String(RevData, 10, PasscodeLen);
			result = true;
		}
		else{
			result = false;
		}
	}
}
