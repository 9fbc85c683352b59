/*
 * Uses the same connect command and config queries as ProtocolCastle, but the data list holds only
 * Q6 and WA, without WC. EB_GET comes last in the config list instead of third.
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
        // With this list, containsDataCommand is true only for Q6 and WA.
        setDataCommands(dataCommands);

        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.RT);
        configCommands.add(CommandID.QP_CASTLE);
        configCommands.add(CommandID.TD_GET);
        configCommands.add(CommandID.LM_GET);
        configCommands.add(CommandID.QXD_GET);
        configCommands.add(CommandID.EB_GET);
        setConfigCommands(configCommands);
    }
}
