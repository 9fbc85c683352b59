/*
 * Sets up the Dragon protocol: PI to connect, eleven data commands, and fourteen config queries
 * starting with RT. The data list starts with Q6 and WA, as in the Castle sets. The config list is
 * the Titan one with WH added after RT.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolDragon extends Protocol {
    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        // BPS and QLSF_GET also appear in ProtocolTitan, while TC_GET and BQSS_GET appear only in
        // this data list.
        List<CommandID> dataCommands = new ArrayList<>();
        dataCommands.add(CommandID.Q6);
        dataCommands.add(CommandID.WA);
        dataCommands.add(CommandID.BPS);

        dataCommands.add(CommandID.TC_GET);
        dataCommands.add(CommandID.QLSS01_GET);
        dataCommands.add(CommandID.QLSS02_GET);
        dataCommands.add(CommandID.LSOFF00_GET);
        dataCommands.add(CommandID.LSOFF01_GET);
        dataCommands.add(CommandID.LSOFF02_GET);
        dataCommands.add(CommandID.QLSF_GET);
        dataCommands.add(CommandID.BQSS_GET);
        setDataCommands(dataCommands);

        // Uses QP rather than the QP_CASTLE entry of the Castle protocols.
        List<CommandID> configCommands = new ArrayList<>();
        configCommands.add(CommandID.RT);
        configCommands.add(CommandID.WH);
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
