package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Represents a modbus protocol.
 */
@Data
public abstract class ModbusProtocol {

	private ModbusCommandID connectCommand;
	private List<ModbusCommandID> dataCommands;
	private List<ModbusCommandID> configCommands;

	/**
	 * Creates the protocol and initializes its commands.
	 */
	public ModbusProtocol() {
		// This calls the subclass's initCommands before the subclass's own field initializers run.
		// Subclasses must not rely on their own fields there.
		initCommands();
	}

	/**
	 * Initialize all protocol commands.
	 */
	public abstract void initCommands();

	public abstract ModbusCommandID getSettingCommandId();

	/**
	 * Clones a configuration commands of this protocol.
	 *
	 * @return the copy of configuration commands
	 */
	public List<ModbusCommandID> cloneConfigCommands() {
		// The copy is shallow, so callers can change the list without changing this protocol's.
		return new ArrayList<>(configCommands);
	}
}
