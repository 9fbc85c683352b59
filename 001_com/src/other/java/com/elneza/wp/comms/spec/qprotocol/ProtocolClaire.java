/*
 * Sets up the Claire protocol: PI to connect, ten data commands led by Q1, and fifteen config
 * queries led by F. Unlike the Castle, Dragon and Titan sets, its config list has no RT, and its
 * data list adds Z_GET and BATS_GET.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolClaire extends Protocol {
    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        // The QLSS and LSOFF entries here match those in ProtocolDragon and ProtocolTitan, in the
        // same order.
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.Q1);
        dataCommands.add(CommandID.BL_GET);
        dataCommands.add(CommandID.BT_GET);
        dataCommands.add(CommandID.Z_GET);
        dataCommands.add(CommandID.BATS_GET);
        dataCommands.add(CommandID.QLSS01_GET);
        dataCommands.add(CommandID.QLSS02_GET);
        dataCommands.add(CommandID.LSOFF00_GET);
        dataCommands.add(CommandID.LSOFF01_GET);
        dataCommands.add(CommandID.LSOFF02_GET);
        setDataCommands(dataCommands);

        // LM_GET, QXD_GET, EB_GET and SASV19_GET end this list in the same order as in
        // ProtocolDragon and ProtocolTitan.
        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.F);
        configCommands.add(CommandID.GR_GET);
        configCommands.add(CommandID.AR_GET);
        configCommands.add(CommandID.AT_GET);
        configCommands.add(CommandID.IP_GET);
        configCommands.add(CommandID.SASV07_GET);
        configCommands.add(CommandID.V_GET);
        configCommands.add(CommandID.LSARD01_GET);
        configCommands.add(CommandID.LSARD02_GET);
        configCommands.add(CommandID.LSASD01_GET);
        configCommands.add(CommandID.LSASD02_GET);
        configCommands.add(CommandID.LM_GET);
        configCommands.add(CommandID.QXD_GET);
        configCommands.add(CommandID.EB_GET);
        configCommands.add(CommandID.SASV19_GET);

        setConfigCommands(configCommands);
    }
}
