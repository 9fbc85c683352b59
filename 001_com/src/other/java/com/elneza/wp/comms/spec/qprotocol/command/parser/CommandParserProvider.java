/*
 * Holds a static registry that maps each command ID to the parser that decodes its reply. The map
 * is filled once, in the static initialiser, when the class is first loaded, and is afterwards
 * only read through getCommandParser. Most IDs share a single DefaultCommandParser instance.
 * Replies that need bit, letter or mode decoding get dedicated parsers. Because one instance
 * serves every lookup of its command, and the shared default instance serves many commands, parser
 * instances are reused across calls and must not keep per-reply state in fields. The parsers shown
 * here keep only a static logger.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.HashMap;
import java.util.Map;

public class CommandParserProvider {

    /**
     * Written only in the static block, which the JVM finishes before any call to
     * getCommandParser. Callers therefore always see the fully filled map.
     */
    private static Map<CommandID, CommandParser> parserMap = new HashMap<>();

    static {
        // One instance is reused for every command that needs no special handling.
        DefaultCommandParser defaultCommandParser = new DefaultCommandParser();

        parserMap.put(CommandID.AR_GET, defaultCommandParser);
        parserMap.put(CommandID.AT_GET, defaultCommandParser);
        parserMap.put(CommandID.BB_GET, defaultCommandParser);
        parserMap.put(CommandID.BF_GET, defaultCommandParser);
        parserMap.put(CommandID.BL_GET, defaultCommandParser);
        parserMap.put(CommandID.BT_GET, defaultCommandParser);
        parserMap.put(CommandID.BM_GET, defaultCommandParser);
        parserMap.put(CommandID.BO_GET, defaultCommandParser);
        parserMap.put(CommandID.BV_GET, defaultCommandParser);
        parserMap.put(CommandID.BPS, defaultCommandParser);
        parserMap.put(CommandID.CU_GET, defaultCommandParser);
        parserMap.put(CommandID.EB_GET, defaultCommandParser);
        parserMap.put(CommandID.EF_GET, defaultCommandParser);
        parserMap.put(CommandID.EV_GET, defaultCommandParser);
        // FUNC_GET replies are hexadecimal flag words, so they go to the parser that turns bits
        // into settings.
        parserMap.put(CommandID.FUNC_GET, new FuncCommandParser());
        parserMap.put(CommandID.GR_GET, defaultCommandParser);
        parserMap.put(CommandID.IP_GET, defaultCommandParser);
        parserMap.put(CommandID.LM_GET, defaultCommandParser);
        parserMap.put(CommandID.LSASD01_GET, defaultCommandParser);
        parserMap.put(CommandID.LSASD02_GET, defaultCommandParser);
        parserMap.put(CommandID.LSARD01_GET, defaultCommandParser);
        parserMap.put(CommandID.LSARD02_GET, defaultCommandParser);
        parserMap.put(CommandID.LSOFF00_GET, defaultCommandParser);
        parserMap.put(CommandID.LSOFF01_GET, defaultCommandParser);
        parserMap.put(CommandID.LSOFF02_GET, defaultCommandParser);
        parserMap.put(CommandID.QLSF_GET, defaultCommandParser);
        parserMap.put(CommandID.F, defaultCommandParser);
        // Each dedicated parser below gets its own instance, created once at class load.
        parserMap.put(CommandID.PI, new PiCommandParser());
        parserMap.put(CommandID.Q1, new Q1CommandParser());
        parserMap.put(CommandID.Q4, new Q4CommandParser());
        parserMap.put(CommandID.Q6, new Q6CommandParser());
        parserMap.put(CommandID.QP, new QpCommandParser());
        // QP and QP_CASTLE use separate instances of the same class, so their replies are decoded
        // identically.
        parserMap.put(CommandID.QP_CASTLE, new QpCommandParser());
        parserMap.put(CommandID.QLSS01_GET, defaultCommandParser);
        parserMap.put(CommandID.QLSS02_GET, defaultCommandParser);
        parserMap.put(CommandID.QF, defaultCommandParser);
        parserMap.put(CommandID.QOF, defaultCommandParser);
        parserMap.put(CommandID.QU, new QuCommandParser());
        parserMap.put(CommandID.RT, new RtCommandParser());
        parserMap.put(CommandID.SD_GET, defaultCommandParser);
        parserMap.put(CommandID.SF_GET, defaultCommandParser);
        parserMap.put(CommandID.SL_GET, defaultCommandParser);
        parserMap.put(CommandID.SASV07_GET, defaultCommandParser);
        parserMap.put(CommandID.TC_GET, defaultCommandParser);
        parserMap.put(CommandID.TD_GET, defaultCommandParser);
        parserMap.put(CommandID.V_GET, defaultCommandParser);
        // The 3A3 variants of WH and WA map to different parser classes than plain WH. Plain WA
        // uses the default parser.
        parserMap.put(CommandID.WH_3A3, new WH3A3CommandParser());
        parserMap.put(CommandID.WH01_3A3, new WH013A3CommandParser());
        parserMap.put(CommandID.WA_3A3, new WA3A3CommandParser());
        parserMap.put(CommandID.WA, defaultCommandParser);
        parserMap.put(CommandID.WC, defaultCommandParser);
        parserMap.put(CommandID.WM, defaultCommandParser);
        parserMap.put(CommandID.WH, new WhCommandParser());
        parserMap.put(CommandID.Z_GET, new ZCommandParser());
        parserMap.put(CommandID.QXD_GET, defaultCommandParser);
        parserMap.put(CommandID.SASV19_GET, defaultCommandParser);
        // These three are the battery warning-letter, battery-count and per-module battery status
        // parsers, in that order.
        parserMap.put(CommandID.BATS_GET, new BatsCommandParser());
        parserMap.put(CommandID.BQSS_GET, new BQSSCommandParser());
        parserMap.put(CommandID.BQMS_GET, new BQMSCommandParser());
    }

    /**
     * Private, so the class is used only through its static lookup.
     */
    private CommandParserProvider() {
    }

    /**
     * Returns null for any CommandID that was not registered above. A caller that uses the result
     * without checking it gets a NullPointerException.
     */
    public static CommandParser getCommandParser(CommandID commandID) {
        return parserMap.get(commandID);
    }
}
