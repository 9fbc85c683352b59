/*
 * Gives this Protocol subclass PI as its connect command and six data commands; initCommands sets
 * no config list.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolGripower extends Protocol {

    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        List<CommandID> dataCommands = new ArrayList<>();
        // The WH and WA ids each appear here in a plain and a _3A3 form.
        dataCommands.add(CommandID.WH_3A3);
        dataCommands.add(CommandID.WH01_3A3);
        dataCommands.add(CommandID.Q6);
        dataCommands.add(CommandID.WA);
        dataCommands.add(CommandID.QU);
        dataCommands.add(CommandID.WA_3A3);
        setDataCommands(dataCommands);
    }
}
