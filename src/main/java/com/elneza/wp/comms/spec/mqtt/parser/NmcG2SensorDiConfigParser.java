/*
 * Applies one digital input's configuration to a sensor, creating the sensor and input when
 * needed. The sensor id is taken from topic segment 0 and the input id from segment 3.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DigitalInput;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.constant.ups.DigitalInputState;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2SensorDiConfigParser {
	public static void parse(String[] topicItems, JsonNode data, DeviceData deviceData) {
		if(ObjectUtil.isEmpty(data)) return;
        String sensorId = topicItems[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId, deviceData.getSensors());
        if(Objects.isNull(sensor)) return;
        String diId = topicItems[3];
        DigitalInput di = SensorUtils.findOrCreateDi(diId, sensor);
        if(Objects.isNull(di)) return;
        // The enabled and activeLow fields must both be present, because calling asBoolean on a
        // missing field throws.
        di.setEnable(data.get("enabled").asBoolean());
        di.setActiveLow(data.get("activeLow").asBoolean());
        // A disabled input is forced to the notUsed state. An enabled input keeps its previous
        // state.
        if(!di.getEnable()) {
        	di.setState(DigitalInputState.notUsed.getId());
        }
	}
}
