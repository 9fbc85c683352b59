/*
 * Maps each command id to the parser that reads its reply, and the handler looks parsers up here
 * by the profile's id. The table is filled once in the static initializer when the class is first
 * used and is never changed afterwards, so lookups need no locking. Most query commands share one
 * DefaultCommandParser. Commands whose replies need decoding of status bits, letter codes or
 * special fields get their own parser class.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.HashMap;
import java.util.Map;

public class CommandParserProvider {

    /**
     * An id with no entry makes getCommandParser return null. Adding a command means adding a put
     * below, and a second put for the same id replaces the first.
     */
    private static final Map<CommandID, CommandParser> PARSER_MAP = new HashMap<>();

    static {
        // One instance serves every command mapped to it below, so any state it holds is shared by
        // all of them.
        DefaultCommandParser defaultCommandParser = new DefaultCommandParser();
        PARSER_MAP.put(CommandID.AR_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.AT_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BB_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BF_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BL_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BT_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BM_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BO_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BV_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.BPS, defaultCommandParser);
        PARSER_MAP.put(CommandID.CU_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.EB_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.EF_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.EV_GET, defaultCommandParser);

        // FUNC_GET gets its own parser because its reply is a hexadecimal bit mask that is turned
        // into per-function settings.
        PARSER_MAP.put(CommandID.FUNC_GET, new FuncCommandParser());

        PARSER_MAP.put(CommandID.GR_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.IP_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LM_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.LSASD01_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LSASD02_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LSARD01_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LSARD02_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LSOFF00_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LSOFF01_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.LSOFF02_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.QLSF_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.F, defaultCommandParser);
        PARSER_MAP.put(CommandID.PI, new PiCommandParser());
        PARSER_MAP.put(CommandID.Q1, new Q1CommandParser());
        PARSER_MAP.put(CommandID.Q4, new Q4CommandParser());
        PARSER_MAP.put(CommandID.Q6, new Q6CommandParser());
        PARSER_MAP.put(CommandID.QP, new QpCommandParser());
        // QP and QP_CASTLE each get a separate QpCommandParser instance instead of sharing one.
        PARSER_MAP.put(CommandID.QP_CASTLE, new QpCommandParser());

        PARSER_MAP.put(CommandID.QLSS01_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.QLSS02_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.QF, defaultCommandParser);
        PARSER_MAP.put(CommandID.QOF, defaultCommandParser);
        PARSER_MAP.put(CommandID.QU, new QuCommandParser());

        PARSER_MAP.put(CommandID.RT, new RtCommandParser());

        PARSER_MAP.put(CommandID.SD_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.SF_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.SL_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.SASV07_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.TC_GET, defaultCommandParser);
        PARSER_MAP.put(CommandID.TD_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.V_GET, defaultCommandParser);

        PARSER_MAP.put(CommandID.WH_3A3, new WH3A3CommandParser());
        PARSER_MAP.put(CommandID.WH01_3A3, new WH013A3CommandParser());

        PARSER_MAP.put(CommandID.WA_3A3, new WA3A3CommandParser());
        PARSER_MAP.put(CommandID.WA, defaultCommandParser);
        PARSER_MAP.put(CommandID.WC, defaultCommandParser);
        PARSER_MAP.put(CommandID.WM, defaultCommandParser);

        PARSER_MAP.put(CommandID.WH, new WhCommandParser());

        PARSER_MAP.put(CommandID.Z_GET, new ZCommandParser());
        PARSER_MAP.put(CommandID.BATS_GET, new BatsCommandParser());

        PARSER_MAP.put(CommandID.BQSS_GET, new BQSSCommandParser());
        // BQSS_GET and BQMS_GET each have a dedicated parser; the BQSS one also records lithium
        // chemistry along with the battery count.
        PARSER_MAP.put(CommandID.BQMS_GET, new BQMSCommandParser());
    }

    /**
     * Returns null for an id with no entry, and the handler then reports the parse as failed.
     */
    public static CommandParser getCommandParser(CommandID commandID) {
        return PARSER_MAP.get(commandID);
    }
}
