/*
 * Lists device events, each with a numeric id, a default severity level read from EventLevel, and
 * an optional message key for advice. The ids are grouped by range: below 10000 for UPS, 10000 to
 * 19999 for AC and 20000 to 29999 for PDU, and listByDeviceType relies on these ranges. The sensor
 * codes 9211 to 9251 form the block that isSensorEvent tests. The constant name doubles as the
 * message key: getLocalizedMessage and getDisplayName translate it through MessageUtils and strip
 * any leftover {n} placeholders, while lookupAdvise and getAdviseMessage resolve the advise key.
 * fromId is the shared path from a stored id back to a constant.
 */
package com.elneza.wp.common.core.constant.ups;

import static com.elneza.wp.common.core.constant.ups.EventLevel.CriticalAlarm;
import static com.elneza.wp.common.core.constant.ups.EventLevel.Fault;
import static com.elneza.wp.common.core.constant.ups.EventLevel.GeneralAlarm;
import static com.elneza.wp.common.core.constant.ups.EventLevel.Informational;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
@AllArgsConstructor
public enum EventCode {

    /**
     * Ids must stay unique, because fromId returns the first constant whose id matches.
     */
    UPSFail(1, Fault.getLevel(), "advise.service.required"),

    ModuleFail(3, Fault.getLevel(), "advise.service.required"),

    CommunicationLost(11, GeneralAlarm.getLevel(), "advise.check.communication.cable"),

    BatteryLow(13, GeneralAlarm.getLevel()),

    OutputOverload(17, CriticalAlarm.getLevel(), "advise.reduce.load"),

    ShortCircuit(19, CriticalAlarm.getLevel(), "advise.check.output.short"),

    OutputOff(21, GeneralAlarm.getLevel()),

    BatteryTestFail(23, GeneralAlarm.getLevel(), "advise.check.battery"),

    BatteryNeedReplacement(25, GeneralAlarm.getLevel()),

    FanLock(27, GeneralAlarm.getLevel(), "advise.service.required"),

    OverCharge(29, CriticalAlarm.getLevel(), "advise.check.charger"),

    ChgFail(31, CriticalAlarm.getLevel(), "advise.service.required"),

    BatReverse(33, CriticalAlarm.getLevel(), "advise.check.battery"),

    BatNotEngaged(35, GeneralAlarm.getLevel(), "advise.check.battery"),

    BypassAbnormal(37, GeneralAlarm.getLevel()),

    RectifierFailure(39, CriticalAlarm.getLevel(), "advise.service.required"),

    InverterFailure(41, CriticalAlarm.getLevel(), "advise.service.required"),

    ACFail(101, GeneralAlarm.getLevel()),

    OnBypass(103, GeneralAlarm.getLevel()),

    BypassNoOutput(105, GeneralAlarm.getLevel()),

    InverterOverVoltage(107, GeneralAlarm.getLevel(), "advise.reduce.load"),

    InverterUnderVoltage(109, GeneralAlarm.getLevel(), "advise.reduce.load"),

    TemperatureLow(111, GeneralAlarm.getLevel(), "advise.increase.temperature"),

    TemperatureHigh(113, GeneralAlarm.getLevel(), "advise.decrease.temperature"),

    UpsOverTemperature(115, GeneralAlarm.getLevel(), "advise.service.required"),

    EpoActive(117, GeneralAlarm.getLevel(), "advise.check.epo"),

    LoadHigh(119, GeneralAlarm.getLevel(), "advise.reduce.load"),

    BypassPhaseWrong(123, GeneralAlarm.getLevel(), "advise.check.bypass.wiring"),

    InputWiringBad(125, GeneralAlarm.getLevel(), "advise.check.input.wiring"),

    InternalWarn(127, GeneralAlarm.getLevel(), "advise.service.required"),

    OnMaintenanceBypass(129, GeneralAlarm.getLevel()),

    ModuleUnlock(131, GeneralAlarm.getLevel()),

    InputNeturalLoss(133, GeneralAlarm.getLevel()),

    ErrorLocation(135, GeneralAlarm.getLevel()),

