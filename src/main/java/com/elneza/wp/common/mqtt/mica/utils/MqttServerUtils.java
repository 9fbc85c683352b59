/*
 * Starts or stops the MqttServer bean from the Spring context and returns the boolean result of
 * its start or stop call.
 */
package com.elneza.wp.common.mqtt.mica.utils;

import cn.hutool.extra.spring.SpringUtil;

import org.dromara.mica.mqtt.core.server.MqttServer;

/**
 * broker 工具类
 */
public class MqttServerUtils {
    /**
     * 启动 mica-mqtt broker
     */
    public static boolean startServer() {
        return SpringUtil.getBean(MqttServer.class).start();
    }

    /**
     * 停止 mica-mqtt broker
     */
    public static boolean stopServer() {
        return SpringUtil.getBean(MqttServer.class).stop();
    }
}
