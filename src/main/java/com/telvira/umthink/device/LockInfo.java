/*
 * Lock record that adds a bluetooth status code and a power level, both starting at 0, to the
 * DeviceInfo fields.
 */
package com.telvira.umthink.device;

public class LockInfo extends DeviceInfo{
	private int status_bluetooth;

	public void setStatus_bluetooth(int status_bluetooth) {
		this.status_bluetooth = status_bluetooth;
	}

	public int getStatus_bluetooth() {
		return status_bluetooth;
	}

	private int powerLevel = 0;

	public int getPowerLevel() {
		return powerLevel;
	}

	/**
	 * 设置电量
	 */
	public void setPowerLevel(int powerLevel) {
		this.powerLevel = powerLevel;
	}
}
