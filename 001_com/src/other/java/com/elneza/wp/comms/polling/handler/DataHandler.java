/*
 * Turns each poll of a UPS into derived status values and alarms. The setters setMode and
 * setTestStatus store a reading and raise or clear the matching alarms through EventHandler. At
 * the end of each cycle, onOnePollingCompleted computes the overall status, battery, charging,
 * outlet and load values, advances the test-till-low timer and refreshes control support. All of
 * these methods share the DeviceData realtime, config and setting maps and its active alarm list.
 * Alarms set by the setters during a cycle therefore feed the status worked out at its end.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.BatteryTestData;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.AbmStatus;
import com.elneza.wp.common.core.constant.ups.BatteryStatus;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventLevel;
import com.elneza.wp.common.core.constant.ups.OutletStatus;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.TestTillLowActionStatus;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CalculateUtils;
import com.elneza.wp.comms.spec.qprotocol.Protocol;
import com.elneza.wp.comms.spec.qprotocol.QProtocolProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.util.DataUtils;
import com.elneza.wp.comms.util.DeviceControlUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataHandler {
	private static final Logger log = LoggerFactory.getLogger(DataHandler.class);

	/**
	 * Public and mutable. When true, checkBatteryCapacity skips estimating capacity from battery
	 * voltage.
	 */
	public static boolean supportBL = false;

	/**
	 * Only static methods, so no instances are created.
	 */
	private DataHandler() {
	}

	/**
	 * Private and never reassigned here, so it stays true and setModel stores any non-empty real
	 * model as given.
	 */
	private static boolean showRealModel = true;

	/**
	 * Only the listed protocol ids return true; a null id returns false before the switch would
	 * unbox it.
	 */
	public static boolean isSupportRatingFreqSet(DeviceData deviceData) {
		if (ObjectUtils.isEmpty(deviceData.getAssetDeviceDao().getProtocolId()))
			return false;

		switch (deviceData.getAssetDeviceDao().getProtocolId()) {
		case 32:
		case 257:
		case 33:
		case 255:
		case 256:
		case 19:
		case 15:
		case 12:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The mode is saved before any alarm logic. A null mode is therefore stored and then throws
	 * NullPointerException when unboxed on the next lines.
	 */
	public static void setMode(Integer mode, DeviceData deviceData) {
		DataUtils.saveData(DataTag.mode, mode, deviceData);
		Protocol protocol;
		int value = mode;
		Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();
		protocol = QProtocolProvider.getProtocol(protocolId);

		Integer connectType = deviceData.getAssetDeviceDao().getConnectType();
		// Because && binds tighter than ||, the Q6 requirement applies only to serial and USB
		// serial. HID and shut-serial connections always manage OnBypass, and any other connection
		// type leaves OnBypass untouched.
		if (ObjectUtil.isAllNotEmpty(protocolId, connectType)) {
			int cType = connectType;
			// 如果不是SNMP，则根据工作模式产生旁路的报警
			if (cType == ConnectionType.hid.getId() // HID设备通过查询工作模式来判断，而不是使用HID指令
					|| cType == ConnectionType.shutSerial.getId() || // SHUT
					(cType == ConnectionType.serial.getId() || cType == ConnectionType.usbSerial.getId())
							&& protocol != null && protocol.containsDataCommand(CommandID.Q6)) {
				if (value == WorkMode.BypassMode.getId())
					EventHandler.setAlarm(EventCode.OnBypass, deviceData);
				else
					EventHandler.clearAlarm(EventCode.OnBypass, deviceData);
			}
		}

		// UPSFail follows the mode for any connection type, but only when the protocol has a Q6
		// data command.
		if (protocol != null && protocol.containsDataCommand(CommandID.Q6)) {
			if (value == WorkMode.FaultMode.getId())
				EventHandler.setAlarm(EventCode.UPSFail, deviceData);
			else
				EventHandler.clearAlarm(EventCode.UPSFail, deviceData);
		}

		// Null when no output voltage has been read, in which case only the mode decides
		// OutputOff.
		Float outVolt1 = DataUtils.getFloatData(DataTag.outputVolt1, deviceData.getRealtime());

		// longValue truncates, so a reading of 19.9 becomes 19 and counts as output off, while
		// 20.0 does not.
		if (value == WorkMode.StandbyMode.getId() || mode == WorkMode.ShutdownMode.getId()
				|| outVolt1 != null && outVolt1.longValue() < 20) {
			EventHandler.setAlarm(EventCode.OutputOff, deviceData);
		} else {
			EventHandler.clearAlarm(EventCode.OutputOff, deviceData);
		}

	}

	/**
	 * The value is saved first; a null status then throws on unboxing. Any status other than the
	 * two checked clears both alarms.
	 */
	public static void setTestStatus(Integer testStatus, DeviceData deviceData) {
		DataUtils.saveData(DataTag.testStatus, testStatus, deviceData);

		int value = testStatus;
		if (value == TestStatus.DoneAndError.getId()) {
			EventHandler.setAlarm(EventCode.BatteryTestFail, deviceData);
		} else {
			EventHandler.clearAlarm(EventCode.BatteryTestFail, deviceData);
		}

		if (value == TestStatus.InProgress.getId()) {
			EventHandler.setAlarm(EventCode.BatteryTestInProgress, deviceData);
		} else {
			EventHandler.clearAlarm(EventCode.BatteryTestInProgress, deviceData);
		}
	}

	/**
	 * Precedence is LOW, then FAILURE, then DISCHARGING, then NORMAL. For example, with both
	 * BatteryLow and OnBattery active the saved status is LOW. For the listed protocols
	 * batteryStatus is never written here.
	 */
	private static void setBatteryStatus(DeviceData deviceData) {
		if (ObjectUtils.isEmpty(deviceData.getAssetDeviceDao().getProtocolId()))
			return;

		// 不需要判断报警状态
		switch (deviceData.getAssetDeviceDao().getProtocolId()) {
		case 256:
		case 254:
		case 253:
		case 252:
		case 512:
			return;
		default:
			break;
		}
		List<DeviceEvent> events = deviceData.getActiveAlarms();
		BatteryStatus batteryStatus = BatteryStatus.NORMAL;

		if (EventHandler.containEvent(events, EventCode.BatteryLow)) {
			batteryStatus = BatteryStatus.LOW;

		} else if (EventHandler.containEvent(events, EventCode.BatteryTestFail)) {
			batteryStatus = BatteryStatus.FAILURE;

		} else if (EventHandler.containEvent(events, EventCode.OnBattery)
				|| EventHandler.containEvent(events, EventCode.BatteryTestInProgress)) {
			batteryStatus = BatteryStatus.DISCHARGING;

		}
		DataUtils.saveData(DataTag.batteryStatus, batteryStatus.getId(), deviceData);
	}

	/**
	 * A configured upsType wins. Otherwise the protocol id maps to 1 or 2, and anything else,
	 * including a null id, gives 0.
	 */
	public static int getLineType(DeviceData deviceData) {
		Object lineTypeValue = DataUtils.getData(DataTag.upsType.name(), DataTag.upsType.getDataType(),
				deviceData.getConfig());
		if (ObjectUtil.isNotNull(lineTypeValue))
			return (int) lineTypeValue;

		Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();

		if (protocolId == null)
			return 0;

		switch (protocolId) {
		case 12:
		case 4:
			return 1;
		case 32:
		case 257:
		// Empty case that falls through to the group returning 2.
		case 256:

		case 33:
		case 17:
		case 13:
		case 18:
		case 19:
		case 15:
			return 2;

		default:

		}

		return 0;
	}

	/**
	 * The flag is only ever set, never cleared, so a cycle run while disconnected leaves it as it
	 * was.
	 */
	public static void onOnePollingCompleted(DeviceData deviceData) {
		upsOnePollingCompleted(deviceData);
		// 本次轮询执行完成，置位-第一次轮询是否执行完成的状态
		if (deviceData.isConnected())
			deviceData.setHasCompletedOneCycleQuery(true);
	}

	/**
	 * Status is computed first, then the test-till-low timer, then control support, which may read
	 * the values just saved.
	 */
	public static void upsOnePollingCompleted(DeviceData deviceData) {
		updateUpsStatus(deviceData);
		calculateBatTestTillLowDuration(deviceData);
		DeviceControlUtils.refreshControlTypeSupported(deviceData);
	}

	/**
	 * Status precedence: offline 4, then fault 3, then 2 when any active alarm is at GeneralAlarm
	 * level or above, otherwise 1.
	 */
	private static void updateUpsStatus(DeviceData deviceData) {
		Map<String, String> upsData = deviceData.getRealtime();

		Object modeValue = DataUtils.getData(DataTag.mode.name(), DataTag.mode.getDataType(), upsData);

		/**
		 * 状态: 1 正常; 2 告警(存在一般告警及以上级别的事件); 3 紧急(UPS 发生故障); 4 离线(通讯断开)
		 */
		if (!deviceData.isConnected()) {
			// 此处在线状态为离线
			DataUtils.saveData(DataTag.status, 4, upsData, deviceData);

		} else if (ObjectUtil.isNotEmpty(modeValue) && (int) modeValue == WorkMode.FaultMode.getId()
				|| EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.UPSFail)) {
			// Reached either when a mode is present and equals FaultMode, or when UPSFail is
			// active with no mode at all.
			DataUtils.saveData(DataTag.status, 3, upsData, deviceData);

		} else {
			// Events below GeneralAlarm level do not raise the status, so a list holding only such
			// events still yields 1.
			if (deviceData.getActiveAlarms().size() > 0) {
				boolean hasAlarm = false;
				for (DeviceEvent event : deviceData.getActiveAlarms()) {
					if (event.getLevel() >= EventLevel.GeneralAlarm.getLevel()) {
						hasAlarm = true;
						break;
					}
				}

				if (hasAlarm)
					DataUtils.saveData(DataTag.status, 2, upsData, deviceData);
				else
					DataUtils.saveData(DataTag.status, 1, upsData, deviceData);

			} else {
				DataUtils.saveData(DataTag.status, 1, upsData, deviceData);
			}
		}

		// Derived values are only recomputed while connected; when offline the last derived values
		// stay in the maps.
		if (deviceData.isConnected()) {
			checkLsSupported(deviceData);
			// Reads OnBattery before the lines below update it, so a change to OnBattery this
			// cycle reaches batteryStatus on the next cycle.
			setBatteryStatus(deviceData);

			calculateTotalWattAndVa(deviceData);
			checkChargingStatus(deviceData);
			checkBatteryCapacity(deviceData);

			// OnBattery needs both battery mode and an active ACFail. With no mode reading,
			// OnBattery is left as it was.
			if (ObjectUtil.isNotEmpty(modeValue)) {
				if ((int) modeValue == WorkMode.BatteryMode.getId()
						&& EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.ACFail))
					EventHandler.setAlarm(EventCode.OnBattery, deviceData);
				else
					EventHandler.clearAlarm(EventCode.OnBattery, deviceData);
			}
		}

	}

	/**
	 * Capacity is only estimated for protocol 4 over serial or USB serial, and only when both the
	 * voltage reading and the rating exist.
	 */
	private static void checkBatteryCapacity(DeviceData deviceData) {
		if (supportBL) {
			return;
		}
		// Unboxing a null protocol id throws here. The variable is then reused to hold the
		// connection type.
		int nprotocolID = deviceData.getAssetDeviceDao().getProtocolId();
		if (nprotocolID != 4) {
			return;
		}
		nprotocolID = deviceData.getAssetDeviceDao().getConnectType();
		if (nprotocolID != ConnectionType.serial.getId() && nprotocolID != ConnectionType.usbSerial.getId()) {
			return;
		}
		if (deviceData.getRealtime().get(DataTag.batVoltP.name()) == null
				|| deviceData.getConfig().get(DataTag.ratingBatVolt.name()) == null)
			return;
		String batVoltP = (String) deviceData.getRealtime().get(DataTag.batVoltP.name());
		//会出现batteryVoltP是14.24类似这个格式
		int BatteryVolt = Math.round(Float.parseFloat(batVoltP) * 10);
		int ConfigBattVolt = Integer.parseInt((String) deviceData.getConfig().get(DataTag.ratingBatVolt.name()));
		// The reading is scaled to tenths of a volt ("12.5" becomes 125), and the
		// rating is multiplied by 10 to use the same tenths scale. The reading must be numeric
		// and the rating a whole-number string, or parsing throws.
		int batteryCapacity = GetBatteryReMainCharge(BatteryVolt, ConfigBattVolt * 10);
		DataUtils.saveData(DataTag.batCapacity, batteryCapacity, deviceData);

	}

	/**
	 * Maps a voltage to 0 to 100 between bounds scaled by ConfigBattVolt/120. For example, a
	 * rating of 24 is passed as 240, giving bounds 208 and 260 and a difference of 52. A reading
	 * of 25.0 arrives as 250, so (42*100+26)/52 = 81.
	 */
	private static int GetBatteryReMainCharge(int BatteryVolt, int ConfigBattVolt) {
		int MIN_BAT12_VOLTAGE = 104;
		int MAX_BAT12_VOLTAGE = 130;
		int MIN_BATXX_VOLTAGE = MIN_BAT12_VOLTAGE * ConfigBattVolt / 120;
		int MAX_BATXX_VOLTAGE = MAX_BAT12_VOLTAGE * ConfigBattVolt / 120;
		int DIFF_BATXX_VOLTAGE = MAX_BATXX_VOLTAGE - MIN_BATXX_VOLTAGE;
		int batteryCapacity = 0;

		//batteryCapacity (0~100)
		batteryCapacity = (((BatteryVolt - MIN_BATXX_VOLTAGE) * 100) + (DIFF_BATXX_VOLTAGE / 2)) / DIFF_BATXX_VOLTAGE;

		if (batteryCapacity > 100) {
			batteryCapacity = 100;
		} else if (batteryCapacity < 0) {
			batteryCapacity = 0;
		}

		return batteryCapacity;
	}

	/**
	 * Starts as charging (1) and clears to 0 if any blocking condition holds. A missing mode is
	 * treated as PowerOnMode, which blocks charging. A missing ABM status is treated as OFF, which
	 * does not block it.
	 */
	private static void checkChargingStatus(DeviceData deviceData) {
		int isCharging = 1;
		List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
		Object modeValue = DataUtils.getData(DataTag.mode.name(), DataTag.mode.getDataType(),
				deviceData.getRealtime());
		int mode = ObjectUtil.isNotEmpty(modeValue) ? (int) modeValue : WorkMode.PowerOnMode.getId();

		Object abmValue = DataUtils.getData(DataTag.abmStatus.name(), DataTag.abmStatus.getDataType(),
				deviceData.getRealtime());
		int abmStatus = ObjectUtil.isNotEmpty(abmValue) ? (int) abmValue : AbmStatus.OFF.getId();

		if (EventHandler.containEvent(activeAlarms, EventCode.ACFail)
				|| mode == WorkMode.BatteryMode.getId()
				|| mode == WorkMode.BatteryTestMode.getId()
				|| mode == WorkMode.PowerOnMode.getId()
				|| EventHandler.containEvent(activeAlarms, EventCode.BatNotEngaged)
				|| EventHandler.containEvent(activeAlarms, EventCode.ChgFail)
				|| EventHandler.containEvent(activeAlarms, EventCode.OverCharge)
				|| EventHandler.containEvent(activeAlarms, EventCode.BatReverse)
				|| abmStatus == AbmStatus.DISCHARGING.getId()
				|| abmStatus == AbmStatus.RESTING.getId()) {
			isCharging = 0;
		}

		DataUtils.saveData(DataTag.isCharging, isCharging, deviceData.getRealtime(), deviceData);

	}

	/**
	 * Detection runs only while lsSupported is empty in config, so once 0 or 1 is saved it is
	 * never re-evaluated. If outlet 1 fails the check nothing is saved, and detection repeats
	 * every cycle.
	 */
	private static void checkLsSupported(DeviceData deviceData) {
		Map<String, String> upsData = deviceData.getRealtime();
		Map<String, String> upsConfig = deviceData.getConfig();
		Map<String, String> upsSetting = deviceData.getSetting();
		Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();

		if (!ObjectUtils.isNotEmpty(upsConfig.get(DataTag.lsSupported.name()))) {
			// A configured outlet count of "0" settles the question as unsupported without
			// checking outlet values.
			String sLsNumber = deviceData.getConfig().get(DataTag.lsNumber.name());//如果等于0代表则不支持任何outlet
			if(sLsNumber!=null&&sLsNumber.equals("0")){
				DataUtils.saveData(DataTag.lsSupported, 0, upsConfig, deviceData);
				return;
			}
			// Outlet 2 is only checked once outlet 1 passes, so the saved lsNumber is 1 or 2.
			if (isLsSupported(upsData.get(DataTag.ls1ShutdownDelay.name()), upsData.get(DataTag.ls1Status.name()),
					upsSetting.get(DataTag.ls1AutoRestartDelay.name()), protocolId)) {
				DataUtils.saveData(DataTag.lsSupported, 1, upsConfig, deviceData);
				DataUtils.saveData(DataTag.ls1Support, 1, upsConfig, deviceData);
				int lsNumber = 1;
				if (isLsSupported(upsData.get(DataTag.ls2ShutdownDelay.name()), upsData.get(DataTag.ls2Status.name()),
						upsSetting.get(DataTag.ls2AutoRestartDelay.name()), protocolId)) {
					lsNumber += 1;
					DataUtils.saveData(DataTag.ls2Support, 1, upsConfig, deviceData);
				}
				DataUtils.saveData(DataTag.lsNumber, lsNumber, upsConfig, deviceData);
			}
		}
	}

	/**
	 * Protocols 254 and 512 need only a valid status. All others need all three values present and
	 * in range. Each value must be a numeric string, or parseInt throws NumberFormatException.
	 */
	private static boolean isLsSupported(Object lsShutdownDelay, Object lsStatus, Object lsAutoRestartDelay,
			Integer protocolId) {
		if (ObjectUtils.isNotEmpty(protocolId)
				&& (protocolId == 254 || protocolId == 512)) {
			if (ObjectUtils.isEmpty(lsStatus)
					|| Integer.parseInt((String) lsStatus) < 0
					|| Integer.parseInt((String) lsStatus) == OutletStatus.NOT_SUPPORTED.getId()) {
				return false;
			}
		} else {
			if (ObjectUtils.isEmpty(lsShutdownDelay) || ObjectUtils.isEmpty(lsStatus)
					|| ObjectUtils.isEmpty(lsAutoRestartDelay)) {
				return false;
			} else {
				// A shutdown delay of -1 is accepted, but a negative auto-restart delay or status
				// is rejected.
				if (Integer.parseInt((String) lsShutdownDelay) < -1
						|| Integer.parseInt((String) lsStatus) < 0
						|| Integer.parseInt((String) lsStatus) == OutletStatus.NOT_SUPPORTED.getId()
						|| Integer.parseInt((String) lsAutoRestartDelay) < 0) {
					return false;
				}
			}
		}
		return true;
	}

	// 计算Testing Till Low持续时间
	private static void calculateBatTestTillLowDuration(DeviceData deviceData) {
		// State machine: CommandSent moves to InProgress when the test status first reads
		// InProgress, and the start is stamped. When the status leaves InProgress, an abort resets
		// to None and any other status ends as Done with a duration.
		BatteryTestData testData = deviceData.getBatteryTestData();
		Object testStatusValue = DataUtils.getData(DataTag.testStatus.name(), DataTag.testStatus.getDataType(),
				deviceData.getRealtime());
		// Nothing advances until both the action status and a test status reading exist.
		if (ObjectUtil.isEmpty(testData.getTestTillLowActionStatus())
				|| ObjectUtil.isEmpty(testStatusValue))
			return;

		int testStatus = (int) testStatusValue;
		// 判断测试到电池低电压状态
		if (testData.getTestTillLowActionStatus() == TestTillLowActionStatus.TestTillLowCommandSent.getId()) {
			if (testStatus == TestStatus.InProgress.getId()) {
				testData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowInProgress.getId());
				testData.setTestTillLowStartTime(LocalDateTime.now());
			}
		} else if (testData.getTestTillLowActionStatus() == TestTillLowActionStatus.TestTillLowInProgress
				.getId()) {
			if (testStatus != TestStatus.InProgress.getId()) {
				if (testStatus == TestStatus.Aborted.getId()) {
					testData.setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
				} else {
					testData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowDone.getId());
					// Whole seconds between the stamped start and now; for example, a test running
					// from 10:00:00 to 10:05:30 records 330.
					testData.setBatTestTillLowDuration((int) ChronoUnit.SECONDS.between(testData.getTestTillLowStartTime(),
							LocalDateTime.now()));
				}
				// The start is restamped on both exit paths, after the duration has already been
				// taken.
				testData.setTestTillLowStartTime(LocalDateTime.now());
			}
		}
	}

	/**
	 * 额定电池电压=每单元电池电压值 * 电池数量
	 */
	public static void calculateRatingBatVolt(DeviceData deviceData) {
		Map<String, String> configMap = deviceData.getConfig();
		String sRatingBatVoltPerUnit = configMap.get(DataTag.ratingBatVoltPerUnit.name());
		String sRatingBatUnitNumber = configMap.get(DataTag.ratingBatUnitNumber.name());

		if (ObjectUtil.isAllNotEmpty(sRatingBatVoltPerUnit, sRatingBatUnitNumber)) {
			int ratingBatVolt;
			try {
				ratingBatVolt = Integer.parseInt(sRatingBatUnitNumber) * Integer.parseInt(sRatingBatVoltPerUnit);
				configMap.put(DataTag.ratingBatVolt.name(), String.valueOf(ratingBatVolt));
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 负载视在功率总和/实际功率总和/负载比例平均值
	 */
	private static void calculateTotalWattAndVa(DeviceData deviceData) {
		String outputPhaseNumber = deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
		String loadVa1 = deviceData.getRealtime().get(DataTag.loadVa1.name());
		String loadVa2 = deviceData.getRealtime().get(DataTag.loadVa2.name());
		String loadVa3 = deviceData.getRealtime().get(DataTag.loadVa3.name());

		String loadWatt1 = deviceData.getRealtime().get(DataTag.loadWatt1.name());
		String loadWatt2 = deviceData.getRealtime().get(DataTag.loadWatt2.name());
		String loadWatt3 = deviceData.getRealtime().get(DataTag.loadWatt3.name());
		// Without a phase count both the totals and the load-percent average are skipped.
		if (Objects.isNull(outputPhaseNumber))
			return;

		if (outputPhaseNumber.equals("3")) {
			if (ObjectUtil.isAllNotEmpty(loadVa1, loadVa2, loadVa3))
				DataUtils.saveData(DataTag.loadTotalVa, Integer.valueOf(loadVa1) + Integer.valueOf(loadVa2)
						+ Integer.valueOf(loadVa3), deviceData.getRealtime(), deviceData);
			if (ObjectUtil.isAllNotEmpty(loadWatt1, loadWatt2, loadWatt3))
				DataUtils.saveData(DataTag.loadTotalWatt, Integer.valueOf(loadWatt1) + Integer.valueOf(loadWatt2)
						+ Integer.valueOf(loadWatt3), deviceData.getRealtime(), deviceData);

		} else if (outputPhaseNumber.equals("2")) {
			if (ObjectUtil.isAllNotEmpty(loadVa1, loadVa2))
				DataUtils.saveData(DataTag.loadTotalVa, Integer.valueOf(loadVa1) + Integer.valueOf(loadVa2),
						deviceData.getRealtime(), deviceData);

			if (ObjectUtil.isAllNotEmpty(loadWatt1, loadWatt2))
				DataUtils.saveData(DataTag.loadTotalWatt, Integer.valueOf(loadWatt1) + Integer.valueOf(loadWatt2),
						deviceData.getRealtime(), deviceData);

		} else if (outputPhaseNumber.equals("1")) {
			if (ObjectUtil.isNotEmpty(loadVa1))
				DataUtils.saveData(DataTag.loadTotalVa, Integer.valueOf(loadVa1),
						deviceData.getRealtime(), deviceData);

			if (ObjectUtil.isAllNotEmpty(loadWatt1))
				DataUtils.saveData(DataTag.loadTotalWatt, Integer.valueOf(loadWatt1), deviceData.getRealtime(), deviceData);
		}

		// The load percent is only averaged for SNMP, HID and shut-serial connections; for other
		// types loadPercent is left as supplied.
		Integer connectType = deviceData.getAssetDeviceDao().getConnectType();
		if (connectType == null)
			return;
		if (connectType == ConnectionType.snmp.getId() || connectType == ConnectionType.hid.getId()
				|| connectType == ConnectionType.shutSerial.getId()) {

			String loadPercent1 = deviceData.getRealtime().get(DataTag.loadPercent1.name());
			String loadPercent2 = deviceData.getRealtime().get(DataTag.loadPercent2.name());
			String loadPercent3 = deviceData.getRealtime().get(DataTag.loadPercent3.name());

			// Same phase selection as the totals above, but only complete per-phase readings
			// produce an average.
			if (outputPhaseNumber.equals("3")) {
				if (ObjectUtil.isAllNotEmpty(loadPercent1, loadPercent2, loadPercent3))
					DataUtils.saveData(DataTag.loadPercent, CalculateUtils.getAverage(Integer.parseInt(loadPercent1),
							Integer.parseInt(loadPercent2), Integer.parseInt(loadPercent3)), deviceData.getRealtime(),deviceData);

			} else if (outputPhaseNumber.equals("2")) {
				if (ObjectUtil.isAllNotEmpty(loadPercent1, loadPercent2))
					DataUtils.saveData(DataTag.loadPercent,
							CalculateUtils.getAverage(Integer.parseInt(loadPercent1), Integer.parseInt(loadPercent2)),deviceData.getRealtime(),
							deviceData);

			} else if (outputPhaseNumber.equals("1")) {
				if (ObjectUtil.isNotEmpty(loadPercent1))
					DataUtils.saveData(DataTag.loadPercent, Integer.valueOf(loadPercent1),deviceData.getRealtime(), deviceData);
			}

		}
	}

	/**
	 * An empty real model falls back to a label derived from the line type.
	 */
	public static void setModel(Object realModel, DeviceData deviceData) {
		if (!showRealModel || ObjectUtil.isEmpty(realModel)) {
			String model = getModelByLineType(deviceData);
			DataUtils.saveData(DataTag.model, model, deviceData);

		} else
			DataUtils.saveData(DataTag.model, realModel, deviceData);
	}

	/**
	 * Only line type 1 maps to "LINE-INT"; 2 and the unknown value 0 both give "ON-LINE".
	 */
	private static String getModelByLineType(DeviceData deviceData) {
		int lineType = getLineType(deviceData);
		if (lineType == 1) {
			return "LINE-INT";
		} else {
			return "ON-LINE";
		}
	}

}
