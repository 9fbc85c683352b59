/*
 * Turns an SNMP trap from a smart PDU into alarm set and clear calls on a DeviceData. parsePduTrap
 * flattens the variable bindings into an OID-to-string map and reads every event field it might
 * need up front. It then picks a handler by the trap identifier. Load and voltage handlers choose
 * an event code from the source name, while sensor, temperature and humidity handlers find a
 * sensor id by matching the description against the device's sensorEntry settings rows. Every
 * handler reports through EventHandler.setAlarm or clearAlarm, and the sensor-related branches
 * then call PduDataHandler.checkPduSensorStatus on the same device; the class holds no state and
 * cannot be instantiated.
 */
package com.elneza.wp.comms.spec.snmp.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.SensorType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.polling.handler.PduDataHandler;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.snmp.constant.SmartPduEventInfo;
import com.elneza.wp.comms.spec.snmp.util.SnmpResponseUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.snmp4j.PDU;

@Slf4j
public class SmartPduTrapParser {

    private SmartPduTrapParser() {

    }

    /**
     * Trap identifiers matched against the value read from the trap identifier binding in
     * parsePduTrap; each selects one switch branch there.
     */
    private static final String LOAD_EVENT = "1.3.6.1.4.1.55508.1.100.1.2";

    private static final String TEMPERATURE_EVENT = "1.3.6.1.4.1.55508.1.100.1.3";

    private static final String HUMIDITY_EVENT = "1.3.6.1.4.1.55508.1.100.1.4";

    private static final String SENSOR_EVENT = "1.3.6.1.4.1.55508.1.100.1.6";

    private static final String VOLT_EVENT = "1.3.6.1.4.1.55508.1.100.1.10";

    private static final String CONNECT_EVENT = "1.3.6.1.4.1.55508.1.100.1.11";

    private static final String TH_VALUE_OID = "1.3.6.1.4.1.55508.1.3.1.1.0";

    /**
     * Load, voltage and connect handling act only on these two exact eventType strings, while the
     * sensor, temperature and humidity handlers treat anything other than alarm as a recovery.
     */
    private static final String EVENT_TYPE_ALARM = "alarm";

    private static final String EVENT_TYPE_RECOVERY = "recovery";

