/*
 * Catalogue of device events. Each constant binds a numeric id to a default severity and an
 * optional message key for advice text; the severity is copied from an EventLevel level when the
 * enum is initialised. getEventCode turns a stored or received id back into a constant by scanning
 * values() in declaration order. getEventCodeByDeviceType selects constants by id range, so the
 * range an id falls in decides which device type lists it. Ids up to 9999 fall in the UPS range
 * and ids from 10000 to 19999 in the AC range.
 */
package com.elneza.wp.common.core.constant.ups;

import java.util.ArrayList;
import java.util.List;

public enum EventCode {

    /**
     * UPSFail, ModuleFail and HumidifierFault are the only constants at Fault level; every other
     * constant uses Informational, GeneralAlarm or CriticalAlarm.
     */
    UPSFail(1, EventLevel.Fault.getLevel(), "advise.service.required"),
    ModuleFail(3, EventLevel.Fault.getLevel(), "advise.service.required"),
    CommunicationLost(11, EventLevel.GeneralAlarm.getLevel(), "advise.check.communication.cable"),
    /**
     * Built with the two-argument constructor, so getAdvise returns null for this and every other
     * entry that lists no message key; code that shows advice has to allow for that null.
     */
    BatteryLow(13, EventLevel.GeneralAlarm.getLevel()),
    OutputOverload(17, EventLevel.CriticalAlarm.getLevel(), "advise.reduce.load"),
    ShortCircuit(19, EventLevel.CriticalAlarm.getLevel(), "advise.check.output.short"),
    OutputOff(21, EventLevel.GeneralAlarm.getLevel()),
    BatteryTestFail(23, EventLevel.GeneralAlarm.getLevel(), "advise.check.battery"),
    BatteryNeedReplacement(25, EventLevel.GeneralAlarm.getLevel()),
    FanLock(27, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    OverCharge(29, EventLevel.CriticalAlarm.getLevel(), "advise.check.charger"),
    ChgFail(31, EventLevel.CriticalAlarm.getLevel(), "advise.service.required"),
    BatReverse(33, EventLevel.CriticalAlarm.getLevel(), "advise.check.battery"),
    BatNotEngaged(35, EventLevel.GeneralAlarm.getLevel(), "advise.check.battery"),
    BypassAbnormal(37, EventLevel.GeneralAlarm.getLevel()),
    RectifierFailure(39, EventLevel.CriticalAlarm.getLevel(), "advise.service.required"),
    InverterFailure(41, EventLevel.CriticalAlarm.getLevel(), "advise.service.required"),

    ACFail(101, EventLevel.GeneralAlarm.getLevel()),
    OnBypass(103, EventLevel.GeneralAlarm.getLevel()),
    BypassNoOutput(105, EventLevel.GeneralAlarm.getLevel()),
    InverterOverVoltage(107, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),
    InverterUnderVoltage(109, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),
    TemperatureLow(111, EventLevel.GeneralAlarm.getLevel(), "advise.increase.temperature"),
    TemperatureHigh(113, EventLevel.GeneralAlarm.getLevel(), "advise.decrease.temperature"),
    UpsOverTemperature(115, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    EpoActive(117, EventLevel.GeneralAlarm.getLevel(), "advise.check.epo"),
    LoadHigh(119, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),
    BypassPhaseWrong(123, EventLevel.GeneralAlarm.getLevel(), "advise.check.bypass.wiring"),
    InputWiringBad(125, EventLevel.GeneralAlarm.getLevel(), "advise.check.input.wiring"),
    InternalWarn(127, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    OnMaintenanceBypass(129, EventLevel.GeneralAlarm.getLevel()),
    ModuleUnlock(131, EventLevel.GeneralAlarm.getLevel()),
    InputNeturalLoss(133, EventLevel.GeneralAlarm.getLevel()),
    ErrorLocation(135, EventLevel.GeneralAlarm.getLevel()),
    TurnOnAbnormal(137, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    ModulePlugInIncomp(139, EventLevel.GeneralAlarm.getLevel()),
    SysOverCapacity(141, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),
    RedundantLoss(143, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),

    BatteryMaintenanceInform(145, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    BusCapMaintenanceInform(147, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    GuaranteeInform(149, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    InspectionInform(151, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    FanMaintenanceInform(153, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    LoadOverLimit(167, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),

    TemperatureOverLimit(169, EventLevel.GeneralAlarm.getLevel()),
    TestInhibited(171, EventLevel.GeneralAlarm.getLevel()),
    NoModuleExist(173, EventLevel.GeneralAlarm.getLevel()),
    CurrentOverLimit(175, EventLevel.GeneralAlarm.getLevel()),
    OverLoadPreAlarm(177, EventLevel.GeneralAlarm.getLevel()),
    InputPhaseRotationError(179, EventLevel.GeneralAlarm.getLevel()),
    ChargerVoltageHigh(181, EventLevel.GeneralAlarm.getLevel()), // charger over voltage
    ChargerVoltageLow(183, EventLevel.GeneralAlarm.getLevel()), // charger under voltage
    DCBusUnbalanced(185, EventLevel.GeneralAlarm.getLevel()),
    OnBattery(187, EventLevel.GeneralAlarm.getLevel()),

    CardCommunicationLostWithUps(189, EventLevel.GeneralAlarm.getLevel()),
    UpsGoingShutdown(191, EventLevel.GeneralAlarm.getLevel()),
    BatteryTimeBelowSet(193, EventLevel.GeneralAlarm.getLevel()),
    BatteryCapacityBelowSet(195, EventLevel.GeneralAlarm.getLevel()),
    Ls1ShutdownImminent(197, EventLevel.GeneralAlarm.getLevel()),
    Ls2ShutdownImminent(199, EventLevel.GeneralAlarm.getLevel()),
    Ls1Off(201, EventLevel.GeneralAlarm.getLevel()),
    Ls2Off(203, EventLevel.GeneralAlarm.getLevel()),
    BatteryVoltBelowSet(205, EventLevel.GeneralAlarm.getLevel()),
    InputVoltExceedSet(207, EventLevel.GeneralAlarm.getLevel()),
    BatteryReplaceAlertByCard(209, EventLevel.GeneralAlarm.getLevel()),

    DCBusUHigh(211, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),
    DCBusLow(213, EventLevel.GeneralAlarm.getLevel(),"advise.service.required"),
    BMSCommLost(215, EventLevel.GeneralAlarm.getLevel(), "advise.check.bms.communication.cable"),
    RectifierShortCircuit(217, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),
    InputUnbalanced(219, EventLevel.GeneralAlarm.getLevel(), "advise.check.input.unbalance"),
    BMSInternalFailure(221, EventLevel.CriticalAlarm.getLevel(), "advise.service.required"),


    /**
     * The only Informational event; its id 501 still falls inside the UPS range of 0 to 9999.
     */
    BatteryTestInProgress(501, EventLevel.Informational.getLevel()),

    //alarm event start
    CustomInVoltCriticallyLow(1001, EventLevel.CriticalAlarm.getLevel()),
    /**
     * Custom threshold events come in groups per measured quantity, with ids two apart inside a
     * group: each "Critically" variant is CriticalAlarm and the plain one is GeneralAlarm. Ids
     * 1045 to 1051 are unassigned, so getEventCode(1045) returns null.
     */
    CustomInVoltLow(1003, EventLevel.GeneralAlarm.getLevel()),
    CustomInVoltCriticallyHigh(1005, EventLevel.CriticalAlarm.getLevel()),
    CustomInVoltHigh(1007, EventLevel.GeneralAlarm.getLevel()),

    CustomLoadCriticallyLow(1009, EventLevel.CriticalAlarm.getLevel()),
    CustomLoadLow(1011, EventLevel.GeneralAlarm.getLevel()),
    CustomLoadCriticallyHigh(1013, EventLevel.CriticalAlarm.getLevel()),
    CustomLoadHigh(1015, EventLevel.GeneralAlarm.getLevel()),

    CustomBatRemainTimeCriticallyLow(1017, EventLevel.CriticalAlarm.getLevel()),
    CustomBatRemainTimeLow(1019, EventLevel.GeneralAlarm.getLevel()),

    CustomBatLevelCriticallyLow(1021, EventLevel.CriticalAlarm.getLevel()),
    CustomBatLevelLow(1023, EventLevel.GeneralAlarm.getLevel()),

    CustomInnerTempCriticallyLow(1025, EventLevel.CriticalAlarm.getLevel()),
    CustomInnerTempLow(1027, EventLevel.GeneralAlarm.getLevel()),
    CustomInnerTempCriticallyHigh(1029, EventLevel.CriticalAlarm.getLevel()),
    CustomInnerTempHigh(1031, EventLevel.GeneralAlarm.getLevel()),

    CustomBatTestToLowTimeCriticallyLow(1033, EventLevel.CriticalAlarm.getLevel()),
    CustomBatTestToLowTimeLow(1035, EventLevel.GeneralAlarm.getLevel()),

    CustomSensorTempCriticallyLow(1037, EventLevel.CriticalAlarm.getLevel()),
    CustomSensorTempLow(1039, EventLevel.GeneralAlarm.getLevel()),
    CustomSensorTempCriticallyHigh(1041, EventLevel.CriticalAlarm.getLevel()),
    CustomSensorTempHigh(1043, EventLevel.GeneralAlarm.getLevel()),

    CustomSensorHumidityCriticallyLow(1053, EventLevel.CriticalAlarm.getLevel()),
    CustomSensorHumidityLow(1055, EventLevel.GeneralAlarm.getLevel()),
    CustomSensorHumidityCriticallyHigh(1057, EventLevel.CriticalAlarm.getLevel()),
    CustomSensorHumidityHigh(1059, EventLevel.GeneralAlarm.getLevel()),
    //alarm event end

    //sensor event start
    Sensor1TemperatureHigh(9211, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),
    Sensor1TemperatureLow(9213, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),
    Sensor1HumidityHigh(9215, EventLevel.GeneralAlarm.getLevel()),
    Sensor1HumidityLow(9217, EventLevel.GeneralAlarm.getLevel()),
    Sensor1Alarm1Active(9219, EventLevel.GeneralAlarm.getLevel()),
    Sensor1Alarm2Active(9221, EventLevel.GeneralAlarm.getLevel()),
    Sensor1CommLost(9223, EventLevel.CriticalAlarm.getLevel(), "advise.check.sensor.cable"),

    /**
     * Each sensor block holds seven codes two apart, and the blocks start 14 apart:
     * Sensor2TemperatureHigh is 9211 + 14 = 9225, and Sensor3TemperatureHigh is 9225 + 14 = 9239.
     * Only the CommLost entry of each block is CriticalAlarm.
     */
    Sensor2TemperatureHigh(9225, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),
    Sensor2TemperatureLow(9227, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),
    Sensor2HumidityHigh(9229, EventLevel.GeneralAlarm.getLevel()),
    Sensor2HumidityLow(9231, EventLevel.GeneralAlarm.getLevel()),
    Sensor2Alarm1Active(9233, EventLevel.GeneralAlarm.getLevel()),
    Sensor2Alarm2Active(9235, EventLevel.GeneralAlarm.getLevel()),
    Sensor2CommLost(9237, EventLevel.CriticalAlarm.getLevel(), "advise.check.sensor.cable"),

    Sensor3TemperatureHigh(9239, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),
    Sensor3TemperatureLow(9241, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),
    Sensor3HumidityHigh(9243, EventLevel.GeneralAlarm.getLevel()),
    Sensor3HumidityLow(9245, EventLevel.GeneralAlarm.getLevel()),
    Sensor3Alarm1Active(9247, EventLevel.GeneralAlarm.getLevel()),
    Sensor3Alarm2Active(9249, EventLevel.GeneralAlarm.getLevel()),
    Sensor3CommLost(9251, EventLevel.CriticalAlarm.getLevel(), "advise.check.sensor.cable"),
    // sensor event end

    ScreenNotConnected(10001, EventLevel.GeneralAlarm.getLevel()),

    /**
     * ScreenNotConnected and the entries below have ids from 10001 up, so getEventCodeByDeviceType
     * lists them for the AC device type and never for UPS.
     */
    ForceShutdown(10003, EventLevel.CriticalAlarm.getLevel()),
    WaterLeakageAlarm(10005, EventLevel.CriticalAlarm.getLevel()),
    HumidifierFault(10007, EventLevel.Fault.getLevel()),
    ;


    /**
     * Numeric event id; both getEventCode and the device-type range filter match against it, so
     * changing a value can move a constant into another range.
     */
    private long id;
    /**
     * Severity taken from EventLevel.getLevel() and unboxed to int at construction, from 0 for
     * Informational to 3 for Fault.
     */
    private int defaultLevel;
    /**
     * Message key for the advice text, or null when the constant was built with the two-argument
     * constructor.
     */
    private String advise;

    private static final String MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO = "CustomAlarmExtraInfo";
    private static final String MESSAGE_FAULT_CODE = "FaultCode";

    /**
     * Leaves advise at null.
     */
    EventCode(long id, int level) {
        this.id = id;
        this.defaultLevel = level;
    }

    /**
     * Linear scan in declaration order that returns the first constant whose id equals the
     * argument, or null when none matches. For example, getEventCode(17) gives OutputOverload and
     * getEventCode(2) gives null.
     */
    public static EventCode getEventCode(long id) {
        for(EventCode type : EventCode.values()) {
            if(type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * Both bounds are inclusive and the result keeps declaration order. The UPS type yields ids 0
     * to 9999 (UPSFail through Sensor3CommLost), and the AC type yields ids 10000 to 19999
     * (ScreenNotConnected through HumidifierFault). A new list is built on each call.
     */
    public static List<EventCode> getEventCodeByDeviceType(int deviceType) {
        int startCode = 0;
        int endCode = 0;

        List<EventCode> result = new ArrayList<>();
        // For UPS, startCode keeps its initial 0, so the range begins at zero.
        if(deviceType == DeviceType.UPS.getId()) {
             endCode = 9999;
        }else if(deviceType == DeviceType.AC.getId()) {
            startCode = 10000;
            endCode = 19999;
        }else {
            // Any device type other than UPS or AC gets the empty list before the scan runs, never
            // null.
            return result;
        }

        for(EventCode type : EventCode.values()) {
            if(type.getId() >= startCode && type.getId() <= endCode) {
                result.add(type);
            }
        }

        return result;
    }

    /**
     * Used by the constants that carry an advice key.
     */
    EventCode(long id, int defaultLevel, String advise) {
        this.id = id;
        this.defaultLevel = defaultLevel;
        this.advise = advise;
    }

    public long getId() {
        return id;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    public String getAdvise() {
        return advise;
    }
}
