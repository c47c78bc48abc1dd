/*
 * Decodes an alarm status reply from bytes 14-17, and also from bytes 18-19 when the reply is
 * exactly 20 bytes long.
 */
package com.telvira.umthink.device.smartplug;

public class AppGetAlarmQueryStatusAck {
	public boolean onOff;
	public int level;
	public int alarmStatus;
	public int alarmNumber;
	public int alarmWorkMode;
	public int alarmThreshold;
	public String DID;
	private byte[] RSSI = { (byte) 0xff, (byte) 0xf6, (byte) 0xec, (byte) 0xe2, (byte) 0xd8,
			(byte) 0xce, (byte) 0xc4, (byte) 0xba, (byte) 0xb0, (byte) 0xa6 };

	public AppGetAlarmQueryStatusAck(byte[] RevData,String DID) {
		if (RevData[14] == 1) {
			onOff = true;
		} else {
			onOff = false;
		}
		level = (0xff & (RevData[15]));
		alarmStatus = RevData[16];
		alarmNumber = (0xff & (RevData[17]));
		// Any other length leaves alarmWorkMode and alarmThreshold at 0.
		if(RevData.length==20){
			alarmWorkMode =  (0xff&(RevData[18]));
			alarmThreshold = convertRSSI2Threshold(RevData[19]);
		}
		this.DID = DID;
	}

	/**
	 * Compares signed bytes and returns i+1 for the first adjacent pair with RSSI[i] >= rssi >
	 * RSSI[i+1], or 10 when no pair matches, so results run from 1 to 10.
	 */
	private int convertRSSI2Threshold(byte rssi) {
		int i=0;
		int rst=10;
		for(i=0;i<=8;i++){
			if(RSSI[i]>=rssi&&RSSI[i+1]<rssi){
				rst=i+1;
				break;
			}
		}
		return rst;
	}
}
