/*
 * Configuration for a Modbus TCP polling client that holds only the polling interval and
 * identifies itself by connection type alone.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Modbus TCP polling config
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
public class ModbusTcpPollingConfig extends EntityConfig<SerialPollingClient, ModbusTcpPollingConfig> {

    private int pollingInterval;

    @Override
    public String getType() {
        return ConnectionType.modbusTcp.name();
    }

    @Override
    public String getDistinguisher() {
        // The distinguisher equals the type, so every config of this kind yields the same
        // distinguisher.
        return getType();
    }

    @Override
    public ModbusTcpPollingConfig clone() {
        // Copies the interval into a new instance.
        return new ModbusTcpPollingConfig(pollingInterval);
    }

}