    TurnOnAbnormal(137, GeneralAlarm.getLevel(), "advise.service.required"),

    ModulePlugInIncomp(139, GeneralAlarm.getLevel()),

    SysOverCapacity(141, GeneralAlarm.getLevel(), "advise.reduce.load"),

    RedundantLoss(143, GeneralAlarm.getLevel(), "advise.reduce.load"),

    BatteryMaintenanceInform(145, GeneralAlarm.getLevel(), "advise.service.required"),

    BusCapMaintenanceInform(147, GeneralAlarm.getLevel(), "advise.service.required"),

    GuaranteeInform(149, GeneralAlarm.getLevel(), "advise.service.required"),

    InspectionInform(151, GeneralAlarm.getLevel(), "advise.service.required"),

    FanMaintenanceInform(153, GeneralAlarm.getLevel(), "advise.service.required"),

    LoadOverLimit(167, GeneralAlarm.getLevel(), "advise.reduce.load"),

    TemperatureOverLimit(169, GeneralAlarm.getLevel()),

    TestInhibited(171, GeneralAlarm.getLevel()),

    NoModuleExist(173, GeneralAlarm.getLevel()),

    CurrentOverLimit(175, GeneralAlarm.getLevel()),

    OverLoadPreAlarm(177, GeneralAlarm.getLevel()),

    InputPhaseRotationError(179, GeneralAlarm.getLevel()),

    ChargerVoltageHigh(181, GeneralAlarm.getLevel()),

    ChargerVoltageLow(183, GeneralAlarm.getLevel()),

    DCBusUnbalanced(185, GeneralAlarm.getLevel()),

    OnBattery(187, GeneralAlarm.getLevel()),

    CardCommunicationLostWithUps(189, GeneralAlarm.getLevel()),

    UpsGoingShutdown(191, GeneralAlarm.getLevel()),

    DCBusUHigh(211, GeneralAlarm.getLevel(), "advise.service.required"),

    DCBusLow(213, GeneralAlarm.getLevel(), "advise.service.required"),

    BMSCommLost(215, GeneralAlarm.getLevel(), "advise.check.bms.communication.cable"),

    RectifierShortCircuit(217, GeneralAlarm.getLevel(), "advise.reduce.load"),

    InputUnbalanced(219, GeneralAlarm.getLevel(), "advise.check.input.unbalance"),

    BMSInternalFailure(221, CriticalAlarm.getLevel(), "advise.service.required"),

    InputNeutralLost(223, GeneralAlarm.getLevel(), "advise.check.input.wiring"),

    ConnectFailureForUnknownCa(225, GeneralAlarm.getLevel(), "advise.unknown.ca"),

    ConnectFailureForBadCert(227, GeneralAlarm.getLevel(), "advise.bad.certificate"),

    ConnectFailureForOtherReason(229, GeneralAlarm.getLevel(), "advise.other.reason"),

    BatteryTestInProgress(501, Informational.getLevel()),

    /**
     * These names start with "Custom", so getLocalizedMessage appends the CustomAlarmExtraInfo
     * text to their messages. Renaming one of them would drop that suffix.
     */
    CustomInVoltCriticallyLow(1001, CriticalAlarm.getLevel()),

    CustomInVoltLow(1003, GeneralAlarm.getLevel()),

    CustomInVoltCriticallyHigh(1005, CriticalAlarm.getLevel()),

    CustomInVoltHigh(1007, GeneralAlarm.getLevel()),

    CustomLoadCriticallyLow(1009, CriticalAlarm.getLevel()),

    CustomLoadLow(1011, GeneralAlarm.getLevel()),

    CustomLoadCriticallyHigh(1013, CriticalAlarm.getLevel()),

    CustomLoadHigh(1015, GeneralAlarm.getLevel()),

    CustomBatRemainTimeCriticallyLow(1017, CriticalAlarm.getLevel()),

    CustomBatRemainTimeLow(1019, GeneralAlarm.getLevel()),

    CustomBatLevelCriticallyLow(1021, CriticalAlarm.getLevel()),

    CustomBatLevelLow(1023, GeneralAlarm.getLevel()),

