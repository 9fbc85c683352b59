/*
 * Copies the serial number, model and name from a sensor identification payload onto the Sensor
 * whose id equals items[0], the first segment of the split sub-topic.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorInfoParser {
    public static void parse(String[] items, JsonNode data, DeviceData deviceData) {
        if (ObjectUtil.isEmpty(data)) {
            return;
        }
        String sensorId = items[0];
        // A direct search of the sensor list runs first. Only when it finds nothing is
        // SensorUtils.findOrCreateSensor called, and a null from that call ends parsing.
        Sensor sensor = StreamUtils.findFirstValue(deviceData.getSensors(), v -> v.getId().equals(sensorId));
        if (Objects.isNull(sensor)) {
            sensor = SensorUtils.findOrCreateSensor(sensorId,deviceData.getSensors());
            if (Objects.isNull(sensor)) {
                return;
            }
        }
        // A missing key makes get return null and throws; nothing in this method catches it.
        sensor.setSensorSerialNumber(data.get("serial").asText());
        sensor.setSensorModel(data.get("model").asText());
        sensor.setSensorName(data.get("name").asText());
    }
}
