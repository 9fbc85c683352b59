/*
 * Exposes UPS control operations by delegating to three injected services: control parameters,
 * battery tests and shutdowns. Parameter reads, validation and writes go to
 * ControlParameterService. Immediate and scheduled battery tests share one executeTestAction call,
 * which differs only by its leading mode argument and the job and task ids. Shutdown scheduling
 * and per-device shutdown go to ShutdownService.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.comms.service.BatteryTestService;
import com.elneza.wp.comms.service.ControlParameterService;
import com.elneza.wp.comms.service.ShutdownService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * DeviceControlApiImpl.
 */
@Component
@AllArgsConstructor
public class DeviceControlApiImpl implements DeviceControlApi {

  private final ControlParameterService controlParameterService;

  /**
   * Holds the BatteryTestService, although the field is named as a manager.
   */
  private final BatteryTestService batteryTestManager;

  private final ShutdownService shutdownService;

  /**
   * getControlParameters.
   *
   * @param deviceId deviceId
   * @return List
   */
  @Override
  public List<UpsParaItem> getControlParameters(String deviceId) {

    return controlParameterService.getDeviceControlParameters(deviceId);
  }

  /**
   * getParameterGroups.
   *
   * @param deviceId deviceId
   * @return Map
   */
  @Override
  public Map<String, List<List<UpsParaItem>>> getParameterGroups(String deviceId) {

    return controlParameterService.getTableParameters(deviceId);
  }

  /**
   * validateParameters.
   *
   * @param supportedParameters supportedParameters
   * @param setValueMap         setValueMap
   * @param invalidParams       invalidParams
   * @return boolean
   */
  @Override
  public boolean validateParameters(List<UpsParaItem> supportedParameters,
      Map<String, String> setValueMap, List<String> invalidParams) {
    return controlParameterService.validateSetParams(supportedParameters,
        setValueMap, invalidParams);
  }

  /**
   * setControlParameters.
   *
   * @param deviceId    deviceId
   * @param setValueMap setValueMap
   * @throws IOException IOException
   */
  @Override
  public void setControlParameters(String deviceId, Map<String, String> setValueMap) throws IOException {
    controlParameterService.setControlParameters(deviceId, setValueMap);
  }

  @Override
  public void startBatteryTest(BatteryTestDto batteryTestDto) {

    // Immediate test: mode 1 with null job and task ids and the skip flag false.
    batteryTestManager.executeTestAction(1,
        batteryTestDto.getTestAction(), batteryTestDto.getTestDuration(), batteryTestDto.getDeviceId(),
        null, null, false);
  }

  @Override
  public void scheduleBatteryTests(ScheduleBatteryTestDao dao, String taskId, Set<String> skipDevices) {

    // Mode 2 is run once for each device in the schedule. A device is not dropped from the loop
    // when it is in skipDevices; only its skip flag is set to true.
    for (String deviceId : dao.getDeviceIds()) {
      batteryTestManager.executeTestAction(2, dao.getTestAction(), dao.getTestDuration(),
          deviceId, dao.getJobId(), taskId, skipDevices.contains(deviceId));
    }
  }

  @Override
  public void scheduleShutdown(ScheduleShutdownDao dao, List<String> normalDeviceIds,
      Map<String, Integer> shutdownDelayTimeMap, String taskId) {

    shutdownService.scheduleShutdown(dao, normalDeviceIds, shutdownDelayTimeMap, taskId);
  }

  @Override
  public DeviceShutdownActionLogDao getShutdownActionLog(String deviceId, int shutdownDelay) {

    // Returns the log entry that ShutdownService.shutdownDevice produces for the device and delay.
    return shutdownService.shutdownDevice(deviceId, shutdownDelay);
  }

  @Override
  public boolean isControlSupported(String deviceId) {

    // The result is whether the device's setting queue is empty, as reported by the service.
    return controlParameterService.isSettingQueueEmpty(deviceId);
  }

}
