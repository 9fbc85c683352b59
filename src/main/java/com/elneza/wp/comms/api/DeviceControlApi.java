package com.elneza.wp.comms.api;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.model.UpsParaItem;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Control operations for devices identified by deviceId: parameters, battery tests and shutdowns.
 * In the implementation, the scheduled battery test treats the passed set as devices to flag as
 * skipped.
 */
public interface DeviceControlApi {
    
    /**
     * Get control param of device that distinguish by deviceId
     *
     * @param deviceId is the unique id of device which param needs to query
     * @return control parameters of the device
     */
    List<UpsParaItem> getDeviceControlParameters(String deviceId);
    
    /**
     * Values are keyed by a String; each value is a list of rows, and each row is a list of
     * parameter items.
     */
    Map<String, List<List<UpsParaItem>>> getDeviceTableControlParameters(String deviceId);
    
    /**
     * Check control parameters
     *
     * @param supportedParameters parameters that the device supports
     * @param setValueMap parameters that the user wants to set
     * @param invalidParams parameters that are invalid
     * @return true/false, true: success
     */
    boolean checkControlParameters(List<UpsParaItem> supportedParameters, Map<String, String> setValueMap,
                                   List<String> invalidParams);
    
    /**
     * set device control parameter by deviceId.
     *
     * @param deviceId is the unique id of device for setting param
     * @param setValueMap setValueMap
     */
    void setControlParameters(String deviceId, Map<String, String> setValueMap) throws IOException;
    
    /**
     * Execute Schedule Battery Test
     *
     * @param dao job configuration
     * @param taskId task id
     * @param runningDevices devices that are being tested
     */
    void executeScheduleBatteryTest(ScheduleBatteryTestDao dao, String taskId, Set<String> runningDevices);
    
    /**
     * Execute Battery Test
     *
     * @param batteryTestDto Battery Test Request
     */
    void executeBatteryTest(BatteryTestDto batteryTestDto);
    
    /**
     * Execute Schedule Shutdown
     *
     * @param dao job config
     * @param normalDeviceIds devices that can be sent command(except ups in shutting down), Common DevicePool->key
     * @param shutdownDelayTimeMap shutdown delay time map
     * @param jobFlag job flag
     */
    void executeScheduleShutdown(ScheduleShutdownDao dao, List<String> normalDeviceIds,
                                 Map<String, Integer> shutdownDelayTimeMap, String jobFlag);
    
    /**
     * Execute Shutdown when ac fail
     *
     * @param deviceId device
     * @param shutdownDelay shutdownDelay
     * @return shutdown log dao
     */
    DeviceShutdownActionLogDao executeAcFailShutdown(String deviceId, int shutdownDelay);
    
    /**
     * check if set command command queue is empty
     *
     * @param deviceId deviceId
     * @return true/false, true: empty
     */
    boolean isSettingCommandQueueEmpty(String deviceId);
}
