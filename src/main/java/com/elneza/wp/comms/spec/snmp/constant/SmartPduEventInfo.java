/*
 * Defines the SNMP variables carried by smart-PDU events, pairing each OID with the name of its
 * DataType as a string for decoding values.
 */
package com.elneza.wp.comms.spec.snmp.constant;

import com.elneza.wp.common.core.constant.ups.data.DataType;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SmartPduEventInfo {
    /**
     * Event, load and voltage values sit under the .1.1.1 branch, while temperature and humidity
     * sit under the deeper .1.3.1.1 branch. These OIDs carry no leading dot.
     */
    eventSource("1.3.6.1.4.1.55508.1.1.1.3.0", DataType.STRING.name()),
    sensorDescr("1.3.6.1.4.1.55508.1.1.1.4.0", DataType.STRING.name()),
    eventType("1.3.6.1.4.1.55508.1.1.1.5.0", DataType.STRING.name()),
    eventDateTime("1.3.6.1.4.1.55508.1.1.1.6.0", DataType.STRING.name()),
    loadValue("1.3.6.1.4.1.55508.1.1.1.7.0", DataType.INTEGER.name()),
    loadLowValue("1.3.6.1.4.1.55508.1.1.1.8.0", DataType.INTEGER.name()),
    loadHighValue("1.3.6.1.4.1.55508.1.1.1.9.0", DataType.INTEGER.name()),
    voltageValue("1.3.6.1.4.1.55508.1.1.1.10.0", DataType.INTEGER.name()),
    voltageLowValue("1.3.6.1.4.1.55508.1.1.1.11.0", DataType.INTEGER.name()),
    voltageHighValue("1.3.6.1.4.1.55508.1.1.1.12.0", DataType.INTEGER.name()),
    tempValue("1.3.6.1.4.1.55508.1.3.1.1.7.0", DataType.INTEGER.name()),
    tempLowValue("1.3.6.1.4.1.55508.1.3.1.1.8.0", DataType.INTEGER.name()),
    tempHighValue("1.3.6.1.4.1.55508.1.3.1.1.9.0", DataType.INTEGER.name()),
    humidValue("1.3.6.1.4.1.55508.1.3.1.1.10.0", DataType.INTEGER.name()),
    humidLowValue("1.3.6.1.4.1.55508.1.3.1.1.11.0", DataType.INTEGER.name()),
    humidHighValue("1.3.6.1.4.1.55508.1.3.1.1.12.0", DataType.INTEGER.name())
    ;

    /**
     * Lombok generates the getters and the all-argument constructor used by the constants.
     */
    private String oid;
    private String dataType;
}
