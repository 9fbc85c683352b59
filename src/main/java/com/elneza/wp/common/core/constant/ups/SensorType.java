package com.elneza.wp.common.core.constant.ups;

/**
 * Sensor types of a PDU, compared by name with the sensorType data tag.
 */
public enum SensorType {
    TempHumid,
    Door,
    Water,
    Smoke,
    Infrared
}
