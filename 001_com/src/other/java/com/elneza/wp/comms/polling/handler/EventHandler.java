package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 设备事件处理
 */
public class EventHandler {

    /**
     * Adds the alarm with no extra info and no module address, so any active event with the same
     * id, on any module, counts as a duplicate.
     */
    public static void setAlarm(EventCode event, DeviceData deviceData) {
        setAlarm(event, deviceData, null, null);
    }

    /**
     * Set alarm
     *
     * @param event         Alarm event
     * @param deviceData    Device data object
     * @param extraInfo    Extra information of the alarm
     * @param moduleAddress Module address. Only used for module alarms, such as
     *                      ModuleFail
     */
    @SuppressWarnings("unchecked")
    public static void setAlarm(EventCode event, DeviceData deviceData,
                                String extraInfo, Integer moduleAddress) {
        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        // Each alarm is added only once. With a null address any event with this id blocks it;
        // with an address only an event on that same module does. Returning here also skips the
        // fault-mode write and leaves hasDataChanged untouched.
        if (containEvent(activeAlarms, event, moduleAddress)) {
            return;
        }
        // ECO / ECO+ / ESS 模式下不上报旁路报警
        if (event.equals(EventCode.OnBypass)) {
            Integer mode = DataUtils.getMode(deviceData);
            if (ObjectUtil.isNotEmpty(mode) && (
                    mode == WorkMode.ECOMode.getId()
                            || mode == WorkMode.ECOPlusMode.getId()
                            || mode == WorkMode.ESSMode.getId()
            )
            ) {
                return;
            }
        }

        // 非 eaton 设备发生 UPS 故障报警时，需要把模式设置为故障模式
        if (event.equals(EventCode.UPSFail) && !StringUtils.equalsIgnoreCase("eaton", deviceData.getAssetDeviceDao().getManufacture())) {
            // This runs only when the UPSFail alarm is new, because an already active one returned
            // above.
            DataUtils.saveData(DataTag.mode, WorkMode.FaultMode.getId(), deviceData.getRealtime(), deviceData);
        }
        String extraInfoStr = extraInfo;
        long eventId = event.getId();
        if (eventId == EventCode.UPSFail.getId()) {
            // The realtime fault code replaces the caller's extra info. When the code is empty,
            // the caller's text is kept.
            String faultCode = (String) deviceData.getRealtime().get(DataTag.faultCode.name());
            if (ObjectUtil.isNotEmpty(faultCode)) {
                extraInfoStr = faultCode;
            }
        } else if (eventId >= EventCode.Sensor1TemperatureHigh.getId()
                && eventId <= EventCode.Sensor3CommLost.getId()) {
            // Prefix the sensor name and contact name to the event extra info.
            int sensorIndex = 0;
            // The index comes from id ranges. This needs each sensor's event ids to form one block
            // starting at its TemperatureHigh id, in the order Sensor1, Sensor2, Sensor3. An id at
            // or above Sensor2TemperatureHigh but below Sensor3TemperatureHigh gives index 1.
            if (eventId >= EventCode.Sensor3TemperatureHigh.getId()) {
                sensorIndex = 2;
            } else if (eventId >= EventCode.Sensor2TemperatureHigh.getId()) {
                sensorIndex = 1;
            }
            // When the device reports fewer sensors than the index needs, the caller's extra info
            // is kept unchanged.
            Sensor sensor = deviceData.getSensors().size() > sensorIndex ? deviceData.getSensors().get(sensorIndex) : null;
            if (sensor != null) {
                if (ObjectUtil.isNotEmpty(sensor.getSensorName())) {
                    // A sensor name replaces the caller's extra info instead of being added to it.
                    // For example, name "S1" with contact "Door" gives "S1,Door,". With no name
                    // and null extra info, the result is "Door,".
                    extraInfoStr = sensor.getSensorName() + ",";
                }
                if (CollectionUtils.containsAny(eventId, EventCode.Sensor1Alarm1Active.getId(),
                        EventCode.Sensor2Alarm1Active.getId(), EventCode.Sensor3Alarm1Active.getId())) {
                    if (ObjectUtil.isNotEmpty(sensor.getContact1Name())) {
                        extraInfoStr = ObjectUtil.isEmpty(extraInfoStr) ? sensor.getContact1Name()
                                : (extraInfoStr + sensor.getContact1Name());
                        extraInfoStr = extraInfoStr + ",";
                    }
                } else if (CollectionUtils.containsAny(eventId, EventCode.Sensor1Alarm2Active.getId(),
                        EventCode.Sensor2Alarm2Active.getId(), EventCode.Sensor3Alarm2Active.getId())) {

                    if (ObjectUtil.isNotEmpty(sensor.getContact2Name())) {
                        extraInfoStr = ObjectUtil.isEmpty(extraInfoStr) ? sensor.getContact2Name()
                                : (extraInfoStr + sensor.getContact2Name());
                        extraInfoStr = extraInfoStr + ",";
                    }
                }
            }
        } else if (eventId == EventCode.ModuleFail.getId()) {
            // No alarm is added and the data is not marked changed, because ModuleFail is only
            // tracked per module.
            if (ObjectUtil.isNull(moduleAddress)) {
                // This should not happen.
                return;
            }
            Map moduleRealtimeData = (Map) deviceData.getModuleData().get(moduleAddress);
            // The format is "address,faultCode". For example, address 3 gives "3," followed by
            // that module's fault code.
            extraInfoStr = moduleAddress + "," + (String) moduleRealtimeData.get(DataTag.faultCode.name());
        }
        addEvent(activeAlarms, event, extraInfoStr, moduleAddress);

        // The data is marked changed only when a new event was actually added.
        deviceData.setHasDataChanged(true);
    }

