/*
 * Describes a Modbus TCP polling entry that holds only a polling interval. Its type and
 * distinguisher are both the modbusTcp connection type name, so every instance yields the same
 * distinguisher whatever its interval.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * {@link com.elneza.wp.comms.EntityConfig} for Modbus TCP polling
 */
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
        return this.getType();
    }

    @Override
    public ModbusTcpPollingConfig clone() {
        // Copies by passing the one field, the interval, back to the all-args constructor.
        return new ModbusTcpPollingConfig(pollingInterval);
    }
}
