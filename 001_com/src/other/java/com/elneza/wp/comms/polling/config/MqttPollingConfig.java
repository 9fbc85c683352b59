/*
 * Config with no fields whose type and distinguisher are both the nmc2 connection type name, so
 * all instances share one distinguisher.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.Data;

/**
 * {@link com.elneza.wp.comms.EntityConfig} for NMC2 polling
 */
@Data
public class MqttPollingConfig extends EntityConfig<SerialPollingClient, MqttPollingConfig> {
    @Override
    public String getType() {
        return ConnectionType.nmc2.name();
    }

    @Override
    public String getDistinguisher() {
        return this.getType();
    }

    @Override
    public MqttPollingConfig clone() {
        // With no state to carry, a fresh instance is a complete copy.
        return new MqttPollingConfig();
    }
}
