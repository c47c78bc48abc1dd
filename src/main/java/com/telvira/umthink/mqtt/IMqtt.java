package com.telvira.umthink.mqtt;

/**
 * Mqtt接口
 * 提供初始化，重连，停止，订阅，连接 操作
 */
public interface IMqtt {

    /**
     * 初始化Mqtt
     *
     * @return 初始化结果
     */
    boolean initClient();

    /**
     * 重连
     *
     * @return 重连结果
     */
    boolean reconnect();

    /**
     * 停止服务
     */
    void stop();


    /**
     * 订阅设备
     *
     * @return 订阅结果
     */
    boolean subscribe();

    /**
     * 连接Mqtt
     *
     * @return 连接结果
     */
    boolean connect();

}
