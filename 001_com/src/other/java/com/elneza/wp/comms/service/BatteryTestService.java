/*
 * Queues a battery test or a test cancellation for a UPS device held in DataBuffer.
 * executeBatteryTest rejects unknown, disconnected or skipped devices, and devices not ready for a
 * new test, before delegating. addTestCommandToQueue picks a protocol converter by connection type
 * and hands the resulting set commands to the device's polling client. It then records the
 * test-till-low state in the device's BatteryTestData. One eagerly created instance is shared
 * through getInstance.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.util.BooleanUtil;

import com.elneza.wp.bean.model.BatteryTestData;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.TestTillLowActionStatus;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryTestService {

    private static final Logger log = LoggerFactory.getLogger(BatteryTestService.class);

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static BatteryTestService instance = new BatteryTestService();

    private BatteryTestService() {

    }

    public static BatteryTestService getInstance() {
        return instance;
    }

    /**
     * Control device for test operation
     *
     * @param type       Test Type
     * @param testAction Test Action (Test, cancel)
     * @param duration   Test Duration
     * @param deviceId   Device Id
     * @param jobId      jobId
     * @param jobLogId   joblogid
     * @param skip       skip
     */
    public boolean executeBatteryTest(
            Integer type,
            Integer testAction,
            Integer duration,
            String deviceId,
            String jobId,
            String jobLogId,
            Boolean skip) {

        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }

        if (!deviceData.isConnected()) {
            return false;
        }

        // If skip flag is true then skip the job scheduled
        if (BooleanUtil.isTrue(skip)) {
            // A skipped job returns false like a failure, so callers cannot tell the two apart by
            // the result.
            return false;
        }

        // A cancel is not gated by canDoTestNow, so a running test can still be stopped when a new
        // one could not start.
        if (testAction != TestAction.CancelTest.getId() && !DeviceControlUtils.canDoTestNow(deviceData)) {
            return false;
        }

        return addTestCommandToQueue(deviceId, testAction, duration);
    }

    /**
     * Returns true once commands reach the client. It returns false when there is no client, the
     * connection type is unhandled, or the serial path refuses.
     */
    private boolean addTestCommandToQueue(String deviceId, Integer testAction, Integer testDuration) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);

        // The polling client is looked up by the device's asset record rather than by the device
        // id.
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());

        if (client == null) {
            return false;
        }

        // Serial and usbSerial share the Q-protocol converter, and shutSerial and hid share the
        // HID converter.
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:

                Map<CommandID, String> setCommands = QSetCommandUtils.convertTestCommand(testAction, testDuration);

                // Only the serial path checks for an empty command map, which is reported as not
                // supported. HID and Modbus hand their converted commands on without that check.
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                } else {
                    return false;
                }

                break;
            case shutSerial:
            case hid:

                // HID conversion takes only the action; testDuration is not passed on this path.
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertTestCommand(testAction);

                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;

            case modbusSerial:

                // Modbus RTU commands also depend on the device's protocol id, so the same action
                // can map to different registers per protocol.
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertRtuTestCommand(testAction,
                        testDuration, deviceData.getAssetDeviceDao().getProtocolId());

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }

                break;

            default:
                // Unhandled connection types queue nothing and leave the test-till-low status
                // untouched.
                return false;
        }

        // Maintain status required for test-till-low
        if (testAction == TestAction.TestTillLow.getId()) {
            // Test-till-low command sent, reset the recorded duration
            BatteryTestData batteryTestData = deviceData.getBatteryTestData();
            // Status is updated as soon as the command is queued, not when the device confirms it.
            batteryTestData.setBatTestTillLowDuration(null);
            batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowCommandSent.getId());
        } else if (testAction == TestAction.CancelTest.getId()) {
            // A cancel returns the test-till-low tracking to None, whatever state it was in.
            deviceData.getBatteryTestData().setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
        }

        return true;
    }
}
