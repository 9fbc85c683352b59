/*
 * Builds the command set for this Protocol subclass with PI as the connect command, two data
 * commands and three config commands. Its shape matches ProtocolCastle, minus WC in data and
 * EB_GET in config.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCastle6To20 extends Protocol {

    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.Q6);
        dataCommands.add(CommandID.WA);
        setDataCommands(dataCommands);
        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.RT);
        configCommands.add(CommandID.QP_CASTLE);
        configCommands.add(CommandID.TD_GET);
        setConfigCommands(configCommands);
    }
}
