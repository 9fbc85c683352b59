/*
 * Turns SNMP replies for a polled device into stored readings, mode and test status, table rows
 * and alarm state on DeviceData. Get replies go through parseQueryResponse. Walk results, already
 * reduced to OID-to-string maps, go through parseWalkResponse and parseWalkAlarmEntryResponse, and
 * table replies go through parseTableEntryResponse. All of these look up each configured NodeItem
 * of the SnmpProtocol held in SnmpParameters and convert the raw string with
 * SnmpResponseUtils.getValue. Reported trap ids from every path end in handleCurrentAlarms, which
 * compares them with the device's active alarms through the protocol's trap id map.
 * parseSysOidResponse picks the protocol and root OID that the other methods read from
 * SnmpParameters, so it must succeed before they are called.
 */
package com.elneza.wp.comms.spec.snmp.response;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.SensorType;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.message.event.SnmpAlarnEntryWalkEvent;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.snmp.model.NodeItem;
import com.elneza.wp.comms.spec.snmp.model.SnmpParameters;
import com.elneza.wp.comms.spec.snmp.model.TableEntry;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocol;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocolProvider;
import com.elneza.wp.comms.spec.snmp.util.SnmpResponseUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

@Slf4j
public class SnmpResponseParser {

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private SnmpResponseParser() {
    }

