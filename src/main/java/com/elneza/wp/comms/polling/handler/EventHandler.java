/*
 * Keeps each device's in-memory list of active alarms in step with what the wider application is
 * told, by raising and clearing alarms and turning each change into Spring application events.
 * Raising adds a DeviceEvent to the device's active list, fills in context text for some codes,
 * and publishes an active history record. For some codes it also opens a battery discharge record.
 * Clearing removes the matching entry and publishes a record with an end time and a final state.
 * The lost-counter, communication-lost and restore methods build on these. They wipe or reset the
 * device's cached data and drive the CommunicationLost alarm.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.event.device.BatteryDischargeCreateEvent;
import com.elneza.wp.bean.event.device.BatteryDischargeUpdateEvent;
import com.elneza.wp.bean.event.device.DeviceHistoryEvents;
import com.elneza.wp.bean.model.BatteryDischargeInfo;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.model.DigitalInput;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.common.core.constant.ups.DischargeReason;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.spec.mqtt.util.SensorUtils;
import com.elneza.wp.comms.util.DataUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * Only static helpers live here. They act on the mutable DeviceData passed in, whose
 * getActiveAlarms() list is changed directly, so every caller shares the same state.
 */
@Slf4j
public class EventHandler {

    /**
     * Raises an alarm with no extra text and no module address, so the duplicate check matches the
     * code on any address.
     */
    public static void setAlarm(EventCode eventCode, DeviceData device) {
        setAlarm(eventCode, device, null, null);
    }

    /**
     * The active record is published only when handleSetAlarm returns an event, which means the
     * alarm was new and not suppressed. Raising an alarm that is already active publishes nothing.
     */
    public static void setAlarm(EventCode eventCode, DeviceData device, String extraInfo, Integer address) {
        DeviceEvent event = handleSetAlarm(eventCode, device, extraInfo, address);
        if (event != null) {
            publishActiveEvent(device.getAssetDeviceDao().getId(), event);
        }
    }

    /**
     * Builds lists of nulls, one per code, because the four-argument overload silently does
     * nothing when the list sizes differ.
     */
    public static void setAlarms(List<EventCode> eventCodes, DeviceData device) {
        List<String> params = new ArrayList<>();
        List<Integer> addresses = new ArrayList<>();
        for (int i = 0; i < eventCodes.size(); i++) {
            params.add(null);
            addresses.add(null);
        }
        setAlarms(eventCodes, device, params, addresses);
    }

    /**
     * The three lists are parallel: index i of params and addresses belongs to eventCodes.get(i).
     * Every code that turns out to be new goes out in one batched DeviceHistoryEvents instead of
     * one event per alarm.
     */
    public static void setAlarms(List<EventCode> eventCodes, DeviceData device, List<String> params, List<Integer> addresses) {
        if (eventCodes.size() != params.size() || eventCodes.size() != addresses.size()) {
            return;
        }
        List<DeviceEvent> eventList = new ArrayList<>();
        for (int i = 0; i < eventCodes.size(); i++) {
            DeviceEvent event = handleSetAlarm(eventCodes.get(i), device, params.get(i), addresses.get(i));
            if (event != null) {
                eventList.add(event);
            }
        }
        if (CollectionUtils.isNotEmpty(eventList)) {
            publishActiveEvents(device.getAssetDeviceDao().getId(), eventList);
        }
    }

