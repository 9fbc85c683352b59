/*
 * Turns the raw values gathered in each polling cycle into derived status data and alarms for UPS,
 * PDU and AC devices. Setters such as setMode and setTestStatus store a reading and raise or clear
 * the alarms tied to it. onOnePollingCompleted runs once a cycle ends. For a UPS it computes the
 * overall status, socket support, phase count, load totals, charging and capacity, then logs
 * abnormal data and publishes a change event. All state lives in the passed DeviceData, in its
 * realtime, config and setting maps and its active alarm list, plus the shared static flag
 * supportBL.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.event.device.DeviceDataChangedEvent;
import com.elneza.wp.bean.model.BatteryTestData;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.constant.ApplicationBrand;
import com.elneza.wp.common.core.constant.ups.AbmStatus;
import com.elneza.wp.common.core.constant.ups.BatteryStatus;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventLevel;
import com.elneza.wp.common.core.constant.ups.OutletStatus;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.TestTillLowActionStatus;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CalculateUtils;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.comms.service.AbnormalLogService;
import com.elneza.wp.comms.service.CustomAlarmService;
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

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Handler for input and output process data.
 */
@Slf4j
public class DataHandler {

    /**
     * Shared by every device handled in this JVM. When set, checkBatteryCapacity returns at once,
     * so no capacity is estimated from battery voltage for any device.
     */
    public static boolean supportBL = false;

