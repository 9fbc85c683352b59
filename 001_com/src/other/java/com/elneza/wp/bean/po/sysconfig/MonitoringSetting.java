/*
 * Groups the Modbus TCP and SNMP polling intervals with the SNMP trap port, using Lombok-generated
 * accessors and constructors.
 */
package com.elneza.wp.bean.po.sysconfig;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitoringSetting {

    private Integer modbusTcpPollingInterval;
    private Integer snmpPollingInterval;
    private Integer snmpTrapPort;
}
