/*
 * Turns one polled PDU snapshot into EventHandler alarm set and clear calls, and writes a derived
 * status back into each sensor row. Data comes from DeviceData's realtime and setting maps and
 * from its tables and table settings, keyed by DataTag names. Row i of a table is paired with row
 * i of its table settings. The trap check sends an SNMP set through SnmpPollingClient and keeps
 * its failure count on DeviceData. checkPduSensorStatus reads the active alarm list as it stands
 * when called, so its result depends on which checks ran before it.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.constant.ups.SensorType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.comms.polling.SnmpPollingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.snmp4j.event.ResponseEvent;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PduDataHandler {
    /**
     * Raises OutletOff for each outlet whose setting outletOnOff is "0" and clears it for "1";
     * other values leave the alarm untouched. The loop walks the settings rows and reads the value
     * row at the same index, so the value table needs at least as many rows as the settings table.
     */
    public static void checkPduOutletOnOffStatus(DeviceData deviceData) {
        List<Map<String, String>> outletTable = deviceData.getTables().get(DataTag.pduOutlets.name());
        List<Map<String, String>> outletTableSetting = deviceData.getTableSettings().get(DataTag.pduOutlets.name());
        // hasEmpty treats a null or empty list as empty, so a device without outlet data is
        // skipped.
        if (ObjectUtil.hasEmpty(outletTableSetting, outletTable)) {
            return;
        }
        List<EventCode> activeEvents = new ArrayList<>();
        List<String> paramForActiveEvents = new ArrayList<>();
        List<Integer> addressForActiveEvents = new ArrayList<>();
        List<EventCode> inactiveEvents = new ArrayList<>();
        List<Integer> addressForInactiveEvents = new ArrayList<>();
        for (int i = 0; i < outletTableSetting.size(); i++) {
            Map<String, String> outletTableValues = outletTable.get(i);
            Map<String, String> outletTableSettingValues = outletTableSetting.get(i);
            if (ObjectUtil.hasEmpty(outletTableValues, outletTableSettingValues)) {
                continue;
            }
            String sOnOff = outletTableSettingValues.get(DataTag.outletOnOff.name());
            if (sOnOff == null) {
                continue;
            }
            // A non-numeric setting throws NumberFormatException here, which aborts the whole pass
            // before any alarm is sent.
            int onOffStatus = Integer.parseInt(sOnOff);
            if (onOffStatus == 0) {
                activeEvents.add(EventCode.OutletOff);
                paramForActiveEvents.add(outletTableSettingValues.get(DataTag.outletCustomDesc.name()));
                // Addresses here are 1-based: the first row (i = 0) is reported as outlet 1.
                addressForActiveEvents.add(i + 1);
            } else if (onOffStatus == 1) {
                inactiveEvents.add(EventCode.OutletOff);
                addressForInactiveEvents.add(i + 1);
            }

        }
        // The events are collected first and passed to EventHandler in one call per direction.
        if (CollectionUtils.isNotEmpty(activeEvents)) {
            EventHandler.setAlarms(activeEvents, deviceData, paramForActiveEvents, addressForActiveEvents);
        }
        if (CollectionUtils.isNotEmpty(inactiveEvents)) {
            EventHandler.clearAlarms(inactiveEvents, deviceData, addressForInactiveEvents, EventState.released);
        }
    }

    /**
     * Runs only for the netpower PDU protocol. If this host's IPv4 is already in a trap slot,
     * nothing is done. Otherwise the first free slot is chosen and written with an SNMP set. Each
     * failed write increments the setTrapCounter. Once the counter reaches 10,
     * SetTrapFailedForWriteError is raised, and the guard on that active alarm stops further
     * attempts.
     */
    public static void checkAndUpdatePduTrapSetting(DeviceData deviceData) {
        // only smart pdu need to set trap forwarding destination IP
        if (deviceData.getAssetDeviceDao().getProtocolId() == ProtocolID.PROTOCOL_SNMP_NETPOWER_PDU) {
            String localIp = IpUtils.getWinpowerIpv4();

            String trapIp1 = deviceData.getSetting().get(DataTag.trapDestIP1.name());
            String trapIp2 = deviceData.getSetting().get(DataTag.trapDestIP2.name());
            // Both slots must have been read from the device before a free slot can be chosen.
            if (ObjectUtils.anyNull(trapIp1, trapIp2)) {
                return;
            }

            if (localIp.equals(trapIp1) || localIp.equals(trapIp2)) {
                return;
            }

            DataTag freeTrapTag = null;
            // Slot 1 is preferred; slot 2 is used only when slot 1 is occupied.
            if (freeTrapDestIP(trapIp1)) {
                freeTrapTag = DataTag.trapDestIP1;
            } else if (freeTrapDestIP(trapIp2)) {
                freeTrapTag = DataTag.trapDestIP2;
            }

            if (freeTrapTag == null) {
                EventHandler.setAlarm(EventCode.SetTrapFailedForNoFreeFields, deviceData);
                return;
            }

            // Writing stops while the write-error alarm is active, so a device that keeps
            // rejecting the set is not retried every cycle.
            if (!EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.SetTrapFailedForWriteError)) {
                Map<String, String> setValueMap = new HashMap<>();
                setValueMap.put(freeTrapTag.name(), localIp);

                ResponseEvent responseEvent = null;
                try {
                    // Any exception from the set leaves responseEvent null, and that is counted as
                    // a failed write below.
                    responseEvent =
                            SnmpPollingClient.getInstance().sendSetCommand(setValueMap, deviceData.getAssetDeviceDao().getId());
                } catch (Exception ignored) {
                }
                // A null event, a null response PDU (no reply) or a non-zero SNMP error status all
                // count as a failure.
                if (responseEvent == null || responseEvent.getResponse() == null || responseEvent.getResponse().getErrorStatus() != 0) {
                    int count = deviceData.getSetTrapCounter() + 1;
                    deviceData.setSetTrapCounter(count);
                    // Example: a counter at 9 becomes 10 on this failure and raises the alarm. The
                    // counter is not reset on success here.
                    if (count >= 10) {
                        EventHandler.setAlarm(EventCode.SetTrapFailedForWriteError, deviceData);
                    }
                } else {
                    EventHandler.setAlarm(EventCode.SetTrapSuccess, deviceData);
                }
            }
        }
    }

    /**
     * A slot is free when it holds the all-zero address or anything IpUtils.isValidIpv4 rejects.
     */
    private static boolean freeTrapDestIP(String trapIp) {
        return "0.0.0.0".equals(trapIp) || !IpUtils.isValidIpv4(trapIp);
    }

    /**
     * Runs three independent passes: the input current and voltage limits, the sensor table and
     * the outlet load limits. The input pass needs both the realtime and setting maps to be
     * non-empty. The two table passes return early when tables or tableSettings is empty.
     */
    public static void checkPduAlarms(DeviceData deviceData) {
        Map<String, String> realtimeMap = deviceData.getRealtime();
        Map<String, String> settingMap = deviceData.getSetting();
        if (ObjectUtil.isAllNotEmpty(realtimeMap, settingMap)) {
            // Input limits are checked with no description and a null address.
            checkLimitEvent(deviceData, realtimeMap, settingMap, DataTag.inputCurrent1, DataTag.inputCurrent1LowLimit,
                    DataTag.inputCurrent1HighLimit, EventCode.TotalLoadAExceedLimit, null, null);
            checkLimitEvent(deviceData, realtimeMap, settingMap, DataTag.inputCurrent2, DataTag.inputCurrent2LowLimit,
                    DataTag.inputCurrent2HighLimit, EventCode.TotalLoadBExceedLimit, null, null);
            checkLimitEvent(deviceData, realtimeMap, settingMap, DataTag.inputCurrent3, DataTag.inputCurrent3LowLimit,
                    DataTag.inputCurrent3HighLimit, EventCode.TotalLoadCExceedLimit, null, null);
            checkLimitEvent(deviceData, realtimeMap, settingMap, DataTag.inputVolt1, DataTag.inputVoltage1LowLimit,
                    DataTag.inputVoltage1HighLimit, EventCode.InputVoltAExceedLimit, null, null);
            checkLimitEvent(deviceData, realtimeMap, settingMap, DataTag.inputVolt2, DataTag.inputVoltage2LowLimit,
                    DataTag.inputVoltage2HighLimit, EventCode.InputVoltBExceedLimit, null, null);
            checkLimitEvent(deviceData, realtimeMap, settingMap, DataTag.inputVolt3, DataTag.inputVoltage3LowLimit,
                    DataTag.inputVoltage3HighLimit, EventCode.InputVoltCExceedLimit, null, null);
        }

        Map<String, List<Map<String, String>>> tables = deviceData.getTables();
        Map<String, List<Map<String, String>>> tableSettings = deviceData.getTableSettings();
        if (ObjectUtil.hasEmpty(tables, tableSettings)) {
            return;
        }
        // check sensor limit
        List<Map<String, String>> sensorTable = tables.get(DataTag.sensorEntry.name());
        List<Map<String, String>> sensorTableSettings = tableSettings.get(DataTag.sensorEntry.name());
        // Requires equal row counts because value and setting rows are paired by index.
        if (ObjectUtil.isAllNotEmpty(sensorTable, sensorTableSettings) && (sensorTable.size() == sensorTableSettings.size())) {
            for (int i = 0; i < sensorTable.size(); i++) {
                Map<String, String> entryValue = sensorTable.get(i);
                String sId = entryValue.get(DataTag.sensorID.name());
                if (StringUtils.isBlank(sId)) {
                    continue;
                }
                Integer id = null;
                try {
                    // A sensorID that is not an integer leaves id null and the row is skipped.
                    // Otherwise the parsed id becomes the alarm address.
                    id = Integer.valueOf(sId);
                } catch (Exception ignored) {
                }
                if (id == null) {
                    continue;
                }
                Map<String, String> entrySetting = sensorTableSettings.get(i);
                String sensorLocation = entrySetting.get(DataTag.sensorLocation.name());

                String sensorType = entryValue.get(DataTag.sensorType.name());
                String sensorValue = entryValue.get(DataTag.sensorValue.name());// only use for Door and Contactor alarm

                // Both type and value must be present, so a TempHumid row without a sensorValue
                // gets no limit check even though its check does not use that value.
                if (ObjectUtil.isAllNotEmpty(sensorType, sensorValue)) {
                    if (sensorType.equals(SensorType.TempHumid.name())) {
                        checkLimitEvent(deviceData, entryValue, entrySetting, DataTag.temperatureValue, DataTag.temperatureLowLimit,
                                DataTag.temperatureHighLimit, EventCode.TemperatureExceedLimit, sensorLocation, id);
                        checkLimitEvent(deviceData, entryValue, entrySetting, DataTag.humidityValue, DataTag.humidityLowLimit,
                                DataTag.humidityHighLimit, EventCode.HumidityExceedLimit, sensorLocation, id);
                    } else if (sensorType.equals(SensorType.Door.name())) {
                        // A substring match, so any value containing "Opened" counts as open.
                        if (sensorValue.contains("Opened")) {
                            EventHandler.setAlarm(EventCode.DoorOpened, deviceData, sensorLocation, id);
                        } else {
                            EventHandler.clearAlarm(EventCode.DoorOpened, deviceData, id);
                        }
                    } else if (sensorType.equals(SensorType.Water.name()) || sensorType.equals(SensorType.Smoke.name())
                            || sensorType.equals(SensorType.Infrared.name())) {
                        // Water, Smoke and Infrared sensors share one event code and are told
                        // apart only by the sensor id used as the address.
                        checkContactorAlarm(deviceData, sensorValue, EventCode.ContactorAlarm, sensorLocation, id);
                    }
                }
            }

        }

        // check pduOutlet limit
        List<Map<String, String>> outletTable = tables.get(DataTag.pduOutlets.name());
        List<Map<String, String>> outletTableSettings = tableSettings.get(DataTag.pduOutlets.name());
        if (ObjectUtil.isAllNotEmpty(outletTable, outletTableSettings) && (outletTable.size() == outletTableSettings.size())) {
            for (int i = 0; i < outletTable.size(); i++) {
                Map<String, String> entryValue = outletTable.get(i);
                Map<String, String> entrySetting = outletTableSettings.get(i);
                String outletDesc = entrySetting.get(DataTag.outletCustomDesc.name());
                // Unlike checkPduOutletOnOffStatus, this address is the 0-based row index: the
                // first outlet is address 0.
                Integer address = i;
                checkLimitEvent(deviceData, entryValue, entrySetting, DataTag.outletLoad, DataTag.outletLoadLowLimit,
                        DataTag.outletLoadHighLimit, EventCode.OutletLoadExceedLimit, outletDesc, address);
            }
        }
    }

    /*
     * check every sensor have alarm
     */
    public static void checkPduSensorStatus(DeviceData deviceData) {
        // Sets each sensor row's status to 2 when an active alarm matches it, and to 1 otherwise.
        // A match needs the event name that fits the sensor type and a moduleAddress equal to the
        // sensor id.
        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        Map<String, List<Map<String, String>>> tables = deviceData.getTables();
        if (ObjectUtil.isEmpty(tables)) {
            return;
        }
        List<Map<String, String>> sensorTable = tables.get(DataTag.sensorEntry.name());
        if (ObjectUtil.isEmpty(sensorTable)) {
            return;
        }
        for (int i = 0; i < sensorTable.size(); i++) {
            Map<String, String> entryValue = sensorTable.get(i);
            String sId = entryValue.get(DataTag.sensorID.name());
            if (StringUtils.isBlank(sId)) {
                continue;
            }
            Integer id = null;
            try {
                id = Integer.valueOf(sId);
            } catch (Exception ignored) {
            }
            if (id == null) {
                continue;
            }

            String sensorType = entryValue.get(DataTag.sensorType.name());
            if (ObjectUtil.isEmpty(sensorType)) {
                continue;
            }
            // A sensor type that none of the branches handles leaves this null, which isEmpty
            // treats as empty, so that row gets status 1.
            List<DeviceEvent> sensorAlarms = null;
            Integer finalId = id;
            if (sensorType.equals(SensorType.TempHumid.name())) {
                sensorAlarms = StreamUtils.filter(activeAlarms, event -> {
                    if (!event.getName().equals(EventCode.TemperatureExceedLimit.name())
                            && !event.getName().equals(EventCode.HumidityExceedLimit.name())) {
                        return false;
                    }
                    // Events without a moduleAddress never match a sensor.
                    if (event.getModuleAddress() != null && event.getModuleAddress().intValue() == finalId.intValue()) {
                        return true;
                    }
                    return false;
                });
            } else if (sensorType.equals(SensorType.Door.name())) {
                sensorAlarms = StreamUtils.filter(activeAlarms, event -> {
                    if (event.getName().equals(EventCode.DoorOpened.name()) && event.getModuleAddress() != null
                            && event.getModuleAddress().intValue() == finalId.intValue()) {
                        return true;
                    }
                    return false;
                });
            } else if (sensorType.equals(SensorType.Water.name()) || sensorType.equals(SensorType.Smoke.name())
                    || sensorType.equals(SensorType.Infrared.name())) {
                sensorAlarms = StreamUtils.filter(activeAlarms, event -> {
                    if (event.getName().equals(EventCode.ContactorAlarm.name()) && event.getModuleAddress() != null
                            && event.getModuleAddress().intValue() == finalId.intValue()) {
                        return true;
                    }
                    return false;
                });
            }
            if (ObjectUtil.isEmpty(sensorAlarms)) {
                // Written into the table row map in place, so the change shows up in deviceData's
                // tables.
                entryValue.put(DataTag.status.name(), String.valueOf(1));
            } else {
                entryValue.put(DataTag.status.name(), String.valueOf(2));
            }
        }
    }

    /**
     * check value is out of low or high limit
     */
    private static void checkLimitEvent(DeviceData deviceData, Map<String, String> valueMap, Map<String, String> settingMap,
                                        DataTag dataTag, DataTag lowLimitTag, DataTag highLimitTag, EventCode alarmCode, String param,
                                        Integer address) {
        // Limits are inclusive: a value equal to low or high clears the alarm. Example: value
        // "12", low "0", high "10" and param "Outlet1" give the param "Outlet1,12,0,10", and 12 >
        // 10 sets the alarm at the given address.
        String sValue = valueMap.get(dataTag.name());
        String sLow = settingMap.get(lowLimitTag.name());
        String sHigh = settingMap.get(highLimitTag.name());
        // If the value or either limit is missing, the alarm state is left unchanged.
        if (ObjectUtil.hasEmpty(sValue, sLow, sHigh)) {
            return;
        }
        String limitInfo = sValue + "," + sLow + "," + sHigh;
        param = StringUtils.isBlank(param) ? limitInfo : param + "," + limitInfo;

        // Data types other than INTEGER and FLOAT do nothing. A value that does not parse for the
        // tag's type (e.g. "12.5" for INTEGER) throws and ends the caller's pass.
        if (dataTag.getDataType().equals(DataType.INTEGER)) {
            int value = Integer.parseInt(sValue);
            int low = Integer.parseInt(sLow);
            int high = Integer.parseInt(sHigh);
            if (value > high || (value < low)) {
                EventHandler.setAlarm(alarmCode, deviceData, param, address);
            } else {
                EventHandler.clearAlarm(alarmCode, deviceData, address);
            }
        } else if (dataTag.getDataType().equals(DataType.FLOAT)) {
            float value = Float.parseFloat(sValue);
            float low = Float.parseFloat(sLow);
            float high = Float.parseFloat(sHigh);
            if (value > high || (value < low)) {
                EventHandler.setAlarm(alarmCode, deviceData, param, address);
            } else {
                EventHandler.clearAlarm(alarmCode, deviceData, address);
            }
        }

    }

    /**
     * Sets the alarm when the value contains "Yes" and clears it otherwise. A blank value leaves
     * the alarm state untouched.
     */
    private static void checkContactorAlarm(DeviceData deviceData, String value, EventCode eventCode, String param,
                                            Integer address) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        if (value.contains("Yes")) {
            EventHandler.setAlarm(eventCode, deviceData, param, address);
        } else {
            EventHandler.clearAlarm(eventCode, deviceData, address);
        }
    }


}
