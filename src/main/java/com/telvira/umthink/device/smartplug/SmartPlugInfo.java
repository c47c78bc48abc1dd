/*
 * Holds a smart plug's record on top of DeviceInfo: identity from a parsed search reply or a full
 * field list, plus timer, linked-device and open settings. Most getters and setters pass fields
 * straight through, but the alarm frequency, level and threshold accessors reuse open_color,
 * open_lightness and the middle bits of open_model, so each of those pairs shares one store.
 */
package com.telvira.umthink.device.smartplug;

import com.telvira.umthink.activity.lock.LockManagerActivity;
import com.telvira.umthink.device.DeviceInfo;

import java.util.Arrays;

public class SmartPlugInfo extends DeviceInfo{

    /**
     * Stays null until setPassCode runs, and getPassCode then returns an empty string.
     */
    protected byte[] PassCode=null; //设备登陆密码
    protected byte[] MacAddress;
	protected int  FirmwareVer;
	protected int	PassCodeLen;
	protected int	timing_switch;
	protected int	timingopen_hour;
	protected int	timingopen_minute;
	protected int   timingoff_hour;
	protected int	timingoff_minute;
	protected int	timing_weeks;
	protected int 	relateddevice_switch;
	protected int	open_switch;
	/**
	 * Both start at -1 rather than 0; open_model also carries the threshold in bits 2 to 5, so
	 * with -1 getThreshold returns 10.
	 */
	protected int	open_model = -1;
	protected int	open_color = -1;
	protected int	open_lightness;
	protected String 	brand_code;

	public SmartPlugInfo(){
	}

    /**
     * Copies identity from a parsed search reply; byte arrays become strings with the platform
     * default charset, and the firmware value is the single version byte from the reply.
     */
    public SmartPlugInfo(AppSearchWifiAck data){
		this.DeviceIP = data.IP;
		this.DID      = new String(data.DID.clone());
		this.MacAddress = data.MacAdd.clone();
	    this.FirmwareVer = data.FirewareVer;
	    this.ProduceKey = new String(data.ProductKey.clone());
	}
	/**
	 * Text arguments are stored as bytes via getBytes, so macaddress and passcode must be
	 * non-null; Connect2Mqtt always starts false.
	 */
	public SmartPlugInfo(String did, String device_name, String ip, String macaddress, String producekey, int passCodeLen, String passcode, int connect, String userid, String device_group, String brand_code,
			 int timing_switch, int timingopen_hour, int timingopen_minute, int timingoff_hour, int timingoff_minute, int timing_weeks, int relateddevice_switch,
			 int open_switch, int open_model, int open_color, int open_lightness, String device_ip) {
		this.setDID(did);
		this.setDeviceName(device_name);
		// This value is replaced by device_ip at the end of the constructor, so the object keeps
		// device_ip.
		this.DeviceIP = ip;
		this.setMacAddress(macaddress);
		this.setProduceKey(producekey);
		this.PassCodeLen = passCodeLen;
		this.setPassCode(passcode);
		this.setUserID(userid);
		this.setDevice_group(device_group);
		this.setBrandCode(brand_code);
		this.timing_switch = timing_switch;
		this.timingopen_hour = timingopen_hour;
		this.timingopen_minute = timingopen_minute;
		this.timingoff_hour = timingoff_hour;
		this.timingoff_minute = timingoff_minute;
		this.timing_weeks = timing_weeks;
		this.relateddevice_switch = relateddevice_switch;
		this.open_switch = open_switch;
		this.open_model = open_model;
		this.open_color = open_color;
		this.open_lightness = open_lightness;
		this.DeviceIP=device_ip;
		this.Connect2Mqtt =false;
	}

	//获取设备组号
	@Override
	public String  getDevice_group(){
		// A null group reads back as "-1".
		return this.device_group != null ? this.device_group : "-1";
	}
	@Override
	public void setDevice_group(String device_group){
		this.device_group = device_group;
	}

	@Override
	public String getDeviceIP() {
		return this.DeviceIP;
	}

	@Override
	public void setDeviceIP(String ip) {
		this.DeviceIP = ip;
	}

    /**
     * Decodes the stored bytes with the platform default charset.
     */
    public String getPassCode(){
		return PassCode ==null ? "" :new String(PassCode);
    }

	public void setPassCode(String passCode) {
		this.PassCode = passCode.getBytes();
	}
	public String getMacAddress() {
		// Throws NullPointerException when no MAC has been set, as after the no-argument
		// constructor.
		return new String(MacAddress);
	}

	public void setMacAddress(String macAddress) {
		this.MacAddress = macAddress.getBytes();
	}
	public int getFirmwareVer() {
		return FirmwareVer;
	}

