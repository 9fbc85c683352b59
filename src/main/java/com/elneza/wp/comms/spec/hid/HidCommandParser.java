/*
 * Turns raw readings from an HID channel into entries in a DeviceData object. parseDataCommand
 * first runs convertValue, which converts each reading according to the command's declared type.
 * It then routes the value by tag: into asset fields, to DataHandler for mode and test status,
 * through translation helpers for phase and charger codes, and for load-segment tags only when the
 * configured lsNumber allows them. sendAndParseEventCommand reads one or more alarm registers
 * through readAlarm and then sets or clears a single event. If the device answers a mode read with
 * code 25, the mode is instead derived by probing other registers and, failing that, from output
 * voltage and the ACFail alarm.
 */
package com.elneza.wp.comms.spec.hid;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.InputRangeType;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.ExpressionCalcUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.channel.HidChannelBase;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.hid.model.AlarmDataResult;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidEventCommand;
import com.elneza.wp.comms.util.DataUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brasanex.serial.xcp.XCPData;
import brasanex.serial.xcp.XCPException;

/**
 * HID 命令内容解析处理
 */
public class HidCommandParser {
    private static final Logger log = LoggerFactory.getLogger(HidCommandParser.class);

    /**
     * 解析普通数据命令
     *
     * @param data        接收到的原始数据
     * @param command     数控指令
     * @param target      更新到哪个对象中
     * @param deviceData  设备数据
     * @param hidChannel  hid 通道对象
     * @param checkWritable 是否判断表的属性是写属性
     * @return 返回码
     */
    public static int parseDataCommand(int retCode, XCPData data, HidDataCommand command, Object target, DeviceData deviceData, HidChannelBase hidChannel, boolean checkWritable) throws Exception {
        // Only a zero return code carries a usable reading. Code 25 gets the fallback handling
        // further down, and any other code is handed back to the caller without touching
        // deviceData.
        if (retCode == 0) {
            Object value = convertValue(data, command);
            String fieldName = command.getTag().name();
            // A null value means convertValue failed, or the command's type matched none of its
            // branches. In either case nothing is stored and the success code is returned
            // unchanged.
            if (Objects.isNull(value)) {
                return retCode;
            }

            //只收集 表的 配置属性
            if (checkWritable && (data.attribute != 0x82)) {
                return retCode;
            }

            // Asset targets take a separate path. Product and model are stored as realtime or
            // model data, and every other tag is saved by tag.
            if(target instanceof AssetDeviceDao) {
                if (fieldName.equals(DataTag.iProduct.name())) {
                    DataUtils.saveData(DataTag.iProduct.name(), DataCategory.realtime, value, deviceData);
                } else if (fieldName.equals(DataTag.model.name())) {
                    String iProduct = deviceData.getRealtime().get(DataTag.iProduct.name());
                    // The model is prefixed with the product string only when that string is
                    // non-blank and lacks "UPS". For example, product "X" and model "Y" give "X
                    // Y". This depends on iProduct being parsed before model, so the realtime map
                    // already holds it.
                    if (StringUtils.isNotBlank(iProduct) && !iProduct.contains("UPS")) {
                        value =  iProduct + " " + value;
                    }
                    DataHandler.setModel(value, deviceData);
                } else {
                    DataUtils.saveData(command.getTag(), value, deviceData);
                }
            } else {
                if (fieldName.equals(DataTag.mode.name())) {
                    if(Objects.equals(deviceData.getAssetDeviceDao().getProtocolId(), ProtocolID.PROTOCOL_HID)){
                        // The int casts in this branch require the converted value to be an
                        // Integer, so these tags must use the INTEGER or CONTROL type. A null
                        // protocolId skips the conversion.
                        value = convertEatonModeToBrasanexMode((int)value, deviceData);
                    }
                    DataHandler.setMode((int)value, deviceData);
                } else if (fieldName.equals(DataTag.testStatus.name())) {
                    DataHandler.setTestStatus((int)value, deviceData);
                } else if (fieldName.equals(DataTag.inputPhaseNumber.name())) {
                    savePhaseNumber((int)value, deviceData);
                } else if (fieldName.equals(DataTag.inputRangeType.name())) {
                    // Range codes that idOf does not recognise remove any previously stored value,
                    // so a stale range does not linger.
                    InputRangeType inputRangeType = InputRangeType.idOf((int)value);
                    if (inputRangeType != null) {
                        DataUtils.saveData(command.getTag(), inputRangeType.getSimpleName(), deviceData);
                    } else {
                        DataUtils.removeMapData(command.getTag(), deviceData);
                    }
                } else if (fieldName.equals(DataTag.chargerStatus.name())) {
                    //chargerStatus -> abmStatus
                    value = convertChargerStatusToAbmStatus(value);
                    if(value != null){
                        DataUtils.saveData(DataTag.abmStatus, value, deviceData);
                    }
                } else if (fieldName.equals(DataTag.enableAutoTest.name())) {
                    //EnableAutoTest 只在 protocolId 为 12 时保存
                    Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId();
                    // Any other protocol, or a null protocolId, actively removes enableAutoTest
                    // from the maps rather than just skipping it.
                    if (protocolId != null && protocolId == ProtocolID.PROTOCOL_CLAIRE) {
                        DataUtils.saveData(command.getTag(), value, deviceData);
                    } else {
                        DataUtils.removeMapData(command.getTag(), deviceData);
                    }
                } else if (fieldName.equals(DataTag.ls1Status.name())
                        || fieldName.equals(DataTag.ls1ShutdownDelay.name())
                        || fieldName.equals(DataTag.ls1AutoRestartDelay.name())
                        || fieldName.equals(DataTag.ls1AutoShutdownDelay.name())) {
                    //LS1 是否有
                    String sLsNumber = deviceData.getConfig().get(DataTag.lsNumber.name());
                    // A missing lsNumber keeps the LS1 tags, as does lsNumber "1" or "2". Any
                    // other configured count, including "0" or "3", removes them.
                    if (sLsNumber == null || sLsNumber.equals("1") || sLsNumber.equals("2")) {
                        DataUtils.saveData(command.getTag(), value, deviceData);
                    } else {
                        DataUtils.removeMapData(command.getTag(), deviceData);
                    }
                } else if (fieldName.equals(DataTag.ls2Status.name())
                        || fieldName.equals(DataTag.ls2ShutdownDelay.name())
                        || fieldName.equals(DataTag.ls2AutoRestartDelay.name())
                        || fieldName.equals(DataTag.ls2AutoShutdownDelay.name())) {
                    //LS2 是否有
                    String sLsNumber = deviceData.getConfig().get(DataTag.lsNumber.name());
                    // The LS2 tags are kept only when lsNumber is missing or exactly "2". This
                    // means lsNumber "1" removes them.
                    if (sLsNumber == null || sLsNumber.equals("2")) {
                        DataUtils.saveData(command.getTag(), value, deviceData);
                    } else {
                        DataUtils.removeMapData(command.getTag(), deviceData);
                    }
                } else {
                    DataUtils.saveData(command.getTag(), value, deviceData);
                }

                // This post-step runs after the normal save above, so rating values get a second
                // copy under the control category. The copy is made only for entries with
                // attribute 0x82.
                if (fieldName.equals(DataTag.ratingFreq.name()) || fieldName.equals(DataTag.ratingVolt.name())) {
                    if (data.attribute == 0x82) {
                        DataUtils.saveData(command.getTag().name(), DataCategory.control, value, deviceData);
                    }
                } else if (fieldName.equals(DataTag.lsNumber.name()) && Objects.nonNull(value)) {
                    // Derives the support flags from the segment count. For example, 2 sets
                    // ls1Support, ls2Support and lsSupported to 1. A count of 1 sets only
                    // ls1Support and lsSupported, leaving ls2Support as it was. Zero or a negative
                    // count sets all three to 0.
                    int lsNumber = Integer.parseInt(value.toString());
                    if (lsNumber > 0) {
                        DataUtils.saveData(DataTag.ls1Support.name(), DataCategory.configuration, 1 , deviceData);
                        DataUtils.saveData(DataTag.lsSupported.name(), DataCategory.configuration, 1 , deviceData);
                        if (lsNumber >= 2) {
                            DataUtils.saveData(DataTag.ls2Support.name(), DataCategory.configuration, 1 , deviceData);
                        }
                    } else {
                        DataUtils.saveData(DataTag.ls1Support.name(), DataCategory.configuration, 0 , deviceData);
                        DataUtils.saveData(DataTag.ls2Support.name(), DataCategory.configuration, 0 , deviceData);
                        DataUtils.saveData(DataTag.lsSupported.name(), DataCategory.configuration, 0 , deviceData);
                    }
                }
            }
        } else if (retCode == 25) {
            switch (command.getTag()) {
                case model:
                    DataHandler.setModel(null, deviceData);
                    break;
                case mode:
                    getWorkingModeByOtherPaths(hidChannel, deviceData);
                    return 0;
                case inputSourceNumber:
                    DataUtils.saveData(command.getTag(), 1, deviceData);
                    return 0;
            }
        }
        return retCode;
    }


