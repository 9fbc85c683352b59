/*
 * Pairs a device's data with the SNMP parameters used to walk its alarm entries; Lombok builds
 * accessors and an all-fields constructor.
 */
package com.elneza.wp.comms.message.event;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * SNMP告警条目遍历
 */
@Data
@AllArgsConstructor
public class SnmpAlarnEntryWalkEvent {
 private DeviceData deviceData;
 private SnmpParameters snmpParameters;
}
