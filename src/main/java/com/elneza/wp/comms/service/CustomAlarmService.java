/*
 * Keeps per-device alarm thresholds and global hysteresis settings in static caches, and checks
 * each polled DeviceData against them to raise or clear custom alarms through EventHandler.
 * addOrUpdateGlobalAlarmSetting and addOrUpdateAlarmThreshold fill the caches, and a
 * DeviceDeletedEvent drops a device's thresholds. checkCustomAlarm walks a device's definitions
 * and skips any field that has no global delta. It reads the current value for each field and
 * passes it to the low and high checkers. These set an alarm once the value passes a threshold and
 * clear it only after the value moves back beyond the threshold by more than delta, while battery
 * test-till-low duration instead publishes a one-off event and then resets the test state.
 */
package com.elneza.wp.comms.service;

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
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.util.DataUtils;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 自定义告警服务类
 *
 */
@Service
public class CustomAlarmService {

    /**
     * 自定义告警定义缓存对象
     * <deviceId, <fieldCode, AlarmDefinitionDao>>
     */
    private static Map<String, Map<String, AlarmDefinitionDao>> customAlarmDefinitionMap = new ConcurrentHashMap<>();


    /**
     * 全局告警缓存对象
     */
    private static Map<String, AlarmDefaultThreshold> globalAlarmSettingMap = new ConcurrentHashMap<>();


    /**
     * 告警字段对应的实际事件对象实例，下限告警
     */
    private static Map<String, EventCode> lowWarningEventMap = new HashMap<>();
    /**
     * This map and the one above, along with the two below, are written only in the static block
     * and only read afterwards. The default branch of checkCustomAlarm uses them to map a DataTag
     * name to the event for one bound. A field missing from a map never has that bound checked,
     * even when its definition carries a value for it.
     */
    private static Map<String, EventCode> lowCriticalEventMap = new HashMap<>();
    private static Map<String, EventCode> highWarningEventMap = new HashMap<>();
    private static Map<String, EventCode> highCriticalEventMap = new HashMap<>();

