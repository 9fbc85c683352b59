/*
 * Holds fixed tables that map numeric HID codes to data tags or event codes for reading from and
 * controlling a UPS. The tables are grouped by purpose: a connect probe, asset, config, setting,
 * runtime data, event and control entries. The static block fills them once, when the class is
 * first loaded, and the static getters then hand out those same objects to callers. Event entries
 * either wrap one code or group several codes under one event. Some data entries carry extra
 * arguments, such as a string naming a tag and pipe-separated values, which are passed through to
 * the command class unchanged.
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
 * use HID equipment way to communicate
 *
 */
public class HidProfile {

    /**
     * get connect equipment
     */
    private static HidDataCommand connectCommand = new HidDataCommand(Integer.valueOf(0x53), DataTag.upsType,
            DataType.INTEGER, 1);
    /**
     * get asset informations
     */
    private static List<HidDataCommand> assetCommands = new ArrayList<>();

    /**
     * get config informations
     */
    private static List<HidDataCommand> configCommands = new ArrayList<>();

    /**
     * get setting informations
     */
    private static List<HidDataCommand> settingCommands = new ArrayList<>();

    /**
     * get all kinds of runtime data
     */
    private static List<HidDataCommand> dataCommands = new ArrayList<>();

    /**
     * get all kinds of events
     */
    private static List<HidEventCommand> eventCommands = new ArrayList<>();

    /**
     * set UPS control data
     */
    private static Map<String, HidDataCommand> controlCommands = new HashMap<>();

