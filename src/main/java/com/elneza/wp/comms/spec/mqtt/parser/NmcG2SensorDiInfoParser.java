/*
 * Copies a digital input's name and physical name from an identification payload onto that input
 * of a sensor held in DeviceData. items is the sensor sub-topic split on "/". For
 * "abc/channels/digitalInputs/2/identification", items[0] is the sensor id "abc" and items[3] is
 * the input id "2".
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DigitalInput;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorDiInfoParser {
    public static void parse(String[] items, JsonNode data, DeviceData deviceData) {
        if (ObjectUtil.isEmpty(data)) {
            return;
        }
        String sensorId = items[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId,deviceData.getSensors());
        if (Objects.isNull(sensor)) {
            return;
        }
        String diId = items[3];
        DigitalInput di = SensorUtils.findOrCreateDi(diId, sensor);
        // If "name" or "physicalName" is missing, get returns null and this line throws; the
        // exception goes to the caller.
        di.setName(data.get("name").asText());
        di.setPhysicalName(data.get("physicalName").asText());
    }
}
