/*
 * Builds a fixed lookup table that describes each tag by its value type, unit, range kind and
 * allowed-values text, and hands out copies of those descriptions by tag name. A static
 * initializer fills one shared HashMap when the class loads. Each entry is built from, in order, a
 * DataTag name, a DataType name, a unit text, a RangeType name and an optional bounds or choices
 * text. Callers reach the table only through cloneItem, which returns the clone of the stored
 * entry, or null when the lookup fails. No code here writes to the map after class initialization.
 */
package com.elneza.wp.comms.spec.common;

import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;
import com.elneza.wp.comms.constant.RangeType;

import java.util.HashMap;
import java.util.Map;

public class ControlItemMapper {
  /**
   * Private so the class is never instantiated; everything is reached statically.
   */
  private ControlItemMapper() {}

  /**
   * One map shared by every caller. Each key is the same DataTag name passed as the item's first
   * constructor argument, so a lookup by tag name finds the item whose own name matches.
   */
  private static Map<String, UpsParaItem> paraItemMap = new HashMap<>();

  static {
    // The two input frequency limits are the only FLOAT entries in the table. They carry the Hz
    // unit and RANGE kind but pass null for the bounds text.
    paraItemMap.put(
        DataTag.inFreqLowLimit.name(),
        new UpsParaItem(
            DataTag.inFreqLowLimit.name(),
            DataType.FLOAT.name(),
            DataUnit.Hz.name(),
            RangeType.RANGE.name(),
            null));
    paraItemMap.put(
        DataTag.inFreqHighLimit.name(),
        new UpsParaItem(
            DataTag.inFreqHighLimit.name(),
            DataType.FLOAT.name(),
            DataUnit.Hz.name(),
            RangeType.RANGE.name(),
            null));
    // The absolute bypass voltage limits are INTEGER in volts. Like the frequency limits above,
    // they declare RANGE without giving any bounds text.
    paraItemMap.put(
        DataTag.bypassVoltLowLimit.name(),
        new UpsParaItem(
            DataTag.bypassVoltLowLimit.name(),
            DataType.INTEGER.name(),
            DataUnit.V.name(),
            RangeType.RANGE.name(),
            null));

    paraItemMap.put(
        DataTag.bypassVoltHighLimit.name(),
        new UpsParaItem(
            DataTag.bypassVoltHighLimit.name(),
            DataType.INTEGER.name(),
            DataUnit.V.name(),
            RangeType.RANGE.name(),
            null));

    // On/off switches take this shape: INTEGER type, no unit, BOOLEAN kind and the choice text
    // "0,1". Every enable* entry in the table repeats it exactly.
    paraItemMap.put(
        DataTag.enableAudible.name(),
        new UpsParaItem(
            DataTag.enableAudible.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    paraItemMap.put(
        DataTag.enableAutoRestart.name(),
        new UpsParaItem(
            DataTag.enableAutoRestart.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    paraItemMap.put(
        DataTag.enableBypassWhenTurnOff.name(),
        new UpsParaItem(
            DataTag.enableBypassWhenTurnOff.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));
    
    // For RANGE entries the bounds text is written as low~high, so "0~99" gives 0 as the low end
    // and 99 as the high end.
    paraItemMap.put(
            DataTag.batteryModuleNumber.name(),
            new UpsParaItem(
                DataTag.batteryModuleNumber.name(),
                DataType.INTEGER.name(),
                null,
                RangeType.RANGE.name(),
                "0~99"));

    paraItemMap.put(
        DataTag.enableLineReverseAlarm.name(),
        new UpsParaItem(
            DataTag.enableLineReverseAlarm.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    paraItemMap.put(
        DataTag.enableAutoTest.name(),
        new UpsParaItem(
            DataTag.enableAutoTest.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    // Same "0~99" bounds as batteryModuleNumber, but this entry also carries DataUnit.DAY as its
    // unit.
    paraItemMap.put(
        DataTag.autoTestPeriod.name(),
        new UpsParaItem(
            DataTag.autoTestPeriod.name(),
            DataType.INTEGER.name(),
            DataUnit.DAY.name(),
            RangeType.RANGE.name(),
            "0~99"));

    // Percentage entries pass the literal "%" as their unit instead of a DataUnit name. A unit
    // compared against DataUnit names will therefore not match any of these entries.
    paraItemMap.put(
        DataTag.phaseLockHighLimitInPercent.name(),
        new UpsParaItem(
            DataTag.phaseLockHighLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "3~8"));

    // This high/low pair shares identical bounds, "3~8". The bypass frequency, input frequency and
    // eco frequency pairs below also share their bounds within each pair.
    paraItemMap.put(
        DataTag.phaseLockLowLimitInPercent.name(),
        new UpsParaItem(
            DataTag.phaseLockLowLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "3~8"));

    // Unlike the phase-lock pair, the bypass voltage percentage pair is not symmetric: 5~29 for
    // the high limit against 5~63 for the low one.
    paraItemMap.put(
        DataTag.bypassVoltHighLimitInPercent.name(),
        new UpsParaItem(
            DataTag.bypassVoltHighLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "5~29"));

    paraItemMap.put(
        DataTag.bypassVoltLowLimitInPercent.name(),
        new UpsParaItem(
            DataTag.bypassVoltLowLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "5~63"));

    // Both bypass frequency percentages use "2~10".
    paraItemMap.put(
        DataTag.bypassFreqLowLimitInPercent.name(),
        new UpsParaItem(
            DataTag.bypassFreqLowLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "2~10"));

    paraItemMap.put(
        DataTag.bypassFreqHighLimitInPercent.name(),
        new UpsParaItem(
            DataTag.bypassFreqHighLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "2~10"));

    // The input frequency percentages allow a wider span than the bypass ones, "2~40" on both
    // sides.
    paraItemMap.put(
        DataTag.inFreqHighLimitInPercent.name(),
        new UpsParaItem(
            DataTag.inFreqHighLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "2~40"));

    paraItemMap.put(
        DataTag.inFreqLowLimitInPercent.name(),
        new UpsParaItem(
            DataTag.inFreqLowLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "2~40"));

    paraItemMap.put(
        DataTag.ecoFreqHighLimitInPercent.name(),
        new UpsParaItem(
            DataTag.ecoFreqHighLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "5~10"));

    paraItemMap.put(
        DataTag.ecoFreqLowLimitInPercent.name(),
        new UpsParaItem(
            DataTag.ecoFreqLowLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "5~10"));

    // The eco voltage pair is also asymmetric: 5~20 for the high limit and 5~15 for the low one.
    // The eco frequency pair above uses 5~10 for both.
    paraItemMap.put(
        DataTag.ecoVoltHighLimitInPercent.name(),
        new UpsParaItem(
            DataTag.ecoVoltHighLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "5~20"));

    paraItemMap.put(
        DataTag.ecoVoltLowLimitInPercent.name(),
        new UpsParaItem(
            DataTag.ecoVoltLowLimitInPercent.name(),
            DataType.INTEGER.name(),
            "%",
            RangeType.RANGE.name(),
            "5~15"));

    paraItemMap.put(
        DataTag.enableGreenFunction.name(),
        new UpsParaItem(
            DataTag.enableGreenFunction.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    // The only STRING entry and the only OPTION entry whose choices are not numbers. Its
    // comma-separated list holds the letters N, G and W.
    paraItemMap.put(
        DataTag.inputRangeType.name(),
        new UpsParaItem(
            DataTag.inputRangeType.name(),
            DataType.STRING.name(),
            null,
            RangeType.OPTION.name(),
            "N,G,W"));

    paraItemMap.put(
        DataTag.enableEcoMode.name(),
        new UpsParaItem(
            DataTag.enableEcoMode.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    paraItemMap.put(
        DataTag.enableConverterMode.name(),
        new UpsParaItem(
            DataTag.enableConverterMode.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    // All four ls* delay entries share this shape: INTEGER in seconds, RANGE kind and bounds
    // "-1~32767". The low end is negative, so a value of -1 falls inside the range.
    paraItemMap.put(
        DataTag.ls1AutoShutdownDelay.name(),
        new UpsParaItem(
            DataTag.ls1AutoShutdownDelay.name(),
            DataType.INTEGER.name(),
            DataUnit.SECOND.name(),
            RangeType.RANGE.name(),
            "-1~32767"));

    paraItemMap.put(
        DataTag.ls2AutoShutdownDelay.name(),
        new UpsParaItem(
            DataTag.ls2AutoShutdownDelay.name(),
            DataType.INTEGER.name(),
            DataUnit.SECOND.name(),
            RangeType.RANGE.name(),
            "-1~32767"));

    paraItemMap.put(
        DataTag.ls1AutoRestartDelay.name(),
        new UpsParaItem(
            DataTag.ls1AutoRestartDelay.name(),
            DataType.INTEGER.name(),
            DataUnit.SECOND.name(),
            RangeType.RANGE.name(),
            "-1~32767"));

    paraItemMap.put(
        DataTag.ls2AutoRestartDelay.name(),
        new UpsParaItem(
            DataTag.ls2AutoRestartDelay.name(),
            DataType.INTEGER.name(),
            DataUnit.SECOND.name(),
            RangeType.RANGE.name(),
            "-1~32767"));

    // OPTION entries keep an INTEGER type and list their choices comma-separated. Here there are
    // eight voltage values from 110 to 240.
    paraItemMap.put(
        DataTag.ratingVolt.name(),
        new UpsParaItem(
            DataTag.ratingVolt.name(),
            DataType.INTEGER.name(),
            DataUnit.V.name(),
            RangeType.OPTION.name(),
            "110,120,127,200,208,220,230,240"));

    // Two frequency choices, 50 and 60, in Hz.
    paraItemMap.put(
        DataTag.ratingFreq.name(),
        new UpsParaItem(
            DataTag.ratingFreq.name(),
            DataType.INTEGER.name(),
            DataUnit.Hz.name(),
            RangeType.OPTION.name(),
            "50,60"));

    // From here through rtcTime, every entry is INTEGER with RANGE kind, no unit and null bounds
    // text.
    paraItemMap.put(
        DataTag.designBatteryCapacity.name(),
        new UpsParaItem(
            DataTag.designBatteryCapacity.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.RANGE.name(),
            null));

    paraItemMap.put(
        DataTag.boostChargeTime.name(),
        new UpsParaItem(
            DataTag.boostChargeTime.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.RANGE.name(),
            null));
    // A separate tag from boostChargeTime with the same description. It needs its own key because
    // lookups are by exact tag name.
    paraItemMap.put(
            DataTag.boostChargeTime6k.name(),
            new UpsParaItem(
                DataTag.boostChargeTime6k.name(),
                DataType.INTEGER.name(),
                null,
                RangeType.RANGE.name(),
                null));
    paraItemMap.put(
        DataTag.floatingVolt.name(),
        new UpsParaItem(
            DataTag.floatingVolt.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.RANGE.name(),
            null));

    paraItemMap.put(
        DataTag.deepDischargeBackupVolt.name(),
        new UpsParaItem(
            DataTag.deepDischargeBackupVolt.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.RANGE.name(),
            null));

    paraItemMap.put(
        DataTag.batteryDeepDischargeProtect.name(),
        new UpsParaItem(
            DataTag.batteryDeepDischargeProtect.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.RANGE.name(),
            null));

    paraItemMap.put(
        DataTag.rtcTime.name(),
        new UpsParaItem(
            DataTag.rtcTime.name(), DataType.INTEGER.name(), null, RangeType.RANGE.name(), null));

    paraItemMap.put(
        DataTag.enableBypassTransfer.name(),
        new UpsParaItem(
            DataTag.enableBypassTransfer.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));

    paraItemMap.put(
        DataTag.enableBypassAuto.name(),
        new UpsParaItem(
            DataTag.enableBypassAuto.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));
            
    // Last entry. Adding a tag means another put in this block. Reusing a key that is already
    // present would replace the earlier item, because HashMap.put overwrites without warning.
    paraItemMap.put(
        DataTag.enableBUSDCAutoRestore.name(),
        new UpsParaItem(
            DataTag.enableBUSDCAutoRestore.name(),
            DataType.INTEGER.name(),
            null,
            RangeType.BOOLEAN.name(),
            "0,1"));
  }

  /**
   * Returns the stored item's clone for the given tag name. For an unknown or null name, get
   * returns null, the clone call throws NullPointerException, and the catch turns that into a null
   * result; an exception thrown by clone itself is handled the same way. Callers must null-check
   * what they get back.
   */
  public static UpsParaItem cloneItem(String name) {
    try {
      return paraItemMap.get(name).clone();
    } catch (Exception e) {
      return null;
    }
  }
}
