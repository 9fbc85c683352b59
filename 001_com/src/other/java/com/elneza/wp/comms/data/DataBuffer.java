/*
 * Keeps process-wide static caches keyed by device id: the current DeviceData object per device
 * and a copy of its latest log values. Callers add, read and remove entries through the static
 * methods. removeDeviceData and clearAll drop both maps together, so the two stay in step per
 * device.
 */
package com.elneza.wp.comms.data;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.util.DeviceControlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataBuffer {

    private static Map<String, DeviceData> dataMap = new ConcurrentHashMap<>();
    private static Map<String, Map<String, String>> latestLogData = new HashMap<String, Map<String, String>>();

    private DataBuffer() {

    }

    /**
     * Read data from buffer
     */
    public static DeviceData getDeviceDataById(String deviceId) {
        DeviceData deviceData = dataMap.get(deviceId);
        return deviceData;
    }

    /**
     * Add data to buffer
     */
    public static void setDeviceData(DeviceData deviceData) {
        String deviceId = deviceData.getAssetDeviceDao().getId();
        // Only the first DeviceData for an id is stored; later calls for the same id are ignored,
        // and the control-type refresh runs only on that first insert.
        if (dataMap.get(deviceId) == null) {
            dataMap.put(deviceId, deviceData);
            DeviceControlUtils.refreshControlTypeSupported(deviceData);
        }
    }

    /**
     * remove data from buffer
     */
    public static void removeDeviceData(String deviceId) {
        dataMap.remove(deviceId);
        latestLogData.remove(deviceId);
    }

    /**
     * Read all data from buffer
     */
    public static List<DeviceData> getAll() {
        // Returns a new list, so callers can modify it without touching the buffer.
        return new ArrayList<DeviceData>(dataMap.values());
    }

    public static  Map<String,String> getLatestLogData(String deviceId){
        return latestLogData.get(deviceId);
    }

    public static void saveLatestLogData(String deviceId,Map upsData){
        // Stores a copy, so later edits to the caller's map don't change the saved values.
        latestLogData.put(deviceId,new HashMap<>(upsData));
    }

    public static void clearAll() {
        dataMap.clear();
        latestLogData.clear();
    }
}
