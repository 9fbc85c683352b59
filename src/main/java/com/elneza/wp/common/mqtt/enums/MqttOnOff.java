package com.elneza.wp.common.mqtt.enums;

/**
 * @ClassName MqttOnOff
 * @Description mqtt上下线
 */

public enum MqttOnOff {

    /**
     * 上线
     */
    online,
    /**
     * 下线
     */
    offline
}
