/*
 * Supplies the command layout for the Salicru Modbus variant during base-class construction.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;

import java.util.ArrayList;
import java.util.List;

public class SalicruModbusProtocol extends ModbusProtocol {

    @Override
    public void initCommands() {
        this.setConnectCommand(ModbusCommandID.SALICRU_IDENTIFIERS);
        List<ModbusCommandID> dataCommands = new ArrayList<>();
        dataCommands.add(ModbusCommandID.SALICRU_WARNINGS);
        dataCommands.add(ModbusCommandID.SALICRU_MEASUREMENTS);
        // The setting command is polled with every data cycle here and is also what
        // getSettingCommandId returns, so the config group holds only the configuration read.
        dataCommands.add(ModbusCommandID.SALICRU_SETTING);
        this.setDataCommands(dataCommands);
        List<ModbusCommandID> configCommands = new ArrayList<>();
        configCommands.add(ModbusCommandID.SALICRU_CONFIGURATIONS);
        this.setConfigCommands(configCommands);
    }

    @Override
    public ModbusCommandID getSettingCommandId() {
        return ModbusCommandID.SALICRU_SETTING;
    }

}
