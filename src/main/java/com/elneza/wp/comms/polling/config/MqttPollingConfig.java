/*
 * Configuration entity for a serial polling client whose type and distinguisher both come from the
 * nmc2 connection type name.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.Data;

/**
 * A polling client entity config for MQTT
 */
@Data
public class MqttPollingConfig extends EntityConfig<SerialPollingClient, MqttPollingConfig> {

    @Override
    public String getType() {
        return ConnectionType.nmc2.name();
    }

    @Override
    public String getDistinguisher() {
        // Reusing the type means every instance yields the same distinguisher.
        return getType();
    }

    @Override
    public MqttPollingConfig clone() {
        // Builds a fresh default instance, so no inherited field values are carried over.
        return new MqttPollingConfig();
    }

}