    CustomInnerTempCriticallyLow(1025, CriticalAlarm.getLevel()),

    CustomInnerTempLow(1027, GeneralAlarm.getLevel()),

    CustomInnerTempCriticallyHigh(1029, CriticalAlarm.getLevel()),

    CustomInnerTempHigh(1031, GeneralAlarm.getLevel()),

    CustomBatTestToLowTimeCriticallyLow(1033, CriticalAlarm.getLevel()),

    CustomBatTestToLowTimeLow(1035, GeneralAlarm.getLevel()),

    CustomSensorTempCriticallyLow(1037, CriticalAlarm.getLevel()),

    CustomSensorTempLow(1039, GeneralAlarm.getLevel()),

    CustomSensorTempCriticallyHigh(1041, CriticalAlarm.getLevel()),

    CustomSensorTempHigh(1043, GeneralAlarm.getLevel()),

    CustomSensorHumidityCriticallyLow(1053, CriticalAlarm.getLevel()),

    CustomSensorHumidityLow(1055, GeneralAlarm.getLevel()),

    CustomSensorHumidityCriticallyHigh(1057, CriticalAlarm.getLevel()),

    CustomSensorHumidityHigh(1059, GeneralAlarm.getLevel()),

    /**
     * Sensor1TemperatureHigh (9211) through Sensor3CommLost (9251) form the inclusive range that
     * isSensorEvent checks. A new sensor code must stay inside this range, and any other code
     * placed inside it would also count as a sensor event.
     */
    Sensor1TemperatureHigh(9211, GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor1TemperatureLow(9213, GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor1HumidityHigh(9215, GeneralAlarm.getLevel()),

    Sensor1HumidityLow(9217, GeneralAlarm.getLevel()),

    Sensor1Alarm1Active(9219, GeneralAlarm.getLevel()),

    Sensor1Alarm2Active(9221, GeneralAlarm.getLevel()),

    Sensor1CommLost(9223, CriticalAlarm.getLevel(), "advise.check.sensor.cable"),

    Sensor2TemperatureHigh(9225, GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor2TemperatureLow(9227, GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor2HumidityHigh(9229, GeneralAlarm.getLevel()),

    Sensor2HumidityLow(9231, GeneralAlarm.getLevel()),

    Sensor2Alarm1Active(9233, GeneralAlarm.getLevel()),

    Sensor2Alarm2Active(9235, GeneralAlarm.getLevel()),

    Sensor2CommLost(9237, CriticalAlarm.getLevel(), "advise.check.sensor.cable"),

    Sensor3TemperatureHigh(9239, GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor3TemperatureLow(9241, GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor3HumidityHigh(9243, GeneralAlarm.getLevel()),

    Sensor3HumidityLow(9245, GeneralAlarm.getLevel()),

    Sensor3Alarm1Active(9247, GeneralAlarm.getLevel()),

    Sensor3Alarm2Active(9249, GeneralAlarm.getLevel()),

    Sensor3CommLost(9251, CriticalAlarm.getLevel(), "advise.check.sensor.cable"),

    /**
     * Codes from 10000 to 19999 are returned for DeviceType.AC by listByDeviceType.
     */
    ScreenNotConnected(10001, GeneralAlarm.getLevel()),

    ForceShutdown(10003, CriticalAlarm.getLevel()),

    WaterLeakageAlarm(10005, CriticalAlarm.getLevel()),

    HumidifierFault(10007, Fault.getLevel()),

    /**
     * This code, together with the 21xxx codes and 29001 below, falls in 20000 to 29999, the range
     * listByDeviceType returns for DeviceType.PDU.
     */
    InternalCommunicationFailure(20001, Fault.getLevel()),

    OutletOff(21001, GeneralAlarm.getLevel()),

    /**
     * Names ending in ExceedLimit get the EventLimitInfo suffix in getLocalizedMessage, built from
     * the last three event-info values.
     */
    TotalLoadAExceedLimit(21003, GeneralAlarm.getLevel()),

    TotalLoadBExceedLimit(21005, GeneralAlarm.getLevel()),

    TotalLoadCExceedLimit(21007, GeneralAlarm.getLevel()),

    InputVoltAExceedLimit(21009, GeneralAlarm.getLevel()),

    InputVoltBExceedLimit(21011, GeneralAlarm.getLevel()),

    InputVoltCExceedLimit(21013, GeneralAlarm.getLevel()),

    TemperatureExceedLimit(21015, GeneralAlarm.getLevel()),

    HumidityExceedLimit(21017, GeneralAlarm.getLevel()),

    OutletLoadExceedLimit(21019, GeneralAlarm.getLevel()),

    DoorOpened(21021, GeneralAlarm.getLevel()),

    ContactorAlarm(21023, GeneralAlarm.getLevel()),

    SetTrapFailedForNoFreeFields(21025, GeneralAlarm.getLevel(), "advise.manual.set.trap"),

    SetTrapFailedForWriteError(21027, GeneralAlarm.getLevel(), "advise.check.credential.has.write.access"),

    SetTrapSuccess(29001, Informational.getLevel());

    /**
     * The numeric code that fromId matches and that listByDeviceType sorts into device ranges. The
     * int bounds there widen to long for the comparison.
     */
    private final long id;

    private final int defaultLevel;

    /**
     * Message key for the advice text. It is null for constants built with the two-argument
     * constructor, and lookupAdvise and getAdviseMessage then return null.
     */
    private String advise;

    /**
     * Message keys for the suffixes that getLocalizedMessage appends after the main event text.
     */
    private static final String MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO = "CustomAlarmExtraInfo";
    private static final String MESSAGE_FAULT_CODE = "FaultCode";
    private static final String LIMIT_EXTRA_INFO = "EventLimitInfo";

    EventCode(long id, int level) {
        this.id = id;
        this.defaultLevel = level;
    }

    /**
     * Scans every constant in turn and returns null for an unknown id, unlike ConnectionType or
     * DeviceType, so callers must check the result.
     */
    public static EventCode fromId(long id) {
        for (EventCode value : values()) {
            if (value.getId() == id) {
                return value;
            }
        }

        return null;
    }

    public static String getMessage(String eventName, String eventInfo) {
        return getLocalizedMessage(eventName, eventInfo, "");
    }

    /**
     * Builds an event's text from its name and a comma-separated info string. Any exception during
     * splitting or translation makes it return eventName unchanged.
     */
    public static String getLocalizedMessage(String eventName, String eventInfo, String lang) {
        String msg;

        try {
            if (StringUtils.isNotBlank(eventInfo)) {
                // The split is on commas only, with no trimming, so "a, b" yields a second
                // parameter with a leading space. The same array feeds the main message and every
                // suffix.
                String[] msgParams = eventInfo.split("[,]");
                msg = MessageUtils.translate(lang, eventName, (Object[]) msgParams);

                if (eventName.startsWith("Custom")) {
                    String extraMsg = MessageUtils.translate(lang, MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO, (Object[]) msgParams);
                    // The suffix is skipped when its translation comes back equal to the tag name
                    // itself.
                    if (!MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO.equals(extraMsg)) {
                        msg += extraMsg;
                    }
                } else if (eventName.endsWith("ExceedLimit")) {
                    // Only the last three values are used: for info "x,5,10,20" the copy starts at
                    // index 4-3=1, giving {5,10,20}. With fewer than three values no limit suffix
                    // is added.
                    if (msgParams.length >= 3) {
                        String[] subParams = new String[3];
                        System.arraycopy(msgParams, msgParams.length - 3, subParams, 0, 3);
                        msg += MessageUtils.translate(lang, LIMIT_EXTRA_INFO, (Object[]) subParams);
                    }
                } else if (eventName.equals("UPSFail")) {
                    // UPSFail passes every parameter to the FaultCode message.
                    msg += MessageUtils.translate(lang, MESSAGE_FAULT_CODE, (Object[]) msgParams);
                } else if (eventName.equals("ModuleFail") && msgParams.length > 1) {
                    // ModuleFail passes only the second value, so "2,E07" gives {E07}. A single
                    // value adds no suffix.
                    msg += MessageUtils.translate(lang, MESSAGE_FAULT_CODE, (Object[]) new String[]{msgParams[1]});
                }
            } else {
                // Blank or null info translates the name with no parameters.
                msg = MessageUtils.translate(lang, eventName);
            }
            // Removes each placeholder left unfilled, together with one whitespace character
            // before it. For example, "Load {0} high {1}" with nothing filled becomes "Load high".
            return msg.replaceAll("(\\s)?\\{[0-9]+\\}", "");
        } catch (Exception e) {
            return eventName;
        }
    }

    /**
     * Builds the name shown for this constant without event info. It translates the constant name
     * and fills {0} from a PlaceHold_<name> entry when one exists, then strips any remaining
     * placeholders as getLocalizedMessage does.
     */
    public String getDisplayName() {
        String msg = MessageUtils.translate(this.name());

        if (msg.contains("{0}")) {
            String placeHoldName = "PlaceHold_" + this.name();
            String placeHold = MessageUtils.translate(placeHoldName);
            // A translation equal to its own key is treated as absent. In that case {0} is left
            // for the strip below to remove.
            if (!placeHoldName.equals(placeHold)) {
                msg = msg.replace("{0}", placeHold);
            }
        }

        return msg.replaceAll("(\\s)?\\{[0-9]+\\}", "");
    }

    /**
     * Builds a fresh map on every call, translating the display name of every constant again each
     * time.
     */
    public static Map<String, String> getCodeToMessageMap() {
        Map<String, String> map = new HashMap<>();

        for (EventCode e : EventCode.values()) {
            map.put(e.name(), e.getDisplayName());
        }
        return map;
    }

    /**
     * min starts at 0, so UPS covers 0 to 9999. Any other device type, such as Invalid's -1,
     * returns an empty list before the scan. The result keeps declaration order.
     */
    public static List<EventCode> listByDeviceType(int deviceType) {
        List<EventCode> list = new ArrayList<>();
        int min = 0;
        int max;
        if (deviceType == DeviceType.UPS.getId()) {
            max = 9999;
        } else if (deviceType == DeviceType.AC.getId()) {
            min = 10000;
            max = 19999;
        } else if (deviceType == DeviceType.PDU.getId()) {
            min = 20000;
            max = 29999;
        } else {
            return list;
        }
        for (EventCode value : values()) {
            if (value.getId() >= min && value.getId() <= max) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Resolves the advice text for a code, using cachedMap (keyed by advise key) as a cache owned
     * by the caller. The map is read first and written only with non-empty translations, so an
     * empty result is translated again on the next call. It returns null for an unknown code or
     * one with no advise. cachedMap must be non-null and mutable, since containsKey and put are
     * called on it.
     */
    public static String lookupAdvise(Map<String, String> cachedMap, long code){
        EventCode eventCode = EventCode.fromId(code);
        if (eventCode == null) {
            return null;
        }
        String key = eventCode.getAdvise();
        if (ObjectUtil.isEmpty(key)) {
            return null;
        }
        if (cachedMap.containsKey(key)) {
            return cachedMap.get(key);
        }
        String value = MessageUtils.translate(key);
        if (ObjectUtil.isNotEmpty(value)) {
            cachedMap.put(key, value);
        }
        return value;
    }

    /**
     * Uncached counterpart of lookupAdvise, translating on every call.
     */
    public static String getAdviseMessage(long code) {
        EventCode evcode = EventCode.fromId(code);
        if (Objects.isNull(evcode)){
            return null;
        }
        String adviseCode = evcode.getAdvise();
        if (StringUtil.isEmpty(adviseCode)){
            return null;
        }
        return MessageUtils.translate(adviseCode);
    }

    /**
     * Takes a boxed Long, so a null code returns false. Both bounds are inclusive: 9211 and 9251
     * count, and so would any id in between.
     */
    public static boolean isSensorEvent(Long eventCode) {
        if (Objects.isNull(eventCode)) {
            return false;
        }
        return eventCode >= Sensor1TemperatureHigh.getId() && eventCode <= Sensor3CommLost.getId();
    }

}
