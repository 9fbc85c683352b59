/*
 * Maps single status characters to UPS event codes, in a plain Q4 table and an AEG Q4 table built
 * once when the class loads. The two tables agree on J, A, B, C, D, E, G, N and O. They differ for
 * K, and only the plain table has P.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.EventCode;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class CharToWarning {

    private char c;
    private EventCode eventCode;

    /**
     * Filled below with eleven entries in insertion order, starting with J rather than A.
     */
    private static List<CharToWarning> q4Warnings = new ArrayList<>();

    private static List<CharToWarning> q4WarningsAEG = new ArrayList<>();

    /**
     * Both getters return the shared list itself rather than a copy.
     */
    public static List<CharToWarning> getQ4Warnings() {
        return q4Warnings;
    }

    public static List<CharToWarning> getQ4WarningsAeg() {
        return q4WarningsAEG;
    }


    static {
        q4Warnings.add(new CharToWarning('J', EventCode.BatteryTestFail));
        q4Warnings.add(new CharToWarning('A', EventCode.ACFail));
        q4Warnings.add(new CharToWarning('B', EventCode.BatteryLow));
        q4Warnings.add(new CharToWarning('C', EventCode.OnBypass));
        q4Warnings.add(new CharToWarning('D', EventCode.UPSFail));
        q4Warnings.add(new CharToWarning('E', EventCode.BatteryTestInProgress));
        q4Warnings.add(new CharToWarning('G', EventCode.InputWiringBad));
        q4Warnings.add(new CharToWarning('K', EventCode.TestInhibited));
        q4Warnings.add(new CharToWarning('N', EventCode.OutputOverload));
        q4Warnings.add(new CharToWarning('O', EventCode.RedundantLoss));
        q4Warnings.add(new CharToWarning('P', EventCode.BatNotEngaged));

        q4WarningsAEG.add(new CharToWarning('J', EventCode.BatteryTestFail));
        q4WarningsAEG.add(new CharToWarning('A', EventCode.ACFail));
        q4WarningsAEG.add(new CharToWarning('B', EventCode.BatteryLow));
        q4WarningsAEG.add(new CharToWarning('C', EventCode.OnBypass));
        q4WarningsAEG.add(new CharToWarning('D', EventCode.UPSFail));
        q4WarningsAEG.add(new CharToWarning('E', EventCode.BatteryTestInProgress));
        q4WarningsAEG.add(new CharToWarning('G', EventCode.InputWiringBad));
        // Here K means BatNotEngaged, whereas the plain table maps K to TestInhibited and uses P
        // for BatNotEngaged.
        q4WarningsAEG.add(new CharToWarning('K', EventCode.BatNotEngaged));
        q4WarningsAEG.add(new CharToWarning('N', EventCode.OutputOverload));
        // The AEG table ends here with ten entries and no P, so a P character has no match in it.
        q4WarningsAEG.add(new CharToWarning('O', EventCode.RedundantLoss));

    }
}