    /**
     * Returns true only for the protocol IDs listed in the switch. A device with no protocol ID
     * returns false instead of reaching the switch.
     */
    public static boolean isSupportRatingFreqSet(DeviceData deviceData) {
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(deviceData.getAssetDeviceDao().getProtocolId())) {
            return false;
        }
        // The switch uses the same getter again, so the empty check above is what keeps a null ID
        // away from the unboxing switch.
        return switch (deviceData.getAssetDeviceDao().getProtocolId()) {
            case ProtocolID.PROTOCOL_CLAIRE, ProtocolID.PROTOCOL_DRAGON, ProtocolID.PROTOCOL_TITAN, ProtocolID.PROTOCOL_AEG1_3, ProtocolID.PROTOCOL_AEG6_10, ProtocolID.PROTOCOL_HID, ProtocolID.PROTOCOL_MODBUS_BRASANEX, ProtocolID.PROTOCOL_MODBUS_SALICRU -> true;
            default -> false;
        };
    }

    /**
     * Stores the mode reading, then keeps the OnBypass, UPSFail and OutputOff alarms in step with
     * it, so each call both records and re-evaluates alarms.
     */
    public static void setMode(Integer modeId, DeviceData deviceData) {
        DataUtils.saveData(DataTag.mode, modeId, deviceData);

        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();
        Protocol protocol = QProtocolProvider.getProtocol(protocolId);
        Integer connectionType = deviceData.getAssetDeviceDao().getConnectType();

        // Bypass alarms are only evaluated when both the protocol ID and the connection type are
        // present.
        if (ObjectUtil.isAllNotEmpty(protocolId, connectionType)) {
            // Because && binds tighter than ||, HID and shutdown-serial links always qualify,
            // while serial and USB-serial links qualify only when the protocol defines the Q6 data
            // command.
            if (connectionType == ConnectionType.hid.getId() || connectionType == ConnectionType.shutSerial.getId() || (connectionType == ConnectionType.serial.getId() || connectionType == ConnectionType.usbSerial.getId()) && protocol != null && protocol.containsDataCommand(CommandID.Q6)) {
                if (modeId == WorkMode.BypassMode.getId()) {
                    EventHandler.setAlarm(EventCode.OnBypass, deviceData);
                } else {
                    EventHandler.clearAlarm(EventCode.OnBypass, deviceData);
                }
            }
        }

        // The UPSFail check depends only on Q6 support, with no connection-type restriction, so it
        // can fire on links that skip the bypass check above.
        if (protocol != null && protocol.containsDataCommand(CommandID.Q6)) {
            if (modeId == WorkMode.FaultMode.getId()) {
                EventHandler.setAlarm(EventCode.UPSFail, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.UPSFail, deviceData);
            }
        }

        // OutputOff depends on mode and on output voltage, so it is re-evaluated on every mode
        // write.
        checkOutputOff(modeId, deviceData);
    }

    /**
     * Raises OutputOff in standby or shutdown mode, or whenever phase-1 output voltage reads below
     * 20. longValue truncates, so 19.9 becomes 19 and raises the alarm, while 20.0 clears it. A
     * missing voltage falls back to the mode test alone.
     */
    private static void checkOutputOff(int mode, DeviceData deviceData) {
        // Checks whether Output Off event should be set.
        Float outVolt1 = DataUtils.getFloatData(DataTag.outputVolt1, deviceData.getRealtime());

        if (mode == WorkMode.StandbyMode.getId() || mode == WorkMode.ShutdownMode.getId()
                || (outVolt1 != null && outVolt1.longValue() < 20L)) {
            EventHandler.setAlarm(EventCode.OutputOff, deviceData);
        } else {
            // Set Output Off to inactive
            EventHandler.clearAlarm(EventCode.OutputOff, deviceData);
        }
    }

    /**
     * Stores the test status and maps it onto two alarms. DoneAndError raises BatteryTestFail and
     * InProgress raises BatteryTestInProgress. Any other value clears both, so a new test or an
     * idle state wipes an earlier failure alarm.
     */
    public static void setTestStatus(Integer testStatusId, DeviceData deviceData) {
        DataUtils.saveData(DataTag.testStatus, testStatusId, deviceData);

        if (testStatusId == TestStatus.DoneAndError.getId()) {
            EventHandler.setAlarm(EventCode.BatteryTestFail, deviceData);
        } else {
            EventHandler.clearAlarm(EventCode.BatteryTestFail, deviceData);
        }

        if (testStatusId == TestStatus.InProgress.getId()) {
            EventHandler.setAlarm(EventCode.BatteryTestInProgress, deviceData);
        } else {
            EventHandler.clearAlarm(EventCode.BatteryTestInProgress, deviceData);
        }
    }

    /**
     * Derives one battery status from the active alarms, in priority order LOW, then FAILURE, then
     * DISCHARGING, then NORMAL. With both BatteryLow and OnBattery active, for example, the result
     * is LOW.
     */
    private static void setBatteryStatus(DeviceData deviceData) {
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(deviceData.getAssetDeviceDao().getProtocolId())) {
            return;
        }

        // Devices on these protocol IDs keep whatever battery status they already hold, and this
        // method never overwrites it.
        switch (deviceData.getAssetDeviceDao().getProtocolId()) {
            case ProtocolID.PROTOCOL_SNMP_1628_EATON, ProtocolID.PROTOCOL_SNMP_STORK, ProtocolID.PROTOCOL_SNMP_1628, ProtocolID.PROTOCOL_SNMP_EPPC, ProtocolID.PROTOCOL_MODBUS_BRASANEX, ProtocolID.PROTOCOL_MQTT_NMC_G2 -> {
                return;
            }
            default -> {
            }
        }

        List<DeviceEvent> events = deviceData.getActiveAlarms();
        // NORMAL is the fallback when none of the checked alarms is active.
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
     * Get line type: on-line or line-interactive.
     *
     * @return The power supply type: 0 - n/a; 1 - line interactive UPS; 2 - on-line UPS.
     */
    public static int getLineType(DeviceData deviceData) {
        // Accept 'upsType' configuration if exists and get the supply type.
        Object configLineType = DataUtils.getData(DataTag.upsType.name(), DataTag.upsType.getDataType(), deviceData.getConfig());
        // A configured upsType always wins over the protocol-based guess. checkUpsType writes this
        // key for protocol 254, so those devices resolve here.
        if (Objects.nonNull(configLineType)) {
            return (Integer) configLineType;
        }

        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();

        // With no config value and no protocol ID, the type is 0, which callers of
        // getModelByLineType treat as on-line.
        if (protocolId == null) {
            return 0;
        }
        // Otherwise, determine the power supply type by protocol ID.
        return switch (protocolId) {
            case ProtocolID.PROTOCOL_CTLOFFLINE, ProtocolID.PROTOCOL_CLAIRE -> 1;
            case ProtocolID.PROTOCOL_CASTLE, ProtocolID.PROTOCOL_DRAGON, ProtocolID.PROTOCOL_GRIPOWER, ProtocolID.PROTOCOL_CASTLE6_20, ProtocolID.PROTOCOL_TITAN, ProtocolID.PROTOCOL_AEG1_3, ProtocolID.PROTOCOL_AEG6_10, ProtocolID.PROTOCOL_MODBUS_BRASANEX, ProtocolID.PROTOCOL_MODBUS_SALICRU -> 2;
            default -> 0;
        };
    }

    /**
     * Entry point called when a polling cycle finishes. It dispatches on device type, and any type
     * other than AC or PDU is handled as a UPS.
     */
    public static void onOnePollingCompleted(DeviceData deviceData) {
        if (deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.AC.getId()) {
            // AC
            acOnePollingCompleted(deviceData);
        } else if (deviceData.getAssetDeviceDao().getDeviceType() == DeviceType.PDU.getId()) {
            // PDU
            pduOnePollingCompleted(deviceData);
        } else {
            // UPS
            upsOnePollingCompleted(deviceData);
        }
        // The cycle-complete flag is set only after the type handler ran and only while connected,
        // so a disconnected cycle never marks the device as fully queried.
        if (deviceData.isConnected()) {
            // Mark that a full polling cycle has been completed.
            deviceData.setHasCompletedOneCycleQuery(true);
        }
    }

    /**
     * Runs the UPS end-of-cycle steps in order: derive status data, log abnormal values, push the
     * discharge update, track the test-until-low timer, check custom alarms, publish any change,
     * then refresh the supported control types.
     */
    public static void upsOnePollingCompleted(DeviceData deviceData) {
        updateUpsStatus(deviceData);

        // The logger receives a clone, not the live object. A true result marks the data as
        // changed so the event below is published this cycle.
        if (AbnormalLogService.getInstance().logAbnormalData((DeviceData) deviceData.clone())) {
            deviceData.setHasDataChanged(true);
        }

        EventHandler.pushBatteryDischargeUpdateEvent(deviceData);

        // Calculate "test until low" running duration.
        calculateBatTestTillLowDuration(deviceData);

        // Exceptions from the custom alarm check or from publishing are swallowed. If publishing
        // throws, hasDataChanged stays true and publishing is attempted again next cycle.
        try {
            CustomAlarmService.getInstance().checkCustomAlarm(deviceData);
            // check if device data has changed, and push a device data change event
            if (deviceData.isHasDataChanged()) {
                DeviceDataChangedEvent deviceDataChangedEvent = new DeviceDataChangedEvent(deviceData);
                SpringUtil.getApplicationContext().publishEvent(deviceDataChangedEvent);
                // Reset only after a successful publish, so a change is published at most once.
                deviceData.setHasDataChanged(false);
            }
        } catch (Exception ignored) {

        }
        // Placed outside the try, so control support is refreshed even when the custom alarm step
        // fails.
        DeviceControlUtils.refreshControlTypeSupported(deviceData);
    }

    /**
     * AC devices only get abnormal-data logging. The changed flag set here is not published by
     * this method.
     */
    public static void acOnePollingCompleted(DeviceData deviceData) {
        if (AbnormalLogService.getInstance().logAbnormalData((DeviceData) deviceData.clone())) {
            deviceData.setHasDataChanged(true);
        }
    }

    /**
     * A disconnected PDU gets no status, trap, outlet, alarm or sensor processing this cycle, so
     * its previous values stay in place.
     */
    public static void pduOnePollingCompleted(DeviceData deviceData) {
        if (deviceData.isConnected()) {
            // Status is computed from the alarm list before the PDU alarm checks below run, so it
            // reflects alarms left by the previous cycle.
            checkDeviceStatus(deviceData);

            PduDataHandler.checkAndUpdatePduTrapSetting(deviceData);

            // Need to check the status of PDU outlets at one polling cycle.
            PduDataHandler.checkPduOutletOnOffStatus(deviceData);

            // Check PDU alarms.
            PduDataHandler.checkPduAlarms(deviceData);

            PduDataHandler.checkPduSensorStatus(deviceData);
        }
    }

    /**
     * Maps the device's connection and alarms onto a status value: 4 when disconnected, 3 if any
     * alarm is at Fault level, 2 if any alarm is at GeneralAlarm level or higher, else 1.
     */
    private static void checkDeviceStatus(DeviceData deviceData) {
        if (!deviceData.isConnected()) {
            DataUtils.saveData(DataTag.status, Integer.valueOf(4), deviceData);
        } else {
            if (CollectionUtils.isNotEmpty(deviceData.getActiveAlarms())) {
                boolean hasSpecialAlarm = false;
                boolean hasOtherAlarm = false;

                // The loop does not stop early, so a Fault-level alarm anywhere in the list yields
                // 3 even when a general alarm came first.
                for (DeviceEvent activeAlarm : deviceData.getActiveAlarms()) {
                    if (activeAlarm.getLevel().intValue() == EventLevel.Fault.getLevel().intValue()) {
                        hasSpecialAlarm = true;
                    } else if (activeAlarm.getLevel() >= EventLevel.GeneralAlarm.getLevel() && !activeAlarm.getName().equals(EventCode.SetTrapFailedForWriteError.name())) {
                        // SetTrapFailedForWriteError has no effect on the status of the device.
                        hasOtherAlarm = true;
                    }
                }

                if (hasSpecialAlarm) {
                    DataUtils.saveData(DataTag.status, Integer.valueOf(3), deviceData);
                } else if (hasOtherAlarm) {
                    DataUtils.saveData(DataTag.status, Integer.valueOf(2), deviceData);
                } else {
                    DataUtils.saveData(DataTag.status, Integer.valueOf(1), deviceData);
                }
            } else {
                // An empty or absent alarm list gives the same value as a list with only low-level
                // alarms.
                DataUtils.saveData(DataTag.status, Integer.valueOf(1), deviceData);
            }
        }
    }


    /**
     * Update device status and some other data in case there is no value for it.
     *
     * @param deviceData Models of devices.
     */
    private static void updateUpsStatus(DeviceData deviceData) {
        // Computes the UPS status value the same way as checkDeviceStatus, but with fault mode or
        // an active UPSFail alarm taking the place of the Fault level. It then, only while
        // connected, runs the derived-data checks.
        Map<String, String> upsData = deviceData.getRealtime();
        // The mode is read once and reused below, so every check in this call sees the same
        // reading.
        Object mode = DataUtils.getData(DataTag.mode.name(), DataTag.mode.getDataType(), upsData);

        // Check status of the UPS.
        if (!deviceData.isConnected()) {
            DataUtils.saveData(DataTag.status, Integer.valueOf(4), upsData, deviceData);
        } else {
            // Parsed as (mode present and fault mode) or UPSFail active. A UPSFail alarm therefore
            // gives status 3 even when no mode was read.
            if (Objects.nonNull(mode) && (int) mode == WorkMode.FaultMode.getId()
                    || EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.UPSFail)) {
                DataUtils.saveData(DataTag.status, Integer.valueOf(3), upsData, deviceData);
            } else if (CollectionUtils.isNotEmpty(deviceData.getActiveAlarms())) {
                boolean hasAlarm = false;
                for (DeviceEvent activeAlarm : deviceData.getActiveAlarms()) {
                    // Breaks at the first alarm at GeneralAlarm level or above. Lower-level alarms
                    // alone leave the status at 1.
                    if (activeAlarm.getLevel() >= EventLevel.GeneralAlarm.getLevel()) {
                        hasAlarm = true;
                        break;
                    }
                }

                if (hasAlarm) {
                    DataUtils.saveData(DataTag.status, Integer.valueOf(2), upsData, deviceData);
                } else {
                    DataUtils.saveData(DataTag.status, Integer.valueOf(1), upsData, deviceData);
                }
            } else {
                // No any status info, simply sets normal status.
                DataUtils.saveData(DataTag.status, Integer.valueOf(1), upsData, deviceData);
            }
        }

        // Order matters. checkPhaseNumber runs before calculateTotalWattAndVa, which returns early
        // without an output phase count in config. setBatteryStatus reads the alarm list before
        // OnBattery is set or cleared below.
        if (deviceData.isConnected()) {
            checkUpsType(deviceData);
            checkLsSupported(deviceData);
            setBatteryStatus(deviceData);
            checkPhaseNumber(deviceData);
            calculateTotalWattAndVa(deviceData);
            checkChargingStatus(deviceData);
            checkBatteryCapacity(deviceData);

            // Set event OnBattery if AC fail comes and mode changes to battery mode or vice-versa.
            if (Objects.nonNull(mode)) {
                // OnBattery needs both battery mode and an active ACFail alarm. Battery mode
                // without ACFail clears it.
                if ((int) mode == WorkMode.BatteryMode.getId() && EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.ACFail)) {
                    EventHandler.setAlarm(EventCode.OnBattery, deviceData);
                } else {
                    EventHandler.clearAlarm(EventCode.OnBattery, deviceData);
                }
                // Re-checks OutputOff every cycle, so a drop in output voltage is caught even when
                // the mode has not changed.
                checkOutputOff((Integer) mode, deviceData);
            }
        }
    }

    /**
     * Calculate the battery capacity from the battery voltage.
     *
     * @param deviceData Models of devices.
     */
    private static void checkBatteryCapacity(DeviceData deviceData) {
        // The shared supportBL flag disables this estimate for every device at once.
        if (supportBL) {
            return;
        }
        // The voltage estimate applies only to protocol 4 over serial or USB-serial links, and
        // only when both the battery voltage reading and the rated voltage config are present.
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();
        if (protocolId == null || protocolId != ProtocolID.PROTOCOL_CTLOFFLINE) {
            return;
        }

        int connectType = deviceData.getAssetDeviceDao().getConnectType();
        // Serial port, usb port
        if (connectType != ConnectionType.serial.getId() && connectType != ConnectionType.usbSerial.getId()) {
            return;
        }

        if (null == deviceData.getRealtime().get(DataTag.batVoltP.name()) ||
                null == deviceData.getConfig().get(DataTag.ratingBatVolt.name())) {
            return;
        }
        // The reading is scaled to tenths of a volt: "23.4" becomes 234, "14.24" becomes 142.
        String batVoltP = deviceData.getRealtime().get(DataTag.batVoltP.name());
        int BatteryVolt = Math.round(Float.parseFloat(batVoltP) * 10);
        int ConfigBattVolt = Integer.parseInt(deviceData.getConfig().get(DataTag.ratingBatVolt.name()));
        // #set Battery Capacity
        int batteryCapacity = GetBatteryReMainCharge(BatteryVolt, ConfigBattVolt * 10);
        DataUtils.saveData(DataTag.batCapacity, batteryCapacity, deviceData);
    }

    /**
     * Calculate battery charged amount
     *
     * @param BatteryVolt    battery voltage in 0.1 V
     * @param ConfigBattVolt rated battery voltage in 0.1 V
     * @return the battery capacity in percent, 0 to 100
     */
    private static int GetBatteryReMainCharge(int BatteryVolt, int ConfigBattVolt) {
        // Maps a battery voltage linearly onto 0 to 100 percent between a per-12 V block range of
        // 10.4 V and 13.0 V, scaled to the rated voltage. Results outside that range are clamped.
        int batteryCapacity;
        int DIFF_BATXX_VOLTAGE;
        int MAX_BATXX_VOLTAGE;
        int MIN_BATXX_VOLTAGE;
        int MIN_BAT12_VOLTAGE = 104;
        int MAX_BAT12_VOLTAGE = 13 * 10;

        // Example with rating 240 (24.0 V) and reading 234: MIN is 104*240/120 = 208, MAX is
        // 130*240/120 = 260, and DIFF is 52.
        MIN_BATXX_VOLTAGE = (MIN_BAT12_VOLTAGE * ConfigBattVolt) / 120;
        MAX_BATXX_VOLTAGE = (MAX_BAT12_VOLTAGE * ConfigBattVolt) / 120;
        DIFF_BATXX_VOLTAGE = MAX_BATXX_VOLTAGE - MIN_BATXX_VOLTAGE;
        // Adding half of DIFF before the integer division rounds to the nearest percent.
        // Continuing the example, (26*100 + 26) / 52 = 2626 / 52 = 50.
        batteryCapacity = (((BatteryVolt - MIN_BATXX_VOLTAGE) * 100) + (DIFF_BATXX_VOLTAGE / 2)) / DIFF_BATXX_VOLTAGE;

        // Readings above the scaled maximum would exceed 100 and readings below the minimum go
        // negative, so both are clamped.
        if (batteryCapacity > 100) {
            batteryCapacity = 100;
        } else if (batteryCapacity < 0) {
            batteryCapacity = 0;
        }
        return batteryCapacity;
    }

    /**
     * check charging status
     *
     * @param deviceData Models of devices.
     */
    private static void checkChargingStatus(DeviceData deviceData) {
        // Starts as charging (1) and drops to 0 if any blocking condition holds. The result is
        // written to realtime every cycle.
        int isCharging = 1;

        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        Object modeFiled = DataUtils.getData(DataTag.mode.name(), DataTag.mode.getDataType(), deviceData.getRealtime());
        // A missing mode is treated as PowerOnMode, which is itself a blocking condition, so no
        // mode reading means not charging.
        int workMode = modeFiled != null ? (int) modeFiled : WorkMode.PowerOnMode.getId();
        Object abmField = DataUtils.getData(DataTag.abmStatus.name(), DataTag.abmStatus.getDataType(), deviceData.getRealtime());
        // A missing ABM status is treated as OFF, which blocks nothing. Only the DISCHARGING and
        // RESTING ABM states block charging.
        int abmStatus = abmField != null ? (int) abmField : AbmStatus.OFF.getId();
        if (EventHandler.containEvent(activeAlarms, EventCode.ACFail)
                || workMode == WorkMode.BatteryMode.getId()
                || workMode == WorkMode.BatteryTestMode.getId()
                || workMode == WorkMode.PowerOnMode.getId()
                || EventHandler.containEvent(activeAlarms, EventCode.BatNotEngaged)
                || EventHandler.containEvent(activeAlarms, EventCode.ChgFail)
                || EventHandler.containEvent(activeAlarms, EventCode.OverCharge)
                || EventHandler.containEvent(activeAlarms, EventCode.ChargerVoltageHigh)
                || EventHandler.containEvent(activeAlarms, EventCode.BatReverse)
                || abmStatus == AbmStatus.DISCHARGING.getId()
                || abmStatus == AbmStatus.RESTING.getId()) {
            isCharging = 0;
        }
        DataUtils.saveData(DataTag.isCharging, isCharging, deviceData.getRealtime(), deviceData);
    }


    /**
     * Protocol 254 devices get their upsType config set from the model text on every connected
     * cycle. "LINE-INT" anywhere in the model gives 1 and anything else, including a null model,
     * gives 2. These are the values getLineType returns from config.
     */
    private static void checkUpsType(DeviceData deviceData) {
        if (Objects.equals(deviceData.getAssetDeviceDao().getProtocolId(), ProtocolID.PROTOCOL_SNMP_EPPC)) {
            String model = deviceData.getAssetDeviceDao().getModel();
            // line-interactive (LINE-INT)
            if ((model != null) && model.contains("LINE-INT")) {
                deviceData.getConfig().put(DataTag.upsType.name(), String.valueOf(1));
            } else {
                deviceData.getConfig().put(DataTag.upsType.name(), String.valueOf(2));
            }
        }
    }

    /**
     * Detects lower-socket support once and records it in config. The whole check is skipped once
     * lsSupported has a value.
     */
    private static void checkLsSupported(DeviceData deviceData) {
        Map<String, String> upsData = deviceData.getRealtime();
        Map<String, String> upsConfig = deviceData.getConfig();
        Map<String, String> upsSetting = deviceData.getSetting();
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();

        if (!org.apache.commons.lang3.ObjectUtils.isNotEmpty(upsConfig.get(DataTag.lsSupported.name()))) {
            String sLsNumber = deviceData.getConfig().get(DataTag.lsNumber.name());

            // A configured socket count of "0" stores lsSupported as 0, which also stops the check
            // from running again.
            if (sLsNumber != null && sLsNumber.equals("0")) {
                DataUtils.saveData(DataTag.lsSupported, 0, upsConfig, deviceData);
                return;
            }

            boolean isLsSupported = isLsSupported(upsData.get(DataTag.ls1ShutdownDelay.name()), upsData.get(DataTag.ls1Status.name()), upsSetting.get(DataTag.ls1AutoRestartDelay.name()), protocolId);

            // Nothing is written when socket 1 is not supported, so detection is retried on later
            // cycles until the readings qualify.
            if (!isLsSupported) {
                return;
            }

            // Now, UPS supports at least 1 Lower Sockets.
            DataUtils.saveData(DataTag.lsSupported, 1, upsConfig, deviceData);
            DataUtils.saveData(DataTag.ls1Support, 1, upsConfig, deviceData);
            // Socket 2 is only probed after socket 1 passed, so the count is 1 or 2.
            int lsNumber = 1;

            // Check the 2nd Lower Sockets.
            isLsSupported = isLsSupported(upsData.get(DataTag.ls2ShutdownDelay.name()), upsData.get(DataTag.ls2Status.name()), upsSetting.get(DataTag.ls2AutoRestartDelay.name()), protocolId);
            if (isLsSupported) {
                lsNumber++;
                DataUtils.saveData(DataTag.ls2Support, 1, upsConfig, deviceData);
            }

            // UPS supports extra lower sockets.
            DataUtils.saveData(DataTag.lsNumber, lsNumber, upsConfig, deviceData);
        }
    }

    /**
     * Judge whether the Lower Socket is supported or not.
     *
     * @param lsShutdownDelay   The original shutdown delay value queried from Lower Socket *.
     * @param lsStatus          The original status value queried from Lower Socket *.
     * @param lsAutoRestartDelay The original auto-restart delay value queried from Lower Socket *.
     * @param protocolId        The protocol ID of the device.
     * @return True if it is supported, otherwise not.
     */
    private static boolean isLsSupported(Object lsShutdownDelay, Object lsStatus, Object lsAutoRestartDelay, Integer protocolId) {
        // Protocols 254 and 512 need only a valid status. All others, including a null protocol
        // ID, need all three readings present: shutdown delay at least -1, status at least 0 and
        // not NOT_SUPPORTED, and auto-restart delay at least 0.
        if (!Objects.nonNull(protocolId) || (protocolId != ProtocolID.PROTOCOL_SNMP_EPPC && protocolId != ProtocolID.PROTOCOL_MQTT_NMC_G2)) {
            if (ObjectUtils.isEmpty(lsShutdownDelay) || ObjectUtils.isEmpty(lsStatus) || ObjectUtils.isEmpty(lsAutoRestartDelay)) {
                return false;
            }

            // The readings are cast to String before parsing, so callers must pass the raw map
            // strings.
            if (Integer.parseInt((String) lsShutdownDelay) < -1 || Integer.parseInt((String) lsStatus) < 0 || Integer.parseInt((String) lsStatus) == OutletStatus.NOT_SUPPORTED.getId() || Integer.parseInt((String) lsAutoRestartDelay) < 0) {
                return false;
            }
        } else {
            if (ObjectUtils.isEmpty(lsStatus) || Integer.parseInt((String) lsStatus) < 0 || Integer.parseInt((String) lsStatus) == OutletStatus.NOT_SUPPORTED.getId()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tracks a test-until-low run as a small state machine. CommandSent moves to InProgress when
     * the UPS reports a test in progress. InProgress ends when it stops reporting one. Nothing
     * happens if either the action status or the test status is missing.
     */
    private static void calculateBatTestTillLowDuration(DeviceData deviceData) {
        // check 'test until low' running duration
        BatteryTestData batteryTestData = deviceData.getBatteryTestData();

        Object testStatusValue = DataUtils.getData(DataTag.testStatus.name(), DataTag.testStatus.getDataType(), deviceData.getRealtime());
        if (ObjectUtil.isEmpty(batteryTestData.getTestTillLowActionStatus()) || ObjectUtil.isEmpty(testStatusValue)) {
            return;
        }

        // Update testTillLowActionStatus and restart test status.
        if (batteryTestData.getTestTillLowActionStatus() == TestTillLowActionStatus.TestTillLowCommandSent.getId()) {
            if (Objects.nonNull(testStatusValue) && ((int) testStatusValue) == TestStatus.InProgress.getId()) {
                // Test start.
                batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowInProgress.getId());
                // The start time recorded here is what the duration is measured from when the test
                // finishes.
                batteryTestData.setTestTillLowStartTime(LocalDateTime.now());
            }
        } else if (batteryTestData.getTestTillLowActionStatus() == TestTillLowActionStatus.TestTillLowInProgress.getId()) {
            if (Objects.nonNull(testStatusValue) && ((int) testStatusValue) != TestStatus.InProgress.getId()) {
                // Test finish.
                if ((int) testStatusValue == TestStatus.Aborted.getId()) {
                    // An aborted test returns to None and leaves the stored duration unchanged.
                    batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.None.getId());
                } else {
                    batteryTestData.setTestTillLowActionStatus(TestTillLowActionStatus.TestTillLowDone.getId());
                    // Whole seconds from start to now. For a test that began 330 seconds earlier,
                    // the duration is 330.
                    batteryTestData.setBatTestTillLowDuration((int) ChronoUnit.SECONDS.between(batteryTestData.getTestTillLowStartTime(), LocalDateTime.now()));
                }
                // The start time is reset to now once the test ends, whether it finished or was
                // aborted.
                batteryTestData.setTestTillLowStartTime(LocalDateTime.now());
            }
        }
    }

    /**
     * Calculate the rating battery voltage. rating_bat_volt = rating_bat_volt_perunit * rating_bat_unit_number.
     *
     * @param deviceData The model of devices.
     */
    public static void calculateRatingBatVolt(DeviceData deviceData) {
        // Multiplies unit count by per-unit voltage into ratingBatVolt, for example "2" units of
        // "12" gives "24". If either value is missing, the key is left untouched. If either fails
        // to parse, the exception is swallowed and the key is also left untouched.
        Map<String, String> configMap = deviceData.getConfig();

        String sRatingBatVoltPerUnit = configMap.get(DataTag.ratingBatVoltPerUnit.name());
        String sRatingBatUnitNumber = configMap.get(DataTag.ratingBatUnitNumber.name());

        if (ObjectUtil.isAllNotEmpty(sRatingBatVoltPerUnit, sRatingBatUnitNumber)) {
            try {
                int ratingBatVolt = Integer.parseInt(sRatingBatUnitNumber) * Integer.parseInt(sRatingBatVoltPerUnit);

                configMap.put(DataTag.ratingBatVolt.name(), String.valueOf(ratingBatVolt));
            } catch (Exception ignored) {
            }
        }
    }

    private static void checkPhaseNumber(DeviceData deviceData) {
        // Infers input and output phase counts from which per-phase voltages are present, but only
        // for HID and shutdown-serial links and only while the config lacks a count.
        Integer connectType = deviceData.getAssetDeviceDao().getConnectType();
        // Check phase number only for HID and shutdown serial connections.
        if (connectType == null || connectType != ConnectionType.shutSerial.getId() && connectType != ConnectionType.hid.getId()) {
            return;
        }

        String inputPhaseNumber = deviceData.getConfig().get(DataTag.inputPhaseNumber.name());
        String outputPhaseNumber = deviceData.getConfig().get(DataTag.outputPhaseNumber.name());

        String input2 = deviceData.getRealtime().get(DataTag.inputVolt2.name());
        String input3 = deviceData.getRealtime().get(DataTag.inputVolt3.name());

        String output2 = deviceData.getRealtime().get(DataTag.outputVolt2.name());
        String output3 = deviceData.getRealtime().get(DataTag.outputVolt3.name());

        // The highest phase present wins: a phase-3 voltage gives 3 even without phase 2, phase 2
        // alone gives 2, and neither gives 1.
        if (inputPhaseNumber == null) {
            if (input3 != null) {
                DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);
            } else if (input2 != null) {
                DataUtils.saveData(DataTag.inputPhaseNumber, 2, deviceData);
            } else {
                DataUtils.saveData(DataTag.inputPhaseNumber, 1, deviceData);
            }
        }

        if (outputPhaseNumber == null) {
            if (output3 != null) {
                DataUtils.saveData(DataTag.outputPhaseNumber, 3, deviceData);
            } else if (output2 != null) {
                DataUtils.saveData(DataTag.outputPhaseNumber, 2, deviceData);
            } else {
                DataUtils.saveData(DataTag.outputPhaseNumber, 1, deviceData);
            }
        }
    }

    /**
     * Sums per-phase VA and watt readings into totals according to the configured output phase
     * count. With no count in config, the method returns before anything is computed.
     */
    private static void calculateTotalWattAndVa(DeviceData deviceData) {
        String outputPhaseNumber = deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
        String loadVa1 = deviceData.getRealtime().get(DataTag.loadVa1.name());
        String loadVa2 = deviceData.getRealtime().get(DataTag.loadVa2.name());
        String loadVa3 = deviceData.getRealtime().get(DataTag.loadVa3.name());
        String loadWatt1 = deviceData.getRealtime().get(DataTag.loadWatt1.name());
        String loadWatt2 = deviceData.getRealtime().get(DataTag.loadWatt2.name());
        String loadWatt3 = deviceData.getRealtime().get(DataTag.loadWatt3.name());

        if (Objects.isNull(outputPhaseNumber)) {
            return;
        }

        switch (outputPhaseNumber) {
            case "3" -> {
                // All phases up to the count must be present, otherwise that total is not written
                // this cycle. For example, VA readings of 100, 200 and 300 on three phases give
                // 600.
                if (ObjectUtil.isAllNotEmpty(loadVa1, loadVa2, loadVa3)) {
                    Integer loadTotalVa = Integer.parseInt(loadVa1) + Integer.parseInt(loadVa2) + Integer.parseInt(loadVa3);
                    DataUtils.saveData(DataTag.loadTotalVa, loadTotalVa, deviceData.getRealtime(), deviceData);
                }
                if (ObjectUtil.isAllNotEmpty(loadWatt1, loadWatt2, loadWatt3)) {
                    Integer loadWatt = Integer.parseInt(loadWatt1) + Integer.parseInt(loadWatt2) + Integer.parseInt(loadWatt3);
                    DataUtils.saveData(DataTag.loadTotalWatt, loadWatt, deviceData.getRealtime(), deviceData);
                }
            }
            case "2" -> {
                if (ObjectUtil.isAllNotEmpty(loadVa1, loadVa2)) {
                    Integer loadTotalVa = Integer.parseInt(loadVa1) + Integer.parseInt(loadVa2);
                    DataUtils.saveData(DataTag.loadTotalVa, loadTotalVa, deviceData.getRealtime(), deviceData);
                }
                if (ObjectUtil.isAllNotEmpty(loadWatt1, loadWatt2)) {
                    Integer loadWatt = Integer.parseInt(loadWatt1) + Integer.parseInt(loadWatt2);
                    DataUtils.saveData(DataTag.loadTotalWatt, loadWatt, deviceData.getRealtime(), deviceData);
                }
            }
            case "1" -> {
                if (ObjectUtil.isNotEmpty(loadVa1)) {
                    DataUtils.saveData(DataTag.loadTotalVa, Integer.valueOf(loadVa1), deviceData.getRealtime(), deviceData);
                }
                if (ObjectUtil.isAllNotEmpty(loadWatt1)) {
                    DataUtils.saveData(DataTag.loadTotalWatt, Integer.valueOf(loadWatt1), deviceData.getRealtime(), deviceData);
                }
            }
            // A phase count other than "1", "2" or "3" writes no totals.
            default -> {
            }
        }
        Integer connectionType = deviceData.getAssetDeviceDao().getConnectType();


        // The average load percentage is derived only for SNMP, HID and shutdown-serial links,
        // using the same phase count and the same all-present rule as the totals.
        if (connectionType != null && (connectionType == ConnectionType.snmp.getId() || connectionType == ConnectionType.hid.getId() || connectionType == ConnectionType.shutSerial.getId())) {
            String loadPercent1 = deviceData.getRealtime().get(DataTag.loadPercent1.name());
            String loadPercent2 = deviceData.getRealtime().get(DataTag.loadPercent2.name());
            String loadPercent3 = deviceData.getRealtime().get(DataTag.loadPercent3.name());
            switch (outputPhaseNumber) {
                case "3" -> {
                    if (ObjectUtil.isAllNotEmpty(loadPercent1, loadPercent2, loadPercent3)) {
                        // The per-phase load percentages are combined through
                        // CalculateUtils.getAverage.
                        int load = CalculateUtils.getAverage(new int[]{Integer.parseInt(loadPercent1), Integer.parseInt(loadPercent2), Integer.parseInt(loadPercent3)});
                        DataUtils.saveData(DataTag.loadPercent, load, deviceData.getRealtime(), deviceData);
                    }
                }
                case "2" -> {
                    if (ObjectUtil.isAllNotEmpty(loadPercent1, loadPercent2)) {
                        int load = CalculateUtils.getAverage(new int[]{Integer.parseInt(loadPercent1), Integer.parseInt(loadPercent2)});
                        DataUtils.saveData(DataTag.loadPercent, load, deviceData.getRealtime(), deviceData);

                    }
                }
                case "1" -> {
                    if (ObjectUtil.isNotEmpty(loadPercent1)) {
                        DataUtils.saveData(DataTag.loadPercent, Integer.valueOf(loadPercent1), deviceData.getRealtime(), deviceData);
                    }
                }
                default -> {
                }
            }
        }
    }

    /**
     * Set the model.
     *
     * @param modelValue The model value from communication.
     * @param deviceData The device data.
     */
    public static void setModel(Object modelValue, DeviceData deviceData) {
        // Get the model if it exists.
        ApplicationConfig applicationConfig = SpringUtil.getBean(ApplicationConfig.class);
        // For the two brands named in this check, a non-empty model reading is stored as-is. Every
        // other case, including an empty reading for those brands, falls through to the model
        // derived from line type.
        if ((ApplicationBrand.BRASANEX.equalsValue(applicationConfig.getBrand()) || ApplicationBrand.EATON.equalsValue(applicationConfig.getBrand())) && ObjectUtil.isNotEmpty(modelValue)) {
            DataUtils.saveData(DataTag.model, modelValue, deviceData);
            return;
        }

        // Otherwise, judge the model according to the line type.
        String model = getModelByLineType(deviceData);

        DataUtils.saveData(DataTag.model, model, deviceData);
    }

    /**
     * Only line type 1 gives "LINE-INT". Both type 2 and the unknown type 0 give "ON-LINE".
     * checkUpsType matches on the same "LINE-INT" text.
     */
    private static String getModelByLineType(DeviceData deviceData) {
        String model;

        // Power supply type: 2 - on-line UPS; 1 - line interactive UPS.
        int lineType = getLineType(deviceData);
        if (lineType == 1) {
            model = "LINE-INT";
        } else {
            model = "ON-LINE";
        }
        return model;
    }


    /**
     * Every member is static, so the constructor is private to block instances.
     */
    private DataHandler() {
    }
}
