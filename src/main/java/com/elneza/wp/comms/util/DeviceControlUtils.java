/*
 * Works out which battery tests and shutdown a UPS supports and records them as flags on its
 * ControlSupported. It also answers questions about those flags for a device id held in
 * DataBuffer. refreshControlTypeSupported sets the flags from the battery chemistry, the
 * connection type, the line type and the realtime test status. It is called from DataUtils when
 * protocolId changes. The query methods only read the flags it left, while canDoTestNow checks the
 * live connection and work mode instead.
 */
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
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.DataHandler;

public class DeviceControlUtils {

	private DeviceControlUtils() {

	}

	/**
	 * Changes the device's ControlSupported in place; for any device type other than UPS the flags
	 * are left as they were.
	 */
	public static void refreshControlTypeSupported(DeviceData deviceData) {
		AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
		if (assetDeviceDao.getDeviceType() != DeviceType.UPS.getId() ) {
			return;
		}
		ControlSupported controlSupported = deviceData.getControlSupported();
		int lineType = DataHandler.getLineType(deviceData);
		String batteryType = deviceData.getRealtime().get(DataTag.batteryChemistryType.name());
		// lithium battery bypass
		if (ObjectUtil.isNotEmpty(batteryType) && batteryType.equals(String.valueOf(BatteryChemistryType.LITHIUM.getId())) ) {
			
			controlSupported.setSupportDeepTest(false);
			controlSupported.setSupportTestDuration(false);
			controlSupported.setSupportQuickTest(false);
		}else {
			switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
			case serial:
			case usbSerial:

				controlSupported.setSupportQuickTest(true);
				// On serial links, deep and timed tests need a line type equal to 2, and a quick
				// test is always offered.
				if (lineType == 2) {
					controlSupported.setSupportDeepTest(true);
					controlSupported.setSupportTestDuration(true);
				} else {
					controlSupported.setSupportDeepTest(false);
					controlSupported.setSupportTestDuration(false);
				}

				break;

			case hid:
			case shutSerial: {
				// Over HID and shut links, a quick test is offered only when realtime data reports
				// a test status. A deep test also needs line type 2, and a timed test is never
				// offered.
				String testStatus = deviceData.getRealtime().get(DataTag.testStatus.name());
				if (testStatus != null) {
					controlSupported.setSupportQuickTest(true);
				} else {
					controlSupported.setSupportQuickTest(false);
				}
				controlSupported.setSupportTestDuration(false);
				if (lineType == 2 && testStatus != null) {
					controlSupported.setSupportDeepTest(true);
				} else {
					controlSupported.setSupportDeepTest(false);
				}
			}
				break;
			case modbusSerial:
			case modbusTcp:
				controlSupported.setSupportQuickTest(true);
				controlSupported.setSupportDeepTest(true);
				controlSupported.setSupportTestDuration(false);
				break;

			default:

				controlSupported.setSupportQuickTest(false);
				controlSupported.setSupportDeepTest(false);
				controlSupported.setSupportTestDuration(false);
				controlSupported.setSupportShutdown(false);
				break;
			}
		}
		
		// Shutdown support depends only on the connection type, including for lithium batteries,
		// and it is set after the test flags.
		switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
		case serial:
		case usbSerial:
		case hid:
		case shutSerial:
		case modbusSerial:
		case modbusTcp:
			controlSupported.setSupportShutdown(true);
			break;
		default:

			controlSupported.setSupportShutdown(false);
			break;

		}
	}

	/**
	 * is support A test
	 * 
	 * @param deviceId
	 * @param testAction
	 * @return
	 */
	public static boolean isTestTypeSupported(String deviceId, int testAction) {

		DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
		if (deviceData == null) {
			// A device that is not in DataBuffer is reported as not existing, instead of returning
			// false.
			throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
		}
		ControlSupported controlSupported = deviceData.getControlSupported();
		// Reads the flags set by refreshControlTypeSupported. Cancel is always allowed and any
		// unrecognised action id is reported as unsupported.
		if (testAction == TestAction.QuickTest.getId()) {
			return controlSupported.getSupportQuickTest();
		} else if (testAction == TestAction.TestTillLow.getId()) {
			return controlSupported.getSupportDeepTest();
		} else if (testAction == TestAction.TestSpecificTime.getId()) {
			return controlSupported.getSupportTestDuration();
		} else if (testAction == TestAction.CancelTest.getId()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Even device support test, but can't do it at current state.This function will
	 * check whether do_test command can be executed immediately
	 * 
	 * @param deviceData
	 * @return
	 */
	public static boolean canDoTestNow(DeviceData deviceData) {

		Integer mode = DataUtils.getMode(deviceData);
		// A test can start now only if the device is connected, has a mode reading, and that mode
		// is one of those listed below.
		if(deviceData.isConnected() && !ObjectUtil.isEmpty(mode)) {
			switch (WorkMode.idOf(mode)) {
			case LineMode:
			case ConverterMode:
			case ECOMode:
			case BoostMode:
			case BuckMode:
			case ESSMode:
			case ECOPlusMode:
				return true;
			default:
				return false;
			}
		}
		return false;


	}

	/**
	 * is shutdown supported
	 * 
	 * @param deviceId
	 * @return
	 */
	public static boolean isShutdownSupported(String deviceId) {

		DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
		if (deviceData == null) {
			throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
		}
		ControlSupported controlSupported = deviceData.getControlSupported();

		return controlSupported.getSupportShutdown();

	}
}
