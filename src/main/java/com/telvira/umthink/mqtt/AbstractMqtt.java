package com.telvira.umthink.mqtt;

/**
 * Mqtt抽象类
 */
public abstract class AbstractMqtt implements IMqtt {

}
