/*
 * Configuration for the SNMP polling client that holds the polling interval and SNMP timeout,
 * which SnmpPollingClient changes at runtime through the Lombok setters. Its distinguisher is just
 * the type name.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * SnmpPollingClient config
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
public class SnmpPollingConfig extends EntityConfig<SerialPollingClient, SnmpPollingConfig> {

    private int pollingInterval;
    private int snmpTimeout;

    @Override
    public String getType() {
        return ConnectionType.snmp.name();
    }

    @Override
    public String getDistinguisher() {
        // Every instance has the same distinguisher, in line with the client being a single shared
        // instance.
        return getType();
    }

    @Override
    public SnmpPollingConfig clone() {
        // Copies both values into a new instance.
        return new SnmpPollingConfig(pollingInterval, snmpTimeout);
    }

}
