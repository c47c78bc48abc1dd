/*
 * Parses a login reply: result is true only when byte 8 is 0, and the header fields stay
 * package-private.
 */
package com.telvira.umthink.device.smartplug;

public class AppLoginDeviceAck {
	int ProtocolVer;
	int VarLen;
	int Flag;
	int Cmd;
	public boolean result;
		
	public AppLoginDeviceAck(byte []RevData){
					
		ProtocolVer = ((0xff000000&(RevData[0]))|(0xff0000&(RevData[1]))|(0xff00&(RevData[2]))|(0xff&(RevData[3])));
		VarLen = (0xff&(RevData[4]));
		Flag = (0xff&(RevData[5]));
		Cmd = ((0xff00&(RevData[6]<<8))|(0xff&(RevData[7])));

		
		if((0xff&(RevData[8]))==0){
			result = true;
		}
		else{
			result = false;
		}
	}
}
