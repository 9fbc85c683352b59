/*
 * Runs a battery test action on a device and records the outcome. executeTestAction checks the
 * cached device state in a fixed order and sends the command only if every check passes. It then
 * publishes a TestActionLogDao holding the result code. sendTestCommand encodes the action for the
 * device's connection type and hands it to the matching polling client from PollingClientManager.
 * It then updates the cached test-till-low status, and a false return from it is logged as an
 * unsupported command.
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
import com.elneza.wp.comms.cache.DeviceDataCache;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ListPollingClient;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.spec.hid.command.HidCommandCodec;
import com.elneza.wp.comms.spec.modbus.command.ModbusRegisterEncoder;
import com.elneza.wp.comms.spec.qprotocol.command.QProtocolEncoder;
import com.elneza.wp.comms.util.DeviceSupportChecker;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class BatteryTestService {

    /**
     * type, scheduleId and scheduleLogId are only copied into the log. A null skipScheduleTest
     * counts as false, because BooleanUtil.isTrue is false for null.
     */
    public void executeTestAction(Integer type, Integer testAction, Integer testDuration, String deviceId, String scheduleId, String scheduleLogId, Boolean skipScheduleTest) {
        final TestActionLogDao testActionLog = new TestActionLogDao();
        testActionLog.setType(type);
        testActionLog.setDeviceId(deviceId);
        testActionLog.setJobId(scheduleId);
        testActionLog.setTestAction(testAction);
        testActionLog.setTestDuration(testDuration);
        testActionLog.setJobLogId(scheduleLogId);

        // The checks below stop at the first match, so their order decides the result code. For
        // example, a disconnected device is reported as communication lost even when
        // skipScheduleTest is true, and no command is sent unless every earlier check passed.
        final DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        // If the device is non existent
        if (null == deviceData) {
            testActionLog.setResultCode(ResultCode.DEVICE_NOT_EXIST.getCode());
            testActionLog.setResultMessage(ResultCode.DEVICE_NOT_EXIST.getMessage());
        } else if (!deviceData.isConnected()) { // If device is not online
            testActionLog.setResultCode(ResultCode.DEVICE_COMMUNICATION_LOST.getCode());
            testActionLog.setResultMessage(ResultCode.DEVICE_COMMUNICATION_LOST.getMessage());
        } else if (BooleanUtil.isTrue(skipScheduleTest)) { // If the scheduled test should be skipped
            testActionLog.setResultCode(ResultCode.SKIP_SCHEDULE_TEST.getCode());
            testActionLog.setResultMessage(ResultCode.SKIP_SCHEDULE_TEST.getMessage());
        } else if (testAction != TestAction.CancelTest.getId() && !DeviceSupportChecker.canCarryOutTest(deviceData)) { // If the device cannot carry out a test now
            testActionLog.setResultCode(ResultCode.DEVICE_CANNOT_CARRY_OUT_TEST_NOW.getCode());
            testActionLog.setResultMessage(ResultCode.DEVICE_CANNOT_CARRY_OUT_TEST_NOW.getMessage());
        } else if (sendTestCommand(deviceId, testAction, testDuration)) {  // Send a Test Command
            testActionLog.setResultCode(ResultCode.SUCCESS.getCode());
            testActionLog.setResultMessage(ResultCode.SUCCESS.getMessage());
        } else {
            testActionLog.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
            testActionLog.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
        }

        // This is reached on every branch, so each call produces exactly one published log,
        // success or not.
        SpringUtil.getApplicationContext().publishEvent(testActionLog);
    }


    /**
     * Sending test commands
     */
    private boolean sendTestCommand(String deviceId, Integer testAction, Integer testDuration) {
        // The cache is read again here. Along the path from executeTestAction, the device was
        // already found and seen as connected just before this call.
        final DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // Connection types not listed below fall to default and return false, which the caller
        // logs as CMD_NOT_SUPPORTED.
        switch (ConnectionType.fromId(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                Map param = QProtocolEncoder.encode(testAction, testDuration);
                // The serial path fails when the encoder returns an empty map for the action or
                // when the client is of another class. In either case, no test state is changed.
                if (client instanceof SerialPollingClient && MapUtil.isNotEmpty(param)) {
                    ((SerialPollingClient) client).applyParams(deviceData, param);
                } else {
                    return false;
                }
                break;
            case hid:
            case shutSerial:
                final Map commands = HidCommandCodec.encode(testAction);
                // Unlike the serial case, a client of another class is passed over and the method
                // still goes on to return true.
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).sendCommands(commands);
                }
                break;
            case modbusTcp:
                List registerConfigList = ModbusRegisterEncoder.encode(testAction, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusTcpPollingClient) {
                    ((ModbusTcpPollingClient) client).sendRegisters(registerConfigList, deviceId);
                    ((ModbusTcpPollingClient) client).configure(deviceId, 20, 3);
                }
                break;
            case modbusSerial:
                // Unlike the modbusTcp encoding, the modbusSerial encoding also takes
                // testDuration.
                registerConfigList = ModbusRegisterEncoder.encode(testAction, testDuration, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ListPollingClient) {
                    ((ListPollingClient) client).sendRegisters(registerConfigList);
                }
                break;
            default:
                return false;
        }
        // This runs only after a case has broken out of the switch. For a test-till-low, the old
        // till-low duration is cleared and the status is set to command sent. A cancel resets the
        // status to None, and other actions leave the test data alone.
        if (testAction == TestAction.TestTillLow.getId()) {
            BatteryTestData batteryTestData = deviceData.getBatteryTestData();
            batteryTestData.setBatTestTillLowDuration(null);
            batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowCommandSent.getId());
        } else if (testAction == TestAction.CancelTest.getId()) {
            deviceData.getBatteryTestData().setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
        }
        return true;
    }
}
