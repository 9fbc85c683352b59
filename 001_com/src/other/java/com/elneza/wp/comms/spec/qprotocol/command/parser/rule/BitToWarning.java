/*
 * Holds fixed tables that map bits of a warning word to event codes, named q6Warnings and
 * q1Warnings. Each entry keeps a mask, its EventCode and an isReverse flag. The getters hand out
 * the shared static lists themselves, not copies.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.EventCode;

import java.util.ArrayList;
import java.util.List;

/**
 * BitToWarning
 */
public class BitToWarning {
    private int bit;
    private EventCode eventCode;
    /**
     * Every entry in both tables is built through the two-argument constructor, so isReverse is
     * false for all of them.
     */
    private boolean isReverse = false;
    private static List<BitToWarning> q6Warnings = new ArrayList<>();
    /**
     * This list is assigned inside the static block, which finishes before any static getter can
     * run, so getQ1Warnings does not return null.
     */
    private static List<BitToWarning> q1Warnings;

    static {
        // There are thirty-one entries, one for each bit from 0x00000001 up to 0x40000000; bit 31
        // has no entry. A word of 0x00004408 matches ACFail (0x8), BatteryLow (0x400) and
        // OutputOverload (0x4000).
        q6Warnings.add(new BitToWarning(0x00000001, EventCode.InternalWarn));
        q6Warnings.add(new BitToWarning(0x00000002, EventCode.EpoActive));
        q6Warnings.add(new BitToWarning(0x00000004, EventCode.ModuleUnlock));
        q6Warnings.add(new BitToWarning(0x00000008, EventCode.ACFail));
        q6Warnings.add(new BitToWarning(0x00000010, EventCode.InputNeturalLoss));
        q6Warnings.add(new BitToWarning(0x00000020, EventCode.InputPhaseRotationError));
        q6Warnings.add(new BitToWarning(0x00000040, EventCode.InputWiringBad));
        q6Warnings.add(new BitToWarning(0x00000080, EventCode.BypassAbnormal));
        q6Warnings.add(new BitToWarning(0x00000100, EventCode.BypassPhaseWrong));

        q6Warnings.add(new BitToWarning(0x00000200, EventCode.BatNotEngaged));
        q6Warnings.add(new BitToWarning(0x00000400, EventCode.BatteryLow));
        q6Warnings.add(new BitToWarning(0x00000800, EventCode.OverCharge));
        q6Warnings.add(new BitToWarning(0x00001000, EventCode.BatReverse));

        q6Warnings.add(new BitToWarning(0x00002000, EventCode.OverLoadPreAlarm));
        q6Warnings.add(new BitToWarning(0x00004000, EventCode.OutputOverload));
        q6Warnings.add(new BitToWarning(0x00008000, EventCode.FanLock));
        q6Warnings.add(new BitToWarning(0x00010000, EventCode.OnMaintenanceBypass));

        q6Warnings.add(new BitToWarning(0x00020000, EventCode.ChgFail));
        q6Warnings.add(new BitToWarning(0x00040000, EventCode.ErrorLocation));
        q6Warnings.add(new BitToWarning(0x00080000, EventCode.TurnOnAbnormal));

        q6Warnings.add(new BitToWarning(0x00100000, EventCode.RedundantLoss));
        q6Warnings.add(new BitToWarning(0x00200000, EventCode.ModulePlugInIncomp));
        q6Warnings.add(new BitToWarning(0x00400000, EventCode.BatteryMaintenanceInform));
        q6Warnings.add(new BitToWarning(0x00800000, EventCode.InspectionInform));
        q6Warnings.add(new BitToWarning(0x01000000, EventCode.GuaranteeInform));

        q6Warnings.add(new BitToWarning(0x02000000, EventCode.TemperatureLow));
        q6Warnings.add(new BitToWarning(0x04000000, EventCode.TemperatureHigh));
        q6Warnings.add(new BitToWarning(0x08000000, EventCode.UpsOverTemperature));
        q6Warnings.add(new BitToWarning(0x10000000, EventCode.FanMaintenanceInform));
        q6Warnings.add(new BitToWarning(0x20000000, EventCode.BusCapMaintenanceInform));
        q6Warnings.add(new BitToWarning(0x40000000, EventCode.SysOverCapacity));

        q1Warnings = new ArrayList<>();
        // Only three bits are mapped here. ACFail and BatteryLow sit at different masks (0x0080
        // and 0x0040) than in q6Warnings (0x0008 and 0x0400).
        q1Warnings.add(new BitToWarning(0x0010, EventCode.UPSFail));
        q1Warnings.add(new BitToWarning(0x0040, EventCode.BatteryLow));
        q1Warnings.add(new BitToWarning(0x0080, EventCode.ACFail));
    }

    /**
     * Shorthand for a mapping with isReverse false.
     */
    public BitToWarning(int bit, EventCode eventCode) {
        this(bit, eventCode, false);
    }

    public static List<BitToWarning> getQ6Warnings() {
        return q6Warnings;
    }

    public static List<BitToWarning> getQ1Warnings() {
        return q1Warnings;
    }

    public BitToWarning(int bit, EventCode eventCode, boolean isReverse) {
        this.bit = bit;
        this.eventCode = eventCode;
        this.isReverse = isReverse;
    }

    public int getBit() {
        return bit;
    }

    public EventCode getEventCode() {
        return eventCode;
    }

    public boolean isReverse() {
        return isReverse;
    }
}
