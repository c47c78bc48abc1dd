/*
 * Builds a command 0xf2 frame carrying one config byte and a DID with a length prefix.
 */
package com.telvira.umthink.device.smartplug;

public class AppChangeAlarmConfig {
	byte data[];

	public AppChangeAlarmConfig(String DIDSrc,int ConfigInfo) {
		
		int DIDLen=DIDSrc.length();
		data = new byte[10+DIDLen];
		
		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3]=3;
		// Counts the bytes after index 4: for an 8-character DID the array is 18 long and this
		// byte is 13.
		data[4]=(byte) (5+DIDLen);
		data[5]=0;
		data[6]=0;
		data[7]=(byte)(0xf2);
		data[8]=(byte)(ConfigInfo);
		data[9]=(byte)(DIDLen);
		System.arraycopy(DIDSrc.getBytes(),0,data,10,DIDLen);
	}
	
	public byte[] getData(){
		return data;
	}
}
