/*
 * Sets up the Titan protocol: PI to connect, thirteen data commands and thirteen config queries.
 * The data list opens with QF, WM, Q4 and QOF instead of the Q6 or Q1 of the other protocols. It
 * then shares BL_GET and BT_GET with ProtocolClaire and BPS with ProtocolDragon.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolTitan extends Protocol {
    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        // containsDataCommand is false here for Q6 and WA, which both Castle sets and the Dragon
        // set include.
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.QF);
        dataCommands.add(CommandID.WM);
        dataCommands.add(CommandID.Q4);
        dataCommands.add(CommandID.QOF);
        dataCommands.add(CommandID.BL_GET);
        dataCommands.add(CommandID.BT_GET);
        dataCommands.add(CommandID.BPS);
        dataCommands.add(CommandID.QLSS01_GET);
        dataCommands.add(CommandID.QLSS02_GET);
        dataCommands.add(CommandID.LSOFF00_GET);
        dataCommands.add(CommandID.LSOFF01_GET);
        dataCommands.add(CommandID.LSOFF02_GET);
        dataCommands.add(CommandID.QLSF_GET);
        setDataCommands(dataCommands);

        // Matches the ProtocolDragon config list entry for entry, minus WH.
        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.RT);

        configCommands.add(CommandID.V_GET);
        configCommands.add(CommandID.SASV07_GET);
        configCommands.add(CommandID.QP);
        configCommands.add(CommandID.LSARD01_GET);
        configCommands.add(CommandID.LSARD02_GET);
        configCommands.add(CommandID.LSASD01_GET);
        configCommands.add(CommandID.LSASD02_GET);
        configCommands.add(CommandID.FUNC_GET);
        configCommands.add(CommandID.LM_GET);
        configCommands.add(CommandID.QXD_GET);
        configCommands.add(CommandID.EB_GET);
        configCommands.add(CommandID.SASV19_GET);

        setConfigCommands(configCommands);


    }
}
