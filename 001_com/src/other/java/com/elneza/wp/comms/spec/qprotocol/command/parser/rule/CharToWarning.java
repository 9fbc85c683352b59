/*
 * Holds fixed tables that pair a status letter with an event code: q4Warnings has eleven entries
 * and q4WarningsAEG has ten. Nine letters map the same way in both tables. The getters return the
 * shared static lists themselves, so changes through them are seen everywhere.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.EventCode;

import java.util.ArrayList;
import java.util.List;

/**
 * CharToWarning
 */
public class CharToWarning {
    private char c;
    private EventCode eventCode;
    private static List<CharToWarning> q4Warnings = new ArrayList<>();
    private static List<CharToWarning> q4WarningsAEG = new ArrayList<>();

    static {
        // The entries are not in letter order, and the letters F, H, I, L and M have no entry in
        // either table.
        q4Warnings.add(new CharToWarning('J', EventCode.BatteryTestFail));
        q4Warnings.add(new CharToWarning('A', EventCode.ACFail));
        q4Warnings.add(new CharToWarning('B', EventCode.BatteryLow));
        q4Warnings.add(new CharToWarning('C', EventCode.OnBypass));
        q4Warnings.add(new CharToWarning('D', EventCode.UPSFail));
        q4Warnings.add(new CharToWarning('E', EventCode.BatteryTestInProgress));
        q4Warnings.add(new CharToWarning('G', EventCode.InputWiringBad));
        // Here 'K' means TestInhibited, but in the AEG table 'K' means BatNotEngaged.
        q4Warnings.add(new CharToWarning('K', EventCode.TestInhibited));
        q4Warnings.add(new CharToWarning('N', EventCode.OutputOverload));
        q4Warnings.add(new CharToWarning('O', EventCode.RedundantLoss));
        // 'P' exists only in the standard table; in the AEG table BatNotEngaged is reached through
        // 'K' instead.
        q4Warnings.add(new CharToWarning('P', EventCode.BatNotEngaged));

        q4WarningsAEG.add(new CharToWarning('J', EventCode.BatteryTestFail));
        q4WarningsAEG.add(new CharToWarning('A', EventCode.ACFail));
        q4WarningsAEG.add(new CharToWarning('B', EventCode.BatteryLow));
        q4WarningsAEG.add(new CharToWarning('C', EventCode.OnBypass));
        q4WarningsAEG.add(new CharToWarning('D', EventCode.UPSFail));
        q4WarningsAEG.add(new CharToWarning('E', EventCode.BatteryTestInProgress));
        q4WarningsAEG.add(new CharToWarning('G', EventCode.InputWiringBad));
        // TestInhibited has no letter at all in the AEG table.
        q4WarningsAEG.add(new CharToWarning('K', EventCode.BatNotEngaged));
        q4WarningsAEG.add(new CharToWarning('N', EventCode.OutputOverload));
        q4WarningsAEG.add(new CharToWarning('O', EventCode.RedundantLoss));

    }

    public static List<CharToWarning> getQ4Warnings() {
        return q4Warnings;
    }

    public static List<CharToWarning> getQ4WarningsAeg() {
        return q4WarningsAEG;
    }

    public CharToWarning(char c, EventCode eventCode) {
        this.c = c;
        this.eventCode = eventCode;
    }

    public char getC() {
        return c;
    }

    public EventCode getEventCode() {
        return eventCode;
    }
}
