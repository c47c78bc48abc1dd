/*
 * Reads the alarm status and count from bytes 14-15 and gets the device name for DID through
 * DatabaseUtil, using an empty name when DID is null or unknown.
 */
package com.telvira.umthink.device.smartplug;

import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.sql.DatabaseUtil;

public class AppGetAlarmInitiativeStatusAck {
	public int alarmStatus;
	public int alarmNumber;
	public String DID;
	public String deviceName;

	public AppGetAlarmInitiativeStatusAck(byte[] RevData,String DID) {
		// The byte is not masked, so a status byte of 0x80 or above becomes negative.
		alarmStatus = RevData[14];
		alarmNumber = (0xff & (RevData[15]));
		this.DID = DID;
		if(DID==null){
			deviceName="";
		}
		else{
			DeviceInfo device = DatabaseUtil.getDeviceInfo(DID);
			if(device!=null){
				this.deviceName = DatabaseUtil.getDeviceInfo(DID).getDeviceName();
			}
			else{
				this.deviceName="";
			}
		}
	}
}
