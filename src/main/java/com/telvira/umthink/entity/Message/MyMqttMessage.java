/*
 * MQTT event carrying a what code, the device id it concerns and an optional payload obj, left
 * null by the two-argument constructor.
 */
package com.telvira.umthink.entity.Message;

/**
 * mqtt消息实体类
 */

public class MyMqttMessage {
    public int what;
    public Object obj;
    public String did ;

    public MyMqttMessage(int what,String did) {
        this.what = what;
        this.did = did;
    }

    public MyMqttMessage(int what, Object obj,String did) {
        this.what = what;
        this.obj = obj;
        this.did = did;
    }
}
