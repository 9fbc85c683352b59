/*
 * Holds a fixed table of UPS setting descriptors keyed by DataTag name and hands out copies of
 * them. The static block fills the map once, when the class loads. Each entry pairs a tag name
 * with a UpsParaItem built from that same name, a DataType name, an optional DataUnit display
 * name, a RangeType name and a range text. The range text depends on the range type: "low~high"
 * for RANGE and SIZE, comma-separated values for BOOLEAN and OPTION, and null for IP and for the
 * first four RANGE entries. cloneItem is the only accessor, so callers get copies and never the
 * shared entries.
 */
package com.elneza.wp.comms.spec.common;

import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;
import com.elneza.wp.comms.constant.RangeType;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and shared by every caller in the JVM; the table is filled during class
 * initialization, which completes before any cloneItem call can read it.
 */
public class ControlItemMapper {

    /**
     * Private and empty so the class cannot be instantiated; every use goes through the static
     * method.
     */
    private ControlItemMapper() {

    }

    /**
     * Keys are DataTag.name() strings and match the first constructor argument of each item, so
     * looking up a tag's name finds its own descriptor. Only the static block writes to this plain
     * HashMap, and a second put with the same key would silently replace the earlier descriptor.
     */
    private static Map<String, UpsParaItem> paraItemMap = new HashMap<>();

