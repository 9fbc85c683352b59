/*
 * Holds one ModbusNewProtocol per profile from ModbusNewProfileProvider, keyed by the same
 * protocol id. Each one is built once, with its read queue, when the class loads. getProtocol
 * returns null for an id with no profile.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewProfileProvider;

import java.util.HashMap;
import java.util.Map;

public class ModbusNewProtocolProvider {
    private static Map<Integer, ModbusNewProtocol> protocolMap = new HashMap<>();

    static {
        Map<Integer, ModbusNewCommandProfile> profileMap = ModbusNewProfileProvider.getProfileMap();
        for (Map.Entry<Integer, ModbusNewCommandProfile> entry : profileMap.entrySet()) {
            protocolMap.put(entry.getKey(), new ModbusNewProtocol(entry.getValue()));
        }
    }

    public static ModbusNewProtocol getProtocol(Integer protocolId) {
        return protocolMap.get(protocolId);
    }

    private ModbusNewProtocolProvider() {
    }
}
