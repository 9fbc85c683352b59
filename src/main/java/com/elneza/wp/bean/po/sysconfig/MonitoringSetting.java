/*
 * Integer settings for Modbus TCP and SNMP polling, trap port and timeout, checked with Bean
 * Validation bounds; unset fields stay null.
 */
package com.elneza.wp.bean.po.sysconfig;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitoringSetting {
    @Schema(description = "Modbus TCP polling interval, default is 15s, and can be set to 3-3600s")
    @Min(3)
    @Max(3600)
    private Integer modbusTcpPollingInterval;
    @Schema(description = "SNMP polling interval, default is 15s, and can be set to 3-3600s")
    @Min(3)
    @Max(3600)
    private Integer snmpPollingInterval;
    /**
     * Only a lower bound of 0 is declared here.
     */
    @Schema(description = "SNMP trap receiver port, default is 162")
    @Min(0)
    private Integer snmpTrapPort;
    @Schema(description = "SNMP request timeout(s)")
    @Min(3)
    @Max(3600)
    private Integer snmpTimeout;
}
