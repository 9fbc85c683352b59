/*
 * Maps the textual "mode" of a status payload onto a WorkMode id and passes it to
 * DataHandler.setMode. Several texts fall onto one mode: all five bypass variants become
 * BypassMode, and both "off" and "on bypass standby" become StandbyMode. A payload without a
 * "mode" node changes nothing.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2StatusParser {

    public static void parse(JsonNode data, DeviceData deviceData) {
        JsonNode modeNode = data.get("mode");
        if (Objects.nonNull(modeNode)) {
            // The switch needs an exact, case-sensitive match. Any other text keeps this Invalid
            // id, and that id is still passed to setMode.
            int mode = WorkMode.Invalid.getId();
            switch (modeNode.asText()) {
                case "off":
                case "on bypass standby":
                    mode = WorkMode.StandbyMode.getId();
                    break;
                case "on line":
                case "on line interactive normal":
                    mode = WorkMode.LineMode.getId();
                    break;
                case "on battery":
                    mode = WorkMode.BatteryMode.getId();
                    break;
                case "on buck":
                    mode = WorkMode.BuckMode.getId();
                    break;
                case "on boost":
                    mode = WorkMode.BoostMode.getId();
                    break;
                case "on automatic bypass":
                case "on forced bypass":
                case "on maintenance bypass":
                case "on bypass":
                case "on boot bypass":
                    mode = WorkMode.BypassMode.getId();
                    break;
                case "on high efficiency":
                    mode = WorkMode.ECOMode.getId();
                    break;
                case "on ess":
                    mode = WorkMode.ESSMode.getId();
                    break;
                default:
                    break;
            }
            DataHandler.setMode(mode, deviceData);
        }

    }
}
