/*
 * Fills in the Protocol command set for this variant: PI as the connect command, then three data
 * commands and four config commands, each list built fresh and handed to its own setter.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCastle extends Protocol {

    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.Q6);
        dataCommands.add(CommandID.WA);
        dataCommands.add(CommandID.WC);
        setDataCommands(dataCommands);
        // EB_GET is in this config list but not in the ProtocolCastle6To20 one.
        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.RT);
        configCommands.add(CommandID.QP_CASTLE);
        configCommands.add(CommandID.EB_GET);
        configCommands.add(CommandID.TD_GET);
        setConfigCommands(configCommands);
    }
}
