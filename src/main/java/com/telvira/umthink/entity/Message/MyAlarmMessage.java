/*
 * Alarm event with a what code. The constructor taking a Paho ClientComms always sets what to 1
 * and keeps the client reference.
 */
package com.telvira.umthink.entity.Message;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * 闹钟消息类
 */

public class MyAlarmMessage {
    public int what;
    public ClientComms coms;
    public MyAlarmMessage(int what) {
        this.what = what;
    }

    public MyAlarmMessage(ClientComms coms) {
        this.what = 1;
        this.coms = coms;
    }
}