    static {
        // These frequency limits are FLOAT in Hz with a RANGE type but a null range text, so code
        // that reads the bounds must allow null here; the two bypass voltage limits below have the
        // same shape as INTEGER in V.
        paraItemMap.put(DataTag.inFreqLowLimit.name(),
            new UpsParaItem(DataTag.inFreqLowLimit.name(), DataType.FLOAT.name(), DataUnit.Hz.getDisplayName(), RangeType.RANGE.name(), null));
        paraItemMap.put(DataTag.inFreqHighLimit.name(),
            new UpsParaItem(DataTag.inFreqHighLimit.name(), DataType.FLOAT.name(), DataUnit.Hz.getDisplayName(), RangeType.RANGE.name(), null));
        paraItemMap.put(DataTag.bypassVoltLowLimit.name(),
            new UpsParaItem(DataTag.bypassVoltLowLimit.name(), DataType.INTEGER.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(), null));
        paraItemMap.put(DataTag.bypassVoltHighLimit.name(),
            new UpsParaItem(DataTag.bypassVoltHighLimit.name(), DataType.INTEGER.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(), null));
        // BOOLEAN switches are stored as INTEGER with no unit and the allowed values "0,1"; every
        // other enable entry repeats this shape.
        paraItemMap.put(DataTag.enableAudible.name(),
            new UpsParaItem(DataTag.enableAudible.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        paraItemMap.put(DataTag.enableAutoRestart.name(),
            new UpsParaItem(DataTag.enableAutoRestart.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        paraItemMap.put(DataTag.enableBypassWhenTurnOff.name(),
            new UpsParaItem(DataTag.enableBypassWhenTurnOff.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        // A RANGE text is two bounds joined by "~", here 0 and 99, and the null unit means the
        // count carries no unit.
        paraItemMap.put(DataTag.batteryModuleNumber.name(),
            new UpsParaItem(DataTag.batteryModuleNumber.name(), DataType.INTEGER.name(), null, RangeType.RANGE.name(), "0~99"));
        paraItemMap.put(DataTag.enableLineReverseAlarm.name(),
            new UpsParaItem(DataTag.enableLineReverseAlarm.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        paraItemMap.put(DataTag.enableAutoTest.name(),
            new UpsParaItem(DataTag.enableAutoTest.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        // Same 0~99 bounds as the module count above, but with the DAY unit display name.
        paraItemMap.put(DataTag.autoTestPeriod.name(),
            new UpsParaItem(DataTag.autoTestPeriod.name(), DataType.INTEGER.name(), DataUnit.DAY.getDisplayName(), RangeType.RANGE.name(), "0~99"));
        // Percentage entries pass a literal "%" as the unit instead of a DataUnit display name,
        // unlike the humidity limits further down, which use DataUnit.PERCENT. Bounds differ from
        // entry to entry, e.g. 3~8 here, 5~29 for the bypass high limit and 5~63 for the bypass
        // low limit, so a high and low pair does not always share bounds.
        paraItemMap.put(DataTag.phaseLockHighLimitInPercent.name(),
            new UpsParaItem(DataTag.phaseLockHighLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "3~8"));
        paraItemMap.put(DataTag.phaseLockLowLimitInPercent.name(),
            new UpsParaItem(DataTag.phaseLockLowLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "3~8"));
        paraItemMap.put(DataTag.bypassVoltHighLimitInPercent.name(),
            new UpsParaItem(DataTag.bypassVoltHighLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "5~29"));
        paraItemMap.put(DataTag.bypassVoltLowLimitInPercent.name(),
            new UpsParaItem(DataTag.bypassVoltLowLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "5~63"));
        paraItemMap.put(DataTag.bypassFreqLowLimitInPercent.name(),
            new UpsParaItem(DataTag.bypassFreqLowLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "2~10"));
        paraItemMap.put(DataTag.bypassFreqHighLimitInPercent.name(),
            new UpsParaItem(DataTag.bypassFreqHighLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "2~10"));
        paraItemMap.put(DataTag.inFreqHighLimitInPercent.name(),
            new UpsParaItem(DataTag.inFreqHighLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "2~40"));
        paraItemMap.put(DataTag.inFreqLowLimitInPercent.name(),
            new UpsParaItem(DataTag.inFreqLowLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "2~40"));
        paraItemMap.put(DataTag.ecoFreqHighLimitInPercent.name(),
            new UpsParaItem(DataTag.ecoFreqHighLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "5~10"));
        paraItemMap.put(DataTag.ecoFreqLowLimitInPercent.name(),
            new UpsParaItem(DataTag.ecoFreqLowLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "5~10"));
        // The eco voltage pair also differs: the high limit allows 5~20 and the low limit 5~15.
        paraItemMap.put(DataTag.ecoVoltHighLimitInPercent.name(),
            new UpsParaItem(DataTag.ecoVoltHighLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "5~20"));
        paraItemMap.put(DataTag.ecoVoltLowLimitInPercent.name(),
            new UpsParaItem(DataTag.ecoVoltLowLimitInPercent.name(), DataType.INTEGER.name(), "%", RangeType.RANGE.name(), "5~15"));
        paraItemMap.put(DataTag.enableGreenFunction.name(),
            new UpsParaItem(DataTag.enableGreenFunction.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        // The only STRING OPTION entry; its allowed values are the letters N, G and W, kept as
        // text rather than numbers.
        paraItemMap.put(DataTag.inputRangeType.name(),
            new UpsParaItem(DataTag.inputRangeType.name(), DataType.STRING.name(), null, RangeType.OPTION.name(), "N,G,W"));
        paraItemMap.put(DataTag.enableEcoMode.name(),
            new UpsParaItem(DataTag.enableEcoMode.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        paraItemMap.put(DataTag.enableConverterMode.name(),
            new UpsParaItem(DataTag.enableConverterMode.name(), DataType.INTEGER.name(), null, RangeType.BOOLEAN.name(), "0,1"));
        // The ls1 and ls2 shutdown and restart delays share the bounds -1~32767 in seconds, so the
        // lower bound is negative and anything that parses these bounds must accept a leading
        // minus sign.
        paraItemMap.put(DataTag.ls1AutoShutdownDelay.name(),
            new UpsParaItem(DataTag.ls1AutoShutdownDelay.name(), DataType.INTEGER.name(), DataUnit.SECOND.getDisplayName(), RangeType.RANGE.name(),
                "-1~32767"));
        paraItemMap.put(DataTag.ls2AutoShutdownDelay.name(),
            new UpsParaItem(DataTag.ls2AutoShutdownDelay.name(), DataType.INTEGER.name(), DataUnit.SECOND.getDisplayName(), RangeType.RANGE.name(),
                "-1~32767"));
        paraItemMap.put(DataTag.ls1AutoRestartDelay.name(),
            new UpsParaItem(DataTag.ls1AutoRestartDelay.name(), DataType.INTEGER.name(), DataUnit.SECOND.getDisplayName(), RangeType.RANGE.name(),
                "-1~32767"));
        paraItemMap.put(DataTag.ls2AutoRestartDelay.name(),
            new UpsParaItem(DataTag.ls2AutoRestartDelay.name(), DataType.INTEGER.name(), DataUnit.SECOND.getDisplayName(), RangeType.RANGE.name(),
                "-1~32767"));
        // An OPTION with numeric values: ratingVolt allows only the eight listed voltages, as
        // INTEGER in V, and ratingFreq below allows only 50 or 60 Hz.
        paraItemMap.put(DataTag.ratingVolt.name(),
            new UpsParaItem(DataTag.ratingVolt.name(), DataType.INTEGER.name(), DataUnit.V.getDisplayName(), RangeType.OPTION.name(),
                "110,120,127,200,208,220,230,240"));
        paraItemMap.put(DataTag.ratingFreq.name(),
            new UpsParaItem(DataTag.ratingFreq.name(), DataType.INTEGER.name(), DataUnit.Hz.getDisplayName(), RangeType.OPTION.name(), "50,60"));
        // RANGE 1~60 seconds; unlike the delays above, zero falls outside the bounds.
        paraItemMap.put(DataTag.powerOnGap.name(),
            new UpsParaItem(DataTag.powerOnGap.name(), DataType.INTEGER.name(), DataUnit.SECOND.getDisplayName(), RangeType.RANGE.name(), "1~60"));

        // The numbered input current limits 1 to 3, low and high, are FLOAT in A with bounds 0~64;
        // the input voltage limits after them follow the same pattern with 0~500 in V.
        paraItemMap.put(DataTag.inputCurrent1LowLimit.name(),
            new UpsParaItem(DataTag.inputCurrent1LowLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.inputCurrent2LowLimit.name(),
            new UpsParaItem(DataTag.inputCurrent2LowLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.inputCurrent3LowLimit.name(),
            new UpsParaItem(DataTag.inputCurrent3LowLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.inputCurrent1HighLimit.name(),
            new UpsParaItem(DataTag.inputCurrent1HighLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.inputCurrent2HighLimit.name(),
            new UpsParaItem(DataTag.inputCurrent2HighLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.inputCurrent3HighLimit.name(),
            new UpsParaItem(DataTag.inputCurrent3HighLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.inputVoltage1LowLimit.name(),
            new UpsParaItem(DataTag.inputVoltage1LowLimit.name(), DataType.FLOAT.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(), "0~500"));
        paraItemMap.put(DataTag.inputVoltage2LowLimit.name(),
            new UpsParaItem(DataTag.inputVoltage2LowLimit.name(), DataType.FLOAT.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(),
                "0~500"));
        paraItemMap.put(DataTag.inputVoltage3LowLimit.name(),
            new UpsParaItem(DataTag.inputVoltage3LowLimit.name(), DataType.FLOAT.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(),
                "0~500"));
        paraItemMap.put(DataTag.inputVoltage1HighLimit.name(),
            new UpsParaItem(DataTag.inputVoltage1HighLimit.name(), DataType.FLOAT.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(),
                "0~500"));
        paraItemMap.put(DataTag.inputVoltage2HighLimit.name(),
            new UpsParaItem(DataTag.inputVoltage2HighLimit.name(), DataType.FLOAT.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(),
                "0~500"));
        paraItemMap.put(DataTag.inputVoltage3HighLimit.name(),
            new UpsParaItem(DataTag.inputVoltage3HighLimit.name(), DataType.FLOAT.name(), DataUnit.V.getDisplayName(), RangeType.RANGE.name(),
                "0~500"));

        // SIZE appears only on STRING entries here (description, sensorLocation, outletCustomDesc,
        // groupName), and all of them use the range text 0~30.
        paraItemMap.put(DataTag.description.name(),
            new UpsParaItem(DataTag.description.name(), DataType.STRING.name(), null, RangeType.SIZE.name(), "0~30"));
        paraItemMap.put(DataTag.sensorLocation.name(),
            new UpsParaItem(DataTag.sensorLocation.name(), DataType.STRING.name(), null, RangeType.SIZE.name(), "0~30"));

        // Temperature limits are INTEGER with the CELSIUS unit and bounds -40~212; the humidity
        // limits below use DataUnit.PERCENT and bounds 0~100.
        paraItemMap.put(DataTag.temperatureLowLimit.name(),
            new UpsParaItem(DataTag.temperatureLowLimit.name(), DataType.INTEGER.name(), DataUnit.CELSIUS.getDisplayName(), RangeType.RANGE.name(),
                "-40~212"));
        paraItemMap.put(DataTag.temperatureHighLimit.name(),
            new UpsParaItem(DataTag.temperatureHighLimit.name(), DataType.INTEGER.name(), DataUnit.CELSIUS.getDisplayName(), RangeType.RANGE.name(),
                "-40~212"));
        paraItemMap.put(DataTag.humidityLowLimit.name(),
            new UpsParaItem(DataTag.humidityLowLimit.name(), DataType.INTEGER.name(), DataUnit.PERCENT.getDisplayName(), RangeType.RANGE.name(),
                "0~100"));
        paraItemMap.put(DataTag.humidityHighLimit.name(),
            new UpsParaItem(DataTag.humidityHighLimit.name(), DataType.INTEGER.name(), DataUnit.PERCENT.getDisplayName(), RangeType.RANGE.name(),
                "0~100"));

        // Outlet load limits reuse the 0~64 A bounds of the input current limits.
        paraItemMap.put(DataTag.outletLoadLowLimit.name(),
            new UpsParaItem(DataTag.outletLoadLowLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.outletLoadHighLimit.name(),
            new UpsParaItem(DataTag.outletLoadHighLimit.name(), DataType.FLOAT.name(), DataUnit.A.getDisplayName(), RangeType.RANGE.name(), "0~64"));
        paraItemMap.put(DataTag.outletCustomDesc.name(),
            new UpsParaItem(DataTag.outletCustomDesc.name(), DataType.STRING.name(), null, RangeType.SIZE.name(), "0~30"));

        // Wind limits are the only RANGE entries with a fractional bound, 0~25.5, so their upper
        // bound cannot be parsed as an integer.
        paraItemMap.put(DataTag.windLowLimit.name(),
            new UpsParaItem(DataTag.windLowLimit.name(), DataType.FLOAT.name(), DataUnit.MPS.getDisplayName(), RangeType.RANGE.name(), "0~25.5"));
        paraItemMap.put(DataTag.windHighLimit.name(),
            new UpsParaItem(DataTag.windHighLimit.name(), DataType.FLOAT.name(), DataUnit.MPS.getDisplayName(), RangeType.RANGE.name(), "0~25.5"));

        // outletGroup is a RANGE of 0~7, while outletOnOff below is an OPTION of 0 and 1 rather
        // than a BOOLEAN, even though its values match the BOOLEAN entries.
        paraItemMap.put(DataTag.outletGroup.name(),
            new UpsParaItem(DataTag.outletGroup.name(), DataType.INTEGER.name(), null, RangeType.RANGE.name(), "0~7"));
        paraItemMap.put(DataTag.outletOnOff.name(),
            new UpsParaItem(DataTag.outletOnOff.name(), DataType.INTEGER.name(), null, RangeType.OPTION.name(), "0,1"));

        paraItemMap.put(DataTag.allOutletsSwitch.name(),
            new UpsParaItem(DataTag.allOutletsSwitch.name(), DataType.INTEGER.name(), null, RangeType.OPTION.name(), "0,1"));
        // groupClear allows the single value "1", an OPTION list with one element and no comma.
        paraItemMap.put(DataTag.groupClear.name(),
            new UpsParaItem(DataTag.groupClear.name(), DataType.INTEGER.name(), null, RangeType.OPTION.name(), "1"));

        paraItemMap.put(DataTag.groupOnOff.name(),
            new UpsParaItem(DataTag.groupOnOff.name(), DataType.INTEGER.name(), null, RangeType.OPTION.name(), "0,1"));
        paraItemMap.put(DataTag.groupName.name(),
            new UpsParaItem(DataTag.groupName.name(), DataType.STRING.name(), null, RangeType.SIZE.name(), "0~30"));

        // IP entries are STRING with no unit and a null range text, so the RangeType name alone
        // carries the expected format.
        paraItemMap.put(DataTag.trapDestIP1.name(),
            new UpsParaItem(DataTag.trapDestIP1.name(), DataType.STRING.name(), null, RangeType.IP.name(), null));
        paraItemMap.put(DataTag.trapDestIP2.name(),
            new UpsParaItem(DataTag.trapDestIP2.name(), DataType.STRING.name(), null, RangeType.IP.name(), null));

    }

    /**
     * Returns the copy() of the stored descriptor, not the stored instance, so callers can change
     * their copy without touching the table. An unknown or null name makes get return null and the
     * copy call on it throws inside the try. That and any clone failure both end in null, so
     * callers must check for null.
     */
    public static UpsParaItem cloneItem(String name) {
        try {
            return paraItemMap.get(name).copy();
        } catch (Exception e) {
            // unknown name or clone failure yields null
        }
        return null;
    }
}
