/*
 * Checks live device readings against per-device custom alarm limits and raises or clears alarms
 * through AlarmChecker. Two loaders fill static maps: global default thresholds keyed by field
 * name, which supply the hysteresis delta, and per-device definitions keyed by device id and then
 * field name. Both loaders must run before checkCustomAlarms has anything to check. For one
 * device, checkCustomAlarms picks a value source for each defined field and passes each of up to
 * four limits to the below or above checks. Device deletion events drop that device's definitions,
 * and the static event maps tie generic data tags to their low and high warning and critical event
 * codes.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.model.BatteryTestData;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.bean.model.Sensor;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.TestTillLowActionStatus;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.comms.polling.handler.AlarmChecker;
import com.elneza.wp.comms.util.TableDataUtil;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class CustomAlarmService {

    private static final Map<String, Map<String, AlarmDefinitionDao>> customAlarmDefinitionMap = new ConcurrentHashMap<>();
    /**
     * Maps field name to its global default threshold. Only its delta is read here, and it serves
     * as the hysteresis band for every device's alarm on that field.
     */
    private static final Map<String, AlarmDefaultThreshold> globalAlarmSettingMap = new HashMap<>();
    /**
     * These four maps link a field name to an event code for the default branch of
     * checkCustomAlarms. A field with no entry in one of them gets no check for that limit.
     */
    private static final Map<String, EventCode> lowWarningEventMap = new HashMap<>();
    private static final Map<String, EventCode> lowCriticalEventMap = new HashMap<>();
    private static final Map<String, EventCode> highWarningEventMap = new HashMap<>();
    private static final Map<String, EventCode> highCriticalEventMap = new HashMap<>();

    /**
     * Gives static access to the Spring-managed bean for callers that are not injected. The maps
     * are static, so every instance sees the same state.
     */
    public static CustomAlarmService getInstance() {
        return SpringUtil.getBean(CustomAlarmService.class);
    }

    //加载全局告警默认阈值
    public void loadDefaultThresholds(List<AlarmDefaultThreshold> alarmDefaultThresholdList) {
        // A later entry with the same field name replaces an earlier one. Fields not in the list
        // keep their previous defaults.
        for (AlarmDefaultThreshold alarmDefaultThreshold: alarmDefaultThresholdList) {
            globalAlarmSettingMap.put(alarmDefaultThreshold.getFieldName(), alarmDefaultThreshold);
        }
    }

    //加载自定义告警定义
    public void loadCustomAlarmDefinitions(List<AlarmDefinitionDao> alarmDefinitionDaoList) {
        // Merges rather than replaces. Definitions are grouped by device, an existing per-device
        // map is reused, a repeated field overwrites the old definition, and devices or fields
        // absent from the list stay in place.
        Map<String, List<AlarmDefinitionDao>> alarmDefinitionGroupMap = alarmDefinitionDaoList.stream()
                .collect(Collectors.groupingBy(AlarmDefinitionDao::getDeviceId));
        for (Entry<String, List<AlarmDefinitionDao>> alarmDefinitionGroupMapEntry: alarmDefinitionGroupMap.entrySet()) {
            String deviceId = alarmDefinitionGroupMapEntry.getKey();
            List<AlarmDefinitionDao> alarmDefinitionDaoGroupList = alarmDefinitionGroupMapEntry.getValue();
            Map<String, AlarmDefinitionDao> alarmDefinitionDaoMapInMap = customAlarmDefinitionMap.get(deviceId);
            // Creates the inner map the first time a device appears, so later loads add to it.
            if (ObjectUtil.isNull(alarmDefinitionDaoMapInMap)) {
                alarmDefinitionDaoMapInMap = new ConcurrentHashMap<>();
                customAlarmDefinitionMap.put(deviceId, alarmDefinitionDaoMapInMap);
            }
            for (AlarmDefinitionDao alarmDefinitionDaoGroup : alarmDefinitionDaoGroupList) {
                alarmDefinitionDaoMapInMap.put(alarmDefinitionDaoGroup.getFieldName(), alarmDefinitionDaoGroup);
            }
        }
    }

    static {
        // loadPercent and upsTemperature get all four limits.
        lowWarningEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadLow);
        lowCriticalEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadCriticallyLow);
        highWarningEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadHigh);
        highCriticalEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadCriticallyHigh);

        lowWarningEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempLow);
        lowCriticalEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempCriticallyLow);
        highWarningEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempHigh);
        highCriticalEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempCriticallyHigh);

        // Battery capacity and remaining time have only low events, so their high limits are never
        // checked in the default branch.
        lowWarningEventMap.put(DataTag.batCapacity.name(), EventCode.CustomBatLevelLow);
        lowCriticalEventMap.put(DataTag.batCapacity.name(), EventCode.CustomBatLevelCriticallyLow);
        lowWarningEventMap.put(DataTag.batRemainTime.name(), EventCode.CustomBatRemainTimeLow);
        lowCriticalEventMap.put(DataTag.batRemainTime.name(), EventCode.CustomBatRemainTimeCriticallyLow);
    }

    //删除设备，删除该设备的自定义设置
    @Async
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        // Removing the whole per-device map makes checkCustomAlarms return early for these ids
        // from then on.
        List<String> deviceIds = deviceDeletedEvent.getDeviceIds();
        removeCustomAlarmDefinitions(deviceIds);
    }

    private void removeCustomAlarmDefinitions(List<String> deviceIds) {
        for (String deviceId : deviceIds) {
            customAlarmDefinitionMap.remove(deviceId);
        }
    }

    //检查设备的自定义告警
    public void checkCustomAlarms(DeviceData deviceData) {
        // Returns early when the device has no definitions (null or empty map) or is disconnected.
        // On these returns, alarms already raised are neither raised again nor cleared.
        Map<String, AlarmDefinitionDao> registeredSpecialAlarmDefinition = customAlarmDefinitionMap.get(deviceData.getAssetDeviceDao().getId());
        if (ObjectUtil.isEmpty(registeredSpecialAlarmDefinition)) {
            return;
        }

        if (!deviceData.isConnected()) {
            return;
        }

        for (Entry<String, AlarmDefinitionDao> alarmDefinitionDaoEntry : registeredSpecialAlarmDefinition.entrySet()) {
            String fieldName = alarmDefinitionDaoEntry.getKey();
            AlarmDefinitionDao alarmDefinitionDao = alarmDefinitionDaoEntry.getValue();
            // The delta comes from the global default for this field, not from the device
            // definition. When the delta is null, the field is skipped entirely.
            Integer delta = globalAlarmSettingMap.get(fieldName).getDelta();
            if (Objects.isNull(delta)) {
                continue;
            }
            // Sensor fields fan out over each attached sensor. Battery test time raises a one-shot
            // event, input voltage reads the inputVolt1 tag, and every other field is looked up by
            // its DataTag name.
            switch (fieldName) {
                case "emdTemperature":
                    if (CollectionUtils2.isNotEmpty(deviceData.getSensors())) {
                        for (Sensor sensor : deviceData.getSensors()) {
                            // Each sensor is checked against the same four limits, with its name
                            // appended to the parameter. For example, sensor S1 at 17.24 against a
                            // low warning of 18 gives "17.2,18,S1".
                            checkBelowThresholdWithParam(sensor.getSensorTemperature(), alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomSensorTempLow, deviceData, sensor.getSensorName());
                            checkBelowThresholdWithParam(sensor.getSensorTemperature(), alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomSensorTempCriticallyLow, deviceData, sensor.getSensorName());
                            checkAboveThresholdWithParam(sensor.getSensorTemperature(), alarmDefinitionDao.getHighWarning(), delta, EventCode.CustomSensorTempHigh, deviceData, sensor.getSensorName());
                            checkAboveThresholdWithParam(sensor.getSensorTemperature(), alarmDefinitionDao.getHighCritical(), delta, EventCode.CustomSensorTempCriticallyHigh, deviceData, sensor.getSensorName());
                        }
                    }
                    break;
                case "emdHumidity":
                    if (ObjectUtil.isNotEmpty(deviceData.getSensors())) {
                        for (Sensor sensor : deviceData.getSensors()) {
                            checkBelowThresholdWithParam(sensor.getSensorHumidity(), alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomSensorHumidityLow, deviceData, sensor.getSensorName());
                            checkBelowThresholdWithParam(sensor.getSensorHumidity(), alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomSensorHumidityCriticallyLow, deviceData, sensor.getSensorName());
                            checkAboveThresholdWithParam(sensor.getSensorHumidity(), alarmDefinitionDao.getHighWarning(), delta, EventCode.CustomSensorHumidityHigh, deviceData, sensor.getSensorName());
                            checkAboveThresholdWithParam(sensor.getSensorHumidity(), alarmDefinitionDao.getHighCritical(), delta, EventCode.CustomSensorHumidityCriticallyHigh, deviceData, sensor.getSensorName());
                        }
                    }
                    break;
                case "batTestTillLowTime":
                    BatteryTestData batteryTestData = deviceData.getBatteryTestData();
                    if (!ObjectUtil.isNull(batteryTestData.getTestTillLowActionStatus())
                            && !ObjectUtil.isNull(batteryTestData.getBatTestTillLowDuration())) {
                        // Only a completed test-till-low run is evaluated. Events are raised
                        // against the low limits, then status and duration are reset so the next
                        // poll does not raise them again.
                        if (batteryTestData.getTestTillLowActionStatus() == TestTillLowActionStatus.TestTillLowDone.getId()) {
                            if (ObjectUtil.isNotNull(batteryTestData.getBatTestTillLowDuration())) {
                                // Unlike the other fields, this raises a plain event with no
                                // matching clear, and no delta is used.
                                raiseLowThresholdEvent(batteryTestData.getBatTestTillLowDuration(), alarmDefinitionDao.getLowWarning(), EventCode.CustomBatTestToLowTimeLow, deviceData);
                                raiseLowThresholdEvent(batteryTestData.getBatTestTillLowDuration(), alarmDefinitionDao.getLowCritical(), EventCode.CustomBatTestToLowTimeCriticallyLow, deviceData);
                                // reset to None after the event is processed
                                batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
                                batteryTestData.setBatTestTillLowDuration(null);
                            }
                        }
                    }
                    break;
                case "inputVolt":
                    // The custom field is named inputVolt, but its reading comes from the
                    // inputVolt1 tag.
                    Object inputVolt = TableDataUtil.getValue(DataTag.inputVolt1.name(), DataTag.inputVolt1.getDataType(), DataTag.inputVolt1.getCategory(), deviceData);
                    checkBelowThreshold(inputVolt, alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomInVoltLow, deviceData);
                    checkBelowThreshold(inputVolt, alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomInVoltCriticallyLow, deviceData);
                    checkAboveThreshold(inputVolt, alarmDefinitionDao.getHighWarning(), delta, EventCode.CustomInVoltHigh, deviceData);
                    checkAboveThreshold(inputVolt, alarmDefinitionDao.getHighCritical(), delta, EventCode.CustomInVoltCriticallyHigh, deviceData);
                    break;
                default:
                    // fieldName must be the name of a DataTag constant. Otherwise valueOf throws
                    // IllegalArgumentException, which ends the check for this device.
                    DataTag dataTag = DataTag.valueOf(fieldName);
                    Object result = TableDataUtil.getValue(dataTag.name(), dataTag.getDataType(), dataTag.getCategory(), deviceData);
                    // Each limit is checked only if an event code is mapped for this field.
                    if (ObjectUtil.isNotNull(lowWarningEventMap.get(fieldName))) {
                        checkBelowThreshold(result, alarmDefinitionDao.getLowWarning(), delta, lowWarningEventMap.get(fieldName), deviceData);
                    }
                    if (ObjectUtil.isNotNull(lowCriticalEventMap.get(fieldName))) {
                        checkBelowThreshold(result, alarmDefinitionDao.getLowCritical(), delta, lowCriticalEventMap.get(fieldName), deviceData);
                    }
                    if (ObjectUtil.isNotNull(highWarningEventMap.get(fieldName))) {
                        checkAboveThreshold(result, alarmDefinitionDao.getHighWarning(), delta, highWarningEventMap.get(fieldName), deviceData);
                    }
                    if (ObjectUtil.isNotNull(highCriticalEventMap.get(fieldName))) {
                        checkAboveThreshold(result, alarmDefinitionDao.getHighCritical(), delta, highCriticalEventMap.get(fieldName), deviceData);
                    }
                    break;
            }
        }
    }

    /**
     * 判断是否低于阈值，不带附加参数
     */
    private static void checkBelowThreshold(Object value, Integer threshold, Integer raise_delta, EventCode eventCode,  DeviceData deviceData) {
        // Delegates to the WithParam form with no extra parameter text.
        checkBelowThresholdWithParam(value, threshold, raise_delta, eventCode, deviceData, null);
    }

    /**
     * Applies hysteresis: the alarm is raised while the value is below the threshold and cleared
     * only once it rises above threshold plus delta. For example, with threshold 20 and delta 2, a
     * value of 19.5 raises, 21 leaves the state unchanged, and 22.5 clears. A null threshold, an
     * empty value or a non-numeric value does nothing.
     */
    private static void checkBelowThresholdWithParam(Object value, Integer threshold, Integer raise_delta, EventCode eventCode,  DeviceData deviceData, String paramText) {
        if (Objects.isNull(threshold)) {
            return;
        }
        if (ObjectUtil.isEmpty(value)) {
            return;
        }
        if (!(value instanceof Number)) {
            return;
        }

        float floatValue = Convert.toFloat(value);
        float floatThreshold = Convert.toFloat(threshold);
        float floatDelta = Convert.toFloat(raise_delta);
        if (floatValue < floatThreshold) {
            // The parameter is the value to one decimal followed by the threshold, so 19.46 and 20
            // give "19.5,20". Locale.ROOT keeps the decimal separator a dot.
            String paramVaule = String.format(Locale.ROOT, "%1$.1f,%2$d", floatValue, threshold);
            if (ObjectUtil.isNotEmpty(paramText)) {
                paramVaule += "," + paramText;
            }
            AlarmChecker.raiseAlarm(eventCode, deviceData, paramVaule, null);
        } else if (floatValue > (floatThreshold + floatDelta)) {
            AlarmChecker.clearAlarm(eventCode, deviceData);
        }
    }

    private static void checkAboveThreshold(Object value, Integer threshold, Integer raise_delta, EventCode eventCode,  DeviceData deviceData) {
        checkAboveThresholdWithParam(value, threshold, raise_delta, eventCode, deviceData, null);
    }

    /**
     * Mirrors the below check: it raises while the value exceeds the threshold and clears only
     * once the value drops under threshold minus delta. For example, with threshold 40 and delta
     * 3, a value of 41 raises, 38 leaves the state unchanged, and 36 clears.
     */
    private static void checkAboveThresholdWithParam(Object value, Integer threshold, Integer raise_delta, EventCode eventCode, DeviceData deviceData, String paramText) {
        if (Objects.isNull(threshold)) {
            return;
        }

        if (Objects.isNull(value)) {
            return;
        }

        if (!(value instanceof Number)) {
            return;
        }

        float floatValue = Convert.toFloat(value);
        float floatThreshold = Convert.toFloat(threshold);
        float floatDelta = Convert.toFloat(raise_delta);
        if (floatValue > floatThreshold) {
            String paramVaule = String.format(Locale.ROOT, "%1$.1f,%2$d", floatValue, threshold);
            if (ObjectUtil.isNotEmpty(paramText)) {
                paramVaule += "," + paramText;
            }
            AlarmChecker.raiseAlarm(eventCode, deviceData, paramVaule, null);
        } else if (floatValue < (floatThreshold - floatDelta)) {
            AlarmChecker.clearAlarm(eventCode, deviceData);
        }
    }

    /**
     * Raises a single event through AlarmChecker.raiseEvent when the value is below the threshold.
     * There is no clear step and no delta. The event carries the code's id, name and default
     * level, stamped with the current time.
     */
    private static void raiseLowThresholdEvent(Object value, Integer threshold, EventCode eventCode, DeviceData deviceData) {
        if (ObjectUtil.isNull(threshold)) {
            return;
        }
        if (ObjectUtil.isEmpty(value)) {
            return;
        }
        if (!(value instanceof Number)) {
            return;
        }

        float floatValue = Convert.toFloat(value);
        float floatThreshold = Convert.toFloat(threshold);
        if (floatValue < floatThreshold) {
            String paramValue = String.format(Locale.ROOT, "%1$.1f,%2$d", floatValue, threshold);
            DeviceEvent deviceEvent = new DeviceEvent(Long.valueOf(eventCode.getId()), eventCode.name(), null, paramValue, eventCode.getDefaultLevel(), LocalDateTime.now(), null);
            AlarmChecker.raiseEvent(deviceData.getAssetDeviceDao().getId(), deviceEvent);
        }
    }
}
