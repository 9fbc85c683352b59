package com.elneza.wp.comms.util;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.ControlSupported;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.BatteryChemistryType;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.DataHandler;

/**
 * device control related methods
 *
 * 设备控制相关的静态方法
 */
public class DeviceControlUtils {

    /**
     * Private Constructor
     * 私有构造
     */
    private DeviceControlUtils() {
    }

    /**
     * refresh device supported test type
     *
     * 刷新设备支持的测试类型
     *
     * @param deviceData device data 设备数据
     */
    public static void refreshControlTypeSupported(DeviceData deviceData) {
        // Only UPS devices get their flags refreshed here; any other device type keeps whatever
        // ControlSupported flags it already had.
        AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
        if (assetDeviceDao.getDeviceType() != DeviceType.UPS.getId()) {
            return;
        }

        ControlSupported controlSupported = deviceData.getControlSupported();
        int lineType = DataHandler.getLineType(deviceData);

        // The realtime value must be a String for this cast to succeed. It is compared with the
        // text form of the LITHIUM id, so an absent or empty value falls through to the
        // connection-type rules.
        String batteryType = (String) deviceData.getRealtime().get(DataTag.batteryChemistryType.name());

        //deep test & test duration & quick test is disabled when battery type is lithium
        if (ObjectUtil.isNotEmpty(batteryType) && batteryType.equals(String.valueOf(BatteryChemistryType.LITHIUM.getId()))) {
            // This branch leaves the shutdown flag alone; the switch after this if/else always
            // sets it.
            controlSupported.setSupportDeepTest(false);
            controlSupported.setSupportTestDuration(false);
            controlSupported.setSupportQuickTest(false);
        } else {
            // A device may support quick test only, or support both quick and deep test,
            // or support quick, deep, and custom duration, depending on its connection type.
            switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
                case serial:
                case usbSerial:
                    // Always supports quick
                    controlSupported.setSupportQuickTest(true);
                    // Line type is read from the device even when the battery is lithium, but it
                    // only matters for serial, USB serial, HID and shut serial connections.
                    if (lineType == 2) {
                        // Only line type 2 supports deep and custom duration
                        controlSupported.setSupportDeepTest(true);
                        controlSupported.setSupportTestDuration(true);
                    } else {
                        controlSupported.setSupportDeepTest(false);
                        controlSupported.setSupportTestDuration(false);
                    }
                    break;
                case hid:
                case shutSerial:
                    controlSupported.setSupportQuickTest(true);
                    // These connection types have no support for custom duration
                    controlSupported.setSupportTestDuration(false);
                    if (lineType == 2) {
                        controlSupported.setSupportDeepTest(true);
                    } else {
                        controlSupported.setSupportDeepTest(false);
                    }
                    break;
                case modbusTcp:
                case modbusSerial:
                    // Always supports both quick and deep test
                    controlSupported.setSupportQuickTest(true);
                    controlSupported.setSupportDeepTest(true);
                    // Modbus connection types have no support for custom duration
                    controlSupported.setSupportTestDuration(false);
                    break;
                default:
                    controlSupported.setSupportQuickTest(false);
                    controlSupported.setSupportDeepTest(false);
                    controlSupported.setSupportTestDuration(false);
                    // Unknown connection types clear every test flag. The shutdown switch below
                    // also gives them false.
                    controlSupported.setSupportShutdown(false);
                    break;
            }
        }
        // shutdown support is determined by connection type only
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
            case serial:
            case usbSerial:
            case hid:
            case modbusTcp:
            case modbusSerial:
            case shutSerial:
                controlSupported.setSupportShutdown(true);
                break;
            default:
                controlSupported.setSupportShutdown(false);
                break;
        }
    }

    /**
     * check whether this resonse is support
     *
     * 这个对应的测试类型是否支持
     *
     * @param deviceId device id 设备id
     * @param testAction test action 测试类型
     * @return true when the test type is supported
     */
    public static boolean isTestTypeSupported(String deviceId, int testAction) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        // If the device is not in the buffer, every action is rejected, including cancel.
        if (null == deviceData) {
            return false;
        } else {
            ControlSupported controlSupported = deviceData.getControlSupported();
            // These flags are only as current as the last refreshControlTypeSupported call for
            // this device.
            if (testAction == TestAction.QuickTest.getId()) {
                return controlSupported.getSupportQuickTest();
            } else if (testAction == TestAction.TestTillLow.getId()) {
                return controlSupported.getSupportDeepTest();
            } else if (testAction == TestAction.TestSpecificTime.getId()) {
                return controlSupported.getSupportTestDuration();
            } else {
                // Cancel is always allowed for a buffered device; any unrecognised action id is
                // rejected.
                return testAction == TestAction.CancelTest.getId();
            }
        }
    }

    /**
     * check whether the device can support to do battery test now
     *
     * 查看这个设备现在是否支持做电池测试
     *
     * @param deviceData device data 设备数据
     * @return true when a battery test can be started now
     */
    public static boolean canDoTestNow(DeviceData deviceData) {
        Integer mode = DataUtils.getMode(deviceData);
        // Both a connection and a mode reading are required, so a disconnected device's last known
        // mode never permits a test.
        if (!deviceData.isConnected() || ObjectUtil.isEmpty(mode)) {
            return false;
        }

        // This list is the normal-output list from ModeUtils without BatteryMode and
        // BatteryTestMode. A test cannot start while the unit is on battery or is already testing.
        switch (WorkMode.idOf(mode)) {
            case LineMode:
            case ConverterMode:
            case ECOMode:
            case BoostMode:
            case BuckMode:
            case ECOPlusMode:
            case ESSMode:
                return true;
            default:
                return false;
        }
    }


    /**
     * If the Device support shutdown
     *
     * 这个设备是否支持关机
     *
     * @param deviceId device Id 设备id
     * @return boolean
     */
    public static boolean isShutdownSupported(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        // If the device is not in the buffer, shutdown is reported as unsupported.
        if (null == deviceData) {
            return false;
        }
        ControlSupported controlSupported = deviceData.getControlSupported();
        return controlSupported.getSupportShutdown();
    }
}
