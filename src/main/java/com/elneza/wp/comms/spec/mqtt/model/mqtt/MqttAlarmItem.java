/*
 * Pairs an event code with a string code; Lombok generates accessors, equality and an
 * all-arguments constructor.
 */
package com.elneza.wp.comms.spec.mqtt.model.mqtt;

import com.elneza.wp.common.core.constant.ups.EventCode;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MqttAlarmItem {
    private EventCode eventCode;
    private String code;
}
