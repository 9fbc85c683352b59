/*
 * Decodes Modbus replies from UPS devices into DeviceData values and alarms. parseResponse checks
 * a TCP or RTU frame, strips its header or CRC, and drops write echoes and function codes other
 * than 3 and 4. It then passes the register bytes to handleReceiveRawData, which turns them into
 * DataRow entries from the profile's start address and handles each profile item by its DataTag.
 * parseResponseNew instead takes a payload with its function code, start address and count, and
 * matches bits or registers to the protocol's items by address. Load segment (ls1/ls2) values are
 * kept or removed depending on lsSupported and lsNumber in the device config.
 */
package com.elneza.wp.comms.spec.modbus.command.parser;

import cn.hutool.core.util.ObjectUtil;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.OutletStatus;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.utils.ExpressionCalcUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.common.DataParser;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.common.util.TagUtils;
import com.elneza.wp.comms.spec.modbus.ModbusNewProtocol;
import com.elneza.wp.comms.spec.modbus.ModbusNewProtocolProvider;
import com.elneza.wp.comms.spec.modbus.command.parser.rule.SalicruWarning;
import com.elneza.wp.comms.spec.modbus.command.parser.rule.BrasanexWarning;
import com.elneza.wp.comms.spec.modbus.command.parser.rule.WarningRule;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusDataItem;
import com.elneza.wp.comms.spec.modbus.model.DataRow;
import com.elneza.wp.comms.spec.modbus.util.CrcUtils;
import com.elneza.wp.comms.spec.modbus.util.ModbusDataConvertUtils;
import com.elneza.wp.comms.spec.modbus.util.ModbusReceiveUtil;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;
import com.elneza.wp.comms.util.DataUtils;
import com.elneza.wp.comms.util.StatusUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Modbus Response Parser
 *
 */

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ModbusResponseParser {

    /**
     * Profile type 1 means TCP framing and any other type means RTU. Returns false for a bad
     * frame, a write echo, a short or exception reply, or an unsupported function code; otherwise
     * returns the result of handleReceiveRawData.
     */
    public static boolean parseResponse(ModbusCommandProfile modbusCommandProfile,
                                        byte[] replyData,
                                        DeviceData deviceData) {
        byte[] content = null;
        if (modbusCommandProfile.getType() == 1) {
            // tcp
            if (!isValidTcpReply(replyData)) {
                return false;
            }

            // In the MBAP header, byte 5 is the low byte of the length field, which counts the
            // unit id, function code and PDU. Content therefore starts at byte 6. Example:
            // replyData[5]=7 copies unit id, function code, byte count and 4 data bytes.
            int dataLen = replyData[5] & 0xFF;
            content = new byte[dataLen];
            System.arraycopy(replyData, 6, content, 0, dataLen);
        } else {
            // rtu
            if (!isValidRtuReply(replyData)) {
                return false;
            }

            // Dropping only the two trailing CRC bytes keeps the address byte at index 0, so both
            // framings put the function code at index 1.
            int dataLen = replyData.length - 2;
            content = new byte[dataLen];
            System.arraycopy(replyData, 0, content, 0, dataLen);
        }

        // 通信错误
        if (content.length > 3) {
            // Content layout from here on: index 1 is the function code, index 2 is the byte
            // count, and data starts at index 3.
            int functionCode = content[1] & 0xFF;
            /**
             *  值为6、16、5、15情况暂时只做为命令下发确认，不需要处理
             */
            if (functionCode == 6 || functionCode == 16|| functionCode == 5 || functionCode == 15) {
                // Function codes 5, 6, 15 and 16 are only confirmations of commands that were
                // sent, so false means no data was parsed.
                return false;
            } else if (functionCode != FunctionCode.ReadInputRegisters.getCode() && functionCode != FunctionCode.ReadHoldingRegisters.getCode()) {
                // Only Read Holding Registers (3) and Read Input Registers (4) go on to decoding.
                return false;
            }
        } else {
            if (content.length > 2) {
                // A 3-byte content is a Modbus exception reply whose exception code sits at index
                // 2. The full frame is passed along for logging.
                processError(replyData, content[2]);
            }
            return false;
        }
        // Skips the unit id, function code and byte count. Example: a 7-byte content leaves 4 data
        // bytes, which is two registers.
        byte[] data = new byte[content.length - 3];
        System.arraycopy(content, 3, data, 0, data.length);

        return handleReceiveRawData(modbusCommandProfile, data, deviceData);
    }
    
    /**
     * Returns false only when the protocol has no items for this function code. It returns true
     * otherwise, even for function codes that neither branch handles.
     */
    public static boolean parseResponseNew(byte[] data, int functionCode, int address, int readCount, DeviceData deviceData) {

        ModbusNewProtocol protocol = ModbusNewProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
        List<ModbusDataItem> dataItems = protocol.getCommandProfile().getItemsByFunctionCode(functionCode);

        if (dataItems == null) {
            return false;
        }

        if (functionCode == FunctionCode.ReadCoils.getCode() ||
            functionCode == FunctionCode.ReadDiscreteInputs.getCode()) {
            // Function codes 1 and 2 return packed bits instead of 16-bit registers.
            parseCoils(data, functionCode, address, readCount, dataItems, deviceData);
            return true;
        }

        if (functionCode == FunctionCode.ReadHoldingRegisters.getCode() ||
            functionCode == FunctionCode.ReadInputRegisters.getCode()) {
            parseRegisters(data, functionCode, address, readCount, dataItems, deviceData);
            return true;
        }
        return true;
    }


    /**
     * Reads bits least-significant first in each byte, as Modbus packs coils, and each bit moves
     * the address up by one. Stopping after readCount bits ignores the padding in the last byte.
     * Example: address 100 and readCount 10 map byte 0 bits 0..7 to addresses 100..107 and byte 1
     * bits 0..1 to 108..109, then the method returns.
     */
    private static void parseCoils(byte[] data, int functionCode, int address, int readCount,
        List<ModbusDataItem> dataItems, DeviceData deviceData) {
        int count = readCount;
        int currentAddress = address;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                int value = (b >> i) & 0x01;
                int addr = currentAddress;
                // addr is a separate local so the lambda captures a fixed value; the search is a
                // linear scan for every bit.
                ModbusDataItem dataItem = StreamUtils.findFirstValue(dataItems, d -> d.getAddress() == addr);
                if (Objects.nonNull(dataItem)) {
                    DataCategory category = TagUtils.getDataCategory(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                    DataType dateType = TagUtils.getDataType(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                    // A bit whose item has no category or data type for this device type is
                    // skipped, but it still uses up its count and address.
                    if (Objects.nonNull(category) && Objects.nonNull(dateType)) {
                        DataParser.parseValue(value, dataItem.getTag(), category, dateType, dataItem.getDivisor(), deviceData);
                    }
                }
                count--;
                if (count <= 0) {
                    return;
                }
                currentAddress++;
            }
        }
    }
    
    /**
     * Walks the rows by position. When a row's address matches an item, up to the item's length
     * consecutive rows are collected for it. Example: address 10, readCount 4 and an item at 10
     * with length 2 gives rows 0..1 to that item and resumes at pos 2. Rows with no matching item
     * are skipped one at a time.
     */
    private static void parseRegisters(byte[] data, int functionCode, int address, int readCount,
        List<ModbusDataItem> dataItems, DeviceData deviceData) {
        ArrayList<DataRow> dataRows = ModbusReceiveUtil.convertData(address, data, true);

        for (int pos = 0; pos < readCount; ) {
            DataRow dataRow = dataRows.get(pos);
            int addr = dataRow.getAddr();
            ModbusDataItem dataItem = StreamUtils.findFirstValue(dataItems, d -> d.getAddress() == addr);
            if (Objects.nonNull(dataItem)) {
                ArrayList<DataRow> items = new ArrayList<>();
                while (items.size() < dataItem.getLength() && pos < readCount) {
                    items.add(dataRows.get(pos));
                    pos++;
                }
                DataCategory category = TagUtils.getDataCategory(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                DataType dataType = TagUtils.getDataType(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                // pos has already moved past the collected rows, so this continue still advances.
                // An item cut short by readCount is dropped.
                if (Objects.isNull(category) || Objects.isNull(dataType) || items.size() < dataItem.getLength()) {
                    continue;
                }
                // The collected list starts at index 0 and no expression is passed. An INTEGER
                // item of length 1 is therefore only divided by its divisor, and FLOAT ignores the
                // divisor.
                Object itemValue = convertValue(items, dataItem.getTag(), dataType, 0, dataItem.getLength(), dataItem.getDivisor(), "");
                DataUtils.saveData(dataItem.getTag(), category, itemValue, deviceData);
            } else {
                pos++;
            }
        }
    }

    
    private static boolean isValidTcpReply(byte[] replyData) {
        // Nine bytes is the 7-byte MBAP header plus the function code and byte count.
        if (replyData != null && replyData.length >= 9) {
            // The length must equal 3 + byte count (unit id, function code, byte count, data).
            // Example: byte count 4 requires replyData[5]=7 and at least 13 bytes in total. Only
            // the low length byte is checked.
            if ((replyData[5] & 0xFF) != (3 + (replyData[8] & 0xFF))) {
                // length check error
                return false;
            }
            if (replyData.length < 6 + (replyData[5] & 0xFF)) {
                // length check error
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    public static boolean isValidRtuReply(byte[] replyData) {

        // Five bytes is the smallest RTU frame: address, function code, one byte and the two CRC
        // bytes.
        if (replyData.length < 5) {
            return false;
        }

        return CrcUtils.checkCrc(replyData);
    }

    /**
     * Handle data that is received based on profile instructions
     */
    public static boolean handleReceiveRawData(ModbusCommandProfile modbusCommandProfile, byte[] data, DeviceData deviceData) {
        // Passing the profile's start address gives the rows absolute addresses.
        ArrayList<DataRow> dataRows = ModbusReceiveUtil.convertData(modbusCommandProfile.getAddress(), data, true);

        return handleReceiveData(modbusCommandProfile, dataRows, deviceData);
    }

    /**
     * Converts each reply item from the rows at the item's pos, then stores or decodes it by tag.
     * An unknown tag name makes Enum.valueOf throw. Any exception, including a bad row index or a
     * failed cast, logs the error and returns false, and items stored before the failure stay
     * stored.
     */
    public static boolean handleReceiveData(ModbusCommandProfile modbusCommandProfile,
                                             ArrayList<DataRow> dataRows,
                                             DeviceData deviceData) {
        try {
            for (ModbusDataItem modbusDataItem : modbusCommandProfile.getReplyData()) {
                Object itemValue = convertValue(dataRows, modbusDataItem.getTag(), modbusDataItem.getType(), modbusDataItem.getPos(), modbusDataItem.getLength(), modbusDataItem.getDivisor(), modbusDataItem.getExpression());
                DataTag tag = DataTag.valueOf(modbusDataItem.getTag());
                if (Objects.isNull(tag)) {
                    continue;
                }
                switch (tag) {
                    case inputSourceNumber:
                        DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        break;
                    case modbus_status:
                        // The status and warning tags ignore itemValue and read fixed row indices,
                        // so the profile must cover those rows.
                        processStatus(dataRows, deviceData);
                        break;
                    case modbus_warning:
                        processWarning(dataRows, deviceData);
                        break;
                    case modbus_warning_salicru:
                        processWarningSalicru(dataRows, deviceData);
                        break;
                    case modbus_mode_salicru:
                        // An active UPSFail alarm overrides the reported mode with FaultMode.
                        // Otherwise the value must be an Integer for the cast.
                        if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.UPSFail)) {
                            DataUtils.saveData(DataTag.mode, WorkMode.FaultMode.getId(), deviceData);
                        } else if (Objects.nonNull(itemValue)) {
                            DataHandler.setMode((int) itemValue, deviceData);
                        }
                        break;
                    case model:
                        DataHandler.setModel(itemValue, deviceData);
                        break;
                    case serialNumber:
                    case firmwareVersion:
                        DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        break;
                    case testStatus:
                        if (Objects.nonNull(itemValue)) {
                            DataHandler.setTestStatus((int) itemValue, deviceData);
                        }
                        break;
                    case ratingVolt:
                    case ratingFreq:
                        // Rating values are stored twice: under the profile's category and under
                        // the tag's own category.
                        DataUtils.saveData(tag.name(), modbusCommandProfile.getDataCategory(), itemValue, deviceData);
                        DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        break;
                    case ls1Status:
                    case ls2Status:
                        handleRtuLsStatus(tag, itemValue, deviceData);
                        break;
                    case ls1ShutdownDelay:
                    case ls1AutoRestartDelay:
                    case ls1AutoShutdownDelay:
                        // LS1 delays are kept when lsNumber is absent, "1" or "2", and removed for
                        // any other value such as "0".
                        String sLsNumber1 = deviceData.getConfig().get(DataTag.lsNumber.name());
                        if (sLsNumber1 != null && !sLsNumber1.equals("1") && !sLsNumber1.equals("2")) {
                            DataUtils.removeMapData(tag, deviceData);
                        } else {
                            DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        }
                        break;
                    case ls2ShutdownDelay:
                    case ls2AutoRestartDelay:
                    case ls2AutoShutdownDelay:
                        // LS2 delays are kept only when lsNumber is absent or "2".
                        String sLsNumber = deviceData.getConfig().get(DataTag.lsNumber.name());
                        if (sLsNumber != null && !sLsNumber.equals("2")) {
                            DataUtils.removeMapData(tag, deviceData);
                        } else {
                            DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        }
                        break;

                    case lsNumber:
                        // lsNumber is stored first, then outdated delays are dropped from the
                        // realtime map. Null or an unexpected value removes both sets, "1" removes
                        // LS2, and "2" keeps both. The delay cases above check the config map
                        // instead.
                        DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        if (itemValue == null) {
                            // 删除LS1/LS2全部延时控制参数（保留回差等其他参数）
                            removeLs1Data(deviceData);
                            removeLs2Data(deviceData);
                        } else if (itemValue.toString().equals("1")) {
                            // lsNumber=1时，删除LS2控制参数
                            removeLs2Data(deviceData);
                        } else if (!itemValue.toString().equals("2")) {
                            // lsNumber有其他值时，删除LS1/LS2全部延时控制参数（保留回差等其他参数）
                            removeLs1Data(deviceData);
                            removeLs2Data(deviceData);
                        }
                        break;

                    default:
                        DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
                        break;
                }
            }
        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            log.error("handle modbus receive data error:" + e.getMessage());
            return false;
        }

        return true;
    }
    
    
    private static void removeLs1Data(DeviceData deviceData)
    {
        // Hutool's isEmpty is true for a null or empty map, so nothing is removed then. Only the
        // realtime map is affected.
        Map<String, String> realTimeMap = deviceData.getRealtime();
        if (ObjectUtil.isEmpty(realTimeMap)) {
            return;
        }

        realTimeMap.remove(DataTag.ls1ShutdownDelay.name());
        realTimeMap.remove(DataTag.ls1AutoRestartDelay.name());
        realTimeMap.remove(DataTag.ls1AutoShutdownDelay.name());
    }
    
    private static void removeLs2Data(DeviceData deviceData)
    {
        Map<String, String> realTimeMap = deviceData.getRealtime();
        if (ObjectUtil.isEmpty(realTimeMap)) {
            return;
        }

        realTimeMap.remove(DataTag.ls2ShutdownDelay.name());
        realTimeMap.remove(DataTag.ls2AutoRestartDelay.name());
        realTimeMap.remove(DataTag.ls2AutoShutdownDelay.name());
    }

    /**
     * FLOAT: a raw -1 gives null; otherwise the value is divided by 10, so 2305 becomes 230.5f,
     * and length and divisor are ignored. INTEGER with length 1: -1 gives null unless the tag is
     * exempt. Otherwise each "?" in the expression is replaced by the raw value and the expression
     * is evaluated; with no expression the value is integer-divided by divisor, so 2305/10 gives
     * 230. With a longer length, only the first two rows are combined. Types with no case return
     * null.
     */
    private static Object convertValue(ArrayList<DataRow> dataRows, String tag, DataType dataType, int pos, int length, int divisor, String expression) {
        try {
            switch (dataType) {
                case FLOAT:
                    return dataRows.get(pos).getValue() == -1 ? null : (float) (dataRows.get(pos).getValue() / 10.0);

                case INTEGER:
                    if (length == 1) {
                        int value = dataRows.get(pos).getValue();
                        // A raw -1 is treated as no data, except for tags that notFilterToNullTag
                        // exempts.
                        if (value == -1 && !DataConvertUtils.notFilterToNullTag(DataTag.valueOf(tag))) {
                            return null;
                        }
                        if (ObjectUtils.isNotEmpty(expression)) {
                            return (int)ExpressionCalcUtils.calculate(expression.replaceAll("[?]", String.valueOf(value)));
                        }

                        // Integer division truncates. A divisor of 0 throws ArithmeticException,
                        // which this method does not catch.
                        return dataRows.get(pos).getValue() / divisor;

                    } else {

                        if (tag.equals(DataTag.batRemainTime.name())) {
                            // Example: rows 2 and 30 give 2*60+30 = 150.
                            return dataRows.get(pos).getValue() * 60 + dataRows.get(pos + 1).getValue();
                        } else {
                            // The first row is the high word. Example: rows 1 and 5 give 65536+5 =
                            // 65541.
                            return dataRows.get(pos).getValue() * 256 * 256 + dataRows.get(pos + 1).getValue();
                        }
                    }

                case STRING:
                    return getString(dataRows, pos, length);

                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // Only NumberFormatException, for example from a malformed expression result, becomes
            // null here. Other exceptions go up to handleReceiveData.
            log.error("Modbus convert data error:" + e.toString());
            return null;
        }

        return null;
    }

    /**
     * Joins the trimmed character text of up to len rows and stops at the first row that is blank
     * after trimming. Example: "AB", "C ", "", "D" gives "ABC". Spaces at the edges of each row
     * are lost.
     */
    private static String getString(ArrayList<DataRow> dataRows, int begin, int len) {

        StringBuffer ret = new StringBuffer();

        for (int i = begin; i < begin + len; i++) {
            String row = dataRows.get(i).getVChar().trim();
            if (row.isEmpty()) {
                break;
            }
            ret.append(row);
        }

        return ret.toString().trim();
    }

    /**
     * Exception codes 1 to 3 get a message. Any other code logs an empty message with the first 9
     * bytes (or fewer) of the frame in hex.
     */
    private static void processError(byte[] data, byte v) {
        String reply = ModbusDataConvertUtils.toHexString(data, 0, Math.min(9, data.length));
        String str = "";
        if (v == 1) {
            str = "Invalid function";
        } else if (v == 2) {
            str = "Invalid address";
        } else if (v == 3) {
            str = "Invalid data";
        }

        log.error(str + ", 0x" + reply);
    }

    /**
     * Row 2 low byte holds the test result, and value 5 also raises TestInhibited; its high byte
     * is the battery status. In row 0, bit 8 set means upsType 1, otherwise 2, and the low byte
     * minus 1 is the mode, so 0x0103 gives type 1 and mode 2. Row 1 is input phases (high byte)
     * and output phases (low byte), so 0x0301 gives 3 and 1. Row 3 high byte is the input source
     * count, and row 4 low byte is the ABM status.
     */
    private static void processStatus(ArrayList<DataRow> dataRows, DeviceData deviceData) throws IllegalAccessException {
        int data = dataRows.get(2).getValue();

        // Test Result
        int value = (data & 0x00FF);
        int testResult = StatusUtils.convertModbusTestResult(value);
        DataHandler.setTestStatus(testResult, deviceData);

        if (value == 5) {
            EventHandler.setAlarm(EventCode.TestInhibited, deviceData);
        } else {
            EventHandler.clearAlarm(EventCode.TestInhibited, deviceData);
        }

        // Battery Status
        value = (data & 0xFF00) >> 8;
        DataUtils.saveData(DataTag.batteryStatus, value, deviceData);

        // UPS Type
        data = dataRows.get(0).getValue();
        int lineType = ((data & 0x0100) >> 8) == 1 ? 1 : 2;
        DataUtils.saveData(DataTag.upsType, lineType, deviceData);

        // mode
        int workMode = (data & 0x00FF) - 1;

        DataHandler.setMode(workMode, deviceData);

        // input and output phase
        data = dataRows.get(1).getValue();

        int inPhase = (data & 0xFF00) >> 8;
        DataUtils.saveData(DataTag.inputPhaseNumber, inPhase, deviceData);

        int outPhase = data & 0x00FF;
        DataUtils.saveData(DataTag.outputPhaseNumber, outPhase, deviceData);

        // input source number
        data = dataRows.get(3).getValue();

        int inSource = (data & 0xFF00) >> 8;
        DataUtils.saveData(DataTag.inputSourceNumber, inSource, deviceData);

        data = dataRows.get(4).getValue();
        value = (data & 0x00FF);
        int abmStatus = StatusUtils.convertAbmStatus(value);
        DataUtils.saveData(DataTag.abmStatus, abmStatus, deviceData);
    }

    /**
     * After the warning rules run, outlet states come from status bits only when lsSupported is 1.
     * Bit 0 of row 3 set means ls1 is OFF. When lsNumber is 2, bit 15 (0x8000) of row 4 set means
     * ls2 is OFF.
     */
    private static void processWarning(ArrayList<DataRow> dataRows, DeviceData deviceData) throws IllegalAccessException {

        List<WarningRule> warningRules = BrasanexWarning.getWarningRules();
        parseWarningByRule(warningRules, dataRows, deviceData);
        
        Integer lsSupported = DataUtils.getIntegerData(DataTag.lsSupported, deviceData.getConfig());
        Integer lNumber = DataUtils.getIntegerData(DataTag.lsNumber, deviceData.getConfig());
        if (ObjectUtils.isNotEmpty(lsSupported) && lsSupported == 1) {
            int value = dataRows.get(3).getValue();
            int lsStatus = (value & 1) != 0 ? OutletStatus.OFF.getId() : OutletStatus.ON.getId();
            DataUtils.saveData(DataTag.ls1Status, lsStatus, deviceData);
            if (ObjectUtils.isNotEmpty(lNumber) && lNumber == 2) {
                value = dataRows.get(4).getValue();
                lsStatus = (value & 0x8000) != 0 ? OutletStatus.OFF.getId() : OutletStatus.ON.getId();
                DataUtils.saveData(DataTag.ls2Status, lsStatus, deviceData);
            }
        }
    }

    /**
     * Applies the second rule set only, with no outlet status handling.
     */
    private static void processWarningSalicru(ArrayList<DataRow> dataRows, DeviceData deviceData) {
        List<WarningRule> warningRules = SalicruWarning.getWarningRules();
        parseWarningByRule(warningRules, dataRows, deviceData);
    }

    /**
     * 根据规则生成预警
     *
     * @param warningRules 预警规则
     * @param dataRows     收到的ModbusRTU数据
     * @param deviceData   设备数据
     */
    private static void parseWarningByRule(List<WarningRule> warningRules, ArrayList<DataRow> dataRows, DeviceData deviceData) {

        // Each rule reads one row by pos, and each bit entry is a mask. A normal entry raises its
        // event when any masked bit is set. A reversed entry raises it when all masked bits are
        // clear. Every entry sets or clears its event on each reply, so alarms follow the latest
        // data, and a later entry with the same event code overrides an earlier one.
        for (WarningRule warningRule : warningRules) {
            int value = dataRows.get(warningRule.getPos()).getValue();
            for (BitToWarning bitToWarning : warningRule.getBitToWarnings()) {
                if (bitToWarning.isReverse()) {
                    if ((value & bitToWarning.getBit()) == 0) {
                        EventHandler.setAlarm(bitToWarning.getEventCode(), deviceData);
                    } else {
                        EventHandler.clearAlarm(bitToWarning.getEventCode(), deviceData);
                    }
                } else {
                    if ((value & bitToWarning.getBit()) != 0) {
                        EventHandler.setAlarm(bitToWarning.getEventCode(), deviceData);
                    } else {
                        EventHandler.clearAlarm(bitToWarning.getEventCode(), deviceData);
                    }
                }
            }
        }
    }



    /**
     * lsSupported counts only when the config value is exactly "1". ls1Status needs lsNumber of at
     * least 1 and ls2Status at least 2, or the entry is removed. Example: lsNumber "1" removes
     * ls2Status. A value of "0" is stored as is, "1" or "2" is stored as the ON id, and any other
     * value leaves the stored entry unchanged.
     */
    private static void handleRtuLsStatus(DataTag tag, Object itemValue, DeviceData deviceData)
    {
        boolean lsSupported = Objects.equals(deviceData.getConfig().get(DataTag.lsSupported.name()), "1");
        int lsNumber = 0;
        try {
            // A missing or non-numeric lsNumber makes parseInt throw, which leaves lsNumber at 0,
            // so both outlets count as beyond the supported number.
            lsNumber = Integer.parseInt(deviceData.getConfig().get(DataTag.lsNumber.name()));
        } catch (Exception e) {
        }

        if (lsSupported && itemValue != null && (!tag.name().equals(DataTag.ls1Status.name()) || lsNumber >= 1)
                && (!tag.name().equals(DataTag.ls2Status.name()) || lsNumber >= 2)) {
            String sValue = itemValue.toString();
            if (sValue.equals("0")) { // OutletStatus.OFF
                DataUtils.saveData(tag.name(), tag.getCategory(), itemValue, deviceData);
            } else if (sValue.equals("1") || sValue.equals("2")) { // OutletStatus.ON
                DataUtils.saveData(tag.name(), tag.getCategory(), OutletStatus.ON.getId(), deviceData);
            }
        } else {
            // load segments unsupported, value missing or outlet beyond lsNumber: remove it
            DataUtils.removeMapData(tag, deviceData);
        }
    }
    

}
