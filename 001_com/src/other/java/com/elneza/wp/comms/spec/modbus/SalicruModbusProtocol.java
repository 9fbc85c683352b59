/*
 * Fills in the base protocol's command lists for Salicru devices. The connect command is an
 * identifier read. Three data commands read warnings, measurements and the shutdown delay. Two
 * config commands follow, and getSettingCommandId returns the first of them.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;

import java.util.ArrayList;
import java.util.List;

/**
 * 'Salicru' Modbus Protocol
 */
public class SalicruModbusProtocol extends ModbusProtocol {

	public SalicruModbusProtocol() {
		super();
	}

	/**
	 * The base constructor runs this, so it must not rely on subclass fields being initialized.
	 */
	@Override
	public void initCommands() {
		this.setConnectCommand(ModbusCommandID.SALICRU_IDENTIFIERS);
		final List<ModbusCommandID> dataCommands = new ArrayList<>();
		dataCommands.add(ModbusCommandID.SALICRU_WARNINGS);
		dataCommands.add(ModbusCommandID.SALICRU_MEASUREMENTS);
		dataCommands.add(ModbusCommandID.SALICRU_SHUTDOWNDELAY);
		this.setDataCommands(dataCommands);
		final List<ModbusCommandID> configCommands = new ArrayList<>();
		configCommands.add(ModbusCommandID.SALICRU_SETTING);
		configCommands.add(ModbusCommandID.SALICRU_CONFIGURATIONS);
		this.setConfigCommands(configCommands);
	}

	@Override
	public ModbusCommandID getSettingCommandId() {
		return ModbusCommandID.SALICRU_SETTING;
	}
}
