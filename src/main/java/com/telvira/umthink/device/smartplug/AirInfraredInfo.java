/*
 * Carries one air-conditioner infrared code entry: a brand code, four integer settings (model,
 * temperature, sweep, air volume) and the code string, set through the constructor or setters and
 * read back unchanged.
 */
package com.telvira.umthink.device.smartplug;

public class AirInfraredInfo {
    /**
     * 品牌代码
     */
    private String BrandCode;
    /**
     * 机型
     */
    private int Model;
    /**
     * 温度
     */
    private int Temp;
    /**
     * 扫风
     */
    private int Swept;
    /**
     * 风量
     */
    private int AirVolume;
    /**
     * 红外码
     */
    private String InfraredCode;
	
	/**
	 * Leaves the four ints at 0 and both strings null until the setters run.
	 */
	public AirInfraredInfo() {

	}
	/**
	 * The four int parameters share one type, so passing them in the wrong order still compiles
	 * but stores values in the wrong fields.
	 */
	public AirInfraredInfo(String brandCode, int model, int temp, int swept, int airVolume, String infraredCode) {
		this.BrandCode = brandCode;
		this.Model = model;
		this.Temp = temp;
		this.Swept = swept;
		this.AirVolume = airVolume;
		this.InfraredCode = infraredCode;

	}
	
	public String getBrandCode() {
		return BrandCode;
	}
	public void setBrandCode(String brandCode) {
		BrandCode = brandCode;
	}
	public int getModel() {
		return Model;
	}
	public void setModel(int model) {
		Model = model;
	}
	public int getTemp() {
		return Temp;
	}
	public void setTemp(int temp) {
		Temp = temp;
	}
	public int getSwept() {
		return Swept;
	}
	public void setSwept(int swept) {
		Swept = swept;
	}
	public int getAirVolume() {
		return AirVolume;
	}
	public void setAirVolume(int airVolume) {
		AirVolume = airVolume;
	}
	public String getInfraredCode() {
		return InfraredCode;
	}
	public void setInfraredCode(String infraredCode) {
		InfraredCode = infraredCode;
	}
	
}
