/*
 * Maps single-bit masks of a status integer to UPS event codes, in a Q6 table and a Q1 table built
 * once when the class loads. Each entry holds the mask value itself, not a bit index, so the
 * FanLock entry stores 32768, that is 2^15. The isReverse flag travels with each entry for callers
 * to read, and every entry built here leaves it false.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser.rule;

import com.elneza.wp.common.core.constant.ups.EventCode;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class BitToWarning {

    private int bit;
    private EventCode eventCode;
    /**
     * The two-argument constructor below passes false, so only the three-argument form can set
     * this flag.
     */
    private boolean isReverse = false;

    public BitToWarning(int bit, EventCode eventCode) {
        this(bit, eventCode, false);
    }

    /**
     * Declared above the static block that fills it, because static initializers run in textual
     * order and the list must exist before entries are added.
     */
    private static List<BitToWarning> q6Warnings = new ArrayList<>();

    public static List<BitToWarning> getQ6Warnings() {
        return q6Warnings;
    }

    static {  // 2^0 A list where each value represents a different bit in a 32-bit integer.
        q6Warnings.add(new BitToWarning(1, EventCode.InternalWarn));// 1
        q6Warnings.add(new BitToWarning(2, EventCode.EpoActive));// 2
        q6Warnings.add(new BitToWarning(4, EventCode.ModuleUnlock));// 4
        q6Warnings.add(new BitToWarning(8, EventCode.ACFail));// 8
        q6Warnings.add(new BitToWarning(16, EventCode.InputNeturalLoss));// 16
        q6Warnings.add(new BitToWarning(32, EventCode.InputPhaseRotationError));// 32
        q6Warnings.add(new BitToWarning(64, EventCode.InputWiringBad));// 64
        q6Warnings.add(new BitToWarning(128, EventCode.BypassAbnormal));// 128
        q6Warnings.add(new BitToWarning(256, EventCode.BypassPhaseWrong));
        q6Warnings.add(new BitToWarning(512, EventCode.BatNotEngaged));
        q6Warnings.add(new BitToWarning(1024, EventCode.BatteryLow));// 1024
        q6Warnings.add(new BitToWarning(2048, EventCode.OverCharge));
        q6Warnings.add(new BitToWarning(4096, EventCode.BatReverse));
        q6Warnings.add(new BitToWarning(8192, EventCode.OverLoadPreAlarm));
        q6Warnings.add(new BitToWarning(16384, EventCode.OutputOverload));// 2^14 = 16384
        q6Warnings.add(new BitToWarning(32768, EventCode.FanLock));// 2^15
        q6Warnings.add(new BitToWarning(65536, EventCode.OnMaintenanceBypass));// 2^16
        q6Warnings.add(new BitToWarning(131072, EventCode.ChgFail));// 2^17
        q6Warnings.add(new BitToWarning(262144, EventCode.ErrorLocation));// 2^18
        q6Warnings.add(new BitToWarning(524288, EventCode.TurnOnAbnormal));// 2^19
        q6Warnings.add(new BitToWarning(1048576, EventCode.RedundantLoss));
        q6Warnings.add(new BitToWarning(2097152, EventCode.ModulePlugInIncomp));
        q6Warnings.add(new BitToWarning(4194304, EventCode.BatteryMaintenanceInform));
        q6Warnings.add(new BitToWarning(8388608, EventCode.InspectionInform));
        q6Warnings.add(new BitToWarning(16777216, EventCode.GuaranteeInform));// 2^24
        q6Warnings.add(new BitToWarning(33554432, EventCode.TemperatureLow));
        q6Warnings.add(new BitToWarning(67108864, EventCode.TemperatureHigh));// 2^26
        q6Warnings.add(new BitToWarning(134217728, EventCode.UpsOverTemperature));
        q6Warnings.add(new BitToWarning(268435456, EventCode.FanMaintenanceInform));
        q6Warnings.add(new BitToWarning(536870912, EventCode.BusCapMaintenanceInform));
        // The table covers masks 2^0 through 2^30, 31 entries in all; it has no entry for 2^31,
        // which as an int is the negative value -2147483648.
        q6Warnings.add(new BitToWarning(1073741824, EventCode.SysOverCapacity));
    }

    /**
     * The Q1 table uses only masks 16, 64 and 128 (2^4, 2^6, 2^7); a value of 80 contains masks 64
     * and 16, the BatteryLow and UPSFail entries.
     */
    private static List<BitToWarning> q1Warnings = new ArrayList<>();

    public static List<BitToWarning> getQ1Warnings() {
        return q1Warnings;
    }

    static {
        // BatteryLow and ACFail also appear in the Q6 table but under other masks, 1024 and 8
        // there against 64 and 128 here, so each table must be used with its own response.
        q1Warnings.add(new BitToWarning(16, EventCode.UPSFail));
        q1Warnings.add(new BitToWarning(64, EventCode.BatteryLow));
        q1Warnings.add(new BitToWarning(128, EventCode.ACFail));
    }
}
