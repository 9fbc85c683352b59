/*
 * Base for Modbus protocol variants that declare which command ids to send on connect, when
 * polling data and when reading configuration.
 */
package com.elneza.wp.comms.spec.modbus;

import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public abstract class ModbusProtocol {
    private ModbusCommandID connectCommand;
    private List<ModbusCommandID> dataCommands;
    private List<ModbusCommandID> configCommands;

    public ModbusProtocol() {
        // Subclass initCommands runs inside this constructor, before the subclass's own field
        // initializers, so the layout must be set through the setters there.
        initCommands();
    }

    /**
     * init commands
     */
    abstract public void initCommands();

    abstract public ModbusCommandID getSettingCommandId();

    /**
     * copy configCommands
     *
     * @return copied configCommands
     */
    public List<ModbusCommandID> cloneConfigCommands() {
        // Callers get a new list, so adding or removing entries leaves the stored layout
        // unchanged.
        return new ArrayList<>(configCommands);
    }
}
