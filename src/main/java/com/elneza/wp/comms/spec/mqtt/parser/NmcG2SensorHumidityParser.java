/*
 * Reads the "current" value from a sensor humidity measures payload and runs it through
 * DataConvertUtils.convertValue as FLOAT with argument 1. The resulting Float is stored as the
 * humidity of the sensor whose id is items[0].
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorHumidityParser {
    public static void parse(String[] items, JsonNode data, DeviceData deviceData) {
        if (ObjectUtil.isEmpty(data)) {
            return;
        }
        String sensorId = items[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId,deviceData.getSensors());
        if (Objects.isNull(sensor)) {
            return;
        }
        // Any failure in this block is only logged at debug level with the device alias, and the
        // sensor's previous humidity stays as it was. Examples are a missing "current" key, where
        // get returns null, or a conversion result that is not a Float.
        try {
            float value = data.get("current").floatValue();
            Float humidityValue = (Float) DataConvertUtils.convertValue(value, DataType.FLOAT, 1);
            sensor.setSensorHumidity(humidityValue);
        } catch (Exception e){
            log.debug(deviceData.getAssetDeviceDao().getAlias() + " parse Humidity error: " + e.getMessage());
        }
    }
}
