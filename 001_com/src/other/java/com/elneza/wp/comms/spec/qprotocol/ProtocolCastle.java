/*
 * Sets up the Castle protocol: PI to connect, Q6, WA and WC as data commands, and six config
 * queries starting with RT. The lists are built in initCommands and stored through the base
 * setters, so the order they are added in is the order callers see.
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

        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.RT);
        configCommands.add(CommandID.QP_CASTLE);
        configCommands.add(CommandID.EB_GET);
        configCommands.add(CommandID.TD_GET);
        configCommands.add(CommandID.LM_GET);
        configCommands.add(CommandID.QXD_GET);

        setConfigCommands(configCommands);
    }
}
