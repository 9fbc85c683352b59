/*
 * Pairs a position with a list of bit-to-warning mappings; neither can change after construction,
 * and the list is kept as passed, not copied.
 */
package com.elneza.wp.comms.spec.modbus.command.parser.rule;

import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;

import java.util.List;

public class WarningRule {
    private int pos;
    private List<BitToWarning> bitToWarnings;

    public int getPos() {
        return pos;
    }

    public List<BitToWarning> getBitToWarnings() {
        return bitToWarnings;
    }

    public WarningRule(int pos, List<BitToWarning> bitToWarnings) {
        this.pos = pos;
        this.bitToWarnings = bitToWarnings;
    }
}
