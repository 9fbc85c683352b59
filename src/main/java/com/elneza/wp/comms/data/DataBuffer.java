/*
 * Holds a process-wide registry of DeviceData keyed by device id, plus the latest log snapshot per
 * device; both are static ConcurrentHashMaps shared by all callers. The remaining static helpers
 * read single values from a device's realtime map by DataTag name. Each yields null when the value
 * is absent, and the shutdown-delay getters choose different tags by connection type.
 */
package com.elneza.wp.comms.data;

import cn.hutool.core.map.MapUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.util.DeviceControlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DataBuffer {
    private static Map<String, DeviceData> deviceDataMap = new ConcurrentHashMap<>();
    //ups日志数据
    private static Map<String, Map<String, String>> latestLogData = new ConcurrentHashMap<>();

    private DataBuffer() {
    }

    public static DeviceData getDeviceDataById(String deviceId) {
        return deviceDataMap.get(deviceId);
    }

    /**
     * Only the first DeviceData for an id is stored. A later call with the same id is ignored,
     * including the control-type refresh.
     */
    public static void setDeviceData(DeviceData deviceData) {
        String deviceId = deviceData.getAssetDeviceDao().getId();
        if (deviceDataMap.get(deviceId) == null) {
            deviceDataMap.put(deviceId, deviceData);
            DeviceControlUtils.refreshControlTypeSupported(deviceData);
        }
    }

    /**
     * Removing a device drops both its data and its log snapshot.
     */
    public static void removeDeviceData(String deviceId) {
        deviceDataMap.remove(deviceId);
        latestLogData.remove(deviceId);
    }

    /**
     * Returns a new list, so callers can iterate it while the map changes.
     */
    public static List<DeviceData> getAll() {
        return new ArrayList<>(deviceDataMap.values());
    }

    public static Map<String, String> getLatestLogData(String deviceId) {
        return latestLogData.get(deviceId);
    }

    public static void saveLatestLogData(String deviceId, Map<String, String> upsData) {
        // Stores a copy, so later edits to the caller's map do not change the saved snapshot.
        latestLogData.put(deviceId, new HashMap<>(upsData));
    }

    public static void clearAll() {
        deviceDataMap.clear();
        latestLogData.clear();
    }

    /**
     * Output frequency, voltage and current (phase 1) of the latest reading; null when missing.
     */
    public static Integer getFrequency(DeviceData deviceData) {
        // MapUtil.getInt converts the stored value to Integer and yields null when the key is
        // missing.
        return MapUtil.getInt(deviceData.getRealtime(), DataTag.outputFreq.name());
    }

    public static Integer getVoltage(DeviceData deviceData) {
        return MapUtil.getInt(deviceData.getRealtime(), DataTag.outputVolt1.name());
    }

    public static Integer getAmp(DeviceData deviceData) {
        return MapUtil.getInt(deviceData.getRealtime(), DataTag.outputCurrent1.name());
    }

    public static Integer getMasterShutDownDelay(DeviceData deviceData) {
        // Devices on an nmc2 connection report this delay under a separate tag.
        if (ConnectionType.nmc2.getId() == deviceData.getAssetDeviceDao().getConnectType()) {
            return MapUtil.getInt(deviceData.getRealtime(), DataTag.nmcMasterShutdownDelay.name());
        }
        return MapUtil.getInt(deviceData.getRealtime(), DataTag.masterShutdownDelay.name());
    }

    public static Integer getLs1ShutDownDelay(DeviceData deviceData) {
        if (ConnectionType.nmc2.getId() == deviceData.getAssetDeviceDao().getConnectType()) {
            return MapUtil.getInt(deviceData.getRealtime(), DataTag.nmcLs1ShutdownDelay.name());
        }
        // Without nmc2, a missing ls1Status or a status of 4 yields null even if a delay value is
        // present. For example, status 4 with delay 30 returns null.
        Integer status = MapUtil.getInt(deviceData.getRealtime(), DataTag.ls1Status.name());
        if (Objects.isNull(status) || Objects.equals(status, 4)) {
            return null;
        }
        return MapUtil.getInt(deviceData.getRealtime(), DataTag.ls1ShutdownDelay.name());
    }

    public static Integer getLs2ShutDownDelay(DeviceData deviceData) {
        if (ConnectionType.nmc2.getId() == deviceData.getAssetDeviceDao().getConnectType()) {
            return MapUtil.getInt(deviceData.getRealtime(), DataTag.nmcLs2ShutdownDelay.name());
        }
        // Same status gate as for load segment 1, using the ls2 tags.
        Integer status = MapUtil.getInt(deviceData.getRealtime(), DataTag.ls2Status.name());
        if (Objects.isNull(status) || Objects.equals(status, 4)) {
            return null;
        }
        return MapUtil.getInt(deviceData.getRealtime(), DataTag.ls2ShutdownDelay.name());
    }
}