    /**
     * Returns the newly stored event, or null when the code is already active for this address or
     * is suppressed. Adding to the device's list, the discharge start and the data-changed flag
     * all happen only on the new-alarm path.
     */
    private static DeviceEvent handleSetAlarm(EventCode eventCode, DeviceData device, String extraInfo, Integer address) {
        List<DeviceEvent> eventList = device.getActiveAlarms();
        DeviceEvent eventToBePublish = null;
        if (!containEvent(eventList, eventCode, address)) {
            // OnBypass is not recorded while the reported mode is ECO, ECOPlus or ESS. Nothing is
            // stored, so the next call with the same code is checked again.
            if (eventCode.equals(EventCode.OnBypass)) {
                Integer mode = DataUtils.getMode(device);
                if (Objects.nonNull(mode)
                        && (mode == WorkMode.ECOMode.getId()
                        || mode == WorkMode.ECOPlusMode.getId()
                        || mode == WorkMode.ESSMode.getId())) {
                    return null;
                }
            }
            // For a UPSFail whose manufacturer differs from the fixed string, compared
            // case-insensitively, the realtime mode is overwritten with FaultMode.
            if (eventCode.equals(EventCode.UPSFail) && !StrUtils.equalsIgnoreCase("eaton", device.getAssetDeviceDao().getManufacture())) {
                DataUtils.saveData(DataTag.mode, WorkMode.FaultMode.getId(), device.getRealtime(), device);
            }
            String eventParam = extraInfo;
            long id = eventCode.getId();
            // For UPSFail, a non-empty realtime faultCode replaces any caller-supplied extra info.
            if (id == EventCode.UPSFail.getId()) {
                String faultCode = device.getRealtime().get(DataTag.faultCode.name());
                if (ObjectUtil.isNotEmpty(faultCode)) {
                    eventParam = faultCode;
                }
            } else if (id >= EventCode.Sensor1TemperatureHigh.getId() && id <= EventCode.Sensor3CommLost.getId()) {
                int sensorIndex = 0;
                // Picks the block by comparing against each sensor's starting id. Any id at or
                // above Sensor3TemperatureHigh gives index 2, one between Sensor2TemperatureHigh
                // and that gives index 1, and anything lower gives 0.
                if (id >= EventCode.Sensor3TemperatureHigh.getId()) {
                    sensorIndex = 2;
                } else if (id >= EventCode.Sensor2TemperatureHigh.getId()) {
                    sensorIndex = 1;
                }
                // A sensor position past the end of the list gives null, and the caller's extra
                // info is then kept unchanged.
                Sensor sensor = device.getSensors().size() > sensorIndex ? device.getSensors().get(sensorIndex) : null;
                if (sensor != null) {
                    if (ObjectUtil.isNotEmpty(sensor.getSensorName())) {
                        // The extra info takes the form "sensorName," with an optional
                        // "contactName," after it. clearSensorAlarms depends on the sensor name
                        // coming first.
                        eventParam = sensor.getSensorName() + ",";
                    }

                    // Alarm1 codes take the name of the contact whose physical name is C1. With
                    // sensor "Rack" and contact "Door" the text becomes "Rack,Door,".
                    if (CollectionUtils.containsAny(id, EventCode.Sensor1Alarm1Active.getId(), EventCode.Sensor2Alarm1Active.getId(), EventCode.Sensor3Alarm1Active.getId())) {
                        DigitalInput di = SensorUtils.getDigitalInputByPhysicalName("C1", sensor.getContacts());
                        String name = di != null ? di.getName() : "";
                        if (ObjectUtil.isNotEmpty(name)) {
                            // With no sensor name, the contact name starts the text. With a sensor
                            // name, it is appended after the existing "name," prefix.
                            eventParam = ObjectUtil.isEmpty(eventParam) ? name : eventParam + name;
                            eventParam = eventParam + ",";
                        }
                    } else if (CollectionUtils.containsAny(id, EventCode.Sensor1Alarm2Active.getId(), EventCode.Sensor2Alarm2Active.getId(), EventCode.Sensor3Alarm2Active.getId())) {
                        // Alarm2 codes follow the same pattern but use contact C2.
                        DigitalInput di = SensorUtils.getDigitalInputByPhysicalName("C2", sensor.getContacts());
                        String name = di != null ? di.getName() : "";
                        if (ObjectUtil.isNotEmpty(name)) {
                            eventParam = ObjectUtil.isEmpty(eventParam) ? name : eventParam + name;
                            eventParam = eventParam + ",";
                        }
                    }
                }
            } else if (id == EventCode.ModuleFail.getId()) {
                if (Objects.isNull(address)) {
                    return null;
                }
                eventParam = address + "," + device.getModuleData().get(address).get(DataTag.faultCode.name());
            }

            // addEvent appends to the device's active list, so the checks below already see the
            // new entry.
            eventToBePublish = addEvent(eventList, eventCode, eventParam, address);

            // A discharge starts when OnBattery is raised while ACFail is already active, or when
            // BatteryTestInProgress is raised. The isDischarging guard stops a second start while
            // one is still open.
            if (((eventToBePublish.getId() == EventCode.OnBattery.getId()
                    && containEvent(eventList, EventCode.ACFail))
                    || eventToBePublish.getId() == EventCode.BatteryTestInProgress.getId())
                    && !device.getBatteryDischargeInfo().isDischarging()) {
                device.getBatteryDischargeInfo().setDischarging(true);
                BatteryDischargeCreateEvent batteryDischargeCreateEvent = new BatteryDischargeCreateEvent();
                // The reason is BatteryTest for the test alarm and ACFail for every other trigger.
                // pushBatteryDischargeUpdateEvent later reads this reason to decide which alarm
                // ends the discharge.
                batteryDischargeCreateEvent.setDischargeReason(
                        eventToBePublish.getId() == EventCode.BatteryTestInProgress.getId() ?
                                DischargeReason.BatteryTest.getId() : DischargeReason.ACFail.getId()
                );
                // The discharge start time is the alarm's own start time, so both records share
                // the same instant.
                batteryDischargeCreateEvent.setStartTime(eventToBePublish.getStartTime());
                batteryDischargeCreateEvent.setDeviceId(device.getAssetDeviceDao().getId());
                Map<String, String> upsData = device.getRealtime();
                // Start voltage, capacity and load come from the current realtime map and may be
                // null if those tags are not present.
                batteryDischargeCreateEvent.setStartVolt(DataUtils.getFloatData(DataTag.batVoltP, upsData));
                batteryDischargeCreateEvent.setStartLevel(DataUtils.getIntegerData(DataTag.batCapacity, upsData));
                batteryDischargeCreateEvent.setStartLoad(DataUtils.getIntegerData(DataTag.loadPercent, upsData));
                try {
                    SpringUtil.getApplicationContext().publishEvent(batteryDischargeCreateEvent);
                } catch (Exception e) {
                }
            }

            // Set only on the new-alarm path, so a duplicate raise leaves the flag alone.
            device.setHasDataChanged(true);
        }
        return eventToBePublish;
    }

