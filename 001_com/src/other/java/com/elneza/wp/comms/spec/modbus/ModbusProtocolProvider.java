/*
 * Maps the fixed ids 256 and 257 to single shared protocol instances created at class load.
 * getProtocol returns null for any other id, and getKeys hands back the map's own key set.
 */
package com.elneza.wp.comms.spec.modbus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a provider of ModbusProtocol
 */
public class ModbusProtocolProvider {

	private static final Map<Integer, ModbusProtocol> PROTOCOL_MAP;

	static {
		PROTOCOL_MAP = new HashMap<>();
		PROTOCOL_MAP.put(256, new BrasanexModbusProtocol());
		PROTOCOL_MAP.put(257, new SalicruModbusProtocol());
	}

	public static ModbusProtocol getProtocol(final Integer protocolId) {
		return PROTOCOL_MAP.get(protocolId);
	}

	public static Set<Integer> getKeys() {
		return PROTOCOL_MAP.keySet();
	}

	private ModbusProtocolProvider() {
		/** as constructor is not used */
	}
}
