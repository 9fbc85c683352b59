/*
 * Holds fixed lookup tables that pair event codes with alarm code strings, filled once in the
 * static initializer when the class is first loaded. The UPS list is grouped by event code into a
 * map, and the sensor list is reduced to a set of its code strings; SensorUtils also reads the
 * sensor list. Callers read the results through the static getters, and nothing in the class
 * changes them after loading.
 */
package com.elneza.wp.comms.spec.mqtt.profile;

import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.spec.mqtt.model.mqtt.MqttAlarmItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2EventProfile {

    /**
     * Order matters within each group: groupingBy keeps encounter order, so an event code's items
     * appear in the map in the order they are added below.
     */
    private static List<MqttAlarmItem> upsAlarmItems;
    /**
     * One key per distinct event code. An event code never added below has no key, so a lookup for
     * it returns null rather than an empty list.
     */
    private static Map<EventCode, List<MqttAlarmItem>> upsAlarmMap;

    private static List<MqttAlarmItem> sensorAlarmItems;
    /**
     * Holds only the code strings, so the event code each one came from cannot be recovered from
     * this set.
     */
    private static Set<String> sensorEventCodes;


    static {
        // Several alarm codes may share one event code, and each such pair is a separate item; the
        // grouping step later collects them.
        upsAlarmItems = new ArrayList<>();
        upsAlarmItems.add(new MqttAlarmItem(EventCode.UPSFail, "002"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.CardCommunicationLostWithUps, "005"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.FanLock, "007"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.FanMaintenanceInform, "023"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InternalWarn, "024"));

        // ACFail is added four times, with 104, 106, 108 and 109, so its map entry becomes a list
        // of four items in that order.
        upsAlarmItems.add(new MqttAlarmItem(EventCode.ACFail, "104"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.ACFail, "106"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InputWiringBad, "107"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.ACFail, "108"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.ACFail, "109"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InputUnbalanced, "10A"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InputNeutralLost, "120"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InputPhaseRotationError, "124"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.BypassAbnormal, "201"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.OnBypass, "205"));
        // OutputOverload is also added with 705 and 808, so its entry holds three items in the
        // order 208, 705, 808.
        upsAlarmItems.add(new MqttAlarmItem(EventCode.OutputOverload, "208"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BypassPhaseWrong, "212"));

        // DCBusUHigh and DCBusLow each get two codes here, which gives each of them a two-item
        // list.
        upsAlarmItems.add(new MqttAlarmItem(EventCode.DCBusUHigh, "300"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.DCBusUHigh, "301"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.DCBusLow, "302"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.DCBusLow, "303"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.DCBusUnbalanced, "304"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.RectifierFailure, "305"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.RectifierShortCircuit, "308"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.ChgFail, "500"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.ChargerVoltageHigh, "502"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.ChargerVoltageLow, "503"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.UpsOverTemperature, "626"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.BatteryLow, "604"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BatteryTestFail, "607"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BatNotEngaged, "60D"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BMSCommLost, "61C"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BatReverse, "66E"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.InverterOverVoltage, "70D"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InverterFailure, "704"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.OutputOverload, "705"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InverterUnderVoltage, "70C"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.GuaranteeInform, "B00"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BatteryNeedReplacement, "B01"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.ShortCircuit, "805"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.EpoActive, "806"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.OutputOverload, "808"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.OverLoadPreAlarm, "80E"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.CurrentOverLimit, "817"));

        upsAlarmItems.add(new MqttAlarmItem(EventCode.OnMaintenanceBypass, "900"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.RedundantLoss, "2132"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.TemperatureLow, "2202"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.TemperatureHigh, "2203"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.InspectionInform, "2385"));
        upsAlarmItems.add(new MqttAlarmItem(EventCode.BatteryMaintenanceInform, "2149"));

        // Must run after every add above. Grouping builds new lists at this point, so items added
        // to upsAlarmItems afterwards would not appear in the map.
        upsAlarmMap = upsAlarmItems.stream().collect(Collectors.groupingBy(MqttAlarmItem::getEventCode));


        // Sensor items also repeat event codes, but only the code strings are kept, so each of the
        // ten distinct codes becomes one set entry.
        sensorAlarmItems = new ArrayList<>();
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1TemperatureHigh, "1204"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1TemperatureHigh, "1203"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1TemperatureLow, "1201"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1TemperatureLow, "1202"));

        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1HumidityHigh, "1214"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1HumidityHigh, "1213"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1HumidityLow, "1211"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1HumidityLow, "1212"));

        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1CommLost, "1200"));
        sensorAlarmItems.add(new MqttAlarmItem(EventCode.Sensor1Alarm1Active, "1221"));

        // Codes are compared as exact strings, so a lookup must match the text exactly, including
        // letter case and any leading zeros.
        sensorEventCodes = StreamUtils.toSet(sensorAlarmItems, MqttAlarmItem::getCode);
    }

    public static Map<EventCode, List<MqttAlarmItem>> getUpsAlarmMap() {
        // The wrapper blocks adding or removing keys through the returned map, but every call
        // wraps the same underlying map.
        return Collections.unmodifiableMap(upsAlarmMap);
    }

    public static Set<String> getSensorEventCodes() {
        return sensorEventCodes;
    }

    public static List<MqttAlarmItem> getSensorAlarmItems() {
        return Collections.unmodifiableList(sensorAlarmItems);
    }

}
