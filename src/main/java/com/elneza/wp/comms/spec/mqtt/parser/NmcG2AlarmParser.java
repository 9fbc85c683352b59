/*
 * Reads the "members" array of an alarm payload into NmcG2ActiveAlarm objects grouped by code,
 * then brings deviceData's alarms into line with that payload in two passes. First, each UPS
 * EventCode in NmcG2EventProfile is set if any of its codes is present and cleared if none is.
 * Second, reported sensor codes are resolved through SensorUtils into per-sensor EventCodes.
 * Sensor alarms that are active but no longer reported are cleared, and the reported ones are set.
 * If parsing fails, the map stays empty, and every profiled UPS alarm and every active sensor
 * alarm is cleared.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.mqtt.model.mqtt.MqttAlarmItem;
import com.elneza.wp.comms.spec.mqtt.model.mqtt.NmcG2ActiveAlarm;
import com.elneza.wp.comms.spec.mqtt.profile.NmcG2EventProfile;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2AlarmParser {

    /**
     * data must not be null, because get is called on it directly.
     */
    public static void parse(final JsonNode data, final DeviceData deviceData) {

        JsonNode members = data.get("members");

        List<NmcG2ActiveAlarm> alarmNodes = new ArrayList<>();
        try {
            // A missing or empty members node leaves alarmNodes empty, which is treated as no
            // alarms being active.
            if (ObjectUtil.isNotEmpty(members)) {
                String sMembers = JsonUtils.objectToJsonString(members);
                alarmNodes = JsonUtils.parseJsonArray(sMembers, NmcG2ActiveAlarm.class);
            }
        } catch (Exception e) {
            log.error("members parse error.", e);
        }


        Map<String, List<NmcG2ActiveAlarm>> alarmNodesMap = new HashMap<>();
        try {
            if (CollectionUtils.isNotEmpty(alarmNodes)) {
                // Grouping keeps every alarm that shares a code, so each entry under a sensor code
                // can name a different device. A null code makes groupingBy throw, and the catch
                // then leaves the map empty.
                alarmNodesMap = alarmNodes.stream().collect(Collectors.groupingBy(NmcG2ActiveAlarm::getCode));
            }
        } catch (Exception e) {
            log.error("put alarmNodesMap error.", e);
        }

        Map<EventCode, List<MqttAlarmItem>> alarmDefinitionGroupByEventCode = NmcG2EventProfile.getUpsAlarmMap();
        for (Map.Entry<EventCode, List<MqttAlarmItem>> entry : alarmDefinitionGroupByEventCode.entrySet()) {
            EventCode eventCode = entry.getKey();
            List<MqttAlarmItem> alarmDefinition = entry.getValue();
            boolean alarmActive = false;
            // One present code is enough. For example, if an EventCode maps to codes A and B and
            // only B is reported, it is set.
            for (MqttAlarmItem alarmItem : alarmDefinition) {
                if (alarmNodesMap.containsKey(alarmItem.getCode())) {
                    alarmActive = true;
                    break;
                }
            }

            // Every profiled EventCode is set or cleared on each payload, so the payload counts as
            // the complete list of active alarms, not a change.
            if (alarmActive) {
                EventHandler.setAlarm(eventCode, deviceData);
            } else {
                EventHandler.clearAlarm(eventCode, deviceData);
            }
        }

        List<EventCode> sensorActiveAlarms = new ArrayList<>();
        Set<String> sensorEventCodes = NmcG2EventProfile.getSensorEventCodes();
        // Only codes listed as sensor event codes go on to the per-device step.
        List<String> activeSensorEventCodes = StreamUtils.filter(alarmNodesMap.keySet(), k -> sensorEventCodes.contains(k));
        if (ObjectUtil.isNotEmpty(activeSensorEventCodes)) {
            List<NmcG2ActiveAlarm> nmcG2ActiveAlarms;
            for (String code : activeSensorEventCodes) {
                nmcG2ActiveAlarms = alarmNodesMap.get(code);
                for (NmcG2ActiveAlarm activeAlarm : nmcG2ActiveAlarms) {
                    try {
                        // The alarm's device id is turned into sensor indexes on this device; a
                        // device not found gives no indexes, and the alarm is skipped.
                        List<Integer> indexArr = SensorUtils.getIndexById(activeAlarm.getDevice().getId(), deviceData
                        );
                        if (ObjectUtil.isEmpty(indexArr)) {
                            continue;
                        }
                        EventCode eventCode = SensorUtils.getSensorEventCode(code, indexArr);
                        if (Objects.isNull(eventCode)) {
                            continue;
                        }
                        sensorActiveAlarms.add(eventCode);
                    } catch (Exception e) {
                        log.error(e.toString());
                    }

                }
            }
        }

        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        List<EventCode> removeSensorAlarms = new ArrayList<>();
        if (ObjectUtil.isNotEmpty(activeAlarms)) {
            // Only sensor events that are already active are compared here, so the UPS alarms
            // handled above are left alone.
            List<DeviceEvent> sensorExistAlarms = StreamUtils.filter(activeAlarms, v -> EventCode.isSensorEvent(v.getId()));
            if (ObjectUtil.isNotEmpty(sensorExistAlarms)) {
                for (DeviceEvent deviceEvent : sensorExistAlarms) {
                    // The event's name is read as an EventCode constant so it can be compared with
                    // the reported list.
                    EventCode eventCode = EventCode.valueOf(deviceEvent.getName());
                    if (Objects.isNull(eventCode)) {
                        continue;
                    }

                    // Example: if sensor alarms X and Y are active and only X is reported now, Y
                    // goes into the clear list.
                    if (!sensorActiveAlarms.contains(eventCode)) {
                        removeSensorAlarms.add(eventCode);
                    }
                }
                if (CollectionUtils.isNotEmpty(removeSensorAlarms)) {
                    EventHandler.clearAlarms(removeSensorAlarms, deviceData);
                }
            }
        }
        // Clearing runs before setting, and the clear list leaves out every reported code, so no
        // EventCode is in both calls for one payload.
        EventHandler.setAlarms(sensorActiveAlarms, deviceData);

    }

}
