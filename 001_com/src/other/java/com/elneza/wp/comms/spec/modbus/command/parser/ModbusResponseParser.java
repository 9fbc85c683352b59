/*
 * Turns Modbus read replies into values, alarms and outlet states saved on the DeviceData passed
 * in. parseResponse checks a framed TCP or RTU reply, removes the framing and, for register reads,
 * passes the register bytes to handleReceiveRawData. That method splits them into DataRows from
 * the profile's start address and hands them to handleReceiveData, which converts each reply item
 * of the profile and routes it by tag. parseResponseNew takes an unframed payload and matches it
 * against the device protocol's items by address instead. Warning and status tags decode bits at
 * fixed row positions, and ls values are kept or removed according to the configured lsNumber and
 * lsSupported.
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
import com.elneza.wp.comms.spec.hid.HidCommandParser;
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

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusResponseParser {
    private static final Logger log = LoggerFactory.getLogger(ModbusResponseParser.class);

    /**
     * parse tcp and rtu protocol reply data
     * @param modbusCommandProfile: the command this reply response
     * @param replyData: byte[] reply
     * @param deviceData: deviceData is the carrier of data, where results are saved.
     */
    public static boolean parseResponse(ModbusCommandProfile modbusCommandProfile, byte[] replyData, DeviceData deviceData) {
        byte[] content = null; //slave addr + function code + data buffer numbers + data buffer
        // Type 1 is handled as Modbus TCP; any other value takes the RTU branch.
        if (modbusCommandProfile.getType() == 1) {//TCP
            if (!isValidTcpReply(replyData)) {
                return false;
            }
            // Byte 5 is the low byte of the MBAP length field, which counts unit id, function
            // code, byte count and data. Copying from offset 6 drops the transaction, protocol and
            // length header; a reply with 4 data bytes has length 7, so content gets bytes 6 to
            // 12.
            int dataLen =  (replyData[5] & 0xff);
            content = new byte[dataLen];  //slave addr + function code + data buffer numbers + data buffer
            System.arraycopy(replyData, 6 , content, 0, dataLen);
        } else { //RTU
            if (!isValidRtuReply(replyData)) {
                return false;
            }
            // The last two bytes are the CRC already checked above, so they are left out of
            // content.
            int dataLen = replyData.length - 2;
            content = new byte[dataLen];
            System.arraycopy(replyData, 0, content , 0, dataLen);
        }
        //check function
        if (content.length > 3) {
           // A code with the exception bit set, such as 0x83, is neither a write nor a read code,
           // so a longer reply carrying it returns false without logging.
           int functionCode = content[1] & 0x0ff; //content[1]
           // skip write replies (6, 16, 5, 15)
           if (functionCode != 6 &&
               functionCode != 16 &&
               functionCode != 5 &&
               functionCode != 15) {

              if (functionCode == FunctionCode.ReadInputRegisters.getCode() ||
               functionCode == FunctionCode.ReadHoldingRegisters.getCode()) {
                // Offset 3 skips address, function code and byte count, leaving only the register
                // bytes.
                byte[] data = new byte[content.length - 3]; //content: slave addr + function code + data buffer numbers + data buffer
                System.arraycopy(content, 3, data, 0, data.length);
                return handleReceiveRawData(modbusCommandProfile, data, deviceData);
              }
           }
        } else {
            // Index 2 holds the exception code here, for example 0x02 for an illegal address.
            processError(replyData, content[2]);
        }
        // Write echoes, other function codes and exception replies all return false; only a parsed
        // register read reaches true.
        return false;
    }

    /**
     * address is the first coil or register read and readCount how many were read. Returns false
     * only when the protocol profile has no item list for the function code; other function codes
     * are accepted without parsing and still return true.
     */
    public static boolean parseResponseNew(byte[] data, int functionCode, int address, int readCount, DeviceData deviceData) {
        ModbusNewProtocol protocol = null;
        protocol = ModbusNewProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());

        List<ModbusDataItem> dataItems = protocol.getCommandProfile().getItemsByFunctionCode(functionCode);
        if (dataItems == null) {
            return false;
        }

        if (functionCode == FunctionCode.ReadCoils.getCode() ||
                functionCode == FunctionCode.ReadDiscreteInputs.getCode()) {
            parseCoils(data, functionCode, address, readCount, dataItems, deviceData);
        } else if (functionCode == FunctionCode.ReadHoldingRegisters.getCode() ||
                functionCode == FunctionCode.ReadInputRegisters.getCode()) {
            parseRegisters(data, functionCode, address, readCount, dataItems, deviceData);
        }

        return true;
    }

    /**
     * Bits are taken least significant first, each one the next address. With address 100,
     * readCount 10 and two bytes, byte 0 gives addresses 100 to 107, byte 1 bits 0 and 1 give 108
     * and 109, then the method returns and the padding bits are ignored. Addresses with no item
     * are counted and skipped.
     */
    private static void parseCoils(byte[] data, int functionCode, int address, int readCount, List<ModbusDataItem> dataItems, DeviceData deviceData) {
        int count = readCount;
        int currentAddress = address;

        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                int value = (b >> i) & 0x01;
                int addr = currentAddress;
                // Linear search per bit; the first item with a matching address wins.
                ModbusDataItem dataItem = StreamUtils.findFirst(dataItems, d -> d.getAddress() == addr);
                if (Objects.nonNull(dataItem)) {
                    DataCategory category = TagUtils.getDataCategory(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                    DataType dateType = TagUtils.getDataType(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                    // Tags with no category or type for this device type are skipped, not saved.
                    if (Objects.nonNull(category) && Objects.nonNull(dateType)) {
                        DataParser.parseValue(value, dataItem.getTag(), category, dateType, dataItem.getDivisor(),deviceData);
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
     * When a row's address matches an item, that item's length of consecutive rows, cut short at
     * readCount, becomes one value; otherwise one row is skipped. With address 200, readCount 4
     * and an item at 201 of length 2: row 200 is skipped, rows 201 and 202 form the item, row 203
     * is skipped. dataRows must hold at least readCount rows.
     */
    private static void parseRegisters(byte[] data, int functionCode, int address, int readCount, List<ModbusDataItem> dataItems, DeviceData deviceData) {
        ArrayList<DataRow> dataRows = ModbusReceiveUtil.convertData(address, data, true); //false low byte first
        int pos = 0;
        while (pos < readCount) {
            DataRow dataRow = dataRows.get(pos);
            int addr = dataRow.getAddr();
            ModbusDataItem dataItem = StreamUtils.findFirst(dataItems, d -> d.getAddress() == addr);
            if (Objects.nonNull(dataItem)) {
                ArrayList<DataRow> items = new ArrayList<>();
                // pos advances while rows are gathered, so the continue below still makes
                // progress.
                while (items.size() < dataItem.getLength() && pos < readCount) {
                    items.add(dataRows.get(pos));
                    pos++;
                }
                DataCategory category = TagUtils.getDataCategory(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                DataType dataType = TagUtils.getDataType(deviceData.getAssetDeviceDao().getDeviceType(), dataItem.getTag());
                if (Objects.isNull(category) || Objects.isNull(dataType)) {
                    continue;
                }

                // The gathered rows start at index 0 and no expression is passed, so integers use
                // the divisor or the two-row rules of convertValue.
                Object itemValue = convertValue(items, dataItem.getTag(), dataType, 0, dataItem.getLength(), dataItem.getDivisor(), "");
                DataUtils.saveData(dataItem.getTag(), category, itemValue, deviceData);
            } else {
                pos++;
            }
        }
    }

    /**
     * Nine bytes cover the MBAP header plus unit id, function code and byte count. The length byte
     * must equal 3 plus the byte count, so 20 data bytes need a length of 23.
     */
    private static boolean isValidTcpReply(byte[] replyData) {
        if (Objects.isNull(replyData) || replyData.length < 9) {
            return false;
        }

        if (((replyData[5] & 0xff) != 3 + (replyData[8] & 0xff))) {
            return false;
        }
        return true;
    }

    /**
     * Five bytes is the smallest RTU frame: address, function code, one byte and a two-byte CRC.
     * replyData must not be null.
     */
    public static boolean isValidRtuReply(byte[] replyData) {
        if (replyData.length < 5) {
            return false;
        }

        //check crc rules
        return CrcUtils.checkCrc(replyData);
    }

    /**
     * handle reply data
     * the reply data is byte[]
     * @param deviceData: deviceData is the carrier of data, where results are saved.
     */
    public static boolean handleReceiveRawData(ModbusCommandProfile modbusCommandProfile, byte[] data,  DeviceData deviceData) {
        // Rows are numbered from the profile's start address, so each item's pos is an index into
        // this list.
        ArrayList<DataRow> dataRows =  ModbusReceiveUtil.convertData(modbusCommandProfile.getAddress(), data, true); //false low byte first

        return handleReceiveData(modbusCommandProfile, dataRows, deviceData);
    }

    /**
     * Items are handled in the profile's list order. Any exception, such as an unknown tag name, a
     * config value that is not a String, or a cast of a non-Integer value, stops the loop, is
     * logged and returns false; items handled before it stay saved.
     */
    public static boolean handleReceiveData(ModbusCommandProfile modbusCommandProfile, ArrayList<DataRow> dataRows, DeviceData deviceData) {
        try {
            for (ModbusDataItem modbusDataItem: modbusCommandProfile.getReplyData()) {
                // The value is computed before the tag is examined; warning and status tags ignore
                // it and read the rows directly.
                Object itemValue = convertValue(dataRows, modbusDataItem.getTag(), modbusDataItem.getType(), modbusDataItem.getPos(), modbusDataItem.getLength(), modbusDataItem.getDivisor(), modbusDataItem.getExpression());

                // Enum valueOf throws for a name that is not a DataTag constant, which the catch
                // below turns into false.
                DataTag tag = DataTag.valueOf(modbusDataItem.getTag());
                if (Objects.isNull(tag)) {
                    continue;
                }

                switch (tag) {
                    case model:
                        DataHandler.setModel(itemValue,deviceData);
                        break;
                    case serialNumber: //保存数据到缓存里
                    case firmwareVersion:
                        DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        break;
                    case testStatus:
                        if (Objects.nonNull(itemValue)) {
                            // The cast requires the item to be typed INTEGER.
                            DataHandler.setTestStatus((Integer) itemValue, deviceData);
                        }
                        break;
                    case modbus_warning:
                        // Warning and status decoding reads rows at fixed positions, so the
                        // profile's read must cover them.
                        processWarning(dataRows, deviceData);
                        break;
                    case modbus_status:
                        processStatus(dataRows, deviceData);
                        break;
                    case modbus_warning_salicru:
                        processWarningSalicru(dataRows,deviceData);
                        break;
                    case modbus_mode_salicru:
                        // A UPSFail alarm already among deviceData's active alarms overrides the
                        // register and forces fault mode, so the outcome depends on alarms
                        // recorded before this item is reached.
                        if (EventHandler.containEvent(deviceData.getActiveAlarms(),EventCode.UPSFail)) {
                            DataUtils.saveData(DataTag.mode,WorkMode.FaultMode.getId(),deviceData);
                        } else if (Objects.nonNull(itemValue)){
                            DataHandler.setMode((Integer) itemValue, deviceData);
                        }
                        break;
                    case converterType:
                        if (Objects.nonNull(itemValue)) {
                            HidCommandParser.savePhaseNumber((Integer) itemValue, deviceData );
                        }
                        break;
                    case ratingVolt:
                    case ratingFreq:
                        // Rating values are written twice, under the profile's category and under
                        // the tag's own.
                        DataUtils.saveData(tag.name(),modbusCommandProfile.getDataCategory(),itemValue,deviceData);
                        DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        break;
                    case inputSourceNumber:
                        DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        break;
                    case ls1ShutdownDelay:
                    case ls1AutoRestartDelay:
                    case ls1AutoShutdownDelay:
                        // ls1 delays are kept when the configured count is missing, 1 or 2, and
                        // removed for any other value such as 0.
                        String sLsNumber1 = (String)deviceData.getConfig().get(DataTag.lsNumber.name());
                        if (sLsNumber1 == null || sLsNumber1.equals("1") || sLsNumber1.equals("2")) {
                            DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        } else {
                            DataUtils.removeMapData(tag,deviceData); //移除掉
                        }
                        break;
                    case ls2ShutdownDelay:
                    case ls2AutoRestartDelay:
                    case ls2AutoShutdownDelay:
                        String sLsNumber = (String)deviceData.getConfig().get(DataTag.lsNumber.name());
                        // ls2 delays are kept only when the count is missing or 2.
                        if (sLsNumber == null || sLsNumber.equals("2")) {
                            DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        } else {
                            DataUtils.removeMapData(tag,deviceData); //移除掉
                        }
                        break;
                    case ls1Status:
                    case ls2Status:
                        handleRtuLsStatus(tag,itemValue,deviceData);
                        break;
                    case lsNumber:
                        DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        // After saving the count, stale delay values are dropped: null clears both
                        // sets, 1 clears only ls2, 2 keeps both, and any other value, such as 0,
                        // clears both.
                        if (itemValue == null) {
                            removeLs1Data(deviceData);
                            removeLs2Data(deviceData);
                        } else if (itemValue.toString().equals("1")) {
                            removeLs2Data(deviceData);
                        }else if (!itemValue.toString().equals("2")) {
                            removeLs1Data(deviceData);
                            removeLs2Data(deviceData);
                        }
                        break;
                    default:
                        DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
                        break;
                }
            }
        } catch (Exception ex) {
            log.error("handle modbus receive data error:" + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Removes the three ls1 delay keys from the realtime map; a null or empty map is left alone.
     */
    private static void removeLs1Data(DeviceData deviceData) {
        Map<String,String> realTimeMap = deviceData.getRealtime();
        if (ObjectUtil.isEmpty(realTimeMap)){
            return;
        }
        realTimeMap.remove(DataTag.ls1ShutdownDelay.name());
        realTimeMap.remove(DataTag.ls1AutoRestartDelay.name());
        realTimeMap.remove(DataTag.ls1AutoShutdownDelay.name());
    }
    /**
     * Same as removeLs1Data, for the three ls2 delay keys.
     */
    private static void removeLs2Data(DeviceData deviceData) {
        Map<String,String> realTimeMap = deviceData.getRealtime();
        if (ObjectUtil.isEmpty(realTimeMap)){
            return;
        }
        realTimeMap.remove(DataTag.ls2ShutdownDelay.name());
        realTimeMap.remove(DataTag.ls2AutoRestartDelay.name());
        realTimeMap.remove(DataTag.ls2AutoShutdownDelay.name());
    }

    /**
     * pos is an index into dataRows and length the number of rows the value spans. Other data
     * types, and a NumberFormatException raised while converting, give null.
     */
    private static Object convertValue(ArrayList<DataRow> dataRows, String tag, DataType dataType, int pos, int length, int divisor, String expression) {
        try {
            switch (dataType) {
                case STRING:
                    return getString(dataRows, pos, length);
                case INTEGER: {
                    //get int value
                    if (length == 1) { //one pos
                        int value = dataRows.get(pos).getValue();
                        // A raw value of -1 means no data and gives null, except for tags
                        // DataConvertUtils marks as not filtered.
                        if (value == -1 && !DataConvertUtils.notFilterToNullTag(DataTag.valueOf(tag))) {
                            return null;
                        }
                        if (ObjectUtils.isNotEmpty(expression)) {
                            // Every '?' is replaced by the raw value before evaluation and the
                            // result is cast to int; the divisor is not applied on this path.
                            return (int) ExpressionCalcUtils.calculate(expression.replaceAll("[?]",String.valueOf(value)));
                        }
                        // Integer division drops the remainder: 2305 with divisor 10 gives 230.
                        return dataRows.get(pos).getValue() / divisor;
                    } else {
                        if (tag.equals(DataTag.batRemainTime.name())) {
                          // Remaining time spans two rows: the first times 60 plus the second, so
                          // 2 and 15 give 135.
                          return dataRows.get(pos).getValue() * 60 + dataRows.get(pos + 1).getValue();
                        }
                        // Other multi-row integers join the first two rows as high and low word: 1
                        // and 10 give 65546.
                        return dataRows.get(pos).getValue() * 256 * 256 + dataRows.get(pos + 1).getValue();
                    }
                }
                case FLOAT:
                    // Floats are always the raw value over ten, so 2305 becomes 230.5; the divisor
                    // is not used.
                    return dataRows.get(pos).getValue() == -1 ? null : (float) (dataRows.get(pos).getValue() / 10.0);
            }
        } catch (NumberFormatException e){
            log.error("Modbus convert data error:" + e.toString());
        }
        return null;
    }

    /**
     * Joins the trimmed text of len rows from begin and stops at the first blank row, so padding
     * rows end the string.
     */
    private static String getString(ArrayList<DataRow> dataRows, int begin, int len) {
        StringBuffer ret = new StringBuffer();
        for (int i = begin; i < (begin + len); i++) {
            String row = dataRows.get(i).getVChar().trim();
            if (row.isEmpty()) {
                break;
            }
            ret.append(row);
        }
        return ret.toString().trim();
    }

    /**
     * Logs the first nine bytes of the frame in hex; codes other than 1, 2 and 3 log with an empty
     * message.
     */
    private static void processError(byte[] data, byte v) {
        String reply = ModbusDataConvertUtils.toHexString(data, 0, 9);
        String str = "";
        if (v == 0x1) {
            str = "Invalid function";
        } else if (v == 0x2) {
            str = "Invalid address";
        } else if (v == 0x3) {
            str = "Invalid data";
        }
        log.error(str + ", 0x" + reply);
    }

    /**
     * Reads a fixed layout in the first five rows, so dataRows needs at least five entries.
     */
    private static void processStatus(ArrayList<DataRow> dataRows, DeviceData deviceData) throws IllegalAccessException {
        int data = dataRows.get(2).getValue();
        int value = data & 0xff;
        int testResult = StatusUtils.convertModbusTestResult(value);
        DataHandler.setTestStatus(testResult, deviceData);
        // Raw test value 5 raises TestInhibited; any other value clears it, so the alarm follows
        // each poll.
        if (value == 0x5) {
            EventHandler.setAlarm(EventCode.TestInhibited, deviceData);
        } else {
            EventHandler.clearAlarm(EventCode.TestInhibited, deviceData);
        }

        value = (data & 0xff00) >> 8;
        DataUtils.saveData(DataTag.batteryStatus,value,deviceData);

        data = dataRows.get(0).getValue();
        // Bit 8 of row 0 set gives line type 1, clear gives 2.
        int lineType = ((data & 0x100) >> 8) == 0x1 ? 1 : 2;
        DataUtils.saveData(DataTag.upsType, lineType,deviceData);

        // The mode register counts from 1 and the saved mode from 0: low byte 3 becomes mode 2.
        int workMode = (data & 0xff) - 1;
        DataHandler.setMode(workMode, deviceData);

        //input phase number, output phase number
        data = dataRows.get(1).getValue();
        // Row value 0x0301 gives 3 input phases and 1 output phase.
        int inPhase = (data & 0xff00) >> 8;
        DataUtils.saveData(DataTag.inputPhaseNumber, inPhase,deviceData);
        int outPhase = (data & 0xff);
        DataUtils.saveData(DataTag.outputPhaseNumber, outPhase,deviceData);

        data = dataRows.get(3).getValue();
        int inSource = (data & 0xff00) >> 8;
        DataUtils.saveData(DataTag.inputSourceNumber, inSource,deviceData);

        data = dataRows.get(4).getValue();
        value = data & 0xff;
        int abmStatus = StatusUtils.convertAbmStatus(value);
        DataUtils.saveData(DataTag.abmStatus, abmStatus,deviceData);
    }

    /**
     * Outlet states are derived only when config lsSupported is 1: row 3 bit 0 for ls1 and, when
     * lsNumber is 2, row 4 bit 15 for ls2; a set bit means OFF, a clear bit ON.
     */
    private static void processWarning(ArrayList<DataRow> dataRows, DeviceData deviceData) throws IllegalAccessException {
        List<WarningRule> warningRules = BrasanexWarning.getWarningRules();
        parseWarningByRule(warningRules, dataRows, deviceData);

        // ls status
        Integer lsSupported = DataUtils.getIntegerData(DataTag.lsSupported, deviceData.getConfig());
        Integer lNumber = DataUtils.getIntegerData(DataTag.lsNumber, deviceData.getConfig());
        if (ObjectUtils.isNotEmpty(lsSupported) && lsSupported == 0x1) {
            int value = dataRows.get(3).getValue();
            int lsStatus = (value & 0x1) != 0 ? OutletStatus.OFF.getId() : OutletStatus.ON.getId();
            DataUtils.saveData(DataTag.ls1Status, lsStatus,deviceData);

            if (ObjectUtils.isNotEmpty(lNumber) && lNumber == 2) {
                value = dataRows.get(4).getValue();
                lsStatus = (value & 0x8000) != 0 ?  OutletStatus.OFF.getId() : OutletStatus.ON.getId();
                DataUtils.saveData(DataTag.ls2Status, lsStatus,deviceData);
            }
        }
    }

    private static void processWarningSalicru(ArrayList<DataRow> dataRows, DeviceData deviceData) {
        List<WarningRule> warningRules = SalicruWarning.getWarningRules();
        parseWarningByRule(warningRules,dataRows,deviceData);
    }

    /**
     * Each rule names a row by position and a list of bit masks. Every mapped alarm is set or
     * cleared on each pass, so an alarm drops once its bit changes. A reverse mapping raises its
     * alarm when the bit is clear: mask 0x04 on value 0x0006 sets a normal alarm and clears a
     * reverse one.
     */
    private static void parseWarningByRule(List<WarningRule> warningRules, ArrayList<DataRow> dataRows, DeviceData deviceData) {
        for (WarningRule warningRule: warningRules) {
            int value = dataRows.get(warningRule.getPos()).getValue();
            for (BitToWarning bitToWarning: warningRule.getBitToWarnings()) {
                if (bitToWarning.isReverse()) {
                    if ((value & bitToWarning.getBit()) == 0x0) {
                        EventHandler.setAlarm(bitToWarning.getEventCode(), deviceData);
                    } else {
                        EventHandler.clearAlarm(bitToWarning.getEventCode(), deviceData);
                    }
                } else {
                    if ((value & bitToWarning.getBit()) != 0x0) {
                        EventHandler.setAlarm(bitToWarning.getEventCode(), deviceData);
                    } else {
                        EventHandler.clearAlarm(bitToWarning.getEventCode(), deviceData);
                    }
                }
            }
        }
    }

    /**
     * An outlet status is kept only when lsSupported equals the String "1", the value is non-null,
     * and the configured count covers the outlet, at least 1 for ls1 and at least 2 for ls2;
     * otherwise the tag is removed.
     */
    private static void handleRtuLsStatus(DataTag tag, Object itemValue, DeviceData deviceData) {
        boolean lsSupported = Objects.equals(deviceData.getConfig().get(DataTag.lsSupported.name()),"1");
        int lsNumber = 0;
        try {
            lsNumber = Integer.parseInt((String)deviceData.getConfig().get(DataTag.lsNumber.name()));
        } catch (Exception ex) {
            // lsNumber stays 0 when missing or not a number
        }

        if (lsSupported && itemValue != null && (!tag.name().equals(DataTag.ls1Status.name()) || lsNumber >= 1) &&
                !(tag.name().equals(DataTag.ls2Status.name()) && lsNumber < 2) ) {
            String sValue =  itemValue.toString();
            if (sValue.equals("0")) {//if value =0, means off
                DataUtils.saveData(tag.name(),tag.getCategory(),itemValue,deviceData);
            } else if (sValue.equals("1") || sValue.equals("2")) {//set on here
                DataUtils.saveData(tag.name(),tag.getCategory(), OutletStatus.ON.getId(),deviceData);
            }
        } else {
            DataUtils.removeMapData(tag,deviceData); //移除掉
        }
    }

    /**
     * All members are static; the private constructor prevents instantiation.
     */
    private ModbusResponseParser() {

    }
}
