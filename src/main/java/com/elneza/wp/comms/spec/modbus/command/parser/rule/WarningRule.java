/*
 * Pairs a warning register position with the BitToWarning masks checked in that register, exposed
 * through Lombok getters.
 */
package com.elneza.wp.comms.spec.modbus.command.parser.rule;

import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class WarningRule {
    private int pos;
    private List<BitToWarning> bitToWarnings;
}
