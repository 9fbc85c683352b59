/*
 * Sets up a Protocol variant by naming PI as the connect command and building two lists: commands
 * that fetch data and commands that fetch configuration. Each is passed to the base class through
 * its setter.
 */
package com.elneza.wp.comms.spec.qprotocol;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.ArrayList;
import java.util.List;

public class ProtocolDragon extends Protocol {
    @Override
    public void initCommands() {
        setConnectCommand(CommandID.PI);
        // A new list is built on every call, so each call hands setDataCommands a fresh list
        // holding exactly these eleven entries.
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
        // Ten configuration commands are kept apart from the data list. BQMS_GET appears in
        // neither list, although its parser exists.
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
        setConfigCommands(configCommands);
    }
}
