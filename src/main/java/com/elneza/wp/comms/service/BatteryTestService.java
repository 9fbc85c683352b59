/*
 * Turns a battery test request into a queued device command and always reports the outcome as a
 * published TestActionLogDao event. executeBatteryTest checks the buffered device data in a fixed
 * order and records the first failing condition as the result code. Only when all checks pass does
 * addTestCommandToQueue translate the test action into the command format of the device's
 * connection type and hand it to that device's polling client. For test-till-low and cancel
 * requests, it also updates the battery test state kept on the same DeviceData.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.TestActionLogDao;
import com.elneza.wp.bean.model.BatteryTestData;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.TestTillLowActionStatus;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.util.HidSetCommandUtils;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.util.ModbusSetCommandUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.util.QSetCommandUtils;
import com.elneza.wp.comms.util.DeviceControlUtils;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * service for executing battery test
 */
@Slf4j
@Service
public class BatteryTestService {

  /**
   * execute battery test and publish the resulting test action log
   */
  public void executeBatteryTest(Integer type, Integer testAction, Integer duration, String deviceId, String jobId,
                                 String jobLogId, Boolean skip) {
    // The request fields are copied first, so the published log carries them for every outcome,
    // including the error ones.
    TestActionLogDao testActionLogDao = new TestActionLogDao();
    testActionLogDao.setType(type);
    testActionLogDao.setDeviceId(deviceId);
    testActionLogDao.setJobId(jobId);
    testActionLogDao.setTestAction(testAction);
    testActionLogDao.setTestDuration(duration);
    testActionLogDao.setJobLogId(jobLogId);

    // The order of the checks decides the result: missing device, then lost connection, then the
    // skip flag, then test-now eligibility; for example, a disconnected device with skip true is
    // logged as communication lost, not as a skipped test.
    DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
    if (deviceData == null) {
      testActionLogDao.setResultCode(ResultCode.DEVICE_NOT_EXIST.getCode());
      testActionLogDao.setResultMessage(ResultCode.DEVICE_NOT_EXIST.getMessage());
    } else if (!deviceData.isConnected()) {
      testActionLogDao.setResultCode(ResultCode.DEVICE_COMMUNICATION_LOST.getCode());
      testActionLogDao.setResultMessage(ResultCode.DEVICE_COMMUNICATION_LOST.getMessage());
    } else if (BooleanUtil.isTrue(skip)) {
      testActionLogDao.setResultCode(ResultCode.SKIP_SCHEDULE_TEST.getCode());
      testActionLogDao.setResultMessage(ResultCode.SKIP_SCHEDULE_TEST.getMessage());
    } else if (testAction != TestAction.CancelTest.getId() && !DeviceControlUtils.canDoTestNow(deviceData)) {
      // cancelling a test is not restricted by whether a test can be done now
      testActionLogDao.setResultCode(ResultCode.DEVICE_CANNOT_CARRY_OUT_TEST_NOW.getCode());
      testActionLogDao.setResultMessage(ResultCode.DEVICE_CANNOT_CARRY_OUT_TEST_NOW.getMessage());
    } else if (addTestCommandToQueue(deviceId, testAction, duration)) {
      testActionLogDao.setResultCode(ResultCode.SUCCESS.getCode());
      testActionLogDao.setResultMessage(ResultCode.SUCCESS.getMessage());
    } else {
      testActionLogDao.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
      testActionLogDao.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
    }

    // The event is published on every path, so each call produces exactly one log event.
    SpringUtil.getApplicationContext().publishEvent(testActionLogDao);
  }

  /**
   * add test command to command queue
   *
   * @return false if no client exists or the connection type is not supported
   */
  private boolean addTestCommandToQueue(String deviceId, Integer testAction,
                                        Integer testDuration) {
    // The device data is read from the buffer again instead of being passed in; the only caller
    // reaches this point after finding the device present and connected.
    DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
    Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
    if (client == null) {
      return false;
    }

    // Arrow cases do not fall through; each branch queues only when the client is the
    // polling-client class that matches its connection type, and any type not listed returns false
    // before the state update below.
    switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
      case serial, usbSerial -> {
        Map<CommandID, String> setCommands =
            QSetCommandUtils.convertTestCommand(testAction, testDuration);
        // When the conversion yields an empty map, nothing is queued for this action on
        // Q-protocol devices, and the action is reported as not supported.
        if (client instanceof SerialPollingClient && MapUtil.isNotEmpty(setCommands)) {
          ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
        } else {
          return false;
        }
      }
      case hid, shutSerial -> {
        // The HID conversion takes only the action, so the duration is not passed on for hid or
        // shutSerial devices.
        Map<HidDataCommand, String> hidSetCommands =
            HidSetCommandUtils.convertTestCommand(testAction);
        if (client instanceof HidPollingClient) {

          ((HidPollingClient) client).addSettingCommand(hidSetCommands);
        }
      }
      case modbusTcp -> {
        // Modbus commands depend on the stored protocol id; the TCP variant gets no duration,
        // while the RTU one below does, and only the TCP client also has its polling accelerated
        // for this device after queuing.
        List<ModbusCommand> modbusTcpSetCommands =
            ModbusSetCommandUtils.convertTestCommand(testAction, deviceData.getAssetDeviceDao().getProtocolId());
        if (client instanceof ModbusTcpPollingClient) {
          ((ModbusTcpPollingClient) client).addSettingCommand(modbusTcpSetCommands, deviceId);
          // accelerate modbus tcp polling
          ((ModbusTcpPollingClient) client).setPollingAccelerate(deviceId, 20, 3);
        }
      }
      case modbusSerial -> {
        List<ModbusCommand> modbusRtuSetCommands =
            ModbusSetCommandUtils.convertRtuTestCommand(testAction, testDuration, deviceData.getAssetDeviceDao().getProtocolId());
        if (client instanceof ModbusRtuPollingClient) {
          ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
        }
      }
      default -> {
        return false;
      }
    }

    // The state is updated only after a supported branch has run: starting test-till-low clears
    // any earlier measured duration and marks the command as sent, a cancel returns the status to
    // None, and other actions leave it untouched.
    if (testAction == TestAction.TestTillLow.getId()) {
      BatteryTestData batteryTestData = deviceData.getBatteryTestData();
      // reset testTillLowDuration
      batteryTestData.setBatTestTillLowDuration(null);
      batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowCommandSent.getId());
    } else if (testAction == TestAction.CancelTest.getId()) {
      deviceData.getBatteryTestData().setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
    }
    return true;
  }
}
