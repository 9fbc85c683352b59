/*
 * Supplies the command layout for the Brasanex Modbus variant. It sets one connect command, four
 * data commands and two config commands, all during base-class construction.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;

import java.util.ArrayList;
import java.util.List;

public class BrasanexModbusProtocol extends ModbusProtocol {

    @Override
    public void initCommands() {
        this.setConnectCommand(ModbusCommandID.IDENTIFIERS);

        List<ModbusCommandID> dataCommands = new ArrayList<>();
        dataCommands.add(ModbusCommandID.MEASUREMENTS);
        dataCommands.add(ModbusCommandID.WARNINGS);
        dataCommands.add(ModbusCommandID.STATUS);
        dataCommands.add(ModbusCommandID.SHUTDOWNDELAY);
        this.setDataCommands(dataCommands);

        List<ModbusCommandID> configCommands = new ArrayList<>();
        configCommands.add(ModbusCommandID.CONFIGURATIONS);
        configCommands.add(ModbusCommandID.SETTING);
        this.setConfigCommands(configCommands);
    }


    /**
     * The setting command is also the second config command, so it is read with the configuration
     * group rather than with each data poll as in the Salicru layout.
     */
    @Override
    public ModbusCommandID getSettingCommandId() {
        return ModbusCommandID.SETTING;
    }

}
