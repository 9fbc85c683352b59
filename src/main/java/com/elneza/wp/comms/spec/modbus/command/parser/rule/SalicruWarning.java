/*
 * Holds the bit-mask to event-code table for Salicru warning registers, positions 0 to 6, built in
 * a static initializer and returned by a static getter in the same shape as the Brasanex table.
 * Each register's BitToWarning entries are wrapped in a WarningRule with its position and appended
 * in position order.
 */
package com.elneza.wp.comms.spec.modbus.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Brasanex table, masks within each register are listed from the low bit up; the
 * private constructor keeps the class static-only.
 */
public class SalicruWarning {
    private static List<WarningRule> warningRules = new ArrayList<>();

    static {
        // 0x0000
        List<BitToWarning> reg1Warning = new ArrayList<>();
        // This entry and the ACFail entry at position 1 are the only ones built with the
        // three-argument BitToWarning constructor and a true flag; its effect is defined in
        // BitToWarning.
        reg1Warning.add(new BitToWarning(0x0001, EventCode.BatNotEngaged, true));
        reg1Warning.add(new BitToWarning(0x0002, EventCode.OverCharge));
        reg1Warning.add(new BitToWarning(0x0008, EventCode.ChgFail));
        warningRules.add(new WarningRule(0, reg1Warning));

        // 0x0001
        List<BitToWarning> reg2Warning = new ArrayList<>();
        reg2Warning.add(new BitToWarning(0x0010, EventCode.ACFail, true));
        reg2Warning.add(new BitToWarning(0x0020, EventCode.InputWiringBad));
        reg2Warning.add(new BitToWarning(0x1000, EventCode.InputUnbalanced));
        warningRules.add(new WarningRule(1, reg2Warning));

        // 0x0002
        List<BitToWarning> reg3Warning = new ArrayList<>();
        reg3Warning.add(new BitToWarning(0x0200, EventCode.BypassAbnormal));
        warningRules.add(new WarningRule(2, reg3Warning));

        // 0x0003
        List<BitToWarning> reg4Warning = new ArrayList<>();
        reg4Warning.add(new BitToWarning(0x0001, EventCode.OverLoadPreAlarm));
        reg4Warning.add(new BitToWarning(0x0400, EventCode.ShortCircuit));
        warningRules.add(new WarningRule(3, reg4Warning));

        // 0x0004
        List<BitToWarning> reg5Warning = new ArrayList<>();
        // Position 4 carries the most entries, eight, spanning from 0x0001 up to the top bit
        // 0x8000.
        reg5Warning.add(new BitToWarning(0x0001, EventCode.BatteryLow));
        reg5Warning.add(new BitToWarning(0x0002, EventCode.EpoActive));
        reg5Warning.add(new BitToWarning(0x0004, EventCode.FanLock));
        reg5Warning.add(new BitToWarning(0x0010, EventCode.UPSFail));
        reg5Warning.add(new BitToWarning(0x0020, EventCode.OutputOverload));
        reg5Warning.add(new BitToWarning(0x0040, EventCode.UpsOverTemperature));
        reg5Warning.add(new BitToWarning(0x0100, EventCode.BatteryNeedReplacement));
        reg5Warning.add(new BitToWarning(0x8000, EventCode.CurrentOverLimit));
        warningRules.add(new WarningRule(4, reg5Warning));

        // 0x0005
        List<BitToWarning> reg6Warning = new ArrayList<>();
        reg6Warning.add(new BitToWarning(0x0004, EventCode.ChargerVoltageHigh));
        reg6Warning.add(new BitToWarning(0x0008, EventCode.ChargerVoltageLow));
        warningRules.add(new WarningRule(5, reg6Warning));

        // 0x0006
        List<BitToWarning> reg7Warning = new ArrayList<>();
        reg7Warning.add(new BitToWarning(0x0040, EventCode.InverterOverVoltage));
        reg7Warning.add(new BitToWarning(0x0080, EventCode.InverterUnderVoltage));
        reg7Warning.add(new BitToWarning(0x0100, EventCode.DCBusUnbalanced));
        warningRules.add(new WarningRule(6, reg7Warning));
    }

    private SalicruWarning() {
    }

    /**
     * Returns the shared static list itself, so a caller that edits it alters the table for all
     * later callers.
     */
    public static List<WarningRule> getWarningRules() {
        return warningRules;
    }
}
