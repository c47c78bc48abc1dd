/*
 * Parses a frame laid out like AppChangeAlarmConfig back into header fields, the config byte and
 * the DID string.
 */
package com.telvira.umthink.device.smartplug;

public class AppChangeAlarmConfigResolve {

	int ProtocolVer;
	public int VarLen;
	public int Flag;
	public int Cmd;
	public int ConfigInfo;
	public int DIDLen;
	public String DID;

	
	public AppChangeAlarmConfigResolve(byte[] RevData){
		ProtocolVer = ((0xff000000&(RevData[0]))|(0xff0000&(RevData[1]))|(0xff00&(RevData[2]))|(0xff&(RevData[3])));
		VarLen = (0xff&(RevData[4]));
		Flag = (0xff&(RevData[5]));
		Cmd = ((0xff00&(RevData[6]<<8))|(0xff&(RevData[7])));
		ConfigInfo = (0xff&(RevData[8]));
		DIDLen =  (0xff&(RevData[9]));
		// Caps the declared length at the bytes actually present after index 10: declared 12 in a
		// 15-byte array gives 5, so a short frame yields a shorter DID instead of an exception.
		DIDLen = Math.min(DIDLen, Math.max(0, RevData.length - 10));
		
		if(DIDLen==0){
			DID = "";
		}
		else{
			byte byteDeviceID[] = new byte[DIDLen];
			System.arraycopy(RevData,10,byteDeviceID,0,DIDLen);
			DID = new String(byteDeviceID);
		}
	}
	
}
