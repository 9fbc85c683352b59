/*
 * Holds the bit-mask to event-code table for Brasanex warning registers and hands it out through a
 * static getter. A static initializer fills one list of BitToWarning entries per register and
 * wraps each in a WarningRule with its position, so the shared list is complete before any caller
 * can reach getWarningRules. No method here changes the table after class load, but the getter
 * exposes the live list.
 */
package com.elneza.wp.comms.spec.modbus.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed table of Brasanex warning registers, positions 0 to 3, built once at class load. Within each
 * register the masks are listed from the high bit down.
 */
public class BrasanexWarning {
    /**
     * Ordered by position, 0 through 3; being static, one list serves every caller in the JVM.
     */
    private static List<WarningRule> warningRules = new ArrayList<>();

    static {
        // 0x0000
        List<BitToWarning> reg1Warning = new ArrayList<>();
        // Position 0 maps only five bits: a register value of 0xC008 overlaps exactly the masks
        // 0x8000, 0x4000 and 0x0008, the ACFail, BatteryLow and LoadOverLimit entries, while bits
        // such as 0x1000 have no entry here.
        reg1Warning.add(new BitToWarning(0x8000, EventCode.ACFail));
        reg1Warning.add(new BitToWarning(0x4000, EventCode.BatteryLow));
        reg1Warning.add(new BitToWarning(0x2000, EventCode.UPSFail));
        reg1Warning.add(new BitToWarning(0x0010, EventCode.UpsOverTemperature));
        reg1Warning.add(new BitToWarning(0x0008, EventCode.LoadOverLimit));
        warningRules.add(new WarningRule(0, reg1Warning));

        // 0x0001
        List<BitToWarning> reg2Warning = new ArrayList<>();
        // The top four bits, 0x8000 to 0x1000, have no entry at this position.
        reg2Warning.add(new BitToWarning(0x0800, EventCode.InternalWarn));
        reg2Warning.add(new BitToWarning(0x0400, EventCode.EpoActive));
        reg2Warning.add(new BitToWarning(0x0200, EventCode.ModuleUnlock));
        reg2Warning.add(new BitToWarning(0x0100, EventCode.InputNeturalLoss));
        reg2Warning.add(new BitToWarning(0x0080, EventCode.InputPhaseRotationError));
        reg2Warning.add(new BitToWarning(0x0040, EventCode.InputWiringBad));
        reg2Warning.add(new BitToWarning(0x0020, EventCode.BypassAbnormal));
        reg2Warning.add(new BitToWarning(0x0010, EventCode.BypassPhaseWrong));
        reg2Warning.add(new BitToWarning(0x0008, EventCode.BatNotEngaged));
        reg2Warning.add(new BitToWarning(0x0004, EventCode.OverCharge));
        reg2Warning.add(new BitToWarning(0x0002, EventCode.BatReverse));
        reg2Warning.add(new BitToWarning(0x0001, EventCode.OverLoadPreAlarm));
        warningRules.add(new WarningRule(1, reg2Warning));

        // 0x0002
        List<BitToWarning> reg3Warning = new ArrayList<>();
        reg3Warning.add(new BitToWarning(0x8000, EventCode.OutputOverload));
        reg3Warning.add(new BitToWarning(0x4000, EventCode.FanLock));
        reg3Warning.add(new BitToWarning(0x2000, EventCode.OnMaintenanceBypass));
        reg3Warning.add(new BitToWarning(0x1000, EventCode.ChgFail));
        reg3Warning.add(new BitToWarning(0x0800, EventCode.ErrorLocation));
        reg3Warning.add(new BitToWarning(0x0400, EventCode.TurnOnAbnormal));
        reg3Warning.add(new BitToWarning(0x0100, EventCode.ModulePlugInIncomp));
        reg3Warning.add(new BitToWarning(0x0080, EventCode.BatteryMaintenanceInform));
        reg3Warning.add(new BitToWarning(0x0040, EventCode.InspectionInform));
        reg3Warning.add(new BitToWarning(0x0020, EventCode.GuaranteeInform));
        reg3Warning.add(new BitToWarning(0x0010, EventCode.TemperatureLow));
        reg3Warning.add(new BitToWarning(0x0008, EventCode.TemperatureHigh));
        reg3Warning.add(new BitToWarning(0x0002, EventCode.FanMaintenanceInform));
        reg3Warning.add(new BitToWarning(0x0001, EventCode.BusCapMaintenanceInform));
        warningRules.add(new WarningRule(2, reg3Warning));

        // 0x0003
        List<BitToWarning> reg4Warning = new ArrayList<>();
        // Only one bit is mapped at position 3.
        reg4Warning.add(new BitToWarning(0x8000, EventCode.SysOverCapacity));
        warningRules.add(new WarningRule(3, reg4Warning));
    }

    private BrasanexWarning() {
    }

    /**
     * Returns the static list itself, not a copy, so any change a caller makes is seen by every
     * later caller.
     */
    public static List<WarningRule> getWarningRules() {
        return warningRules;
    }
}