	public void setFirmwareVer(int firmwareVer) {
		FirmwareVer = firmwareVer;
	}

	public int getPassCodeLen() {
		return PassCodeLen;
	}

	public void setPassCodeLen(int passCodeLen) {
		PassCodeLen = passCodeLen;
	}
	public int getTiming_switch() {
		return timing_switch;
	}

	public void setTiming_switch(int timing_switch) {
		this.timing_switch = timing_switch;
	}
	public int getTimingopen_hour() {
		return timingopen_hour;
	}

	public void setTimingopen_hour(int timingopen_hour) {
		this.timingopen_hour = timingopen_hour;
	}
	public int getTimingopen_minute() {
		return timingopen_minute;
	}
	public void setTimingopen_minute(int timingopen_minute) {
		this.timingopen_minute = timingopen_minute;
	}
	public int getTimingoff_hour() {
		return timingoff_hour;
	}
	public void setTimingoff_hour(int timingoff_hour) {
		this.timingoff_hour = timingoff_hour;
	}
	public int getTimingoff_minute() {
		return timingoff_minute;
	}

	public void setTimingoff_minute(int timingoff_minute) {
		this.timingoff_minute = timingoff_minute;
	}

	public int getTiming_weeks() {
		return timing_weeks;
	}

	public void setTiming_weeks(int timing_weeks) {
		this.timing_weeks = timing_weeks;
	}
	public int getRelateddevice_switch() {
		return relateddevice_switch;
	}
	public void setRelateddevice_switch(int relateddevice_switch) {
		this.relateddevice_switch = relateddevice_switch;
	}
	public int getOpen_switch() {
		return open_switch;
	}
	public void setOpen_switch(int open_switch) {
		this.open_switch = open_switch;
	}
	public int getOpen_model() {
		return open_model;
	}
	public void setOpen_model(int open_model) {
		this.open_model = open_model;
	}
	public int getOpen_color() {
		return open_color;
	}
	public void setOpen_color(int open_color){
		this.open_color = open_color;
	}
	public int getOpen_lightness() {return open_lightness;}
	public void setOpen_lightness(int open_lightness) {
		this.open_lightness = open_lightness;
	}
	public String getBrandCode() {return brand_code;}
	public void setBrandCode(String brand_code) {
		this.brand_code = brand_code;
	}



	/**
	 * Alarm frequency shares storage with open_color, so setting either one changes both getters.
	 */
	public int getAlarmFrequency(){
		return open_color;
	}

	public void setAlarmFrequency(int alarmfrequency){
		this.open_color = alarmfrequency;
	}

	/**
	 * Level shares storage with open_lightness.
	 */
	public int getLevel(){
		return open_lightness;
	}

	public void setLevel( int triggerLevel){
		this.open_lightness = triggerLevel;
	}

	public int getThreshold(){
		// Takes bits 2 to 5 of open_model (0 to 15) and clamps them to 1..10; for example,
		// open_model 27 (0x1B) gives 0x18 >> 2 = 6.
		byte ret = (byte)(( 0x3c&open_model ) >> 2 );

		if(ret < 1) ret =1;
		if(ret > 10) ret =10;
		return ret;
	}

	public void setThreshold(int threshold){
		// Keeps only the low two bits of open_model and places the threshold, shifted left by two,
		// above them, dropping every other earlier bit; for example, open_model -1 and threshold 5
		// give 3 | 20 = 23.
		this.open_model = (( 0x03 & open_model ) | (byte)(( threshold & 0xff ) << 2 ) )  ;
	}

	@Override
	public String toString() {
		// The pass code and MAC are printed as byte arrays, not as text.
		return "设备信息 [链接2mqtt="+Connect2Mqtt+", 设备IP=" + DeviceIP + ", 设备名=" + DeviceName
				+ ", PassCode=" + Arrays.toString(PassCode)
				+ ", PassCodeLen=" + PassCodeLen + ", DID=" + getDID()
				+ ", MacAddress=" + Arrays.toString(MacAddress)
				+ ", FirmwareVer=" + FirmwareVer + ", ProduceKey="+ProduceKey
				+ ", UserID="+ UserID+", device_group="+ device_group
				+", timing_switch="+timing_switch +", timingopen_hour="+timingopen_hour+
				", timingopen_minute="+timingopen_minute +", timingoff_hour="+ timingoff_hour+", timingoff_minute="+timingoff_minute+
				", timing_weeks="+timing_weeks+", relateddevice_switch="+relateddevice_switch+", open_switch="+open_switch+
				", open_model="+open_model+", open_color="+open_color+", open_lightness="+open_lightness +", brand_code="+brand_code+"]";
	}

}
