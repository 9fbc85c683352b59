/*
 * Registers one instance of each Modbus protocol variant under its protocol id when the class
 * loads; both lookups read this shared map.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.constant.ProtocolID;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ModbusProtocolProvider {

    private static final Map<Integer, ModbusProtocol> PROTOCOL_MAP = new HashMap<>();

    static {
        PROTOCOL_MAP.put(ProtocolID.PROTOCOL_MODBUS_BRASANEX, new BrasanexModbusProtocol());
        PROTOCOL_MAP.put(ProtocolID.PROTOCOL_MODBUS_SALICRU, new SalicruModbusProtocol());
    }

    public static ModbusProtocol getProtocol(Integer protocolId) {
        return PROTOCOL_MAP.get(protocolId);
    }

    /**
     * The returned set is a view of the map's keys, not a copy.
     */
    public static Set<Integer> getKeys() {
        return PROTOCOL_MAP.keySet();
    }

}