    /**
     * Returns the first event with a matching id, ignoring the module address, or null when there
     * is none.
     */
    public static DeviceEvent getEvent(List<DeviceEvent> eventList, EventCode event) {
        for (DeviceEvent e : eventList) {
            if (e.getId() == event.getId()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Check if an event is in the event list
     *
     * @param eventList The event list.
     * @param event     The event to be checked
     * @return true if the event is in the event list or false if the event is
     * not.
     */
    public static boolean containEvent(List<DeviceEvent> eventList, EventCode event) {
        return containEvent(eventList, event, null);
    }

    /**
     * Check if an event is in the event list
     *
     * @param eventList     The event list.
     * @param event         The event to be checked
     * @param moduleAddress Module address. Only used for module alarms, such as
     *                      ModuleFail
     * @return true if the event is in the event list or false if the event is
     * not.
     */
    public static boolean containEvent(List<DeviceEvent> eventList, EventCode event, Integer moduleAddress) {
        // A null address matches any event with this id, including module-specific ones.
        if (ObjectUtil.isNull(moduleAddress)) {
            for (DeviceEvent e : eventList) {
                if (e.getId() == event.getId()) {
                    return true;
                }
            }
        } else {
            // Need check module address
            for (DeviceEvent e : eventList) {
                // With an address, events stored without an address never match.
                if (e.getId() == event.getId() &&
                        ObjectUtil.isNotNull(e.getModuleAddress()) &&
                        e.getModuleAddress().intValue() == moduleAddress.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Add new event to the event list.
     *
     * @param eventList     The event list.
     * @param event         The event to be added.
     * @param extraInfo    Optional extra info
     * @param moduleAddress The address of the module that the event comes from
     * @return DeviceEvent that was added to the event list
     */
    private static DeviceEvent addEvent(List<DeviceEvent> eventList, EventCode event,
                                        String extraInfo, Integer moduleAddress) {
        DeviceEvent newEvent = new DeviceEvent();
        newEvent.setId(event.getId());
        newEvent.setLevel(event.getDefaultLevel());
        newEvent.setName(event.name());
        newEvent.setExtraInfo(extraInfo);
        newEvent.setModuleAddress(moduleAddress);
        newEvent.setStartTime(LocalDateTime.now());
        eventList.add(newEvent);
        return newEvent;
    }

    /**
     * Remove an event from the event list.
     *
     * @param eventList     The event list.
     * @param event         The event to be removed.
     * @param moduleAddress The address of the module that the event comes from
     * @return DeviceEvent that was removed from the event list
     */
    private static DeviceEvent removeEvent(List<DeviceEvent> eventList, EventCode event, Integer moduleAddress) {
        // Only the first match is removed. The method returns right after remove(), so the
        // for-each iterator is never advanced over the modified list.
        if (ObjectUtil.isNull(moduleAddress)) {
            for (DeviceEvent e : eventList) {
                if (e.getId() == event.getId()) {
                    eventList.remove(e);
                    return e;
                }
            }
        } else {
            // Need check module address
            for (DeviceEvent e : eventList) {
                if (e.getId() == event.getId() &&
                        ObjectUtil.isNotNull(e.getModuleAddress()) &&
                        e.getModuleAddress().intValue() == moduleAddress.intValue()) {
                    eventList.remove(e);
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Clear an alarm
     *
     */
    public static void clearAlarm(EventCode event, DeviceData deviceData) {
        clearAlarm(event, deviceData, null, EventState.released);
    }

    /**
     * Clear an alarm
     *
     * @param event         Event to be cleared
     * @param deviceData    Device data object
     * @param moduleAddress Module address. Only used for module alarms, such as
     *                      ModuleFail
     */
    public static void clearAlarm(EventCode event, DeviceData deviceData, Integer moduleAddress) {
        clearAlarm(event, deviceData, moduleAddress, EventState.released);
    }

    /**
     * Clear an alarm
     *
     * @param event         Event to be cleared
     * @param deviceData    Device data object
     * @param moduleAddress Module address. Only used for module alarms, such as
     *                      ModuleFail
     * @param targetState   The target state of the event, such as
     *                      {@link EventState#released} or
     *                      {@link EventState#inactive}.
     */
    public static void clearAlarm(EventCode event, DeviceData deviceData,
                                   Integer moduleAddress, EventState targetState) {
        List<DeviceEvent> activeEventList = deviceData.getActiveAlarms();
        // The data is marked changed only when something was really removed.
        if (containEvent(activeEventList, event, moduleAddress)) {
            removeEvent(activeEventList, event, moduleAddress);

            deviceData.setHasDataChanged(true);
        }
    }

    /**
     * Inactive all alarms
     *
     * @param deviceData Device data to be checked and changed
     */
    public static void inactiveAllAlarms(DeviceData deviceData) {
        // The codes are copied first because clearAlarm removes entries from activeAlarms.
        // Iterating that list directly while clearing would fail.
        List<EventCode> eventList = new ArrayList<>();
        List<DeviceEvent> activeEventList = deviceData.getActiveAlarms();

        for (DeviceEvent e : activeEventList) {
            // The stored name comes from event.name() in addEvent, so valueOf maps it back to the
            // enum constant.
            eventList.add(EventCode.valueOf(e.getName()));
        }

        for (EventCode event : eventList) {
            if (! event.equals(EventCode.CommunicationLost)) {
                // A null address removes the first event with this id. A code active on two
                // modules appears twice in eventList, so both entries get cleared.
                clearAlarm(event, deviceData, null, EventState.inactive);
            }
        }
    }

    public static void communicationRestore(DeviceData deviceData) {
        // Lost and restore both lock on the same DeviceData, so they cannot interleave for one
        // device.
        synchronized (deviceData) {
            // Communication restore, set connected and reset lost counter.
            deviceData.setConnected(true);
            deviceData.setLostCounter(0);
            clearAlarm(EventCode.CommunicationLost, deviceData);

            // Mark data changed so that all data gets synced again.
            deviceData.setHasDataChanged(true);
            // The next polling cycle has to complete before the device counts as having finished a
            // full query again.
            deviceData.setHasCompletedOneCycleQuery(false);
        }
    }

    public static void communicationLost(DeviceData deviceData) {
        synchronized (deviceData) {
            deviceData.getConfig().clear();
            deviceData.getSetting().clear();
            // Connection lost. Clear all data and set to disconnected state.
            deviceData.setConnected(false);
            deviceData.getSensors().clear();
            deviceData.getRealtime().clear();
            // Status is written after realtime is cleared, so it is the only realtime value left.
            DataUtils.saveData(DataTag.status, Integer.valueOf(4),
                    deviceData.getRealtime(), deviceData);
            inactiveAllAlarms(deviceData);
            deviceData.setSupportWC(false);
            deviceData.setHasCompletedOneCycleQuery(false);
            // This is set after inactiveAllAlarms, which skips CommunicationLost. If that alarm is
            // already active, setAlarm leaves it as is.
            setAlarm(EventCode.CommunicationLost, deviceData);
            // Completion is reported with the already emptied data and the CommunicationLost alarm
            // in place.
            DataHandler.onOnePollingCompleted(deviceData);
            deviceData.setHasDataChanged(true);
        }
    }

    /**
     * Add lost count to the device and check whether communication lost should
     * be set.
     *
     * @param deviceData Device data object
     */
    public static void addLostCountAndCheckCommunicationLost(DeviceData deviceData) {
        // With the default of 5, the sixth consecutive failure declares the link lost.
        addLostCountAndCheckCommunicationLost(deviceData, 5);
    }

    /**
     * Add lost count to the device and check whether communication lost should
     * be set.
     *
     * @param deviceData Device data object
     * @param maxLostNumberAllowed Max number of lost for not giving up
     */
    public static void addLostCountAndCheckCommunicationLost(
            DeviceData deviceData, int maxLostNumberAllowed) {
        deviceData.setLostCounter(deviceData.getLostCounter() + 1);
        // The connected flag or the missing alarm makes communicationLost run once per outage, not
        // on every failed cycle after that.
        if (deviceData.getLostCounter() > maxLostNumberAllowed &&
                (deviceData.isConnected() || !containEvent(deviceData.getActiveAlarms(), EventCode.CommunicationLost))) {
            communicationLost(deviceData);
            // Keep the lost counter just above the allowed maximum.
            deviceData.setLostCounter(maxLostNumberAllowed + 1);
        }
    }

    /**
     * Clear all communication lost related information.
     *
     * @param deviceData Device data object
     */
    public static void clearCommunicationLost(DeviceData deviceData) {
        // The counter is always reset. The full restore steps run only when the device was
        // disconnected.
        deviceData.setLostCounter(0);
        if (!deviceData.isConnected()) {
            // Do all other necessary jobs for communication restored
            // Include set connection status etc
            EventHandler.communicationRestore(deviceData);
        }
    }

    private EventHandler() {
    }
}
