/*
 * Gives this Protocol subclass the largest command set in the package: PI as the connect command,
 * thirteen data commands and nine config commands. initCommands fills each list fresh and passes
 * it to its setter.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolTitan extends Protocol {

    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        List<CommandID> dataCommands = new ArrayList<>();
        // BL_GET and BT_GET in this list are also Blazer data commands; the LSOFF00 to LSOFF02
        // getters sit between the QLSS and QLSF getters.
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
        // RT comes first, as in both Castle variants, but this list uses QP where they use
        // QP_CASTLE.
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
        setConfigCommands(configCommands);
    }
}