    //自定义事件赋值
    static {
        //负载比
        lowWarningEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadLow);
        lowCriticalEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadCriticallyLow);
        highWarningEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadHigh);
        highCriticalEventMap.put(DataTag.loadPercent.name(), EventCode.CustomLoadCriticallyHigh);
        //内部温度
        lowWarningEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempLow);
        lowCriticalEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempCriticallyLow);
        highWarningEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempHigh);
        highCriticalEventMap.put(DataTag.upsTemperature.name(), EventCode.CustomInnerTempCriticallyHigh);
        //电池电量
        lowWarningEventMap.put(DataTag.batCapacity.name(), EventCode.CustomBatLevelLow);
        // batCapacity and batRemainTime get only low-side events, so any high thresholds defined
        // for them are ignored.
        lowCriticalEventMap.put(DataTag.batCapacity.name(), EventCode.CustomBatLevelCriticallyLow);
        //电池续航剩余时间
        lowWarningEventMap.put(DataTag.batRemainTime.name(), EventCode.CustomBatRemainTimeLow);
        lowCriticalEventMap.put(DataTag.batRemainTime.name(), EventCode.CustomBatRemainTimeCriticallyLow);
    }


    /**
     * 获取自定义告警服务实例
     *
     * @return 自定义告警服务实例
     */
    public static CustomAlarmService getInstance() {
        // Looks up the Spring-managed bean instead of creating one; the caches it works on are
        // static fields either way.
        return SpringUtil.getBean(CustomAlarmService.class);
    }

    /**
     * 新增或更新全局告警设置
     *
     * @param alarmDefaultThresholdList 全局告警设置集合
     */
    public void addOrUpdateGlobalAlarmSetting(List<AlarmDefaultThreshold> alarmDefaultThresholdList) {
        for (AlarmDefaultThreshold alarmDefaultThreshold : alarmDefaultThresholdList) {
            // Keyed by field name, so a later entry for the same field replaces an earlier one;
            // nothing is ever removed from this map here.
            globalAlarmSettingMap.put(alarmDefaultThreshold.getFieldName(), alarmDefaultThreshold);
        }
    }

    /**
     * 新增或更新告警阈值
     *
     * @param alarmDefinitionDaoList 告警定义集合
     */
    public void addOrUpdateAlarmThreshold(List<AlarmDefinitionDao> alarmDefinitionDaoList) {

        // Grouping by device fetches or creates each device's inner map once; fields in the list
        // overwrite cached ones, and fields not in the list keep their old definitions.
        Map<String, List<AlarmDefinitionDao>> collect = alarmDefinitionDaoList.stream().collect(Collectors.groupingBy(AlarmDefinitionDao::getDeviceId));
        for (Map.Entry<String, List<AlarmDefinitionDao>> entry : collect.entrySet()) {
            String deviceId = entry.getKey();
            List<AlarmDefinitionDao> newSettings = entry.getValue();
            // computeIfAbsent on the ConcurrentHashMap creates the inner map atomically, so
            // concurrent updates for a new device do not replace each other's map.
            Map<String, AlarmDefinitionDao> currentDeviceSetting = customAlarmDefinitionMap.computeIfAbsent(deviceId, k -> new ConcurrentHashMap<>());

            for (AlarmDefinitionDao newSetting : newSettings) {
                currentDeviceSetting.put(newSetting.getFieldName(), newSetting);
            }
        }
    }

    /**
     * 监听设备删除事件
     *
     * @param deviceDeletedEvent 设备删除事件
     */
    @Async
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        // Runs through @Async, so the removal happens after the publisher of the event has
        // returned.
        deleteAlarmThreshold(deviceDeletedEvent.getDeviceIds());
    }

    /**
     * 删除告警阈值
     *
     * @param deviceIds 设备id集合
     */
    private void deleteAlarmThreshold(List<String> deviceIds) {
        for (String deviceId : deviceIds) {
            // Removes all of this device's custom definitions at once; the global settings are
            // left untouched.
            customAlarmDefinitionMap.remove(deviceId);
        }
    }


    /**
     * 检查自定义告警
     *
     * @param deviceData 设备数据
     */
    public void checkCustomAlarm(DeviceData deviceData) {
        //获取设备告警定义
        Map<String, AlarmDefinitionDao> deviceAlarmSetting = customAlarmDefinitionMap.get(deviceData.getAssetDeviceDao().getId());
        // Devices with no definitions, or not connected, are skipped entirely, so their existing
        // alarms are neither set nor cleared during this call.
        if (ObjectUtil.isEmpty(deviceAlarmSetting) || !deviceData.isConnected()) {
            return;
        }

        //遍历设备告警定义
        for (Map.Entry<String, AlarmDefinitionDao> entry : deviceAlarmSetting.entrySet()) {
            String fieldName = entry.getKey();
            AlarmDefinitionDao alarmDefinitionDao = entry.getValue();

            //获取全局告警配置值
            AlarmDefaultThreshold globalSetting = globalAlarmSettingMap.get(fieldName);
            // The delta is the hysteresis band shared by all devices for this field. Without a
            // global entry or a delta, the field is skipped even when the device has thresholds
            // for it.
            Integer delta = ObjectUtil.isNull(globalSetting) ? null : globalSetting.getDelta();
            if (ObjectUtil.isEmpty(delta)) {
                continue;
            }

            //判断字段代码
            switch (fieldName) {
                // The single "inputVolt" definition is checked against the phase-one reading
                // inputVolt1 only.
                case "inputVolt":      //输入单相电压A
                    Object inVolt = DataUtils.getData(DataTag.inputVolt1.name(), DataTag.inputVolt1.getDataType(), DataTag.inputVolt1.getCategory(), deviceData);
                    //检查输入电压下限警告告警
                    checkLowThresholdAlarm(inVolt, alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomInVoltLow, deviceData);
                    //检查输入电压下限紧急告警
                    checkLowThresholdAlarm(inVolt, alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomInVoltCriticallyLow, deviceData);
                    //检查输入电压上限警告告警
                    checkHighThresholdAlarm(inVolt, alarmDefinitionDao.getHighWarning(), delta, EventCode.CustomInVoltHigh, deviceData);
                    //检查输入电压上限紧急告警
                    checkHighThresholdAlarm(inVolt, alarmDefinitionDao.getHighCritical(), delta, EventCode.CustomInVoltCriticallyHigh, deviceData);
                    break;
                case "batTestTillLowTime":      //电池测试至最低续航时长
                    BatteryTestData testData = deviceData.getBatteryTestData();
                    // Acts only once a test-till-low has reached the done status and a duration
                    // has been recorded.
                    if (!ObjectUtil.isNull(testData.getTestTillLowActionStatus()) && !ObjectUtil.isNull(testData.getBatTestTillLowDuration())
                            && testData.getTestTillLowActionStatus() == TestTillLowActionStatus.TestTillLowDone.getId()
                            && ObjectUtil.isNotNull(testData.getBatTestTillLowDuration())) {
                        //检查电池测试至最低续航时间下限警告事件
                        checkLowThresholdEvent(testData.getBatTestTillLowDuration(), alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomBatTestToLowTimeLow, deviceData);
                        //检查电池测试至最低续航时间下限紧急事件
                        checkLowThresholdEvent(testData.getBatTestTillLowDuration(), alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomBatTestToLowTimeCriticallyLow, deviceData);
                        // Resetting the status and the duration after the check makes the event
                        // publish once per completed test. Without the reset, every later poll
                        // would publish it again.
                        testData.setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
                        testData.setBatTestTillLowDuration(null);
                    }
                    break;
                case "emdTemperature":      //温度传感器温度
                    // Every sensor is checked against the same field definition, and the sensor
                    // name is passed as the extra alarm parameter.
                    if (ObjectUtil.isNotEmpty(deviceData.getSensors())) {
                        for (Sensor sensor : deviceData.getSensors()) {
                            //检查温度传感器温度下限警告告警
                            checkLowThresholdAlarm(sensor.getSensorTemperature(), alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomSensorTempLow, deviceData, sensor.getSensorName());
                            //检查温度传感器温度下限紧急告警
                            checkLowThresholdAlarm(sensor.getSensorTemperature(), alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomSensorTempCriticallyLow, deviceData, sensor.getSensorName());
                            //检查温度传感器温度上限警告告警
                            checkHighThresholdAlarm(sensor.getSensorTemperature(), alarmDefinitionDao.getHighWarning(), delta, EventCode.CustomSensorTempHigh, deviceData, sensor.getSensorName());
                            //检查温度传感器温度上限紧急告警
                            checkHighThresholdAlarm(sensor.getSensorTemperature(), alarmDefinitionDao.getHighCritical(), delta, EventCode.CustomSensorTempCriticallyHigh, deviceData, sensor.getSensorName());
                        }
                    }

                    break;

                case "emdHumidity":     //温度传感器湿度
                    if (ObjectUtil.isNotEmpty(deviceData.getSensors())) {
                        for (Sensor sensor : deviceData.getSensors()) {
                            //检查温度传感器湿度下限警告告警
                            checkLowThresholdAlarm(sensor.getSensorHumidity(), alarmDefinitionDao.getLowWarning(), delta, EventCode.CustomSensorHumidityLow, deviceData, sensor.getSensorName());
                            //检查温度传感器湿度下限紧急告警
                            checkLowThresholdAlarm(sensor.getSensorHumidity(), alarmDefinitionDao.getLowCritical(), delta, EventCode.CustomSensorHumidityCriticallyLow, deviceData, sensor.getSensorName());
                            //检查温度传感器湿度上限警告告警
                            checkHighThresholdAlarm(sensor.getSensorHumidity(), alarmDefinitionDao.getHighWarning(), delta, EventCode.CustomSensorHumidityHigh, deviceData, sensor.getSensorName());
                            //检查温度传感器湿度上限紧急告警
                            checkHighThresholdAlarm(sensor.getSensorHumidity(), alarmDefinitionDao.getHighCritical(), delta, EventCode.CustomSensorHumidityCriticallyHigh, deviceData, sensor.getSensorName());
                        }
                    }
                    break;
                default:
                    // valueOf throws IllegalArgumentException when the field name is not a DataTag
                    // constant. That aborts checking of this device's remaining fields in this
                    // call.
                    DataTag tag = DataTag.valueOf(fieldName);
                    Object value = DataUtils.getData(tag.name(), tag.getDataType(), tag.getCategory(), deviceData);
                    // Each of the four bounds is checked only when the field has an event mapped
                    // for it in the matching map.
                    if (ObjectUtil.isNotNull(lowWarningEventMap.get(fieldName))) {
                        //检查下限警告告警
                        checkLowThresholdAlarm(value, alarmDefinitionDao.getLowWarning(), delta, lowWarningEventMap.get(fieldName), deviceData);
                    }
                    if (ObjectUtil.isNotNull(lowCriticalEventMap.get(fieldName))) {
                        //检查下限紧急告警
                        checkLowThresholdAlarm(value, alarmDefinitionDao.getLowCritical(), delta, lowCriticalEventMap.get(fieldName), deviceData);
                    }
                    if (ObjectUtil.isNotNull(highWarningEventMap.get(fieldName))) {
                        //检查上限警告告警
                        checkHighThresholdAlarm(value, alarmDefinitionDao.getHighWarning(), delta, highWarningEventMap.get(fieldName), deviceData);
                    }
                    if (ObjectUtil.isNotNull(highCriticalEventMap.get(fieldName))) {
                        //检查上限紧急告警
                        checkHighThresholdAlarm(value, alarmDefinitionDao.getHighCritical(), delta, highCriticalEventMap.get(fieldName), deviceData);
                    }

            }

        }
    }

    /**
     * 检查自定义下限告警
     *
     * @param value      当前值
     * @param threshold  阈值
     * @param delta      浮动值
     * @param event      事件
     * @param deviceData 设备数据
     */
    private static void checkLowThresholdAlarm(Object value, Integer threshold, Integer delta, EventCode event, DeviceData deviceData) {
        checkLowThresholdAlarm(value, threshold, delta, event, deviceData, null);
    }

    /**
     * 检查自定义下限告警
     *
     * @param value      当前值
     * @param threshold  阈值
     * @param delta      浮动值
     * @param event      事件
     * @param deviceData 设备数据
     * @param extraParam 扩展参数 string格式 用于和当前值、阈值一起作为新增告警的参数
     */
    private static void checkLowThresholdAlarm(Object value, Integer threshold, Integer delta, EventCode event, DeviceData deviceData, String extraParam) {
        // A null threshold means this bound is not configured, so nothing is set or cleared.
        if (ObjectUtil.isNull(threshold)) {
            return;
        }
        if (ObjectUtil.isEmpty(value)) {
            return;
        }

        Integer currentValue;
        // A Float is truncated toward zero, so 49.9 becomes 49; any other type, such as Double or
        // String, is ignored silently.
        if (value instanceof Float) {
            currentValue = ((Float) value).intValue();
        } else if (value instanceof Integer) {
            currentValue = (Integer) value;
        } else {
            return;
        }

        // Example with threshold 50 and delta 5: a value of 49 sets the alarm with param "49,50",
        // or "49,50,S1" for sensor S1. Values from 50 to 55 leave the alarm state unchanged, and
        // 56 clears it.
        if (currentValue < threshold) {
            String param = String.format("%1$d,%2$d", currentValue, threshold);
            if (ObjectUtil.isNotEmpty(extraParam)) {
                param += "," + extraParam;
            }
            //新增告警
            EventHandler.setAlarm(event, deviceData, param, null);
        } else {
            //超出告警阈值回差范围（delta）时
            if (currentValue > (threshold + delta)) {
                //清除告警
                EventHandler.clearAlarm(event, deviceData);
            }
        }
    }

    /**
     * 检查自定义上限告警
     *
     * @param value      当前值
     * @param threshold  阈值
     * @param delta      浮动值
     * @param event      事件
     * @param deviceData 设备数据
     */
    private static void checkHighThresholdAlarm(Object value, Integer threshold, Integer delta, EventCode event, DeviceData deviceData) {
        checkHighThresholdAlarm(value, threshold, delta, event, deviceData, null);
    }

    /**
     * 检查自定义上限告警
     *
     * @param value      当前值
     * @param threshold  阈值
     * @param delta      浮动值
     * @param event      事件
     * @param deviceData 设备数据
     */
    private static void checkHighThresholdAlarm(Object value, Integer threshold, Integer delta, EventCode event, DeviceData deviceData, String extraParam) {
        if (ObjectUtil.isNull(threshold)) {
            return;
        }
        if (ObjectUtil.isEmpty(value)) {
            return;
        }

        Integer currentValue;
        if (value instanceof Float) {
            currentValue = ((Float) value).intValue();
        } else if (value instanceof Integer) {
            currentValue = (Integer) value;
        } else {
            return;
        }

        // Example with threshold 80 and delta 3: a value of 81 sets the alarm with param "81,80".
        // Values from 77 to 80 leave the state unchanged, and 76 clears it.
        if (currentValue > threshold) {
            //新增告警
            String param = String.format("%1$d,%2$d", currentValue, threshold);
            if (ObjectUtil.isNotEmpty(extraParam)) {
                param += "," + extraParam;
            }
            EventHandler.setAlarm(event, deviceData, param, null);
        } else {
            //超出告警阈值回差范围（delta）时
            if (currentValue < (threshold - delta)) {
                //清除告警
                EventHandler.clearAlarm(event, deviceData);
            }
        }
    }

    /**
     * 检查自定义下限事件
     *
     * @param value      当前值
     * @param threshold  阈值
     * @param delta      浮动值
     * @param event      事件
     * @param deviceData 设备数据
     */
    private static void checkLowThresholdEvent(Object value, Integer threshold, Integer delta, EventCode event, DeviceData deviceData) {
        // Unlike the alarm checkers, this one never clears anything and ignores delta. It
        // publishes a new active event each time it is called with a value below the threshold.
        if (ObjectUtil.isNull(threshold)) {
            return;
        }
        if (ObjectUtil.isEmpty(value)) {
            return;
        }

        Integer currentValue;
        if (value instanceof Float) {
            currentValue = ((Float) value).intValue();
        } else if (value instanceof Integer) {
            currentValue = (Integer) value;
        } else {
            return;
        }

        if (currentValue < threshold) {
            //新增事件
            DeviceEvent deviceEvent = new DeviceEvent(event.getId(), event.name(), null,
                    String.format("%1$d,%2$d", currentValue, threshold), event.getDefaultLevel(), LocalDateTime.now(), null);
            // The event carries the current time and the event code's default level, and it is
            // published under the device's asset id.
            EventHandler.publishActiveEvent(deviceData.getAssetDeviceDao().getId(), deviceEvent);
        }
    }

}