    static {
        //init asset prfiles
        //0x58
        assetCommands.add(new HidDataCommand(Integer.valueOf(0x58), DataTag.protocolId, DataType.INTEGER, 1));
        //0x3E
        assetCommands.add(new HidDataCommand(Integer.valueOf(0x3E), DataTag.serialNumber, DataType.STRING, 1));
        //0x3D
        assetCommands.add(new HidDataCommand(Integer.valueOf(0x3D), DataTag.iProduct, DataType.STRING, 1));
        //0x87
        assetCommands.add(new HidDataCommand(Integer.valueOf(0x87), DataTag.model, DataType.STRING, 1));

        //init config prfiles
        //0x0F
        configCommands.add(new HidDataCommand(Integer.valueOf(0x0F), DataTag.ratingVolt, DataType.INTEGER, 10));
        //0x0D
        configCommands.add(new HidDataCommand(Integer.valueOf(0x0D), DataTag.ratingFreq, DataType.INTEGER, 10));
        //0x53
        configCommands.add(new HidDataCommand(Integer.valueOf(0x53), DataTag.upsType, DataType.INTEGER, 1));
        //0x82
        configCommands.add(new HidDataCommand(Integer.valueOf(0x82), DataTag.inputPhaseNumber, DataType.INTEGER, 1));
        //0x81
        configCommands.add(new HidDataCommand(Integer.valueOf(0x81), DataTag.inputSourceNumber, DataType.INTEGER, 1));
        //0x1A
        configCommands.add(new HidDataCommand(Integer.valueOf(0x1A), DataTag.lsNumber, DataType.INTEGER, 1));
        //0xC9
        configCommands.add(new HidDataCommand(Integer.valueOf(0xC9), DataTag.batteryChemistryType, DataType.INTEGER, 1, 0, 0, "?-1", null));

        //init setting pofiles
        //0x38
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x38), DataTag.enableAudible, DataType.CONTROL, 1, 1, 2, null, null));
        //0x27
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x27), DataTag.enableGreenFunction, DataType.INTEGER, 1));
        //0x54
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x54), DataTag.enableAutoRestart, DataType.INTEGER, 1));
        //0x56
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x56), DataTag.enableAutoTest, DataType.INTEGER, 1));
        //0x55
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x55), DataTag.inputRangeType, DataType.INTEGER, 1));
        //0x13
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x13), DataTag.ls1AutoShutdownDelay, DataType.INTEGER, 1));
        //0x18
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x18), DataTag.ls2AutoShutdownDelay, DataType.INTEGER, 1));
        //0x14
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x14), DataTag.ls1AutoRestartDelay, DataType.INTEGER, 1));
        //0x19
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x19), DataTag.ls2AutoRestartDelay, DataType.INTEGER, 1));
        //0x7D
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x7D), DataTag.enableEcoMode, DataType.INTEGER, 1));
        //0x80
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x80), DataTag.enableConverterMode, DataType.INTEGER, 1));
        //0x7F
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x7F), DataTag.enableBypassWhenTurnOff, DataType.INTEGER, 1));

        //rating settings, also read as configs
        //0x0F
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x0F), DataTag.ratingVolt, DataType.INTEGER, 10));
        //0x0D
        settingCommands.add(new HidDataCommand(Integer.valueOf(0x0D), DataTag.ratingFreq, DataType.INTEGER, 10));

        //init data prfiles
        //0x5F
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x5F), DataTag.inputVolt1, DataType.FLOAT, 10));
        //0x60
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x60), DataTag.inputVolt2, DataType.FLOAT, 10, 0, 1, null, "config,inputPhaseNumber,2|3|null"));
        //0x61
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x61), DataTag.inputVolt3, DataType.FLOAT, 10, 0, 1, null, "config,inputPhaseNumber,3|null"));
        //0x1B
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x1B), DataTag.inputFreq, DataType.FLOAT, 10));
        //0x51
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x51), DataTag.upsTemperature, DataType.FLOAT, 10));
        //0x52
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x52), DataTag.batVoltP, DataType.FLOAT, 10));
        //0xC5
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xC5), DataTag.batVoltN, DataType.FLOAT, 10));
        //0x4F
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x4F), DataTag.batCapacity, DataType.INTEGER, 1));
        //0x50
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x50), DataTag.batRemainTime, DataType.INTEGER, 1));
        //0x30
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x30), DataTag.outputFreq, DataType.FLOAT, 10));
        //0x6B
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x6B), DataTag.outputVolt1, DataType.FLOAT, 10));
        //0x6C
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x6C), DataTag.outputVolt2, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,2|3|null"));
        //0x6D
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x6D), DataTag.outputVolt3, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,3|null"));
        //0x68
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x68), DataTag.outputCurrent1, DataType.FLOAT, 10));
        //0x69
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x69), DataTag.outputCurrent2, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,2|3|null"));
        //0x6A
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x6A), DataTag.outputCurrent3, DataType.FLOAT, 10, 0, 1, null, "config,outputPhaseNumber,3|null"));
        //0xF3
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xF3), DataTag.loadPercent1, DataType.INTEGER, 1));
        //0xF4
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xF4), DataTag.loadPercent2, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,2|3|null"));
        //0xF5
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xF5), DataTag.loadPercent3, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,3|null"));
        //0x71
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x71), DataTag.loadVa1, DataType.INTEGER, 1));
        //0x72
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x72), DataTag.loadVa2, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,2|3|null"));
        //0x73
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x73), DataTag.loadVa3, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,3|null"));
        //0x6E
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x6E), DataTag.loadWatt1, DataType.INTEGER, 1));
        //0x6F
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x6F), DataTag.loadWatt2, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,2|3|null"));
        //0x70
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x70), DataTag.loadWatt3, DataType.INTEGER, 1, 0, 1, null, "config,outputPhaseNumber,3|null"));
        //0x62
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x62), DataTag.bypassVolt1, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        //0x63
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x63), DataTag.bypassVolt1, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        //0x64
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x64), DataTag.bypassVolt2, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        //0x65
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x65), DataTag.bypassVolt3, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        //0x66
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x66), DataTag.bypassFreq, DataType.FLOAT, 10, 0, 1, null, "config,inputSourceNumber,2"));
        //0x03
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x03), DataTag.testStatus, DataType.INTEGER, 1));
        //0x05
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x05), DataTag.abmStatus, DataType.INTEGER, 1));
        //0xED
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xED), DataTag.chargerStatus, DataType.INTEGER, 1));
        //0x12
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x12), DataTag.ls1Status, DataType.INTEGER, 1));
        //0x17
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x17), DataTag.ls2Status, DataType.INTEGER, 1));
        //0x3A
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x3A), DataTag.masterShutdownDelay, DataType.INTEGER, 1));
        //0x10
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x10), DataTag.ls1ShutdownDelay, DataType.INTEGER, 1));
        //0x15
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x15), DataTag.ls2ShutdownDelay, DataType.INTEGER, 1));
        //0x57
        dataCommands.add(new HidDataCommand(Integer.valueOf(0x57), DataTag.mode, DataType.INTEGER, 1));

        //battery information
        //0xC8
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xC8), DataTag.batteryCount, DataType.INTEGER, 1));

        //0xCB
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xCB), DataTag.bat1Exist, DataType.INTEGER, 1));
        //0xD1
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD1), DataTag.bat2Exist, DataType.INTEGER, 1));
        //0xD7
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD7), DataTag.bat3Exist, DataType.INTEGER, 1));
        //0xDD
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xDD), DataTag.bat4Exist, DataType.INTEGER, 1));
        //0xE3
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xE3), DataTag.bat5Exist, DataType.INTEGER, 1));

        //0xCA
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xCA), DataTag.bat1SOH, DataType.INTEGER, 1));
        //0xD0
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD0), DataTag.bat2SOH, DataType.INTEGER, 1));
        //0xD6
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD6), DataTag.bat3SOH, DataType.INTEGER, 1));
        //0xDC
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xDC), DataTag.bat4SOH, DataType.INTEGER, 1));
        //0xE2
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xE2), DataTag.bat5SOH, DataType.INTEGER, 1));

        //0xCC
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xCC), DataTag.bat1CommLost, DataType.INTEGER, 1));
        //0xD2
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD2), DataTag.bat2CommLost, DataType.INTEGER, 1));
        //0xD8
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD8), DataTag.bat3CommLost, DataType.INTEGER, 1));
        //0xDE
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xDE), DataTag.bat4CommLost, DataType.INTEGER, 1));
        //0xE4
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xE4), DataTag.bat5CommLost, DataType.INTEGER, 1));

        //0xCD
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xCD), DataTag.bat1NeedReplacement, DataType.INTEGER, 1));
        //0xD3
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD3), DataTag.bat2NeedReplacement, DataType.INTEGER, 1));
        //0xD9
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xD9), DataTag.bat3NeedReplacement, DataType.INTEGER, 1));
        //0xDF
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xDF), DataTag.bat4NeedReplacement, DataType.INTEGER, 1));
        //0xE5
        dataCommands.add(new HidDataCommand(Integer.valueOf(0xE5), DataTag.bat5NeedReplacement, DataType.INTEGER, 1));


        //init event files
        //0x5C bypass abnormal
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x5C), EventCode.BypassAbnormal, true, 0L, 1L, "config,inputSourceNumber,2"));
        //0x4A upsFail
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x4A), EventCode.UPSFail));
        //0x41 0x21 0x1E ACFail
        List<HidEventCommand.EventCommand> acFailList = new ArrayList<>();
        // Codes 0x41, 0x21 and 0x1E are collected into one list so they feed a single ACFail event
        // entry. The pair of long values for 0x41 is (0L, 1L), the reverse of the (1L, 0L) pair
        // given to the other two codes. Each pair must be copied per code and not assumed to be
        // the same across the group.
        acFailList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x41), 0L, 1L));
        // Uses the same (1L, 0L) pair as 0x1E below but the opposite of 0x41 above, so the three
        // entries are not interchangeable.
        acFailList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x21), 1L, 0L));
        // This is the last member of the ACFail group, which gives the list the order 0x41, 0x21,
        // 0x1E when it is handed to the event.
        acFailList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x1E), 1L, 0L));
        // The event is built only after all three entries are in the list, so it is created with
        // the complete group. The third argument is true, as for every other grouped event in this
        // block.
        eventCommands.add(new HidEventCommand(acFailList, EventCode.ACFail, true));
        //0x4C 0x86 outputOverload
        List<HidEventCommand.EventCommand> outputOverloadList = new ArrayList<>();
        // Groups 0x4C and 0x86 under OutputOverload. Unlike the ACFail group, both members take
        // the same (1L, 0L) pair.
        outputOverloadList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x4C), 1L, 0L));
        // This is the second and last code of the overload group. Adding a third code here would
        // need no other change, because the list is passed whole to the event below.
        outputOverloadList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x86), 1L, 0L));
        // Registers the grouped overload event after both codes are added. Its position in
        // eventCommands keeps it after ACFail and before InputWiringBad.
        eventCommands.add(new HidEventCommand(outputOverloadList, EventCode.OutputOverload, true));
        //0x24 inputWiringBad
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x24), EventCode.InputWiringBad));
        //0x48 fanLock
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x48), EventCode.FanLock));
        //0x42 0x4E batteryLow
        List<HidEventCommand.EventCommand> batteryLowList = new ArrayList<>();
        // Groups 0x42 and 0x4E under BatteryLow, each with the (1L, 0L) pair used by most grouped
        // codes.
        batteryLowList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x42), 1L, 0L));
        // Second and last member of the BatteryLow group.
        batteryLowList.add(new HidEventCommand.EventCommand(Integer.valueOf(0x4E), 1L, 0L));
        // Registers BatteryLow as one event built from the two-code list. Events that follow are
        // single-code entries, some with their own pair and flag arguments, such as 0x01.
        eventCommands.add(new HidEventCommand(batteryLowList, EventCode.BatteryLow, true));
        //0x07
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x07), EventCode.ChgFail));
        //0x02
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x02), EventCode.OverCharge));
        //0x01
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x01), EventCode.BatNotEngaged, true, 0L, 1L));
        //0x4D
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x4D), EventCode.UpsOverTemperature));
        //0x36 shortCircuit
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x36), EventCode.ShortCircuit));
        //0x4B
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x4B), EventCode.BatteryNeedReplacement));
        //0x2B
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x2B), EventCode.InverterOverVoltage));
        //0x2C
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x2C), EventCode.InverterUnderVoltage));
        //0x84
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x84), EventCode.CurrentOverLimit));
        //0x85
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x85), EventCode.OverLoadPreAlarm));
        //0x47
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x47), EventCode.EpoActive));
        //0x5E
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x5E), EventCode.RedundantLoss));
        //0x8C
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x8C), EventCode.RectifierFailure));
        //0x8D
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x8D), EventCode.DCBusUHigh));
        //0x8E
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x8E), EventCode.DCBusLow));
        //0x8F
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x8F), EventCode.DCBusUnbalanced));
        //0x96
        eventCommands.add(new HidEventCommand(Integer.valueOf(0x96), EventCode.InverterFailure));
        //0xC7
        eventCommands.add(new HidEventCommand(Integer.valueOf(0xC7), EventCode.BMSCommLost));
        //0xC6
        eventCommands.add(new HidEventCommand(Integer.valueOf(0xC6), EventCode.BMSInternalFailure));
        //0xE8
        eventCommands.add(new HidEventCommand(Integer.valueOf(0xE8), EventCode.RectifierShortCircuit));
        //0xEA
        eventCommands.add(new HidEventCommand(Integer.valueOf(0xEA), EventCode.InputUnbalanced));

        //control commands
        //0x03
        controlCommands.put(DataTag.test.name(), new HidDataCommand(Integer.valueOf(0x03), DataTag.test, DataType.INTEGER, 1));
        //0x3A
        controlCommands.put(DataTag.masterShutdownDelay.name(), new HidDataCommand(Integer.valueOf(0x3A), DataTag.masterShutdownDelay, DataType.INTEGER, 1));
        //0x3B
        controlCommands.put(DataTag.masterStartupDelay.name(), new HidDataCommand(Integer.valueOf(0x3B), DataTag.masterStartupDelay, DataType.INTEGER, 1));
    }

    /**
     * Only static members exist, so the class is never instantiated. The lists are declared above
     * the static block, and Java runs static initializers in source order, so every list already
     * exists when the block starts adding to it. Moving a field declaration below the block would
     * make those add calls hit null.
     */
    private HidProfile() {
    }


    /**
     * get connect command
     *
     * @return command
     */
    public static HidDataCommand getConnectCommand() {
        // Returns one shared instance created at class load. It has the same code 0x53 and tag
        // upsType as an entry in configCommands, but it is a separate object, so an identity
        // comparison between the two is false.
        return connectCommand;
    }

    /**
     * get asset informations command
     *
     * @return command list
     */
    public static List<HidDataCommand> getAssetCommands() {
        // Returns the field itself, not a copy, so every caller shares one list. Any add or remove
        // by a caller changes what all later callers see. The order is protocolId, serialNumber,
        // iProduct, model, the order in which the static block added them.
        return assetCommands;
    }

    /**
     * get config informations command
     *
     * @return command list
     */
    public static List<HidDataCommand> getConfigCommands() {
        // The live list holds seven entries. ratingVolt (0x0F) and ratingFreq (0x0D) also appear
        // in settingCommands with the same code, type and scale 10, as separate objects, so a
        // change to one of these must be made in both places to keep them in step.
        return configCommands;
    }

    /**
     * get setting informations command
     *
     * @return command list
     */
    public static List<HidDataCommand> getSettingCommands() {
        // The live list holds fourteen entries: twelve settings followed by the two rating entries
        // copied from the config group. Each tag appears only once in this list, which
        // getSettingCommand relies on to give a single answer per name.
        return settingCommands;
    }

    /**
     * get all kinds of runtime data command
     *
     * @return command list
     */
    public static List<HidDataCommand> getDataCommands() {
        // Returns the shared runtime list without copying it. Note that bypassVolt1 is registered
        // twice, under 0x62 and 0x63, so a caller that indexes results by tag will find one of the
        // two values replaced by the other. The exact outcome depends on the caller's iteration
        // order.
        return dataCommands;
    }

    /**
     * get all kinds of events command
     *
     * @return command list
     */
    public static List<HidEventCommand> getEventCommands() {
        // Returns the shared event list, mixing single-code and grouped entries, in the order they
        // were added in the static block.
        return eventCommands;
    }

    /**
     * get setting informations command
     *
     * @param fieldName tag name of the setting
     * @return command, or null if none matches
     */
    public static HidDataCommand getSettingCommand(String fieldName) {
        // Stays null unless a match is found, so an unknown name gives null and not an exception.
        HidDataCommand command = null;
        // Walks settingCommands in insertion order, so the cost is linear in its fourteen entries.
        for (HidDataCommand dataCommand : settingCommands) {
            // The match is exact and case-sensitive against the enum constant name, so
            // "ratingVolt" matches but "RatingVolt" does not. A null fieldName makes equals return
            // false on every entry, and the method returns null.
            if (dataCommand.getTag().name().equals(fieldName)) {
                // For example, "ratingVolt" stops the scan at the thirteenth entry and returns its
                // 0x0F command. It does not return the config entry that has the same code,
                // because only settingCommands is searched.
                command = dataCommand;
                // Stopping at the first match means that, if a tag were ever added twice, the
                // earlier entry would always win.
                break;
            }
        }

        // The result is the shared list element itself, so callers receive the same object on each
        // lookup.
        return command;
    }

    /**
     * get UPS control data command
     *
     * @param name tag name of the control
     * @return command
     */
    public static HidDataCommand getControlCommand(String name) {
        // The lookup key is the exact DataTag enum name, so only "test", "masterShutdownDelay" and
        // "masterStartupDelay" return a command. Any other name, including null, gets null from
        // the HashMap lookup. Note that masterShutdownDelay (0x3A) is also listed in dataCommands,
        // as a separate object with the same code.
        return controlCommands.get(name);
    }
}
