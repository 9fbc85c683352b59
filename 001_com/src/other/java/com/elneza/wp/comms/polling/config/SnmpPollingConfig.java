/*
 * SNMP polling entry holding only an interval; type and distinguisher are both the snmp connection
 * type name, so every instance gives the same distinguisher whatever its interval.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * {@link com.elneza.wp.comms.EntityConfig} for SNMP polling
 */
@Data
@AllArgsConstructor
public class SnmpPollingConfig extends EntityConfig<SerialPollingClient, SnmpPollingConfig> {
    private int pollingInterval;

    @Override
    public String getType() {
        return ConnectionType.snmp.name();
    }

    @Override
    public String getDistinguisher() {
        return this.getType();
    }

    @Override
    public SnmpPollingConfig clone() {
        // Copies by rebuilding from the interval, the only field.
        return new SnmpPollingConfig(pollingInterval);
    }
}
