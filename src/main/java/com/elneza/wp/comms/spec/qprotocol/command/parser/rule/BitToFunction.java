/*
 * Pairs a bit with the DataTag of a configuration setting, in a plain table and an AEG table
 * filled once when the class loads; both hold bit 1 for eco mode and bit 2 for converter mode.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.data.DataTag;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class BitToFunction {

    private int bit;
    private DataTag configField;

    private static List<BitToFunction> bitToFunctions = new ArrayList<>();

    private static List<BitToFunction> bitToFunctionsAEG = new ArrayList<>();

    /**
     * Returns the shared static list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static List<BitToFunction> getBitToFunctions() {
        return bitToFunctions;
    }

    public static List<BitToFunction> getBitToFunctionsAeg() {
        return bitToFunctionsAEG;
    }

    static {
        bitToFunctions.add(new BitToFunction(1, DataTag.enableEcoMode));//确保与AEG定义的位置一致
        bitToFunctions.add(new BitToFunction(2, DataTag.enableConverterMode));

        bitToFunctionsAEG.add(new BitToFunction(1, DataTag.enableEcoMode));
        bitToFunctionsAEG.add(new BitToFunction(2, DataTag.enableConverterMode));
    }
}
