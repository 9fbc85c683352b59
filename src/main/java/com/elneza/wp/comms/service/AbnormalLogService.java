/*
 * Decides whether a device's newest reading differs enough from the last logged reading held in
 * DataBuffer to be recorded as abnormal. If it does, it publishes an AbnormalDataLogEvent through
 * the Spring application context. UPS and AC devices have their own checks. Both checks share the
 * static AbnormalDataSetting, which setAbnormalLogSetting must supply before any device that
 * already has buffered log data is checked. Numeric differences are judged by one helper against
 * per-metric integer thresholds.
 */
package com.elneza.wp.comms.service;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.AbnormalDataSetting;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.data.ACTag;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.message.event.AbnormalDataLogEvent;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class AbnormalLogService {

    private AbnormalLogService() {}

    /**
     * Shared by every caller of the singleton; each flag turns on one check and each threshold
     * sets the smallest change that check reacts to.
     */
    private static AbnormalDataSetting abnormalDataSetting;
    private static AbnormalLogService instance = new AbnormalLogService();
    public static AbnormalLogService getInstance() {
        return instance;
    }

    public void setAbnormalLogSetting(AbnormalDataSetting abnormalDataSetting) {
        AbnormalLogService.abnormalDataSetting = abnormalDataSetting;
    }

    /**
     * Returns true whenever the reading qualifies, even if publishing the event fails, because any
     * exception from the publish, including one from a missing application context, is swallowed.
     */
    public boolean logAbnormalData(DeviceData deviceData) {
        if (checkIfNeedLogAbnormalData(deviceData)) {
            AbnormalDataLogEvent abnormalDataLogEvent = new AbnormalDataLogEvent(deviceData);
            try {
                SpringUtil.getApplicationContext().publishEvent(abnormalDataLogEvent);
            } catch (Exception ignored) {}
            return true;
        }
        return false;
    }

    /**
     * Device types other than UPS and AC are never logged.
     */
    private boolean checkIfNeedLogAbnormalData(DeviceData deviceData) {
        if (deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.UPS.getId()) {
            return checkUpsAbnormalData(deviceData);
        } else if (deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.AC.getId()) {
            return checkAcAbnormalData(deviceData);
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first one that fires decides, so later metrics are not
     * read once an earlier one matches.
     */
    private boolean checkUpsAbnormalData(DeviceData newDeviceData) {
        String deviceId = newDeviceData.getAssetDeviceDao().getId();
        Map<String, String> oldData = DataBuffer.getLatestLogData(deviceId);

        // 没有旧数据时，直接记录
        if (oldData == null) {
            return true;
        }

        // 获取新的mode
        Integer newMode = DataUtils.getMode(newDeviceData);
        // 获取旧的mode
        Integer oldMode = DataUtils.getIntegerData(DataTag.mode, oldData);
        // A null new mode never counts as a change, but a present new mode against a null old one
        // does, since compare orders null below any value.
        if (abnormalDataSetting.getLogWhenModeChanged() && ObjectUtils.isNotEmpty(newMode) && ObjectUtils.compare(oldMode, newMode) != 0) {
            return true;
        }

        // 获取新的status
        Integer newStatus = DataUtils.getStatus(newDeviceData);
        // 获取旧的status
        Integer oldStatus = DataUtils.getIntegerData(DataTag.status, oldData);
        if (abnormalDataSetting.getLogWhenStatusChanged() && ObjectUtils.isNotEmpty(newStatus) && ObjectUtils.compare(oldStatus, newStatus) != 0) {
            return true;
        }

        // 提取实时数据
        Map<String, String> newData = newDeviceData.getRealtime();

        // Load percent and battery capacity are compared as integers, voltages and temperature as
        // floats.
        Integer newLoadPercent = DataUtils.getIntegerData(DataTag.loadPercent, newData);
        Integer oldLoadPercent = DataUtils.getIntegerData(DataTag.loadPercent, oldData);
        if (abnormalDataSetting.getLogWhenLoadPercentChanged() && isDiffGreaterThanThreshold(oldLoadPercent, newLoadPercent, abnormalDataSetting.getLoadPercentThreshold())) {
            return true;
        }

        Float newInputVolt = DataUtils.getFloatData(DataTag.inputVolt1, newData);
        Float oldInputVolt = DataUtils.getFloatData(DataTag.inputVolt1, oldData);
        if (abnormalDataSetting.getLogWhenInputVoltChanged() && isDiffGreaterThanThreshold(oldInputVolt, newInputVolt, abnormalDataSetting.getInputVoltThreshold())) {
            return true;
        }

        Float newOutputVolt = DataUtils.getFloatData(DataTag.outputVolt1, newData);
        Float oldOutputVolt = DataUtils.getFloatData(DataTag.outputVolt1, oldData);
        if (abnormalDataSetting.getLogWhenOutputVoltChanged() && isDiffGreaterThanThreshold(oldOutputVolt, newOutputVolt, abnormalDataSetting.getOutputVoltThreshold())) {
            return true;
        }

        Float newUpsTemperature = DataUtils.getFloatData(DataTag.upsTemperature, newData);
        Float oldUpsTemperature = DataUtils.getFloatData(DataTag.upsTemperature, oldData);
        if (abnormalDataSetting.getLogWhenTemperatureChanged() && isDiffGreaterThanThreshold(oldUpsTemperature, newUpsTemperature, abnormalDataSetting.getTemperatureThreshold())) {
            return true;
        }

        Integer newBatCapacity = DataUtils.getIntegerData(DataTag.batCapacity, newData);
        Integer oldBatCapacity = DataUtils.getIntegerData(DataTag.batCapacity, oldData);
        if (abnormalDataSetting.getLogWhenBatteryLevelChanged() && isDiffGreaterThanThreshold(oldBatCapacity, newBatCapacity, abnormalDataSetting.getBatteryLevelThreshold())) {
            return true;
        }

        return false;
    }

    private boolean checkAcAbnormalData(DeviceData newDeviceData) {
        String deviceId = newDeviceData.getAssetDeviceDao().getId();
        Map<String, String> oldData = DataBuffer.getLatestLogData(deviceId);

        // 没有旧数据时，直接记录
        if (oldData == null) {
            return true;
        }

        Map<String, String> newData = newDeviceData.getRealtime();
        // Reuses the UPS temperature flag and threshold, applied here to return air temperature.
        Float newUpsTemperature = DataUtils.getFloatData(ACTag.returnAirTemperature.name(), ACTag.returnAirTemperature.getDataType(), newData);
        Float oldUpsTemperature = DataUtils.getFloatData(ACTag.returnAirTemperature.name(), ACTag.returnAirTemperature.getDataType(), oldData);
        if (abnormalDataSetting.getLogWhenTemperatureChanged() && isDiffGreaterThanThreshold(oldUpsTemperature, newUpsTemperature, abnormalDataSetting.getTemperatureThreshold())) {
            return true;
        }

        return false;
    }

    /**
     * The comparison is inclusive: old 70, new 80 and threshold 10 give 10 >= 10, so true; old
     * 220.0, new 231.5 and threshold 10 give 11.5 >= 10, also true.
     */
    private static boolean isDiffGreaterThanThreshold(Object oldValue, Object newValue, Integer threshold) {
        // A missing threshold turns the check off.
        if (ObjectUtils.isEmpty(threshold)) return false;
        // A value appearing where there was none counts as a change; a value disappearing, or both
        // being missing, does not.
        if (oldValue == null || newValue == null) {
            return newValue != null;
        }
        // The old value's type picks the arithmetic; values of any other type never count as
        // changed.
        if (oldValue instanceof Integer) {
            return Math.abs((Integer) oldValue - (Integer) newValue) >= threshold;
        }
        if (oldValue instanceof Float) {
            return Math.abs((Float) oldValue - (Float) newValue) >= threshold;
        }
        return false;
    }

}