    /**
     * Maps one DeviceEvent to an active HistoryEventDao. Extra info and address are set only when
     * present, and the module address is stored as text.
     */
    public static void publishActiveEvent(String deviceId, DeviceEvent event) {
        HistoryEventDao historyEventDao = new HistoryEventDao();
        historyEventDao.setDeviceId(deviceId);
        historyEventDao.setEventId(event.getId());
        historyEventDao.setEventCode(event.getName());
        historyEventDao.setEventLevel(event.getLevel());
        historyEventDao.setEventState(EventState.active.getValue());
        if (ObjectUtil.isNotEmpty(event.getExtraInfo())) {
            historyEventDao.setExtraInfo(event.getExtraInfo());
        }
        if (event.getModuleAddress() != null) {
            historyEventDao.setAddress(event.getModuleAddress().toString());
        }
        historyEventDao.setStartTime(event.getStartTime());
        try {
            SpringUtil.getApplicationContext().publishEvent(historyEventDao);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same records as publishActiveEvent, but sends them all in one DeviceHistoryEvents
     * and publishes nothing for an empty input.
     */
    public static void publishActiveEvents(String deviceId, List<DeviceEvent> events) {
        List<HistoryEventDao> eventToPublished = new ArrayList<>();
        for (DeviceEvent event : events) {
            HistoryEventDao historyEventDao = new HistoryEventDao();
            historyEventDao.setDeviceId(deviceId);
            historyEventDao.setEventId(event.getId());
            historyEventDao.setEventCode(event.getName());
            historyEventDao.setEventLevel(event.getLevel());
            historyEventDao.setEventState(EventState.active.getValue());
            if (ObjectUtil.isNotEmpty(event.getExtraInfo())) {
                historyEventDao.setExtraInfo(event.getExtraInfo());
            }
            if (event.getModuleAddress() != null) {
                historyEventDao.setAddress(event.getModuleAddress().toString());
            }
            historyEventDao.setStartTime(event.getStartTime());
            eventToPublished.add(historyEventDao);
        }
        try {
            if (CollectionUtils.isNotEmpty(eventToPublished)) {
                SpringUtil.getApplicationContext().publishEvent(new DeviceHistoryEvents(eventToPublished));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first active event whose id matches, whatever its module address, or null if
     * none matches.
     */
    public static DeviceEvent getEvent(List<DeviceEvent> list, EventCode eventCode) {
        for (DeviceEvent event : list) {
            if (event.getId() == eventCode.getId()) {
                return event;
            }
        }
        return null;
    }

    public static boolean containEvent(List<DeviceEvent> list, EventCode eventCode) {
        return containEvent(list, eventCode, null);
    }

    /**
     * A null address matches the code on any address. A non-null address also needs an equal
     * module address, so ModuleFail on module 2 does not count as ModuleFail on module 3. Events
     * stored without an address never match a non-null address.
     */
    public static boolean containEvent(List<DeviceEvent> list, EventCode eventCode, Integer address) {
        if (Objects.isNull(address)) {
            for (DeviceEvent event : list) {
                if (event.getId() == eventCode.getId()) {
                    return true;
                }
            }
        } else {
            for (DeviceEvent event : list) {
                if (event.getId() == eventCode.getId() && Objects.nonNull(event.getModuleAddress()) && event.getModuleAddress().intValue() == address.intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every new event gets the code's default level and the current time. Its name is the enum
     * constant name, which inactiveAllAlarms later turns back into an EventCode with valueOf.
     */
    private static DeviceEvent addEvent(List<DeviceEvent> list, EventCode eventCode, String extraInfo, Integer address) {
        DeviceEvent event = new DeviceEvent();
        event.setId(eventCode.getId());
        event.setLevel(eventCode.getDefaultLevel());
        event.setName(eventCode.name());
        event.setExtraInfo(extraInfo);
        event.setModuleAddress(address);
        event.setStartTime(LocalDateTime.now());
        list.add(event);
        return event;
    }

    /**
     * Uses the same matching rules as containEvent and removes only the first match. It returns
     * straight after list.remove, so the loop never continues over the changed list.
     */
    private static DeviceEvent removeEvent(List<DeviceEvent> list, EventCode eventCode, Integer address) {
        if (Objects.isNull(address)) {
            for (DeviceEvent event : list) {
                if (event.getId() == eventCode.getId()) {
                    list.remove(event);
                    return event;
                }
            }
        } else {
            for (DeviceEvent event : list) {
                if (event.getId() == eventCode.getId() && ObjectUtil.isNotNull(event.getModuleAddress()) && event.getModuleAddress().intValue() == address.intValue()) {
                    list.remove(event);
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Clears with the released state. A null address clears the first match on any module.
     */
    public static void clearAlarm(EventCode eventCode, DeviceData device) {
        clearAlarm(eventCode, device, null, EventState.released);
    }

    public static void clearAlarm(EventCode eventCode, DeviceData device, Integer address) {
        clearAlarm(eventCode, device, address, EventState.released);
    }

    /**
     * A history record is published only when a matching active entry was removed. It keeps the
     * original start time, gets the current time as its end time, and carries the given state.
     * Unlike an active record, it does not copy the extra info.
     */
    public static void clearAlarm(EventCode eventCode, DeviceData device, Integer address, EventState eventState) {
        List<DeviceEvent> list = device.getActiveAlarms();
        if (containEvent(list, eventCode, address)) {
            DeviceEvent event = removeEvent(list, eventCode, address);
            if (Objects.isNull(event)) {
                return;
            }
            HistoryEventDao historyEvent = new HistoryEventDao();
            historyEvent.setDeviceId(device.getAssetDeviceDao().getId());
            historyEvent.setEventId(event.getId());
            historyEvent.setEventCode(event.getName());
            historyEvent.setEventLevel(event.getLevel());
            historyEvent.setEventState(eventState.getValue());
            historyEvent.setStartTime(event.getStartTime());
            historyEvent.setEndTime(LocalDateTime.now());
            if (address != null) {
                historyEvent.setAddress(address.toString());
            }
            try {
                log.info("publish " + JsonUtils.objectToJsonString(historyEvent));
                SpringUtil.getApplicationContext().publishEvent(historyEvent);
            } catch (Exception e) {
                log.error("clearAlarm publishEvent historyEvent error.", e);
            }
            device.setHasDataChanged(true);
        }
    }

    /**
     * Fills an address list with nulls, one per code, so each code clears its first match on any
     * module with the released state.
     */
    public static void clearAlarms(List<EventCode> eventCodes, DeviceData device) {
        List<Integer> addressList = new ArrayList<>();
        for (int i = 0; i < eventCodes.size(); i++) {
            addressList.add(null);
        }
        clearAlarms(eventCodes, device, addressList, EventState.released);
    }

    /**
     * Codes and addresses are parallel lists, and a size mismatch makes the call do nothing. If a
     * code appears twice, its second entry clears the next matching instance, because the first
     * was already removed. All removals go out in one DeviceHistoryEvents.
     */
    public static void clearAlarms(List<EventCode> eventCodes, DeviceData device, List<Integer> addresses, EventState eventState) {
        if (eventCodes.size() != addresses.size()) {
            return;
        }
        boolean hasDataChanged = false;
        List<DeviceEvent> list = device.getActiveAlarms();
        List<HistoryEventDao> eventsToPublish = new ArrayList<>();
        for (int i = 0; i < eventCodes.size(); i++) {
            EventCode eventCode = eventCodes.get(i);
            Integer address = addresses.get(i);
            if (containEvent(list, eventCode, address)) {
                DeviceEvent event = removeEvent(list, eventCode, address);
                if (Objects.isNull(event)) {
                    continue;
                }

                HistoryEventDao historyEventDao = new HistoryEventDao();
                historyEventDao.setDeviceId(device.getAssetDeviceDao().getId());
                historyEventDao.setEventId(event.getId());
                historyEventDao.setEventCode(event.getName());
                historyEventDao.setEventLevel(event.getLevel());
                historyEventDao.setEventState(eventState.getValue());
                historyEventDao.setStartTime(event.getStartTime());
                historyEventDao.setEndTime(LocalDateTime.now());
                if (address != null) {
                    historyEventDao.setAddress(address.toString());
                }
                eventsToPublish.add(historyEventDao);
                hasDataChanged = true;
            }
        }
        try {
            if (CollectionUtils.isNotEmpty(eventsToPublish)) {
                log.info("publish " + JsonUtils.objectToJsonString(eventsToPublish));
                SpringUtil.getApplicationContext().publishEvent(new DeviceHistoryEvents(eventsToPublish));
            }
        } catch (Exception e) {
            log.error("events To Publish DeviceHistoryEvents error.", e);
        }

        if (hasDataChanged) {
            device.setHasDataChanged(true);
        }
    }

    /**
     * Finds active sensor-range alarms whose extra info starts with this sensor's name and clears
     * them on any address. For example, extra info "Rack,Door," matches the sensor named "Rack".
     */
    public static void clearSensorAlarms(Sensor sensor, DeviceData device) {
        List<EventCode> alarmsToBeRemoved = new ArrayList<>();
        String sensorName = sensor.getSensorName();
        for (DeviceEvent event : device.getActiveAlarms()) {
            long id = event.getId();
            // events raised without extra info carry no sensor name
            String[] split = event.getExtraInfo() == null ? new String[0] : event.getExtraInfo().split(",");
            // The range check is needed because other alarm types can also hold comma-separated
            // extra info, such as ModuleFail's "address,faultCode".
            if (id >= EventCode.Sensor1TemperatureHigh.getId()
                    && id <= EventCode.Sensor3CommLost.getId()
                    && ArrayUtil.isNotEmpty(split) && split[0].equals(sensorName)) {
                // The codes are collected first and cleared afterwards, because clearing while
                // looping over getActiveAlarms() would change the list being walked.
                alarmsToBeRemoved.add(EventCode.getEventCode(id));
            }
        }
        if (CollectionUtils.isNotEmpty(alarmsToBeRemoved)) {
            clearAlarms(alarmsToBeRemoved, device);
        }
    }

    /**
     * Marks every active alarm as inactive, keeping each one's module address so module alarms are
     * matched exactly. The three connect-failure codes and CommunicationLost are left active.
     */
    public static void inactiveAllAlarms(DeviceData device) {
        List<EventCode> eventCodes = new ArrayList<>();
        List<Integer> addresses = new ArrayList<>();
        for (DeviceEvent event : device.getActiveAlarms()) {
            String eventName = event.getName();
            if (eventName.equals(EventCode.ConnectFailureForUnknownCa.name())
                    || eventName.equals(EventCode.ConnectFailureForBadCert.name())
                    || eventName.equals(EventCode.ConnectFailureForOtherReason.name())
                    || eventName.equals(EventCode.CommunicationLost.name())) {
                continue;
            }
            // This works because addEvent stored eventCode.name() as the event name.
            EventCode eventCode = EventCode.valueOf(event.getName());
            eventCodes.add(eventCode);
            addresses.add(event.getModuleAddress());
        }
        if (CollectionUtils.isNotEmpty(eventCodes)) {
            clearAlarms(eventCodes, device, addresses, EventState.inactive);
        }
    }

    /**
     * Does nothing unless a discharge is open and has a stored record. Otherwise it refreshes the
     * end time, end readings and duration, in seconds from start to now, on that record, and
     * publishes it.
     */
    public static void pushBatteryDischargeUpdateEvent(DeviceData device) {
        BatteryDischargeInfo batteryDischargeInfo = device.getBatteryDischargeInfo();
        if (!batteryDischargeInfo.isDischarging() || ObjectUtil.isEmpty(batteryDischargeInfo.getBatteryDischargeDao())) {
            return;
        }
        BatteryDischargeDao dao = batteryDischargeInfo.getBatteryDischargeDao();
        dao.setEndTime(LocalDateTime.now());
        Map<String, String> upsData = device.getRealtime();
        dao.setEndVolt(DataUtils.getFloatData(DataTag.batVoltP, upsData));
        dao.setEndLevel(DataUtils.getIntegerData(DataTag.batCapacity, upsData));
        dao.setEndLoad(DataUtils.getIntegerData(DataTag.loadPercent, upsData));
        dao.setDuration(ChronoUnit.SECONDS.between(dao.getStartTime(), dao.getEndTime()));

        List<DeviceEvent> activeAlarms = device.getActiveAlarms();
        boolean isCompleted = false;
        // An AC-failure discharge ends once OnBattery is no longer active. A discharge for any
        // other reason, such as a battery test, ends only after BatteryTestInProgress has gone.
        if (dao.getDischargeReason() == DischargeReason.ACFail.getId()) {
            if (!containEvent(activeAlarms, EventCode.OnBattery)) {
                isCompleted = true;
            }
        } else {
            if (!containEvent(activeAlarms, EventCode.BatteryTestInProgress)) {
                Integer testResult = DataUtils.getIntegerData(DataTag.testStatus, upsData);
                if (testResult == null) {
                    // no test status reported: derive the result from the active alarms
                    if (containEvent(activeAlarms, EventCode.BatteryTestFail)) {
                        dao.setTestResult(TestStatus.DoneAndError.getId());
                    } else {
                        dao.setTestResult(TestStatus.DoneAndPassed.getId());
                    }
                    isCompleted = true;
                } else {
                    // A reported status is stored as-is. InProgress keeps the discharge open, and
                    // NoTestInitiated is recorded as DoneAndPassed.
                    dao.setTestResult(testResult);
                    if (testResult != TestStatus.InProgress.getId()) {
                        if (testResult == TestStatus.NoTestInitiated.getId()) {
                            dao.setTestResult(TestStatus.DoneAndPassed.getId());
                        }
                        isCompleted = true;
                    }
                }
            }
        }
        // On completion the open-discharge state is reset, so the next trigger in handleSetAlarm
        // can start a new record. The update below still publishes the finished record it already
        // holds.
        if (isCompleted) {
            batteryDischargeInfo.setDischarging(false);
            batteryDischargeInfo.setBatteryDischargeDao(null);
        }
        try {
            SpringUtil.getApplicationContext().publishEvent(new BatteryDischargeUpdateEvent(dao));
        } catch (Exception e) {
        }
    }

    /**
     * Runs under the device lock so it cannot interleave with communicationLost. It resets the
     * lost counter, clears CommunicationLost with the released state, and resets the
     * completed-cycle flag.
     */
    public static void communicationRestore(DeviceData device) {
        synchronized (device) {
            device.setConnected(true);
            device.setLostCounter(0);
            clearAlarm(EventCode.CommunicationLost, device);
            device.setHasDataChanged(true);
            device.setHasCompletedOneCycleQuery(false);
        }
    }

    /**
     * The cached maps and lists are cleared before saveData, so the status value written right
     * after is the only realtime entry. Alarms are made inactive before CommunicationLost is
     * raised, and inactiveAllAlarms skips that code anyway. The polling-completed hook then runs
     * on the cleared data.
     */
    public static void communicationLost(DeviceData device) {
        synchronized (device) {
            device.getConfig().clear();
            device.getSetting().clear();
            device.setConnected(false);
            device.getSensors().clear();
            device.getRealtime().clear();
            device.getTableSettings().clear();
            device.getTables().clear();
            // The status tag gets a fixed value once the realtime map has been cleared.
            DataUtils.saveData(DataTag.status, 4, device.getRealtime(), device);
            inactiveAllAlarms(device);
            device.setSupportWC(false);
            device.setHasCompletedOneCycleQuery(false);
            setAlarm(EventCode.CommunicationLost, device);
            // Runs after the alarm changes, so the hook sees the disconnected state and the active
            // CommunicationLost alarm.
            DataHandler.onOnePollingCompleted(device);
            device.setHasDataChanged(true);
        }
    }

    /**
     * Uses an allowed count of 5, so the lost path fires on the sixth failure in a row that is not
     * followed by a reset.
     */
    public static void addLostCountAndCheckCommunicationLost(DeviceData device) {
        addLostCountAndCheckCommunicationLost(device, 5);
    }

    /**
     * Fires only when the count goes over the limit and the device is still marked connected or
     * has no CommunicationLost alarm. This stops every later failure from repeating the wipe.
     */
    public static void addLostCountAndCheckCommunicationLost(DeviceData device, int maxLostNumberAllowed) {
        device.setLostCounter(device.getLostCounter() + 1);
        if (device.getLostCounter() > maxLostNumberAllowed && (device.isConnected() || !containEvent(device.getActiveAlarms(), EventCode.CommunicationLost))) {
            communicationLost(device);
            // Sets the counter to one above the limit after the lost path has run.
            device.setLostCounter(maxLostNumberAllowed + 1);
        }
    }

    /**
     * Always resets the counter. The restore steps, which clear the alarm, flags and cycle state,
     * run only when the device was marked disconnected.
     */
    public static void clearCommunicationLost(DeviceData device) {
        device.setLostCounter(0);
        if (!device.isConnected()) {
            communicationRestore(device);
        }
    }

    /**
     * The private constructor stops instances being created, because all members are static.
     */
    private EventHandler() {
    }
}
