/*
 * Holds one prebuilt ModbusNewProtocol per profile id, created from ModbusNewProfileProvider's map
 * when the class loads, so request packing runs once per profile rather than per lookup.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewProfileProvider;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 分发带组包后的设备协议
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ModbusNewProtocolProvider {
    private static Map<Integer, ModbusNewProtocol> protocolMap = new HashMap<>();

    static {
        Map<Integer, ModbusNewCommandProfile> profileMap = ModbusNewProfileProvider.getProfileMap();
        for (Map.Entry<Integer, ModbusNewCommandProfile> entry : profileMap.entrySet()) {
            protocolMap.put(entry.getKey(), new ModbusNewProtocol(entry.getValue()));
        }
    }

    /**
     * Returns the shared instance, or null when no profile was registered for the id.
     */
    public static ModbusNewProtocol getProtocol(Integer protocolId) {
        return protocolMap.get(protocolId);
    }

}
