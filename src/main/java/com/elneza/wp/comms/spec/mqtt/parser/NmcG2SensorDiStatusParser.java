/*
 * Turns a digital input's "active" flag into a DigitalInputState id, taking the input's active-low
 * setting into account. The sensor and input are found from the split sub-topic, as for
 * identification: items[0] is the sensor id and items[3] is the input id.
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
public class NmcG2SensorDiStatusParser {
    public static void parse(String[] items, JsonNode data, DeviceData deviceData) {
        if (ObjectUtil.isEmpty(data)) {
            return;
        }
        String sensorId = items[0];
        Sensor sensor = SensorUtils.findOrCreateSensor(sensorId,deviceData.getSensors());

        String diId = items[3];
        DigitalInput di = SensorUtils.findOrCreateDi(diId, sensor);
        if (Objects.isNull(di)) {
            return;
        }
        // A payload without "active" makes get return null, so this line throws and the exception
        // is left to the caller.
        Boolean isActive = data.get("active").asBoolean();
        // A null activeLow counts as active-high.
        boolean isActiveLow = di.getActiveLow() == null ? false : di.getActiveLow();
        // Active and active-low gives openWithAlarm; active and active-high gives closedWithAlarm.
        // Inactive and active-low gives closed; inactive and active-high gives open.
        if (isActive) {
            if (isActiveLow) {
                di.setState(DigitalInputState.openWithAlarm.getId());
            } else {
                di.setState(DigitalInputState.closedWithAlarm.getId());
            }
        } else {
            if (isActiveLow) {
                di.setState(DigitalInputState.closed.getId());
            } else {
                di.setState(DigitalInputState.open.getId());
            }
        }
    }
}
