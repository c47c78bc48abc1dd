/*
 * Holds process-wide settings and shared networking objects as static fields that other classes
 * read and assign directly.
 */
package com.telvira.umthink.params;

import com.telvira.umthink.mqtt.MyMqtt;
import com.telvira.umthink.net.udp.ReceiveDataHandle;
import com.telvira.umthink.net.udp.ReceivePoolUDP;
import com.telvira.umthink.net.udp.SendPoolUDP;

public class AppVariant {

    public static final String MqttHost = "tcp://cloud-host.example:61613";
    public static int VersionCode = 1;
    public static final int SearchWifiMaxTimes = 3;
    public static int SimpleConifgMaxSecond = 100;
    public static final int TCPHearberMaxInterval = 5;
    public static boolean isChinese = true;
    /**
     * The device and the app listen on different UDP ports, 12414 and 2415, and the device's TCP
     * server uses 12416.
     */
    public static final int DeviceUDPListeningPort = 12414;
    public static final int AppUDPListeningPort = 2415;
    public static final int DeviceTCPServerPort = 12416;
    public static final int MaxResendCount = 90;
    public static final int MessageLength = 1024;

    /**
     * The three UDP objects and the MQTT client start null, so other code must assign them before
     * use; every reader then shares the same instance.
     */
    public static ReceivePoolUDP umReceivePoolUdp;

    public static SendPoolUDP umSendPoolUdp;

    public static ReceiveDataHandle umReceiveDataHandle;

    public static MyMqtt myMqtt;

}
