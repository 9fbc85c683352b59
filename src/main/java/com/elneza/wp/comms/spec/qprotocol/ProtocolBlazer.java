/*
 * Supplies one Protocol subclass's command set: initCommands names F as the connect command and
 * passes a four-entry data list to its setter, with no config list set here.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolBlazer extends Protocol {

    @Override
    public void initCommands() {
        setConnectCommand(CommandID.F);
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.BL_GET);
        dataCommands.add(CommandID.BT_GET);
        dataCommands.add(CommandID.Z_GET);
        dataCommands.add(CommandID.Q1);
        setDataCommands(dataCommands);
    }
}