    /**
     * 発送和解析事件命令
     *
     * @param hidChannel
     * @param command
     * @param deviceData
     */
    public static void sendAndParseEventCommand(HidChannelBase hidChannel, HidEventCommand command, DeviceData deviceData) {
        // A command whose condition does not hold for this device is skipped entirely, and no
        // alarm state changes.
        String condition = command.getCondition();
        if (!DataUtils.checkCondition(condition, deviceData)) {
            return;
        }

        boolean isAlarmActive = false;
        boolean isValidData = false;
        if (command.getCommands() != null) {
            // With several sub-commands, one active reading is enough to raise the event. The
            // event is cleared only if at least one reading was valid and none was active. For
            // example, if one sub-command reads its inactive value and another returns an unknown
            // value, the alarm is cleared.
            for (HidEventCommand.EventCommand eventCommand : command.getCommands()) {
                AlarmDataResult result = readAlarm(hidChannel, eventCommand.getCommand(), eventCommand.getActiveValue(), eventCommand.getInactiveValue(), command.getEventCode().name());
                if (result.isValidData()) {
                    if (result.isAlarmActive()) {
                        isAlarmActive = true;
                    }
                    isValidData = true;
                }
            }
        } else {
            AlarmDataResult result = readAlarm(hidChannel, command.getCommand(), command.getActiveValue(), command.getInactiveValue(), command.getEventCode().name());
            if (result.isValidData()) {
                if (result.isAlarmActive()) {
                    isAlarmActive = true;
                }
                isValidData = true;
            }
        }

        // When no reading was valid, the alarm is left in its previous state rather than cleared.
        if (isValidData) {
            if (isAlarmActive) {
                EventHandler.setAlarm(command.getEventCode(), deviceData);
            } else {
                EventHandler.clearAlarm(command.getEventCode(), deviceData);
            }
        }
    }

