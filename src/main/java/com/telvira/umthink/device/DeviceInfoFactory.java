/*
 * Turns one flat set of device fields into a LockInfo or a SmartPlugInfo. It chooses by the
 * product key's last character, using the same "4" rule that DeviceInfo.setProduceKey uses to set
 * the type.
 */
package com.telvira.umthink.device;

import com.telvira.umthink.device.smartplug.SmartPlugInfo;

public class DeviceInfoFactory {
    public static DeviceInfo getDeviceInfo(String did,String deviceName,String ip,String macAdd,String productKey,int passcodeLen,
                                 String passcode,int isConnected, String userID, String device_group, String brand_code, int timing_switch,
                                 int timingopen_hour, int timingopen_minute, int timingoff_hour, int timingoff_minute, int timing_weeks,
                                 int relateddevice_switch, int open_switch, int open_model, int open_color, int open_lightness, String device_ip){
        // A null or empty productKey throws here, before any object is built.
        String keySuffix = productKey.substring(productKey.length() - 1, productKey.length());
        if (keySuffix.equals("4")) {
            // A lock gets only the ID, name, ip, key, user ID and group; the passcode, MAC, timing
            // and light arguments are not used in this branch. setProduceKey also sets the type to
            // TYPE_LOCK.
            LockInfo lockInfo = new LockInfo();
            lockInfo.setDID(did);
            lockInfo.setDeviceName(deviceName);
            lockInfo.setDeviceIP(ip);
            lockInfo.setProduceKey(productKey);
            lockInfo.setUserID(userID);
            lockInfo.setDevice_group(device_group);
            return lockInfo;
        }else {
            return new SmartPlugInfo(did, deviceName, ip, macAdd, productKey, passcodeLen,passcode, isConnected,
                    userID, device_group, brand_code, timing_switch, timingopen_hour, timingopen_minute,
                    timingoff_hour, timingoff_minute, timing_weeks, relateddevice_switch, open_switch, open_model, open_color, open_lightness, device_ip);
        }
    }
}
