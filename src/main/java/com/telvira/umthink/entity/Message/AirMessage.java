/*
 * Immutable event that carries an air conditioner's mode, power flag and temperature; the values
 * are fixed at construction.
 */
package com.telvira.umthink.entity.Message;

/**
 * 空调状态变化的消息实体类
 */
public class AirMessage {
    private int model;
    private boolean isOn;
    private int temp;

    public AirMessage(int model, boolean isOn, int temp) {
        this.model = model;
        this.isOn = isOn;
        this.temp = temp;
    }

    public int getModel() {
        return model;
    }

    public boolean isOn() {
        return isOn;
    }

    public int getTemp() {
        return temp;
    }
}