    /**
     * Rejects invalid replies and counts them as lost, then indexes the returned bindings by
     * dotted OID. It walks the protocol's node list, so only configured OIDs are read and any
     * other bindings are ignored. Returns true and resets the lost counter once a valid reply is
     * processed, even if no node matched.
     */
    public static boolean parseQueryResponse(ResponseEvent respEvnt, DeviceData deviceData, SnmpParameters snmpParameters) {
        log.debug("{} respEvnt: {}", deviceData.getAssetDeviceDao().getIp(), JsonUtils.objectToJsonString(respEvnt));
        if (!isValidResponse(respEvnt)) {
            // Increment lost counter when SNMP query fails
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData, 10);
            // Returning false leaves all stored device values untouched for this poll.
            return false;
        }
        List<NodeItem> nodeItemList = snmpParameters.getSnmpProtocol().getNodeList();
        Map<String, VariableBinding> variableBindingMap = new HashMap<>();
        Vector<VariableBinding> recVBs = new Vector<>(respEvnt.getResponse().getVariableBindings());
        for (int i = 0; i < recVBs.size(); i++) {
            VariableBinding recVB = recVBs.elementAt(i);
            variableBindingMap.put(recVB.getOid().toDottedString(), recVB);
            log.debug("Receive snmp response from {}", deviceData.getAssetDeviceDao().getIp());
            log.debug("{} : {}", recVB.getOid().toString(), recVB.getVariable().toString());
        }
        for (NodeItem nodeItem : nodeItemList) {
            VariableBinding variableBinding = variableBindingMap.get(nodeItem.getOid());
            if (variableBinding == null) {
                variableBinding = variableBindingMap.get(nodeItem.getOid().substring(1));
            }
            if (variableBinding == null) {
                // Nodes the device did not answer keep their previously stored value.
                continue;
            }
            DataTag tag = nodeItem.getTag();
            if (DataUtils.isValidData(variableBinding)) {
                Variable variable = variableBinding.getVariable();
                if (tag.name().equals(DataTag.activeAlarms.name())) {
                    // The active alarm node carries several trap ids in one string, which is split
                    // and compared with current alarms instead of being saved as data.
                    parseActiveAlarms(variable.toString(), nodeItem, deviceData, snmpParameters.getSnmpProtocol().getTrapIdMap());
                } else if (tag.name().equals(DataTag.alarmsNumber.name())) {
                    // A non-numeric value throws NumberFormatException here, and it is not caught
                    // inside this method.
                    int alarmNumber = Integer.parseInt(variable.toString());
                    if (alarmNumber > 0) {
                        // A positive count starts a separate walk of the alarm table through a
                        // Spring application event, so the actual alarm ids arrive later through
                        // the walk parsing path.
                        SnmpAlarnEntryWalkEvent event = new SnmpAlarnEntryWalkEvent(deviceData, snmpParameters);
                        SpringUtil.getApplicationContext().publishEvent(event);
                    } else {
                        // When alarm number is 0, clear all trap alarms
                        for (DeviceEvent code : deviceData.getActiveAlarms()) {
                            Map<String, Long> trapIdMap = snmpParameters.getSnmpProtocol().getTrapIdMap();
                            // Only alarms whose id is a value in the trap id map are cleared;
                            // alarms raised in other ways stay active.
                            if (trapIdMap.containsValue(code.getId())) {
                                EventCode eventCode = EventCode.getEventCode(code.getId());
                                if (Objects.nonNull(eventCode)) {
                                    EventHandler.clearAlarm(eventCode, deviceData);
                                }
                            }
                        }
                    }
                } else {
                    Object value = SnmpResponseUtils.getValue(tag, variable.toString(), nodeItem, deviceData);
                    // A null conversion result means the raw value could not be used, so the node
                    // is skipped and its stored value is kept.
                    if (value == null) {
                        continue;
                    }
                    // For SNMPv1 nodes marked as needing a walk, a changed value empties the query
                    // OID list held in SnmpParameters, while an unchanged value leaves it as it
                    // is.
                    if (snmpParameters.getSnmpCredential().getVersion() == SnmpConstants.version1 && nodeItem.isNeedWalk()) {
                        if (!DataUtils.compareIfDataTheSame(deviceData, tag, value)) {
                            snmpParameters.getQueryOidList().clear();
                        }
                    }
                    try {
                        if (tag.name().equals(DataTag.mode.name())) {
                            // Unless the protocol root OID equals this one, an active UPSFail
                            // alarm replaces the reported mode with FaultMode for as long as that
                            // alarm is active.
                            if (!snmpParameters.getSnmpProtocol().getRootOid().equals(".1.3.6.1.4.1.935.10.1") && EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.UPSFail)) {
                                value = WorkMode.FaultMode.getId();
                            }
                            // Mode and test status go through DataHandler setters rather than
                            // saveData. Integer.valueOf throws on non-integer text, which the
                            // catch below logs without stopping the loop over the remaining nodes.
                            DataHandler.setMode(Integer.valueOf(value.toString()), deviceData);
                        } else if (tag.name().equals(DataTag.testStatus.name())) {
                            DataHandler.setTestStatus(Integer.valueOf(value.toString()), deviceData);
                        } else {
                            DataUtils.saveData(tag, value, deviceData);
                        }
                    } catch (Exception e) {
                        // A failing node is only logged; the remaining nodes are still processed.
                        log.error("error.", e);
                    }
                }
            } else if (snmpParameters.getSnmpCredential().getVersion() == SnmpConstants.version1) {
                // On SNMPv1 an invalid binding also empties the query OID list.
                snmpParameters.getQueryOidList().clear();
            }
        }
        // Resetting the lost counter here undoes the increments made on earlier failed polls.
        deviceData.setLostCounter(0);
        return true;
    }

    /**
     * Check if the response is valid
     *
     * @param respEvnt ResponseEvent
     * @return true if valid, false otherwise
     */
    private static boolean isValidResponse(ResponseEvent respEvnt) {
        // A null event or a null response PDU counts as a failed query; snmp4j gives a null
        // response on timeout.
        if (respEvnt == null || respEvnt.getResponse() == null) {
            return false;
        }
        Vector<VariableBinding> recVBs = new Vector<>(respEvnt.getResponse().getVariableBindings());
        // A reply with no bindings is also treated as a failed query.
        if (recVBs.isEmpty()) {
            return false;
        }
        for (int i = 0; i < recVBs.size(); i++) {
            VariableBinding recVB = recVBs.elementAt(i);
            // One binding with this OID makes the whole reply invalid, even when other bindings
            // carry data.
            if (recVB.getOid().toDottedString().contains("1.3.6.1.6.3.15.1.1.3.0")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each node OID string is looked up exactly as written in the protocol, with no leading-dot
     * fallback as in parseQueryResponse. Nodes with no entry are left untouched.
     */
    public static void parseWalkResponse(Map<String, String> response, DeviceData deviceData, SnmpParameters snmpParameters) {
        List<NodeItem> nodeItemList = snmpParameters.getSnmpProtocol().getNodeList();
        for (NodeItem nodeItem : nodeItemList) {
            String itemValue = response.get(nodeItem.getOid());
            if (itemValue != null) {
                if (nodeItem.getTag().name().equals(DataTag.activeAlarms.name())) {
                    parseActiveAlarms(itemValue, nodeItem, deviceData, snmpParameters.getSnmpProtocol().getTrapIdMap());
                } else if (nodeItem.getTag().name().equals(DataTag.alarmsNumber.name())) {
                    // The alarm count is skipped because the alarm entries in the same map are
                    // handled by parseWalkAlarmEntryResponse at the end.
                    continue;
                } else {
                    Object value = SnmpResponseUtils.getValue(nodeItem.getTag(), itemValue, nodeItem, deviceData);
                    try {
                        // Unlike the query path, the converted value goes to saveData even when it
                        // is null, and mode and test status are saved like any other tag.
                        DataUtils.saveData(nodeItem.getTag(), value, deviceData);
                    } catch (Exception e) {
                        log.error("saveData error.", e);
                    }
                }
            }
        }
        // Runs after the node loop, so the alarm entries in the same walk map are reconciled on
        // every walk.
        parseWalkAlarmEntryResponse(response, deviceData, snmpParameters);
    }

    /**
     * Parse walk response of alarm entry
     *
     * @param response       walk response
     * @param deviceData     device data
     * @param snmpParameters snmp parameters
     */
    public static void parseWalkAlarmEntryResponse(Map<String, String> response, DeviceData deviceData, SnmpParameters snmpParameters) {
        // An empty or null map returns without touching alarms, so an empty walk does not clear
        // existing alarms.
        if (MapUtil.isEmpty(response)) {
            return;
        }
        List<String> alarmIds = new ArrayList<>();
        // Get trap description OID from snmp protocol
        String trapDescOid = snmpParameters.getSnmpProtocol().getTrapDescrOid();
        if (ObjectUtils.isNotEmpty(trapDescOid)) {
            // Every entry whose OID contains the trap description OID adds its value as a trap id.
            // For rows "<descrOid>.1" = "a" and "<descrOid>.2" = "b", alarmIds becomes [a, b], in
            // the map's iteration order.
            response.forEach((key, value) -> {
                if (key.contains(trapDescOid)) {
                    alarmIds.add(value);
                }
            });
            // If RFC1628, must use RFC1628 trap id map to get event code
            SnmpProtocol protocolRfc1628 = SnmpProtocolProvider.getSnmpProtocol(".1.3.6.1.2.1.33.1");
            // The choice compares description OIDs, not protocols, so any protocol that shares the
            // RFC1628 description OID is resolved with the RFC1628 map. If no rows matched, the
            // empty list clears all trap alarms.
            if (trapDescOid.equals(protocolRfc1628.getTrapDescrOid())) {
                handleCurrentAlarms(alarmIds, deviceData, protocolRfc1628.getTrapIdMap());
            } else {
                handleCurrentAlarms(alarmIds, deviceData, snmpParameters.getSnmpProtocol().getTrapIdMap());
            }
        }
    }

    /**
     * Groups the reply's bindings by each table entry OID of the protocol and stores each group as
     * rows under the entry's tag name. Returns without action when either the entry list or the
     * response map is empty.
     */
    public static void parseTableEntryResponse(ResponseEvent responseEvent, DeviceData deviceData, SnmpParameters snmpParameters) {
        Map<String, String> response = SnmpResponseUtils.getResponseValueMap(responseEvent);
        // Get table entry oid list from snmp protocol
        List<TableEntry> tableEntryOidList = snmpParameters.getSnmpProtocol().getTableEntryOidList();
        if (ObjectUtil.hasEmpty(tableEntryOidList, response)) {
            return;
        }
        for (TableEntry tableEntry : tableEntryOidList) {
            // When the entry OID starts with a dot, its first two characters are dropped. The rest
            // is then matched anywhere inside the response keys.
            String entryOid = tableEntry.getOid()
                    .startsWith(".") ? tableEntry.getOid().substring(2) : tableEntry.getOid();
            // The filter matches by substring, so a binding can fall into more than one entry when
            // entry OIDs overlap.
            Map<String, String> valueMap = response.entrySet()
                    .stream()
                    .filter(entry -> entry.getKey().contains(entryOid))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            if (ObjectUtils.isEmpty(valueMap)) {
                continue;
            }
            String entryTagName = tableEntry.getTag().name();
            // All entries share the same node definition list; the entry tag name only decides
            // which table the rows are written to.
            parseTableEntryItems(valueMap, snmpParameters.getSnmpProtocol().getTableEntryNodeList(),
                    entryTagName, deviceData);
        }
    }

    /**
     * Parse items of table entry response
     *
     * @param valueMap       response value map
     * @param nodeDefinitions node definitions
     * @param entryTagName   entry tag name
     * @param deviceData     device data
     */
    private static void parseTableEntryItems(Map<String, String> valueMap, List<NodeItem> nodeDefinitions, String entryTagName, DeviceData deviceData) {
        // Both lists are loaded on the first node of their category and then reused for the rest
        // of the map, so one call writes to at most one realtime table and one control table.
        List<Map<String, String>> entryRealtimeDataList = null;
        List<Map<String, String>> entryControlDataList = null;
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            try {
                String oid = entry.getKey();
                int lastIndexOfDot = oid.lastIndexOf('.');
                String oidWithoutIndex = oid.substring(0, lastIndexOfDot);
                // The last OID arc is the row index: "1.3.6.1.4.1.5.2.3" gives oidWithoutIndex
                // "1.3.6.1.4.1.5.2" and index 3. A key with no dot or a non-numeric last arc
                // throws, and the catch below logs it.
                int index = Integer.parseInt(oid.substring(lastIndexOfDot + 1));
                // A table row index can not exceed the number of entries returned for the table
                if (index < 0 || index > valueMap.size()) {
                    // With 4 bindings, indexes 0 to 4 pass and 5 is skipped, because the bound is
                    // this entry's binding count.
                    log.warn("{} parseTableEntryItems index {} out of range for oid {}.", deviceData.getAssetDeviceDao().getIp(), index, oid);
                    continue;
                }
                // The first definition whose OID ends with the index-free OID is used, so a
                // leading dot in the definition does not prevent a match.
                NodeItem nodeDef = StreamUtils.findFirstValue(nodeDefinitions, nodeItem -> nodeItem.getOid().endsWith(oidWithoutIndex));
                if (Objects.isNull(nodeDef)) {
                    continue;
                }
                Map<String, String> storeMap = null;
                // Control nodes go to tableSettings and every other category goes to tables, each
                // keyed by the entry tag name.
                if (nodeDef.getCategory().equals(DataCategory.control)) {
                    if (entryControlDataList == null) {
                        entryControlDataList = deviceData.getTableSettings().get(entryTagName);
                        // Control data is configuration, should create a new list, when data not exists
                        if (Objects.isNull(entryControlDataList)) {
                            entryControlDataList = new ArrayList<>();
                            deviceData.getTableSettings().put(entryTagName, entryControlDataList);
                        }
                    }
                    // Pads the list with empty rows until the index exists; index 3 on an empty
                    // list adds four maps and uses the last one.
                    while (entryControlDataList.size() <= index) {
                        entryControlDataList.add(new HashMap<>());
                    }
                    storeMap = entryControlDataList.get(index);
                } else {
                    if (entryRealtimeDataList == null) {
                        entryRealtimeDataList = deviceData.getTables().get(entryTagName);
                        // Real time data, create a new list when data not exists
                        if (Objects.isNull(entryRealtimeDataList)) {
                            entryRealtimeDataList = new ArrayList<>();
                            deviceData.getTables().put(entryTagName, entryRealtimeDataList);
                        }
                    }
                    // Padding works the same way as for control rows. Rows are never removed here,
                    // so a table keeps the longest length it has seen.
                    while (entryRealtimeDataList.size() <= index) {
                        entryRealtimeDataList.add(new HashMap<>());
                    }
                    storeMap = entryRealtimeDataList.get(index);
                }
                if (storeMap == null) {
                    continue;
                }
                String strValue = entry.getValue();
                Object value = SnmpResponseUtils.getValue(nodeDef.getTag(), strValue, nodeDef, deviceData);
                String tagName = nodeDef.getTag().name();
                // A null conversion normally removes the tag from the row, so an old value does
                // not linger.
                if (Objects.isNull(value)) {
                    if (tagName.equals(DataTag.temperatureHighLimit.name())
                            || tagName.equals(DataTag.temperatureLowLimit.name())) {
                        // The limit nodes may be control nodes, so the realtime list may not have
                        // been loaded yet in this call.
                        if (entryRealtimeDataList == null) {
                            entryRealtimeDataList = deviceData.getTables().get(entryTagName);
                        }
                        // Check temperature limit
                        if (ObjectUtils.isNotEmpty(entryRealtimeDataList)) {
                            // Reads the sensor type already stored in the realtime row at the same
                            // index. If no type is stored there, the limit is removed.
                            Map<String, String> dataMap = entryRealtimeDataList.get(index);
                            if (ObjectUtils.isNotEmpty(dataMap)) {
                                String type = dataMap.get(DataTag.sensorType.name());
                                // Should save temperature limit value, when sensor type is temperature and humidity
                                if (SensorType.TempHumid.name().equals(type)) {
                                    // For a temperature and humidity sensor the raw string is
                                    // stored unchanged, in place of the failed conversion.
                                    storeMap.put(tagName, strValue);
                                    continue;
                                }
                            }
                        }
                    }
                    storeMap.remove(tagName);
                } else {
                    // Values are kept as strings, so numbers are stored in their String.valueOf
                    // form.
                    storeMap.put(tagName, String.valueOf(value));
                }
            } catch (Exception e) {
                // A failing binding is logged with its entry and skipped; the table's other
                // bindings are still stored.
                log.error("{} parseTableEntryItems {} error.", deviceData.getAssetDeviceDao().getIp(), JsonUtils.objectToJsonString(entry), e);
            }
        }
    }

    /**
     * The node rule must have exactly two parts separated by "|", and the second part is the regex
     * that splits the value into trap ids. The rule "x|," turns "12,15" into ["12", "15"]. A rule
     * of any other shape returns without changing alarms, while an empty value clears all trap
     * alarms.
     */
    private static void parseActiveAlarms(String value, NodeItem nodeItem, DeviceData deviceData, Map<String, Long> trapIdMap) {
        List<String> currentAlarmIds = new ArrayList<>();
        String rule = nodeItem.getRule();
        String[] ruleItems = rule.split("[|]");
        if (ruleItems.length != 2) {
            return;
        }
        if (ObjectUtils.isNotEmpty(value)) {
            // The separator is a regular expression, so characters such as "." or "|" must be
            // escaped in the rule.
            String[] trapIds = value.split(ruleItems[1]);
            currentAlarmIds = Arrays.asList(trapIds);
        }
        handleCurrentAlarms(currentAlarmIds, deviceData, trapIdMap);
    }

    /**
     * Handle current alarms
     *
     * @param currentAlarmIds current alarm ids
     * @param deviceData      device data
     * @param trapIdMap       trap id map
     */
    private static void handleCurrentAlarms(List<String> currentAlarmIds, DeviceData deviceData, Map<String, Long> trapIdMap) {
        // Get current active alarms
        List<DeviceEvent> activeAlarms = new ArrayList<>(deviceData.getActiveAlarms());
        // Active ids are collected first, so the membership test below uses the alarm state from
        // before this call's changes.
        Set<Long> activeEventIds = activeAlarms.stream()
                .map(DeviceEvent::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Get all valid event ids that can be processed
        Set<Long> validEventIds = new HashSet<>(trapIdMap.values());
        // Events to be added
        List<EventCode> alarmAdded = new ArrayList<>();
        // alarmAdded holds every reported alarm that should stay, whether it is new or already
        // active. alarmRemoved collects the alarms to clear after both steps.
        List<EventCode> alarmRemoved = new ArrayList<>();
        // An empty or null list clears every active alarm whose id is a value in the trap id map;
        // all other alarms stay.
        if (ObjectUtils.isEmpty(currentAlarmIds)) {
            // If current alarm ids is empty, remove all active trap alarms
            for (DeviceEvent event : activeAlarms) {
                if (trapIdMap.containsValue(event.getId())) {
                    alarmRemoved.add(EventCode.getEventCode(event.getId().longValue()));
                }
            }
        } else {
            // Step 1: Process newly added alarms
            for (String trapId : currentAlarmIds) {
                // Trap ids that are not keys in the map are ignored.
                Long eventId = trapIdMap.get(trapId);
                if (eventId != null && validEventIds.contains(eventId)) {
                    // Already-active alarms are only recorded so that Step 2 keeps them. setAlarm
                    // runs only for new ones, so a repeated report does not raise an alarm twice.
                    if (activeEventIds.contains(eventId)) {
                        alarmAdded.add(EventCode.getEventCode(eventId.longValue()));
                    } else {
                        EventCode eventCode = EventCode.getEventCode(eventId);
                        if (eventCode != null) {
                            alarmAdded.add(eventCode);
                            EventHandler.setAlarm(eventCode, deviceData);
                        }
                    }
                }
            }
            // Step 2: Process alarms that need to be removed
            for (DeviceEvent event : activeAlarms) {
                EventCode eventCode = EventCode.getEventCode(event.getId());
                // An active alarm is cleared when its id comes from the trap id map and it was not
                // reported this time. With active {A, B} and reported [B, C], C is set and A is
                // cleared.
                if (!alarmAdded.contains(eventCode) && trapIdMap.containsValue(event.getId())) {
                    alarmRemoved.add(eventCode);
                }
            }
        }
        // Clearing runs after all additions, so removals cannot change the added set built above.
        for (EventCode code : alarmRemoved) {
            // Clear the alarm
            EventHandler.clearAlarm(code, deviceData);
        }
    }

    /**
     * Works out the device's protocol from its reply to a single OID and stores it, with its root
     * OID, in snmpParameters. Returns false on a missing reply, an SNMP error status or an
     * unexpected OID, and true otherwise, including when the reply has no bindings.
     */
    public static boolean parseSysOidResponse(ResponseEvent respEvnt, DeviceData deviceData, SnmpParameters snmpParameters) {
        if (respEvnt == null || respEvnt.getResponse() == null) {
            return false;
        }
        if (respEvnt.getResponse().getErrorStatus() != SnmpConstants.SNMP_ERROR_SUCCESS) {
            return false;
        }
        Vector<VariableBinding> recVBs = new Vector<>(respEvnt.getResponse().getVariableBindings());
        for (int i = 0; i < recVBs.size(); i++) {
            VariableBinding recVB = recVBs.elementAt(i);
            String oid = recVB.getOid().toDottedString();
            // The test checks whether the returned OID is a substring of the expected OID string.
            if (!".1.3.6.1.2.1.1.2.0".contains(oid)) {
                return false;
            }
            String value = recVB.getVariable().toString();
            // The returned value is used directly as the protocol lookup key.
            SnmpProtocol protocol = SnmpProtocolProvider.getSnmpProtocol(value);
            if (protocol == null) {
                // With no matching protocol, only UPS devices with protocol id 253 fall back to
                // the RFC1628 protocol; every other device fails.
                if (deviceData.getAssetDeviceDao().getDeviceType() != DeviceType.UPS.getId()) {
                    return false;
                }
                Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();
                if (protocolId == null || protocolId != ProtocolID.PROTOCOL_SNMP_1628) {
                    return false;
                }
                protocol = SnmpProtocolProvider.getSnmpProtocol(".1.3.6.1.2.1.33.1");
            }
            snmpParameters.setRootOid(protocol.getRootOid());
            snmpParameters.setSnmpProtocol(protocol);
        }
        return true;
    }
}
