/*
 * Catalogues event codes, each constant holding a numeric id, a default level taken from
 * EventLevel and an optional advice message key. Lookups scan values() linearly: by exact id in
 * getEventCode, and by id range in getEventCodeByDeviceType and isSensorEvent. getFullMessage
 * splits comma-separated extra info into parameters and formats the event's message through
 * MessageUtils. It then appends extra text chosen by the event name and strips any leftover {n}
 * placeholders. getAdvise resolves an event's advice key to text, optionally through a
 * caller-owned map used as a cache. getMessage, getAdviseMessage and listByDeviceType only
 * delegate to other methods here.
 */
package com.elneza.wp.common.core.constant.ups;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public enum EventCode {

    /**
     * Ids are grouped in ranges that getEventCodeByDeviceType and isSensorEvent rely on: up to
     * 9999 for UPS, 10000 to 19999 for AC, 20000 to 29999 for PDU, and 9211 to 9251 for the sensor
     * events. The id chosen for a new constant decides which lists it joins.
     */
    UPSFail(1, EventLevel.Fault.getLevel(), "advise.service.required"),

    ModuleFail(3, EventLevel.Fault.getLevel(), "advise.service.required"),

    CommunicationLost(11, EventLevel.GeneralAlarm.getLevel(), "advise.check.communication.cable"),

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

    ChargerVoltageHigh(181, EventLevel.GeneralAlarm.getLevel()),

    ChargerVoltageLow(183, EventLevel.GeneralAlarm.getLevel()),

    DCBusUnbalanced(185, EventLevel.GeneralAlarm.getLevel()),

    OnBattery(187, EventLevel.GeneralAlarm.getLevel()),

    CardCommunicationLostWithUps(189, EventLevel.GeneralAlarm.getLevel()),

    UpsGoingShutdown(191, EventLevel.GeneralAlarm.getLevel()),

    DCBusUHigh(211, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),

    DCBusLow(213, EventLevel.GeneralAlarm.getLevel(), "advise.service.required"),

    BMSCommLost(215, EventLevel.GeneralAlarm.getLevel(), "advise.check.bms.communication.cable"),

    RectifierShortCircuit(217, EventLevel.GeneralAlarm.getLevel(), "advise.reduce.load"),

    InputUnbalanced(219, EventLevel.GeneralAlarm.getLevel(), "advise.check.input.unbalance"),

    BMSInternalFailure(221, EventLevel.CriticalAlarm.getLevel(), "advise.service.required"),

    InputNeutralLost(223, EventLevel.GeneralAlarm.getLevel(), "advise.check.input.wiring"),

    ConnectFailureForUnknownCa(225, EventLevel.GeneralAlarm.getLevel(), "advise.unknown.ca"),

    ConnectFailureForBadCert(227, EventLevel.GeneralAlarm.getLevel(), "advise.bad.certificate"),

    ConnectFailureForOtherReason(229, EventLevel.GeneralAlarm.getLevel(), "advise.other.reason"),

    BatteryTestInProgress(501, EventLevel.Informational.getLevel()),

    CustomInVoltCriticallyLow(1001, EventLevel.CriticalAlarm.getLevel()),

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

    Sensor1TemperatureHigh(9211, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor1TemperatureLow(9213, EventLevel.GeneralAlarm.getLevel(), "advise.check.air.conditioner"),

    Sensor1HumidityHigh(9215, EventLevel.GeneralAlarm.getLevel()),

    Sensor1HumidityLow(9217, EventLevel.GeneralAlarm.getLevel()),

    Sensor1Alarm1Active(9219, EventLevel.GeneralAlarm.getLevel()),

    Sensor1Alarm2Active(9221, EventLevel.GeneralAlarm.getLevel()),

    Sensor1CommLost(9223, EventLevel.CriticalAlarm.getLevel(), "advise.check.sensor.cable"),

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

    ScreenNotConnected(10001, EventLevel.GeneralAlarm.getLevel()),

    ForceShutdown(10003, EventLevel.CriticalAlarm.getLevel()),

    WaterLeakageAlarm(10005, EventLevel.CriticalAlarm.getLevel()),

    HumidifierFault(10007, EventLevel.Fault.getLevel()),

    InternalCommunicationFailure(20001, EventLevel.Fault.getLevel()),

    OutletOff(21001, EventLevel.GeneralAlarm.getLevel()),

    TotalLoadAExceedLimit(21003, EventLevel.GeneralAlarm.getLevel()),

    TotalLoadBExceedLimit(21005, EventLevel.GeneralAlarm.getLevel()),

    TotalLoadCExceedLimit(21007, EventLevel.GeneralAlarm.getLevel()),

    InputVoltAExceedLimit(21009, EventLevel.GeneralAlarm.getLevel()),

    InputVoltBExceedLimit(21011, EventLevel.GeneralAlarm.getLevel()),

    InputVoltCExceedLimit(21013, EventLevel.GeneralAlarm.getLevel()),

    TemperatureExceedLimit(21015, EventLevel.GeneralAlarm.getLevel()),

    HumidityExceedLimit(21017, EventLevel.GeneralAlarm.getLevel()),

    OutletLoadExceedLimit(21019, EventLevel.GeneralAlarm.getLevel()),

    DoorOpened(21021, EventLevel.GeneralAlarm.getLevel()),

    ContactorAlarm(21023, EventLevel.GeneralAlarm.getLevel()),

    SetTrapFailedForNoFreeFields(21025, EventLevel.GeneralAlarm.getLevel(), "advise.manual.set.trap"),

    SetTrapFailedForWriteError(21027, EventLevel.GeneralAlarm.getLevel(), "advise.check.credential.has.write.access"),

    SetTrapSuccess(29001, EventLevel.Informational.getLevel());

    /**
     * Matched by getEventCode, which returns the first constant with the id; ids are distinct now,
     * and a duplicate would hide the later constant from lookup.
     */
    private final long id;

    private final int defaultLevel;

    /**
     * Advice message key; the two-argument constructor leaves it null, and both getAdvise
     * overloads treat null or empty as no advice.
     */
    private String advise;

    /**
     * Scans every constant on each call and returns null for an unknown id, which both getAdvise
     * overloads pass on as null.
     */
    public static EventCode getEventCode(long id) {
        for (EventCode type : EventCode.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * Used by constants that carry advice; the level is stored as given and is not checked against
     * anything here.
     */
    EventCode(long id, int level, String advise) {
        this.id = id;
        this.defaultLevel = level;
        this.advise = advise;
    }

    EventCode(long id, int level) {
        this.id = id;
        this.defaultLevel = level;
    }

    /**
     * Passes an empty extraInfo, so the three-argument form takes its no-parameter branch and
     * appends nothing.
     */
    public static String getFullMessage(String name) {
        return getFullMessage(name, "");
    }

    public static String getFullMessage(String name, String extraInfo) {
        return getFullMessage(name, extraInfo, "");
    }

    /**
     * Message keys for the text appended after the main message: custom events use the first,
     * UPSFail and ModuleFail the second, and ExceedLimit events the third.
     */
    private static final String MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO = "CustomAlarmExtraInfo";

    private static final String MESSAGE_FAULT_CODE = "FaultCode";

    private static final String LIMIT_EXTRA_INFO = "EventLimitInfo";


    /**
     * 获取事件的完整消息
     * @param name 事件名称（消息key）
     * @param extraInfo 以逗号分隔的参数，格式随事件类型不同
     * @param lang 语言
     * @return 国际化后的消息，获取失败时返回name
     */
    public static String getFullMessage(String name, String extraInfo, String lang) {
        // Any exception, including a null name when extraInfo is non-blank, lands in the catch and
        // returns name unchanged.
        try {
            String message;
            if (StringUtils.isNotBlank(extraInfo)) {
                // Splits on each comma; String.split drops trailing empty strings, so "a,b," gives
                // two parameters, and the full array is passed to the main message.
                String[] params = extraInfo.split("[,]");
                message = MessageUtils.message(lang, name, params);
                // The appended part is chosen in this order: a Custom prefix, an ExceedLimit
                // suffix, then an exact UPSFail or ModuleFail name; any other name gets nothing
                // appended.
                if (name.startsWith("Custom")) {
                    // 自定义事件
                    String valuesInfo = MessageUtils.message(lang, MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO, params);
                    // The same params array feeds the extra-info message; a result equal to the
                    // tag itself is treated as not found, so nothing is appended.
                    if (!MESSAGE_TAG_CUSTOM_ALARM_EXTRA_INFO.equals(valuesInfo)) {
                        // 得到的自定义事件含有额外信息
                        message += valuesInfo;
                    }
                } else if (name.endsWith("ExceedLimit")) {
                    // With fewer than three parameters nothing is appended. For example, five
                    // params p0..p4 give a source offset of 5 - 3 = 2, so p2, p3 and p4 fill the
                    // limit message.
                    if (params.length >= 3) {
                        // 取最后三个参数作为限值信息
                        String[] limitParams = new String[3];
                        System.arraycopy(params, (params.length - 3), limitParams, 0, 3);
                        String limitInfo = MessageUtils.message(lang, LIMIT_EXTRA_INFO, limitParams);
                        message += limitInfo;
                    }
                } else if (name.equals(UPSFail.name())) {
                    // Passes every parameter to the fault-code message, unlike ModuleFail below,
                    // which passes only one.
                    message += MessageUtils.message(lang, MESSAGE_FAULT_CODE, params);
                } else if (name.equals(ModuleFail.name())) {
                    // Only the second parameter is used as the fault code; with a single parameter
                    // the formatted message is left as it is.
                    if (params.length > 1) {
                        String[] faultCode = new String[1];
                        faultCode[0] = params[1];
                        message += MessageUtils.message(lang, MESSAGE_FAULT_CODE, faultCode);
                    }
                }
            } else {
                // No parameters are supplied; any placeholders left in the text are removed by the
                // step below.
                message = MessageUtils.message(lang, name, null);
            }
            // Removes each leftover placeholder plus at most one whitespace character before it,
            // e.g. "Load {0} high {1}" becomes "Load high".
            message = message.replaceAll("(\\s)?\\{[0-9]+\\}", "");
            return message;
        } catch (Exception e) {
            // 当获取不到消息内容时，直接返回name
            return name;
        }
    }

    /**
     * Uses the lang-less MessageUtils.message(key) and no event parameters. Only {0} can be
     * filled, from the PlaceHold_ message for this constant (e.g. PlaceHold_OutletOff); other
     * placeholders are stripped at the end.
     */
    public String getDisplayName() {
        String message = MessageUtils.message(this.name());
        if (message.contains("{0}")) {
            // 该消息带有占位符
            String placeHoldKey = "PlaceHold_" + this.name();
            String placeHoldValue = MessageUtils.message(placeHoldKey);
            if (!placeHoldKey.equals(placeHoldValue)) {
                // 能获取到新的值：因为获取不到新值时，message返回的是传入的key
                message = message.replace("{0}", placeHoldValue);
            }
        }

        // 移除掉可能的位占符
        return message.replaceAll("(\\s)?\\{[0-9]+\\}", "");
    }

    /**
     * Builds a new map keyed by constant name on every call and runs the display-name lookups for
     * each constant; nothing is cached.
     */
    public static Map<String, String> getCodeToMessageMap() {
        Map<String, String> result = new HashMap<>();

        for (EventCode code: EventCode.values()) {
            result.put(code.name(), code.getDisplayName());
        }

        return  result;
    }

    /**
     * Ranges are inclusive, and the device-type ids are tested in the order UPS, AC, PDU, so the
     * first match decides the range.
     */
    public static List<EventCode> getEventCodeByDeviceType(int deviceType) {
        List<EventCode> result = new ArrayList<>();
        int startCode = 0;
        int endCode = 0;
        if (deviceType == DeviceType.UPS.getId()) {
            endCode = 9999;
        } else if (deviceType == DeviceType.AC.getId()) {
            startCode = 10000;
            endCode = 19999;
        } else if (deviceType == DeviceType.PDU.getId()) {
            startCode = 20000;
            endCode = 29999;
        } else {
            // An unrecognised device type returns an empty, mutable list rather than null.
            return result;
        }

        // Keeps declaration order. For example, PDU covers 20000..29999, so
        // InternalCommunicationFailure (20001), OutletOff (21001) and SetTrapSuccess (29001) are
        // all included.
        for (EventCode code: EventCode.values()) {
            if (code.getId() >= startCode && code.getId() <= endCode) {
                result.add(code);
            }
        }

        return result;
    }

    /**
     * 获取指定事件的提醒内容
     * @param adviseMap key业务上唯一的字符串，value提醒内容，通过adviseMap存取，既可检验内容是否存在、避免对一个服务请求多次调国际化，也可在产生内容后进行添加。
     * @param id 事件ID
     * @return 事件提醒(国际化后的)
     */
    public static String getAdvise(Map<String, String> adviseMap, long id) {
        // An unknown id or a constant without an advise key returns null before adviseMap is read.
        EventCode eventCode = getEventCode(id);
        if (eventCode == null) {
            return null;
        }

        String adviseKey = eventCode.getAdvise();
        if (ObjectUtil.isEmpty(adviseKey)) {
            return null;
        }

        // Cache entries are keyed by advise key, not by event id, so all codes sharing
        // advise.service.required resolve it only once; adviseMap must be non-null and is written
        // to.
        if (adviseMap.containsKey(adviseKey)) {
            return adviseMap.get(adviseKey);
        }

        String advise = MessageUtils.message(adviseKey);
        // Only non-empty results are stored, so an empty lookup is repeated on the next call with
        // the same key.
        if (ObjectUtil.isNotEmpty(advise)) {
            adviseMap.put(adviseKey, advise);
        }

        return advise;
    }

    /**
     * Follows the same steps as the map-taking overload but with no caching, so every call
     * performs a message lookup.
     */
    public static String getAdvise(long id) {
        EventCode eventCode = getEventCode(id);
        if (Objects.isNull(eventCode)) {
            return null;
        }

        String adviseKey = eventCode.getAdvise();
        if (StrUtils.isEmpty(adviseKey)) {
            return null;
        }

        return MessageUtils.message(adviseKey);
    }

    /**
     * Takes a boxed id so that null can be answered false. The bounds are the ids of
     * Sensor1TemperatureHigh and Sensor3CommLost, inclusive: 9223 gives true and 1043 false. Any
     * constant later given an id inside that range also counts.
     */
    public static boolean isSensorEvent(Long id) {
        if (Objects.isNull(id)) {
            return false;
        }
        if (id >= EventCode.Sensor1TemperatureHigh.getId()
                && id <= EventCode.Sensor3CommLost.getId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Goes through the two-argument getFullMessage, so lang is an empty string.
     */
    public static String getMessage(String name, String extraInfo) {
        return getFullMessage(name, extraInfo);
    }

    /**
     * Same as getAdvise(long), with no caching.
     */
    public static String getAdviseMessage(long id) {
        return getAdvise(id);
    }

    /**
     * Same as getEventCodeByDeviceType, returning an empty list for an unknown type.
     */
    public static List<EventCode> listByDeviceType(int deviceType) {
        return getEventCodeByDeviceType(deviceType);
    }
}
