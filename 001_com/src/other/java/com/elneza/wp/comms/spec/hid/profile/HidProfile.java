/*
 * Holds a fixed, static catalogue of command descriptors that the rest of the program reads to
 * learn which numeric codes to query and which tag each answer belongs to. A static initializer
 * fills five lists (asset, config, setting, data and event) and a name-keyed map of control
 * commands when the class is first initialized, so every getter sees complete tables. The getters
 * hand out the shared list objects themselves rather than copies. Two lookup methods search the
 * setting list by tag name and the control map by key. Several codes appear in more than one
 * table, each time as a separate descriptor instance.
 */
package com.elneza.wp.comms.spec.hid.profile;

import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts only as a holder of static data; all state lives in the static fields below and is shared
 * by every caller in the process.
 */
public class HidProfile {

    /**
     * Returned on its own by getConnectCommand rather than through any list; it has the same code
     * 0x53 and tag upsType as an entry in configCommands, but is a distinct object.
     */
    private static HidDataCommand connectCommand = new HidDataCommand(0x53, DataTag.upsType, DataType.INTEGER, 1);
    /**
     * These lists are not final and are returned as-is by their getters, so a caller that adds,
     * removes or reorders entries changes what every later caller sees; list order is the
     * insertion order of the static block.
     */
    private static List<HidDataCommand> assetCommands = new ArrayList<>();
    private static List<HidDataCommand> configCommands = new ArrayList<>();
    private static List<HidDataCommand> settingCommands = new ArrayList<>();
    private static List<HidDataCommand> dataCommands = new ArrayList<>();
    /**
     * Event entries use their own descriptor type, built either from one code and an event code or
     * from a list of code entries grouped under one event code.
     */
    private static List<HidEventCommand> eventCommands = new ArrayList<>();

    /**
     * Keyed by the tag's name() string rather than by the tag itself, so getControlCommand must
     * receive exactly that string; a HashMap keeps no iteration order.
     */
    private static Map<String, HidDataCommand> controlCommands = new HashMap<>();

