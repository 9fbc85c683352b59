/*
 * Holds fixed tables that pair a single-bit mask with the configuration DataTag that bit controls:
 * one standard table and one AEG table. The two differ only in where enableBypassAuto sits, at bit
 * 0x0200 in the standard table and at 0x0400 in the AEG one.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.data.DataTag;

import java.util.ArrayList;
import java.util.List;

/**
 * BitToFunction
 */
public class BitToFunction {
    private int bit;
    private DataTag configField;
    private static List<BitToFunction> bitToFunctions = new ArrayList<>();
    private static List<BitToFunction> bitToFunctionsAEG = new ArrayList<>();

    static {
        // Under the standard table a word of 0x0221 matches enableEcoMode,
        // batteryDeepDischargeProtect and enableBypassAuto; under the AEG table the same word
        // loses enableBypassAuto.
        bitToFunctions.add(new BitToFunction(0x0001, DataTag.enableEcoMode));
        bitToFunctions.add(new BitToFunction(0x0002, DataTag.enableConverterMode));
        bitToFunctions.add(new BitToFunction(0x0020, DataTag.batteryDeepDischargeProtect));
        bitToFunctions.add(new BitToFunction(0x0200, DataTag.enableBypassAuto));

        bitToFunctionsAEG.add(new BitToFunction(0x0001, DataTag.enableEcoMode));
        bitToFunctionsAEG.add(new BitToFunction(0x0002, DataTag.enableConverterMode));
        bitToFunctionsAEG.add(new BitToFunction(0x0020, DataTag.batteryDeepDischargeProtect));
        bitToFunctionsAEG.add(new BitToFunction(0x0400, DataTag.enableBypassAuto));
    }

    /**
     * Returns the shared static list itself, so a change made through it is seen by every caller.
     */
    public static List<BitToFunction> getBitToFunctions() {
        return bitToFunctions;
    }

    public static List<BitToFunction> getBitToFunctionsAeg() {
        return bitToFunctionsAEG;
    }

    public BitToFunction(int bit, DataTag configField) {
        this.bit = bit;
        this.configField = configField;
    }

    public int getBit() {
        return bit;
    }

    public DataTag getConfigField() {
        return configField;
    }
}
