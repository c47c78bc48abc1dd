/*
 * Parses a reply laid out like AppLoginVerification into header fields and the device ID string
 * that follows the length byte at index 8.
 */
package com.telvira.umthink.device.smartplug;

public class AppLoginVerificationResolve {
	int ProtocolVer;
	public int VarLen;
	public int Flag;
	public int Cmd;
	public int DeviceIDLen;
	public String DeviceID;
	
	public AppLoginVerificationResolve(byte[] RevData){
		
		ProtocolVer = ((0xff000000&(RevData[0]))|(0xff0000&(RevData[1]))|(0xff00&(RevData[2]))|(0xff&(RevData[3])));
		VarLen = (0xff&(RevData[4]));
		Flag = (0xff&(RevData[5]));
		Cmd = ((0xff00&(RevData[6]<<8))|(0xff&(RevData[7])));
		DeviceIDLen = (0xff&(RevData[8]));
		// Caps the length at the bytes present after index 9: declared 20 in a 14-byte array gives
		// 5. At least 9 bytes are still required.
		DeviceIDLen = Math.min(DeviceIDLen, Math.max(0, RevData.length - 9));
		
		if(DeviceIDLen==0){
			DeviceID = "";
		}
		else{
			byte byteDeviceID[] = new byte[DeviceIDLen];
			System.arraycopy(RevData,9,byteDeviceID,0,DeviceIDLen);
			DeviceID = new String(byteDeviceID);
		}
	}
	
}
