/*
 * Device record holding an MQTT-link flag, group, LAN IP, name, type, ID, product key and owner
 * ID. The type has no setter and comes from the product key. setProduceKey checks the key's last
 * character and sets TYPE_LOCK for "4" and TYPE_SMARTPLUG for anything else.
 */
package com.telvira.umthink.device;

public class DeviceInfo {
    public static final int TYPE_SMARTPLUG = 1003;
    public static final int TYPE_LOCK = 1004;

    // true:已建立和mqtt服务器的通道
    // false:未建立和mqtt服务器的通道
    protected boolean Connect2Mqtt;

    // 主题所在的组组名
    protected String device_group;

    // 设备的局域网IP
    protected String DeviceIP;

    // 设备的名字
    protected String DeviceName;

    // 设备的类型
    protected int deviceType;

    // 设备ID号
    protected String DID;

    // 产品key
    protected String ProduceKey;

    // 设备所属用户的ID号
    protected String UserID;

    /**
     * Leaves deviceType at 0 until setProduceKey is called.
     */
    public DeviceInfo() {
        super();
    }

    public DeviceInfo(boolean connect2Mqtt, String device_group, String deviceIP, String deviceName, int deviceType, String DID, String produceKey, String userID) {
        Connect2Mqtt = connect2Mqtt;
        this.device_group = device_group;
        DeviceIP = deviceIP;
        DeviceName = deviceName;
        this.deviceType = deviceType;
        this.DID = DID;
        // This runs after deviceType is assigned, so the key overrides the deviceType argument. A
        // key ending in "4" gives 1004 even if 1003 was passed.
        setProduceKey(produceKey);
        UserID = userID;
    }

    public boolean isConnect2Mqtt() {
        return Connect2Mqtt;
    }

    public void setConnect2Mqtt(boolean connect2Mqtt) {
        Connect2Mqtt = connect2Mqtt;
    }

    public String getDevice_group() {
        return device_group;
    }

    public void setDevice_group(String device_group) {
        this.device_group = device_group;
    }

    public String getDeviceIP() {
        return DeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        DeviceIP = deviceIP;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDID() {
        return DID;
    }

    public void setDID(String DID) {
        this.DID = DID;
    }

    public String getProduceKey() {
        return ProduceKey;
    }

    /**
     * Example: "AB4" gives TYPE_LOCK (1004) and "AB7" gives TYPE_SMARTPLUG (1003). A null key
     * throws NullPointerException, and a key with no characters makes substring throw.
     */
    public void setProduceKey(String produceKey) {
        ProduceKey = produceKey;
        if(ProduceKey.substring(ProduceKey.length() - 1, ProduceKey.length()).equals("4")){
            deviceType = TYPE_LOCK;
        }else{
            deviceType = TYPE_SMARTPLUG;
        }
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }


}