    static {
        // Runs once during class initialization, before any getter can return, so callers never
        // see partly filled tables; if a constructor here threw, initialization would fail and
        // every later use of the class would throw too. The four-argument form passes a code, a
        // tag, a data type and a number that is 1 for strings and most integers and 10 for many
        // voltage, frequency and float readings; how that number is applied is left to
        // HidDataCommand.
        assetCommands.add(new HidDataCommand(0x58, DataTag.protocolId, DataType.INTEGER, 1));
        assetCommands.add(new HidDataCommand(0x3E, DataTag.serialNumber, DataType.STRING, 1));
        assetCommands.add(new HidDataCommand(0x3D, DataTag.iProduct, DataType.STRING, 1));
        assetCommands.add(new HidDataCommand(0x3F, DataTag.firmwareVersion, DataType.STRING, 1));
        assetCommands.add(new HidDataCommand(0x87, DataTag.model, DataType.STRING, 1));

        // Codes 0x0F, 0x0D and 0xEE also appear in settingCommands, and 0x53 matches
        // connectCommand, so the same code can be read through more than one table.
        configCommands.add(new HidDataCommand(0x0F, DataTag.ratingVolt, DataType.INTEGER, 10));
        configCommands.add(new HidDataCommand(0x0D, DataTag.ratingFreq, DataType.INTEGER, 10));
        configCommands.add(new HidDataCommand(0x0C, DataTag.ratingVa, DataType.INTEGER, 1));
        configCommands.add(new HidDataCommand(0x0B, DataTag.ratingW, DataType.INTEGER, 1));
        configCommands.add(new HidDataCommand(0xEE, DataTag.designBatteryCapacity, DataType.INTEGER, 1));
        configCommands.add(new HidDataCommand(0x53, DataTag.upsType, DataType.INTEGER, 1));
        configCommands.add(new HidDataCommand(0x82, DataTag.inputPhaseNumber, DataType.INTEGER, 1));
        configCommands.add(new HidDataCommand(0x81, DataTag.inputSourceNumber, DataType.INTEGER, 1));
        configCommands.add(new HidDataCommand(0x1A, DataTag.lsNumber, DataType.INTEGER, 1));
        // The only eight-argument entry in this list; its seventh argument is the string "?-1" and
        // its eighth is null, the reverse of the data entries below, which leave the seventh null
        // and fill the eighth.
        configCommands.add(new HidDataCommand(0xC9, DataTag.batteryChemistryType, DataType.INTEGER, 1, 0, 0, "?-1", null));

        // The only CONTROL-typed descriptor in any list, and the only one passing 1 and 2 as fifth
        // and sixth arguments, where the other eight-argument entries pass 0 and 0 or 0 and 1.
        // Because getSettingCommand returns the first tag-name match, a second entry with an
        // existing tag added here would be unreachable through that method.
        settingCommands.add(new HidDataCommand(0x38, DataTag.enableAudible, DataType.CONTROL, 1, 1, 2, null, null));
        settingCommands.add(new HidDataCommand(0x27, DataTag.enableGreenFunction, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x54, DataTag.enableAutoRestart, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x56, DataTag.enableAutoTest, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x55, DataTag.inputRangeType, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x13, DataTag.ls1AutoShutdownDelay, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x18, DataTag.ls2AutoShutdownDelay, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x14, DataTag.ls1AutoRestartDelay, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x19, DataTag.ls2AutoRestartDelay, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x7D, DataTag.enableEcoMode, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x80, DataTag.enableConverterMode, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x7F, DataTag.enableBypassWhenTurnOff, DataType.INTEGER, 1));

        // The first three entries after the blank line reuse codes and tags from configCommands,
        // which lets getSettingCommand find ratingVolt, ratingFreq and designBatteryCapacity by
        // name; configCurrent at the end is the only FLOAT in this list.
        settingCommands.add(new HidDataCommand(0x0F, DataTag.ratingVolt, DataType.INTEGER, 10));
        settingCommands.add(new HidDataCommand(0x0D, DataTag.ratingFreq, DataType.INTEGER, 10));
        settingCommands.add(new HidDataCommand(0xEE, DataTag.designBatteryCapacity, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xEF, DataTag.enableBypassTransfer, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x7E, DataTag.enableBypassAuto, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0x26, DataTag.enableLineReverseAlarm, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xF0, DataTag.switchOffControl, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xF1, DataTag.switchOnControl, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xF6, DataTag.batteryDeepDischargeProtect, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xF7, DataTag.rtcTime, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xFA, DataTag.enableRPO, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xFB, DataTag.enableROO, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xFC, DataTag.outputDryContact, DataType.INTEGER, 1));
        settingCommands.add(new HidDataCommand(0xFD, DataTag.configCurrent, DataType.FLOAT, 10));

        dataCommands.add(new HidDataCommand(0x5F, DataTag.inputVolt1, DataType.FLOAT, 10));
        // Eight-argument data entries pass 0 and 1 as fifth and sixth arguments, null as seventh,
        // and an eighth string of the form source,tag,values, with values separated by |; for
        // example "config,inputPhaseNumber,2|3" names config, the tag inputPhaseNumber and the
        // values 2 and 3.
        dataCommands.add(new HidDataCommand(0x60, DataTag.inputVolt2, DataType.FLOAT, 10, 0, 1, null, "config,inputPhaseNumber,2|3"));
        dataCommands.add(new HidDataCommand(0x61, DataTag.inputVolt3, DataType.FLOAT, 10, 0, 1, null, "config,inputPhaseNumber,3"));
        dataCommands.add(new HidDataCommand(0x1B, DataTag.inputFreq, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0x51, DataTag.upsTemperature, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0x52, DataTag.batVoltP, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0xC5, DataTag.batVoltN, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0xF8, DataTag.DCBUSVoltP, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0xF9, DataTag.DCBUSVoltN, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0x4F, DataTag.batCapacity, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x50, DataTag.batRemainTime, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x30, DataTag.outputFreq, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0x6B, DataTag.outputVolt1, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0x6C, DataTag.outputVolt2, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,2|3"));
        dataCommands.add(new HidDataCommand(0x6D, DataTag.outputVolt3, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,3"));
        dataCommands.add(new HidDataCommand(0x68, DataTag.outputCurrent1, DataType.FLOAT, 10));
        dataCommands.add(new HidDataCommand(0x69, DataTag.outputCurrent2, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,2|3"));
        dataCommands.add(new HidDataCommand(0x6A, DataTag.outputCurrent3, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,3"));
        dataCommands.add(new HidDataCommand(0xF3, DataTag.loadPercent1, DataType.INTEGER, 1));
        // loadPercent2 and loadPercent3 are the only condition strings that include null among
        // their |-separated values.
        dataCommands.add(new HidDataCommand(0xF4, DataTag.loadPercent2, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,2|3|null"));
        dataCommands.add(new HidDataCommand(0xF5, DataTag.loadPercent3, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,3|null"));
        dataCommands.add(new HidDataCommand(0x71, DataTag.loadVa1, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x72, DataTag.loadVa2, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,2|3"));
        dataCommands.add(new HidDataCommand(0x73, DataTag.loadVa3, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,3"));
        dataCommands.add(new HidDataCommand(0x6E, DataTag.loadWatt1, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x6F, DataTag.loadWatt2, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,2|3"));
        dataCommands.add(new HidDataCommand(0x70, DataTag.loadWatt3, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,3"));
        // Every bypass entry names inputSourceNumber with the single value 2.
        dataCommands.add(new HidDataCommand(0x62, DataTag.bypassVolt1, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        dataCommands.add(new HidDataCommand(0x63, DataTag.bypassVolt1, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        dataCommands.add(new HidDataCommand(0x64, DataTag.bypassVolt2, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        dataCommands.add(new HidDataCommand(0x65, DataTag.bypassVolt3, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        dataCommands.add(new HidDataCommand(0x66, DataTag.bypassFreq, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));

        // Codes 0x03 and 0x3A here also appear in the control map as separate descriptors; 0x03 is
        // tagged testStatus here but test there.
        dataCommands.add(new HidDataCommand(0x03, DataTag.testStatus, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x05, DataTag.abmStatus, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xED, DataTag.chargerStatus, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x12, DataTag.ls1Status, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x17, DataTag.ls2Status, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x3A, DataTag.masterShutdownDelay, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x10, DataTag.ls1ShutdownDelay, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x15, DataTag.ls2ShutdownDelay, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0x57, DataTag.mode, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xC8, DataTag.batteryCount, DataType.INTEGER, 1));
        // Per-battery entries for five batteries are grouped by field (exist, SOH, comm lost, need
        // replacement) rather than by battery, and within each group the code rises by 6 from one
        // battery to the next, e.g. bat1Exist 0xCB, bat2Exist 0xD1, bat3Exist 0xD7, bat4Exist
        // 0xDD, bat5Exist 0xE3.
        dataCommands.add(new HidDataCommand(0xCB, DataTag.bat1Exist, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD1, DataTag.bat2Exist, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD7, DataTag.bat3Exist, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xDD, DataTag.bat4Exist, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xE3, DataTag.bat5Exist, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xCA, DataTag.bat1SOH, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD0, DataTag.bat2SOH, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD6, DataTag.bat3SOH, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xDC, DataTag.bat4SOH, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xE2, DataTag.bat5SOH, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xCC, DataTag.bat1CommLost, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD2, DataTag.bat2CommLost, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD8, DataTag.bat3CommLost, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xDE, DataTag.bat4CommLost, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xE4, DataTag.bat5CommLost, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xCD, DataTag.bat1NeedReplacement, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD3, DataTag.bat2NeedReplacement, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xD9, DataTag.bat3NeedReplacement, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xDF, DataTag.bat4NeedReplacement, DataType.INTEGER, 1));
        dataCommands.add(new HidDataCommand(0xE5, DataTag.bat5NeedReplacement, DataType.INTEGER, 1));

        // The six-argument event form carries a boolean, two long values and a condition string in
        // the same config,tag,values shape as the data entries; the two-argument form supplies
        // only a code and an event code.
        eventCommands.add(new HidEventCommand(0x5C, EventCode.BypassAbnormal, true, 0L, 1L, "config,inputSourceNumber,2"));
        eventCommands.add(new HidEventCommand(0x4A, EventCode.UPSFail));

        // A grouped event: three codes feed one ACFail entry; 0x41 is listed with 0L then 1L and
        // the other two with 1L then 0L, so the order of the two values is set per code.
        List<HidEventCommand.EventCommand> acFailCommands = new ArrayList<>();
        acFailCommands.add(new HidEventCommand.EventCommand(0x41, 0L, 1L));
        acFailCommands.add(new HidEventCommand.EventCommand(0x21, 1L, 0L));
        acFailCommands.add(new HidEventCommand.EventCommand(0x1E, 1L, 0L));
        // Grouped events are added between single-code events, so eventCommands mixes both forms
        // and holds one entry per group, not one per code.
        eventCommands.add(new HidEventCommand(acFailCommands, EventCode.ACFail, true));

        List<HidEventCommand.EventCommand> overloadCommands = new ArrayList<>();
        overloadCommands.add(new HidEventCommand.EventCommand(0x4C, 1L, 0L));
        overloadCommands.add(new HidEventCommand.EventCommand(0x86, 1L, 0L));
        eventCommands.add(new HidEventCommand(overloadCommands, EventCode.OutputOverload, true));

        eventCommands.add(new HidEventCommand(0x24, EventCode.InputWiringBad));
        eventCommands.add(new HidEventCommand(0x48, EventCode.FanLock));

        List<HidEventCommand.EventCommand> batLowCommands = new ArrayList<>();
        batLowCommands.add(new HidEventCommand.EventCommand(0x42, 1L, 0L));
        batLowCommands.add(new HidEventCommand.EventCommand(0x4E, 1L, 0L));
        eventCommands.add(new HidEventCommand(batLowCommands, EventCode.BatteryLow, true));

        eventCommands.add(new HidEventCommand(0x07, EventCode.ChgFail));
        eventCommands.add(new HidEventCommand(0x02, EventCode.OverCharge));
        // Like 0x41 in the ACFail group, 0x01 passes 0L then 1L, and it uses the five-argument
        // form with no condition string.
        eventCommands.add(new HidEventCommand(0x01, EventCode.BatNotEngaged, true, 0L, 1L));
        eventCommands.add(new HidEventCommand(0x4D, EventCode.UpsOverTemperature));
        eventCommands.add(new HidEventCommand(0x36, EventCode.ShortCircuit));
        eventCommands.add(new HidEventCommand(0x4B, EventCode.BatteryNeedReplacement));
        eventCommands.add(new HidEventCommand(0x2B, EventCode.InverterOverVoltage));
        eventCommands.add(new HidEventCommand(0x2C, EventCode.InverterUnderVoltage));
        eventCommands.add(new HidEventCommand(0x84, EventCode.CurrentOverLimit));
        eventCommands.add(new HidEventCommand(0x85, EventCode.OverLoadPreAlarm));
        eventCommands.add(new HidEventCommand(0x47, EventCode.EpoActive));
        eventCommands.add(new HidEventCommand(0x5E, EventCode.RedundantLoss));
        eventCommands.add(new HidEventCommand(0x8C, EventCode.RectifierFailure));
        eventCommands.add(new HidEventCommand(0x8D, EventCode.DCBusUHigh));
        eventCommands.add(new HidEventCommand(0x8E, EventCode.DCBusLow));
        eventCommands.add(new HidEventCommand(0x8F, EventCode.DCBusUnbalanced));
        eventCommands.add(new HidEventCommand(0x96, EventCode.InverterFailure));
        eventCommands.add(new HidEventCommand(0xC7, EventCode.BMSCommLost));
        eventCommands.add(new HidEventCommand(0xC6, EventCode.BMSInternalFailure));

        eventCommands.add(new HidEventCommand(0xE8, EventCode.RectifierShortCircuit));
        eventCommands.add(new HidEventCommand(0xEA, EventCode.InputUnbalanced));
        eventCommands.add(new HidEventCommand(0xE9, EventCode.InputPhaseRotationError));

        // Only these three names are ever put into the map, so getControlCommand succeeds for
        // test, masterShutdownDelay and masterStartupDelay alone.
        controlCommands.put(DataTag.test.name(), new HidDataCommand(0x03, DataTag.test, DataType.INTEGER, 1));
        controlCommands.put(DataTag.masterShutdownDelay.name(), new HidDataCommand(0x3A, DataTag.masterShutdownDelay, DataType.INTEGER, 1));
        controlCommands.put(DataTag.masterStartupDelay.name(), new HidDataCommand(0x3B, DataTag.masterStartupDelay, DataType.INTEGER, 1));
    }

    /**
     * A private constructor keeps the class from being instantiated; all access goes through the
     * static methods.
     */
    private HidProfile() {
    }

    /**
     * Returns the same shared instance on every call, not a new descriptor.
     */
    public static HidDataCommand getConnectCommand() {
        return connectCommand;
    }

    public static List<HidDataCommand> getAssetCommands() {
        return assetCommands;
    }

    public static List<HidDataCommand> getConfigCommands() {
        return configCommands;
    }

    public static List<HidDataCommand> getSettingCommands() {
        return settingCommands;
    }

    public static List<HidDataCommand> getDataCommands() {
        return dataCommands;
    }

    /**
     * Returns one entry per event, so a grouped event such as ACFail or BatteryLow appears once
     * though it spans several codes.
     */
    public static List<HidEventCommand> getEventCommands() {
        return eventCommands;
    }

    /**
     * Scans settingCommands in insertion order, comparing each tag's name() with fieldName, and
     * returns the first match; for example "ratingVolt" yields the 0x0F entry from this list, not
     * the configCommands entry with the same code and tag. A null fieldName matches nothing, since
     * equals(null) is false.
     */
    public static HidDataCommand getSettingCommand(String fieldName) {
        for (HidDataCommand command : settingCommands) {
            if (command.getTag().name().equals(fieldName)) {
                return command;
            }
        }
        // Null, not an exception, signals an unknown name, so callers must check the result before
        // using it.
        return null;
    }

    /**
     * Constant-time map lookup keyed by the tag's name() string; any name other than the three put
     * in the static block, including null, returns null.
     */
    public static HidDataCommand getControlCommand(String name) {
        return controlCommands.get(name);
    }
}