    /**
     * 没有working mode，就需要通过其它参数来计算模式
     *
     * @param hidChannel
     * @param deviceData
     */
    private static void getWorkingModeByOtherPaths(HidChannelBase hidChannel, DeviceData deviceData) {
        try {
            // The register probes take priority. Only when none of them matches is the mode
            // inferred from the stored output voltage and the active alarms.
            Map upsData = deviceData.getRealtime();
            WorkMode mode = getWorkingModeByOtherPaths(hidChannel);
            // If no probe or voltage rule matches, line mode is the default. For example, an
            // output of 50 V with ACFail active is neither above 100 nor below 20, so it stays
            // line mode.
            int value = WorkMode.LineMode.getId(); //输入，输出电压正常为line模式
            if (mode != null) {
                value = mode.getId();
            } else {
                Float outVolt1 = DataUtils.getFloatData(DataTag.outputVolt1, upsData);
                if (outVolt1 == null) { //无输出：等待开机状态
                    value = WorkMode.PowerOnMode.getId();
                } else if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.ACFail) && outVolt1.longValue() > 100L) {  //无输入有输出：电池模式
                    value = WorkMode.BatteryMode.getId();
                } else if (outVolt1.longValue() < 20L) { //无输入且无输出：待机模式
                    value = WorkMode.StandbyMode.getId();
                }
            }
            DataHandler.setMode(value, deviceData);
        } catch (Exception e) {
            // A probe failure, such as an XCPException from reading a value, is printed, and the
            // mode is then not updated at all.
            e.printStackTrace();
        }
    }

    /**
     * 通过其他pat 获得工作模式
     *
     * @param hidChannel
     * @throws XCPException
     */
    private static WorkMode getWorkingModeByOtherPaths(HidChannelBase hidChannel) throws XCPException {
        // One XCPData instance is reused for every probe. Each getData call overwrites it before
        // it is checked.
        XCPData data = new XCPData();
        //pid 90
        int retCode = hidChannel.getData(0x5a, data);
        // Probes run in a fixed priority order and the first match wins. A non-zero return code
        // simply moves on to the next probe, and null means no probe matched.
        if (retCode == 0 && data.getBooleanValue()) { // bypass
            return WorkMode.BypassMode;
        }
        //pid 89
        retCode = hidChannel.getData(0x59, data);
        if (retCode == 0 && data.getLongValue() == 2) {
            return WorkMode.ConverterMode;
        }
        //pid 93
        retCode = hidChannel.getData(0x5d, data);
        if (retCode == 0 && data.getBooleanValue()) {
            return WorkMode.ECOMode;
        }
        //pid 28
        retCode = hidChannel.getData(0x1c, data);
        if (retCode == 0 && data.getBooleanValue()) {
            return WorkMode.BoostMode;
        }
        //pid 29
        retCode = hidChannel.getData(0x1d, data);
        if (retCode == 0 && data.getBooleanValue()) {
            return WorkMode.BuckMode;
        }
        //pid 74
        retCode = hidChannel.getData(0x4a, data);
        if (retCode == 0 && data.getBooleanValue()) {
            return WorkMode.FaultMode;
        }

        //pid 3
        retCode = hidChannel.getData(0x03, data);
        // This probe compares the raw reading against the test-status code for an in-progress
        // test.
        if (retCode == 0 && data.getLongValue() == TestStatus.InProgress.getId()) {
            return WorkMode.BatteryTestMode;
        }
        return null;
    }

    /**
     * 把获得到的值依据文档转换
     *
     * @param data
     * @param command
     * @return
     */
    private static Object convertValue(XCPData data, HidDataCommand command) {
        Object result = null;
        try {
            // Dispatches on the command's declared type. A type outside these four leaves the
            // result null, which parseDataCommand treats as nothing to save.
            if (command.getType().equals(DataType.FLOAT)) {
                result = DataConvertUtils.convertFloat(data.getLongValue(), command.getDivisor());
            } else if (command.getType().equals(DataType.INTEGER)) {
                if (ObjectUtils.isNotEmpty(command.getExpression())) {
                    // Each "?" in the expression is replaced with the raw reading before
                    // evaluation, and the result is truncated to int. For example, the expression
                    // "?*10" with a reading of 5 is evaluated as "5*10".
                    result = (int)ExpressionCalcUtils.calculate(command.getExpression().replaceAll("[?]", String.valueOf(data.getLongValue())));
                } else {
                    // The cast binds before the division, so this is integer division on the
                    // truncated raw value. For example, 2305 with divisor 10 gives 230.
                    result = (int)data.getLongValue()/command.getDivisor();
                }
            } else if (command.getType().equals(DataType.CONTROL)) {
                // Control values become a 0/1 flag. Only the exact disabled code maps to 0, and
                // every other reading maps to 1.
                if (data.getLongValue() == command.getDisabled()) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else if (command.getType().equals(DataType.STRING)) {
                String str = data.getStringValue();
                if (ObjectUtils.isEmpty(str)) {
                    result = str;
                } else {
                    result = StrUtils.byteToStr(str.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (XCPException e) {
            // A read failure is logged and yields null, so the caller stores nothing.
            e.printStackTrace();
            log.error("convertValue error : " + e.toString());
        }
        return result;
    }

    /**
     * 把输入输出的相位 保存到实时值
     *
     * @param value      输入相位数 0-空 1-单进单出 2-双进双出 3-三进单出
     * @param deviceData
     */
    public static void savePhaseNumber(int value, DeviceData deviceData) throws IllegalAccessException {
        // Maps a combined phase code to separate input and output phase counts. For example, code
        // 3 stores 3 input and 1 output, and code 5 stores 1 input and 3 output. Codes outside 1
        // to 5 store nothing.
        switch (value) {
            case 1:
                DataUtils.saveData(DataTag.inputPhaseNumber, 1, deviceData);
                DataUtils.saveData(DataTag.outputPhaseNumber, 1, deviceData);
                break;
            case 2:
                DataUtils.saveData(DataTag.inputPhaseNumber, 2, deviceData);
                DataUtils.saveData(DataTag.outputPhaseNumber, 2, deviceData);
                break;
            case 3:
                DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);
                DataUtils.saveData(DataTag.outputPhaseNumber, 1, deviceData);
                break;
            case 4:
                DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);
                DataUtils.saveData(DataTag.outputPhaseNumber, 3, deviceData);
                break;
            case 5:
                DataUtils.saveData(DataTag.inputPhaseNumber, 1, deviceData);
                DataUtils.saveData(DataTag.outputPhaseNumber, 3, deviceData);
                break;
        }
    }

    /**
     * 把伊顿的工作模式，转换成标准的表示
     *
     * @param eatonMode
     * @param deviceData
     * @return
     */
    private static Integer convertEatonModeToBrasanexMode(Integer eatonMode, DeviceData deviceData) {
        // Translates the device's own mode codes into WorkMode ids. An unlisted code is returned
        // unchanged, so it passes through as a raw number.
        switch (eatonMode) {
            case 0: // Waiting for Mains
                return WorkMode.StandbyMode.getId();
            case 3:
                return WorkMode.BuckMode.getId();
            case 2: // Battery Mode, Mains Fail
                // Code 2 is reported as battery mode only while ACFail is active. Otherwise it is
                // shown as buck mode.
                if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.ACFail)) {
                    return WorkMode.BatteryMode.getId();
                } else {
                    return WorkMode.BuckMode.getId();
                }
            case 12: // StaticBypassStandby
            case 6: // Internal Bypass Mode
            case 5: // Bypass Mode
            case 8: // Maintenance Bypass Mode
            case 11: // Modular Operation
                return WorkMode.BypassMode.getId();
            case 10: // Frequency Converter Mode
                return WorkMode.ConverterMode.getId();
            case 7: // ECO
                return WorkMode.ECOMode.getId();
            case 1: //Inverter Mode, Mains Ok
            case 9:
                // Codes 1 and 9 become battery-test mode while a battery-test alarm is active.
                // Otherwise they are shown as line mode.
                if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.BatteryTestInProgress)) {
                    return WorkMode.BatteryTestMode.getId();
                } else {
                    return WorkMode.LineMode.getId();
                }
            case 4: // Battery Modem Mains Ok (以升压电池模式展示）
                return WorkMode.BoostMode.getId();
            case 13: // ESS
                return WorkMode.ESSMode.getId();
            default:
                return eatonMode;
        }
    }

    /**
     * @param chargerStatus
     * @return
     */
    public static Integer convertChargerStatusToAbmStatus(Object chargerStatus) {
        try {
            // Only the low four bits are used. For example, 0x12 masks to 2, which maps to 3. A
            // masked value of 5 to 15, or a chargerStatus that is not an Integer (the
            // ClassCastException is swallowed), yields null.
            int c = (((Integer) chargerStatus) & 0xF);
            if (c == 0) {
                return 5;
            } else if (c == 1) {
                return 1;
            } else if (c == 2) {
                return 3;
            } else if (c == 3) {
                return 4;
            } else if (c == 4) {
                return 2;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 解析告警参数
     *
     * @param hidChannel
     * @param command
     * @param activeValue
     * @param inactiveValue
     * @param eventName
     * @return
     */
    private static AlarmDataResult readAlarm(HidChannelBase hidChannel, int command, long activeValue, long inactiveValue, String eventName) {
        XCPData data = new XCPData();
        AlarmDataResult result = new AlarmDataResult();
        // If the read fails, the result is returned as constructed, without setting either flag.
        int retCode = hidChannel.getData(command, data);

        log.debug(hidChannel.getConfig().getDistinguisher() + " get event:[" + command + "," + eventName + "] receive:"+ data.toString() + " retCode:"+ retCode);
        if (retCode == 0) {
            try {
                long value = data.getLongValue();
                // The active value is checked first, so if activeValue equals inactiveValue, the
                // reading counts as active.
                if (value == activeValue) {
                    result.setAlarmActive(true);
                    result.setValidData(true);
                } else if (value == inactiveValue) {
                    result.setAlarmActive(false);
                    result.setValidData(true);
                } else { //unknown data
                    result.setAlarmActive(false);
                    result.setValidData(false);
                }
            } catch (XCPException e) {
                result.setAlarmActive(false);
                result.setValidData(false);
            }
        }
        return result;
    }

    /**
     * Only static methods are exposed, so instances are never created.
     */
    private HidCommandParser() {
    }
}
