/*
 * Base for per-device command sets. A subclass fills the connect, data and config commands in
 * initCommands, which the constructor calls, and callers take copies of the lists.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public abstract class Protocol {

    private CommandID connectCommand;
    private List<CommandID> dataCommands;
    private List<CommandID> configCommands;

    /**
     * initCommands runs before the subclass's own field initializers, so an override should only
     * call the setters.
     */
    public Protocol() {
        initCommands();
    }

    public abstract void initCommands();

    public List<CommandID> cloneConfigCommands() {
        return CollectionUtils.isEmpty(configCommands) ? new ArrayList<>() :
                new ArrayList<>(configCommands);
    }

    public List<CommandID> cloneDataCommands() {
        return CollectionUtils.isEmpty(dataCommands) ? new ArrayList<>() :
                new ArrayList<>(dataCommands);
    }

    public boolean containsDataCommand(CommandID commandID) {
        return this.dataCommands.contains(commandID);
    }
}
