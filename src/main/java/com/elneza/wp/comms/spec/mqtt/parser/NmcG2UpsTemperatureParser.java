/*
 * Reads the "temperature" value of the UPS environment measures payload and parses its text with
 * Float.valueOf. It converts the number with kelvinToCelsius and saves it under
 * DataTag.upsTemperature. A missing node is ignored, while non-numeric text throws
 * NumberFormatException to the caller.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.TemperatureConvertUtils;
import com.elneza.wp.comms.util.DataUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2UpsTemperatureParser {
    public static void parse(JsonNode data, DeviceData deviceData) {
        JsonNode tempNode = data.get("temperature");
        if (Objects.nonNull(tempNode)) {
            float c = TemperatureConvertUtils.kelvinToCelsius(Float.valueOf(tempNode.asText()));
            DataUtils.saveData(DataTag.upsTemperature, c, deviceData);
        }
    }
}
