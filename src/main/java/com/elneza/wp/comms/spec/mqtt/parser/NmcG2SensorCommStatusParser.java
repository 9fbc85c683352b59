/*
 * Sets a sensor's communication status from its state field, creating the sensor when needed. The
 * sensor id is taken from the first topic segment.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorCommStatusParser {
	public static void parse(String[] topicItems, JsonNode data, DeviceData deviceData) {
		if(ObjectUtil.isEmpty(data)) return;
        String sensorId = topicItems[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId, deviceData.getSensors());
        if(Objects.isNull(sensor)) return;
        // Only the exact text "ok" gives status 2; any other state gives 1.
        if("ok".equals(data.get("state").asText())) {
        	sensor.setSensorCommStatus(2);
        }else {
        	sensor.setSensorCommStatus(1);
        }
	}
}