    /**
     * Needs both a non-blank trap identifier and a non-empty eventType, otherwise the trap is only
     * logged; an identifier matching no constant falls to the default branch and changes nothing.
     */
    public static void parsePduTrap(PDU pdu, DeviceData deviceData) {
        // Every later lookup reads this map by dotted OID string, so a binding missing from the
        // trap simply yields null.
        final Map<String, String> valueMap = SnmpResponseUtils.getVariableBinds(pdu.getVariableBindings());
        log.info("receive trap:" + JsonUtils.objectToJsonString(valueMap));
        String eventOid = valueMap.get("1.3.6.1.6.3.1.1.4.1.0");
        if (StringUtils.isBlank(eventOid)) {
            return;
        }
        // Source and sensor description go through hexToString before being compared with names
        // such as Total(A) or with configured sensor locations.
        String eventSource = SnmpResponseUtils.hexToString(valueMap.get(SmartPduEventInfo.eventSource.getOid()));
        String eventType = valueMap.get(SmartPduEventInfo.eventType.getOid());
        String sensorDescr = SnmpResponseUtils.hexToString(valueMap.get(SmartPduEventInfo.sensorDescr.getOid()));
        // Load and voltage readings go through getValue with a data tag, type and factor, so a
        // conversion failure becomes null instead of aborting; all three load readings use
        // inputCurrent1 with factor 0.1, voltage readings use factor 1.
        Object loadValue = getValue(DataTag.inputCurrent1, valueMap, SmartPduEventInfo.loadValue.getOid(), DataType.FLOAT, 0.1f);
        Object loadLowValue = getValue(DataTag.inputCurrent1, valueMap, SmartPduEventInfo.loadLowValue.getOid(), DataType.FLOAT, 0.1f);
        Object loadHighValue = getValue(DataTag.inputCurrent1, valueMap, SmartPduEventInfo.loadHighValue.getOid(), DataType.FLOAT, 0.1f);
        Object voltageValue = getValue(DataTag.inputVolt1, valueMap, SmartPduEventInfo.voltageValue.getOid(), DataType.INTEGER, 1f);
        Object voltageLowValue = getValue(DataTag.inputVoltage1LowLimit, valueMap, SmartPduEventInfo.voltageLowValue.getOid(), DataType.INTEGER, 1f);
        Object voltageHighValue = getValue(DataTag.inputVoltage1HighLimit, valueMap, SmartPduEventInfo.voltageHighValue.getOid(), DataType.INTEGER, 1f);
        // Temperature and humidity readings stay as the raw strings from the trap; they are only
        // checked for emptiness and joined into the alarm parameter.
        String tempValue = valueMap.get(SmartPduEventInfo.tempValue.getOid());
        String tempLowValue = valueMap.get(SmartPduEventInfo.tempLowValue.getOid());
        String tempHighValue = valueMap.get(SmartPduEventInfo.tempHighValue.getOid());
        String humidValue = valueMap.get(SmartPduEventInfo.humidValue.getOid());
        String humidLowValue = valueMap.get(SmartPduEventInfo.humidLowValue.getOid());
        String humidHighValue = valueMap.get(SmartPduEventInfo.humidHighValue.getOid());

        // Checked after extraction, so the log line above is written even for traps that carry no
        // eventType.
        if (ObjectUtil.isEmpty(eventType)) {
            return;
        }
        switch (eventOid) {
            case LOAD_EVENT:
                handleLoadEvent(eventSource, eventType, loadValue, loadLowValue, loadHighValue, deviceData);
                break;
            case VOLT_EVENT:
                handleVoltEvent(eventSource, eventType, voltageValue, voltageLowValue, voltageHighValue, deviceData);
                break;
            case SENSOR_EVENT:
                handleSensorEvent(eventType, sensorDescr, deviceData);
                // Runs after the handler even when the handler returned early without touching any
                // alarm.
                PduDataHandler.checkPduSensorStatus(deviceData);
                break;
            case TEMPERATURE_EVENT:
                handleTempHumidEvent(EventCode.TemperatureExceedLimit, eventType, sensorDescr, tempValue, tempLowValue, tempHighValue, deviceData);
                PduDataHandler.checkPduSensorStatus(deviceData);
                break;
            case HUMIDITY_EVENT:
                handleTempHumidEvent(EventCode.HumidityExceedLimit, eventType, sensorDescr, humidValue, humidLowValue, humidHighValue, deviceData);
                PduDataHandler.checkPduSensorStatus(deviceData);
                break;
            case CONNECT_EVENT:
                // Any eventType other than alarm or recovery leaves the communication alarm
                // untouched.
                if (EVENT_TYPE_ALARM.equals(eventType)) {
                    EventHandler.setAlarm(EventCode.InternalCommunicationFailure, deviceData);
                } else if (EVENT_TYPE_RECOVERY.equals(eventType)) {
                    EventHandler.clearAlarm(EventCode.InternalCommunicationFailure, deviceData);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the key is absent or DataConvertUtils throws, so one malformed binding
     * only blanks that field and the rest of the trap is still handled.
     */
    private static Object getValue(DataTag tag, Map<String, String> valueMap, String key, DataType type, Float multiple) {
        String sValue = valueMap.get(key);
        if (sValue == null) {
            return null;
        }
        try {
            return DataConvertUtils.getValue(tag, sValue, type, multiple);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the three phase total sources to their own event codes with no address; any other
     * source is treated as an outlet, addressed by its row index in the outlet settings, and is
     * dropped when the device has no outlet settings or no row's outletCustomDesc matches.
     */
    private static void handleLoadEvent(String eventSource, String eventType, Object loadValue, Object loadLowValue, Object loadHighValue,
                                        DeviceData deviceData) {
        EventCode eventCode = null;
        String param = null;
        Integer address = null;

        if ("Total(A)".equals(eventSource)) {
            eventCode = EventCode.TotalLoadAExceedLimit;
        } else if ("Total(B)".equals(eventSource)) {
            eventCode = EventCode.TotalLoadBExceedLimit;
        } else if ("Total(C)".equals(eventSource)) {
            eventCode = EventCode.TotalLoadCExceedLimit;
        } else {
            eventCode = EventCode.OutletLoadExceedLimit;
            Map<String, List<Map<String, String>>> tableSettings = deviceData.getTableSettings();
            if (ObjectUtil.isEmpty(tableSettings)) {
                return;
            }
            List<Map<String, String>> outletTableSettings = tableSettings.get(DataTag.pduOutlets.name());
            if (ObjectUtil.isEmpty(outletTableSettings)) {
                return;
            }
            // The address is the zero-based position of the first row whose outletCustomDesc
            // equals the source; later rows with the same description are never reached.
            for (int i = 0; i < outletTableSettings.size(); i++) {
                Map<String, String> valueMap = outletTableSettings.get(i);
                if (eventSource.equals(valueMap.get(DataTag.outletCustomDesc.name()))) {
                    address = i;
                    break;
                }
            }
            if (Objects.isNull(address)) {
                return;
            }
            param = eventSource;
        }

        // Example: for a matched outlet whose three converted values print as 12.5, 0.0 and 16.0,
        // param becomes the source followed by ,12.5,0.0,16.0; a total source gives just
        // 12.5,0.0,16.0. A null value appears as the text null.
        String limitInfo = loadValue + "," + loadLowValue + "," + loadHighValue;
        param = StringUtils.isBlank(param) ? limitInfo : param + "," + limitInfo;

        if (EVENT_TYPE_ALARM.equals(eventType)) {
            EventHandler.setAlarm(eventCode, deviceData, param, address);
        } else if (EVENT_TYPE_RECOVERY.equals(eventType)) {
            // Clearing passes the same address used when setting, without the param.
            EventHandler.clearAlarm(eventCode, deviceData, address);
        }
    }

    /**
     * Only the three phase total sources produce an event, so voltage traps from any other source
     * are ignored; an alarm carries value,low,high as its parameter with a null address, and
     * recovery clears without any address.
     */
    private static void handleVoltEvent(String eventSource, String eventType, Object value, Object lowValue, Object highValue,
                                        DeviceData deviceData) {
        EventCode eventCode = null;
        if ("Total(A)".equals(eventSource)) {
            eventCode = EventCode.InputVoltAExceedLimit;
        } else if ("Total(B)".equals(eventSource)) {
            eventCode = EventCode.InputVoltBExceedLimit;
        } else if ("Total(C)".equals(eventSource)) {
            eventCode = EventCode.InputVoltCExceedLimit;
        } else {
            return;
        }

        String limitInfo = value + "," + lowValue + "," + highValue;

        if (EVENT_TYPE_ALARM.equals(eventType)) {
            EventHandler.setAlarm(eventCode, deviceData, limitInfo, null);
        } else if (EVENT_TYPE_RECOVERY.equals(eventType)) {
            EventHandler.clearAlarm(eventCode, deviceData);
        }
    }

    /**
     * Takes the type and numeric sensorID from the row at the same index in the live sensor table
     * as the matching settings row, so both lists must line up row for row. Door sensors raise or
     * clear DoorOpened and every other type uses ContactorAlarm; a missing type or an id that does
     * not parse as an integer drops the event.
     */
    private static void handleSensorEvent(String eventType, String sensorDescr, DeviceData deviceData) {
        Map<String, List<Map<String, String>>> tables = deviceData.getTables();
        Map<String, List<Map<String, String>>> tableSettings = deviceData.getTableSettings();
        if (ObjectUtil.hasEmpty(tables, tableSettings)) {
            return;
        }
        List<Map<String, String>> sensorTable = tables.get(DataTag.sensorEntry.name());
        List<Map<String, String>> sensorTableSettings = tableSettings.get(DataTag.sensorEntry.name());
        String sensorType = null;
        Integer id = null;
        for (int i = 0; i < sensorTableSettings.size(); i++) {
            Map<String, String> settingMap = sensorTableSettings.get(i);
            if (!sensorDescr.equals(settingMap.get(DataTag.sensorLocation.name()))) {
                continue;
            }
            Map<String, String> valueMap = sensorTable.get(i);
            sensorType = valueMap.get(DataTag.sensorType.name());
            String sId = valueMap.get(DataTag.sensorID.name());
            // A non-numeric or absent sensorID leaves id null, which the check after the loop
            // turns into an early return.
            try {
                id = Integer.valueOf(sId);
            } catch (Exception e) {
            }
            // Stops at the first matching location even if its id failed to parse, so a later row
            // with the same location is never tried.
            break;
        }
        if (ObjectUtil.hasEmpty(sensorType, id)) {
            return;
        }
        if (sensorType.equals(SensorType.Door.name())) {
            if (EVENT_TYPE_ALARM.equals(eventType)) {
                EventHandler.setAlarm(EventCode.DoorOpened, deviceData, sensorDescr, id);
            } else {
                EventHandler.clearAlarm(EventCode.DoorOpened, deviceData, id);
            }
        } else {
            if (EVENT_TYPE_ALARM.equals(eventType)) {
                EventHandler.setAlarm(EventCode.ContactorAlarm, deviceData, sensorDescr, id);
            } else {
                EventHandler.clearAlarm(EventCode.ContactorAlarm, deviceData, id);
            }
        }
    }

    /**
     * Shared by temperature and humidity traps, which differ only in event code and the readings
     * passed. All three readings must be non-empty, and the sensor id is found the same way as in
     * handleSensorEvent, without needing a sensor type.
     */
    private static void handleTempHumidEvent(EventCode eventCode, String eventType, String sensorDescr, Object value, Object lowValue,
                                             Object highValue, DeviceData deviceData) {
        if (ObjectUtil.hasEmpty(value, lowValue, highValue)) {
            return;
        }
        Map<String, List<Map<String, String>>> tables = deviceData.getTables();
        Map<String, List<Map<String, String>>> tableSettings = deviceData.getTableSettings();
        if (ObjectUtil.hasEmpty(tables, tableSettings)) {
            return;
        }
        List<Map<String, String>> sensorTable = tables.get(DataTag.sensorEntry.name());
        List<Map<String, String>> sensorTableSettings = tableSettings.get(DataTag.sensorEntry.name());
        Integer id = null;
        for (int i = 0; i < sensorTableSettings.size(); i++) {
            Map<String, String> settingMap = sensorTableSettings.get(i);
            if (!sensorDescr.equals(settingMap.get(DataTag.sensorLocation.name()))) {
                continue;
            }
            Map<String, String> valueMap = sensorTable.get(i);
            String sId = valueMap.get(DataTag.sensorID.name());
            try {
                id = Integer.valueOf(sId);
            } catch (Exception e) {
            }
            break;
        }
        if (ObjectUtil.isEmpty(id)) {
            return;
        }
        if (EVENT_TYPE_ALARM.equals(eventType)) {
            // Example: description Rack1 with readings 30, 10 and 28 gives the parameter
            // Rack1,30,10,28.
            String param = sensorDescr + "," + value + "," + lowValue + "," + highValue;
            EventHandler.setAlarm(eventCode, deviceData, param, id);
        } else {
            EventHandler.clearAlarm(eventCode, deviceData, id);
        }
    }

}
