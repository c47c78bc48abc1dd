/*
 * Builds a command 0xf1 frame carrying the phone ID after a one-byte length, so lengths above 255
 * wrap in byte 8; byte 4 counts the 4+length bytes after it.
 */
package com.telvira.umthink.device.smartplug;

public class AppLoginVerification {
	byte data[];
	public AppLoginVerification(String PhoneId){
		int PhoneIdLen = PhoneId.length();
		data = new byte[9+PhoneIdLen];
		
		data[0]=0;
		data[1]=0;
		data[2]=0;
		data[3]=3;
		data[4]=(byte)(4+PhoneIdLen);
		data[5]=0;
		data[6]=0;
		data[7]=(byte) 0xf1;
		data[8]=(byte) PhoneIdLen;
		System.arraycopy(PhoneId.getBytes(),0,data,9,PhoneIdLen);
	}
	
	public byte[] getData(){
		return data;
	}
}
