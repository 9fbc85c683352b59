/*
 * Sets the command set for one device family: PI as the connect command, ten data commands and
 * eleven config commands.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolClaire extends Protocol {

    @Override
    public void initCommands() {
        // initial command
        setConnectCommand(CommandID.PI);

        // This is a local list that shares the field's name. The inherited field is private, so
        // the list is only stored when setDataCommands is called at the end.
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.Q1);
        dataCommands.add(CommandID.BL_GET);
        dataCommands.add(CommandID.BT_GET);
        dataCommands.add(CommandID.Z_GET);
        dataCommands.add(CommandID.BATS_GET);
        dataCommands.add(CommandID.QLSS01_GET);
        dataCommands.add(CommandID.QLSS02_GET);

        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.F);
        configCommands.add(CommandID.GR_GET);
        configCommands.add(CommandID.AR_GET);
        configCommands.add(CommandID.AT_GET);
        configCommands.add(CommandID.IP_GET);
        configCommands.add(CommandID.SASV07_GET);
        configCommands.add(CommandID.V_GET);

        // Appending here still puts the LSOFF items after QLSS02_GET and the LSARD/LSASD items
        // after V_GET, since each list keeps its own order of addition.
        dataCommands.add(CommandID.LSOFF00_GET);
        dataCommands.add(CommandID.LSOFF01_GET);
        dataCommands.add(CommandID.LSOFF02_GET);
        configCommands.add(CommandID.LSARD01_GET);
        configCommands.add(CommandID.LSARD02_GET);
        configCommands.add(CommandID.LSASD01_GET);
        configCommands.add(CommandID.LSASD02_GET);

        setDataCommands(dataCommands);
        setConfigCommands(configCommands);
    }

}
