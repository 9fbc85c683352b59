/*
 * Describes a device protocol as one connect command plus ordered lists of data and config command
 * IDs. The constructor runs the abstract initCommands, so each subclass fills all three during
 * construction.
 */
package com.elneza.wp.comms.spec.qprotocol;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public abstract class Protocol {

    private CommandID connectCommand;
    private List<CommandID> dataCommands;
    private List<CommandID> configCommands;

    public Protocol() {
        initCommands();
    }

    public abstract void initCommands();


    /**
     * Returns a new list on each call, empty when none was set, so callers may change it without
     * touching the stored list.
     */
    public List<CommandID> cloneConfigCommands() {
        return ObjectUtil.isEmpty(configCommands) ? new ArrayList<>() : new ArrayList<>(configCommands);
    }

    public List<CommandID> cloneDataCommands() {
        return ObjectUtil.isEmpty(dataCommands) ? new ArrayList<>() : new ArrayList<>(dataCommands);
    }

    public boolean containsDataCommand(CommandID commandID) {
        return dataCommands.contains(commandID);
    }


}
