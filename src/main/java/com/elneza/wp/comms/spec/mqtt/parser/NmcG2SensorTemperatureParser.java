/*
 * Reads the "current" reading from a sensor temperature measures payload and converts it with
 * TemperatureConvertUtils.kelvinToCelsius. The result is stored as the temperature of the sensor
 * whose id is items[0].
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.utils.TemperatureConvertUtils;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorTemperatureParser {
    public static void parse(String[] items, JsonNode data, DeviceData deviceData) {
        if (ObjectUtil.isEmpty(data)) {
            return;
        }
        String sensorId = items[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId,deviceData.getSensors());
        if (Objects.isNull(sensor)) {
            return;
        }
        // Failures are logged at debug level with the device alias and leave the stored
        // temperature unchanged. One example is a missing "current" key, which makes get return
        // null.
        try {
            float value = data.get("current").floatValue();
            float c = TemperatureConvertUtils.kelvinToCelsius(value);
            sensor.setSensorTemperature(c);
        } catch (Exception e){
            log.debug(deviceData.getAssetDeviceDao().getAlias() + " parse Temperature error: " + e.getMessage());
        }
    }
}
