/*
 * Turns a raw Q-protocol reply into stored device data in three steps: parse checks the reply
 * against its CommandProfile, strips the start marker and splits it into fields, then hands the
 * fields to the subclass's parseCommand. Each field is matched by position to the profile's reply
 * item list, converted by its type, and saved through DataUtils into the DeviceData. WC, WA and
 * BL_GET replies get their own rules. The WA rule reads the supportWC flag, which defaultParser
 * sets only after a WC reply parses, so WC must be handled before WA for the skip to happen.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataCategory;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.constant.ups.data.DataType;
import com.elneza.wp.common.core.constant.ups.data.DataUnit;
import com.elneza.wp.common.core.utils.RegexUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.BitToWarning;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class QProtocolCommandParser implements CommandParser {
    /**
     * Receives the fields already validated and split by parse, in the same order as
     * profile.getReplyData(), and its boolean becomes the result of parse.
     */
    public abstract boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData);

    @Override
    public boolean parse(byte[] replyData, CommandProfile profile, DeviceData deviceData) {
        if (isInvalid(replyData, profile)) {
            log.debug("replyData is invalid,device={},Command(id={},name={}),replyData={}", deviceData.getAssetDeviceDao().getAlias(),
                    profile.getId(), profile.getName(), StrUtils.byteToStr(replyData));
            return false;
        }

        String[] items = split(replyData, profile);
        return parseCommand(items, profile, deviceData);
    }

    /**
     * Generic parseCommand body: field i is handled with reply item i under the profile's own
     * category, so a control profile also copies configuration values into the control category.
     * Any exception stops the loop and returns false, and fields saved before it stay saved.
     */
    public boolean defaultParser(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            int i;
            for (i = 0; i < items.length; i++) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                processDataItem(deviceData, qDataItem, items[i], profile.getCategory(), profile);
            }
        } catch (Exception e) {
            log.error("Q defaultParser error {}", e.getMessage());
            return false;
        }

        // Set only after every field parsed; a later WA reply reads it to skip the totals that WC
        // already supplied.
        if (profile.getId().equals(CommandID.WC)) {
            deviceData.setSupportWC(true);
        }
        return true;
    }

    /**
     * check if replyData is not valid
     *
     * @param replyData reply
     * @param profile   profile
     * @return true 表示無效
     */
    protected boolean isInvalid(byte[] replyData, CommandProfile profile) {
        return !isValid(replyData, profile);
    }

    /**
     * check if replyData is valid
     *
     * @param replyData reply
     * @param profile   profile
     * @return true 表示有效
     */
    protected boolean isValid(byte[] replyData, CommandProfile profile) {
        String strData = StrUtils.byteToStr(replyData);
        if (StrUtils.isEmpty(strData)) {
            return false;
        }
        int strDataLength = strData.length();
        int replyMinLength = profile.getReplyMinLength();
        if (strDataLength < replyMinLength) {
            log.debug("replyData length({}) not match command ReplyMinLength({})", strDataLength, replyMinLength);
            return false;
        }

        // Checked before the start marker, so a NAK reply is refused whatever markers the profile
        // allows.
        if (strData.startsWith("NAK")) {
            log.debug("replyData startsWith NAK, not support command");
            return false;
        }

        // startWith lists the allowed prefixes separated by '|'. The loop does not stop at the
        // first match, so each later alternative is tested against the already stripped text; the
        // reply passes if at least one matched.
        String[] starts = profile.getStartWith().split("[|]");
        boolean isStartValid = false;
        for (String s : starts) {
            if (strData.startsWith(s)) {
                strData = strData.substring(s.length());
                isStartValid = true;
            }
        }
        if (!isStartValid) {
            log.debug("reply starts with char not correct");
            return false;
        }

        strData = strData.replaceAll("\r", "");
        // The separator goes to String.split, so it is a regular expression and trailing empty
        // fields are dropped; with no separator the whole text is one field.
        String[] items = ObjectUtil.isNotEmpty(profile.getSeparator()) ? strData.split(profile.getSeparator()) : new String[]{strData};
        // The field count must equal the number of reply items exactly, since every later step
        // indexes both by the same position.
        if (items.length != profile.getReplyData().size()) {
            return false;
        } else {
            for (int i = 0; i < items.length; i++) {
                QDataItem dataItem = profile.getReplyData().get(i);
                if (dataItem.getTag().equals(DataTag.ignore)) continue;

                // Numeric fields must have exactly the item's length and match their type: INTEGER
                // takes digits or '-', FLOAT takes digits with one dot such as "230.5", and HEX
                // takes hex digits. Other types only need at least the item's length, and items
                // tagged ignore skip both checks.
                if (dataItem.getType().equals(DataType.INTEGER) || dataItem.getType().equals(DataType.FLOAT) || dataItem.getType().equals(DataType.HEX)) {
                    String sValue = items[i];
                    if (sValue.length() != profile.getReplyData().get(i).getLength())
                        return false;
                    if (dataItem.getType().equals(DataType.INTEGER)) {
                        if (!RegexUtils.matches("^[0-9\\-]+$", sValue))
                            return false;
                    } else if (dataItem.getType().equals(DataType.FLOAT)) {
                        if (!RegexUtils.matches("^[0-9\\-]+\\.[0-9\\-]+$", sValue)) {
                            return false;
                        }
                    } else {
                        if (!RegexUtils.matches("^[0-9a-fA-F]+$", sValue)) {
                            return false;
                        }
                    }

                } else {
                    if (items[i].length() < profile.getReplyData().get(i).getLength())
                        return false;
                }
            }
            // Checks the first inputVolt1 field: it must contain a dot and be at most 1000, so
            // "230.5" passes and "1234.5" fails the whole reply. That first match decides the
            // result, and a reply without the tag passes here.
            for (int i = 0; i < items.length; i++) {
                QDataItem item = profile.getReplyData().get(i);
                String sItem = items[i];
                if (item.getTag().equals(DataTag.inputVolt1)) {
                    float fItem;
                    try {
                        fItem = Float.parseFloat(sItem);
                    } catch (NumberFormatException e) {
                        log.error("{} receive error data {}", profile.getName(), strData);
                        return false;
                    }
                    if (sItem.contains(".") && fItem <= 1000) {
                        return true;
                    } else {
                        log.error("{} receive error data {}", profile.getName(), strData);
                        return false;
                    }
                }
            }
            return true;
        }
    }


    /**
     * Repeats the prefix stripping, carriage-return removal and split of isValid without the
     * checks, so both must keep the same steps or parseCommand gets fields other than the ones
     * validated.
     */
    private String[] split(byte[] replyData, CommandProfile profile) {
        String strData = StrUtils.byteToStr(replyData);

        String[] starts = profile.getStartWith().split("[|]");
        for (String s : starts) {
            if (strData.startsWith(s)) {
                strData = strData.substring(s.length());
            }
        }

        strData = strData.replaceAll("\r", "");
        return StrUtils.isNotEmpty(profile.getSeparator()) ? strData.split(profile.getSeparator()) : new String[]{strData};
    }


    /**
     * Converts one field by its item's type and returns null for unknown types or unparsable
     * numbers, so callers store null instead of failing.
     */
    protected Object convertValue(String value, QDataItem qDataItem, DeviceData deviceData) {
        Integer integer;
        try {
            switch (qDataItem.getType()) {
                case INTEGER -> {
                    if (value.contains(".")) {//有的時候 INTEGER format 在ups傳回來前面有小數 直接取整數直接忽略小數
                        // Truncates rather than rounds: "12.7" gives 12.
                        return (int) Float.parseFloat(value);
                    }
                    integer = Integer.valueOf(value);
                }

                case STRING -> {
                    return value;
                }
                case FLOAT -> {
                    // "1.5" in KW becomes the int 1500.
                    if (qDataItem.getUnit().equals(DataUnit.KW) || qDataItem.getUnit().equals(DataUnit.KVA)) {
                        //如果是Float 且單位是 KW 或 KVA 的話 單位改轉成 W 或 VA
                        return (int) (Float.parseFloat(value) * 1000);
                    } else {
                        //如果是Float 且單位是 V 線間電壓轉成相電壓
                        double div = 1.0d;
                        // The divisor 1.732 applies only when the phase count from config is above
                        // 1 and the type read from realtime is 0. If either entry is missing or
                        // empty, the value is kept as received.
                        switch (qDataItem.getTag()) {
                            case inputVolt1, inputVolt2, inputVolt3: {
                                String inputPhaseNumber = deviceData.getConfig().get(DataTag.inputPhaseNumber.name());
                                String inputPhaseType = deviceData.getRealtime().get(DataTag.inputTransformerType.name());
                                if (ObjectUtil.isAllNotEmpty(inputPhaseNumber, inputPhaseType)) {
                                    if (Integer.parseInt(inputPhaseNumber) > 1 && Integer.parseInt(inputPhaseType) == 0) {
                                        div = 1.732d;
                                    }
                                }
                                break;
                            }
                            case outputVolt1, outputVolt2, outputVolt3: {
                                String outputPhaseNumber = deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
                                String outputPhaseType = deviceData.getRealtime().get(DataTag.outputVoltageType.name());
                                if (ObjectUtil.isAllNotEmpty(outputPhaseNumber, outputPhaseType)) {
                                    if (Integer.parseInt(outputPhaseNumber) > 1 && Integer.parseInt(outputPhaseType) == 0) {
                                        div = 1.732d;
                                    }
                                }
                            }
                        }
                        Object result = div == 1.0d ? Float.parseFloat(value) : DataConvertUtils.convertFloat(value, div);
                        // When the tag itself is declared INTEGER, an unscaled float is truncated,
                        // so "49.9" stores 49.
                        if (qDataItem.getTag().getDataType().equals(DataType.INTEGER) && result instanceof Float) {
                            return ((Float) result).intValue();
                        }
                        return result;
                    }
                }

                default -> {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            log.debug("convertValue error.", e);
            return null;
        }
        return integer;
    }

    /**
     * Passes the tag's own category as the profile category. The final control-copy branch needs
     * the profile category to be control while the tag's is configuration, so it never runs from
     * this overload.
     */
    protected void processDataItem(DeviceData deviceData, QDataItem qDataItem, String itemValue, CommandProfile profile) throws IllegalAccessException {
        processDataItem(deviceData, qDataItem, itemValue, qDataItem.getTag().getCategory(), profile);
    }

    protected void processDataItem(DeviceData deviceData, QDataItem qDataItem, String itemValue, DataCategory profileCategory, CommandProfile profile) throws IllegalAccessException {
        // ignore and model fields are dropped before conversion; mode is decoded as hex by
        // setWorkMode instead of being saved as a value.
        if ("ignore".equals(qDataItem.getTag().name()) || "model".equals(qDataItem.getTag().name())) return;//ignore, model 不處理



        if(qDataItem.getTag().equals(DataTag.mode)){
            setWorkMode(itemValue, deviceData);
            return;
        }

        Object value = convertValue(itemValue, qDataItem, deviceData);

        if(qDataItem.getTag().equals(DataTag.batVoltN)){
            // bat_volt_n 為 0 時視為沒有資料
            if (value != null && ((Float) value).floatValue() == 0) {
                value = null;
            }
        }

        if (profile.getId().equals(CommandID.WC)) {
            //檢查 如果此ups是單相 則將total watt/va 填到 loadWatt1/loadVa1 上
            String outputPhaseNumber = deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
            // Only an outputPhaseNumber of exactly 1 triggers the copy, and the total is still
            // saved under its own tag below.
            if (ObjectUtil.isNotNull(outputPhaseNumber) && Integer.parseInt(outputPhaseNumber) == 1) {
                if (qDataItem.getTag().equals(DataTag.loadTotalWatt)) {
                    DataUtils.saveData(DataTag.loadWatt1, value, deviceData);
                } else if (qDataItem.getTag().equals(DataTag.loadTotalVa)) {
                    DataUtils.saveData(DataTag.loadVa1, value, deviceData);
                }
            }

        } else if (profile.getId().equals(CommandID.WA)) {
            //如果有支援WC,略過 total watt va & 單相的wa_load_watt1, wa_load_va1
            if (deviceData.isSupportWC()) {
                // Returning here keeps WA from overwriting the values that WC stored; it works
                // only once supportWC is true.
                if (qDataItem.getTag().equals(DataTag.loadTotalWatt) || qDataItem.getTag().equals(DataTag.loadTotalVa)) {
                    return;
                } else if (qDataItem.getTag().equals(DataTag.loadWatt1) || qDataItem.getTag().equals(DataTag.loadVa1)) {
                    String outputPhaseNumber = deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
                    if (ObjectUtil.isNotNull(outputPhaseNumber) && Integer.parseInt(outputPhaseNumber) == 1) return;
                }
            }
        } else if (profile.getId().equals(CommandID.BL_GET)) {
            // A static flag, so it is shared across every DeviceData, not kept per device.
            DataHandler.supportBL = true;
        }

        DataUtils.saveData(qDataItem.getTag(), value, deviceData);
        if (profileCategory.equals(DataCategory.control) && qDataItem.getTag().getCategory().equals(DataCategory.configuration)) {
            //設定點(配置點) 讀回來的值 也放到控制點
            DataUtils.saveData(qDataItem.getTag().name(), DataCategory.control, value, deviceData);
        }
    }

    /**
     * Map variant used for module and setting maps. It skips only ignore, has no mode, WC, WA or
     * BL_GET handling, and saves through the map overload of DataUtils.saveData.
     */
    protected void processDataItem(Map<String, String> upsData, QDataItem qDataItem, String itemValue, DeviceData deviceData) throws IllegalAccessException {
        if ("ignore".equals(qDataItem.getTag().name())) return;
        DataUtils.saveData(qDataItem.getTag(), convertValue(itemValue, qDataItem, deviceData), upsData, deviceData);
    }

    protected void setWorkMode(String sMode, DeviceData deviceData) {
        // Mode arrives as hex, so "0A" is mode 10; a non-hex field throws NumberFormatException to
        // the caller.
        int mode = Integer.parseInt(sMode, 16);
        DataHandler.setMode(mode, deviceData);
    }

    protected void handleQ6WarningCode(String sWarning, DeviceData deviceData) {
        // A value such as "80000000" keeps its top bit as the int sign bit; non-hex text throws
        // NumberFormatException before any alarm changes.
        int iWarning = Integer.parseUnsignedInt(sWarning, 16); // up to FFFFFFFF
        // Every known warning bit is set or cleared on each call, so alarms for bits no longer
        // reported are cleared.
        for (BitToWarning bitToWarning : BitToWarning.getQ6Warnings()) {
            if ((iWarning & bitToWarning.getBit()) != 0) {
                EventHandler.setAlarm(bitToWarning.getEventCode(), deviceData);
            } else {
                EventHandler.clearAlarm(bitToWarning.getEventCode(), deviceData);
            }
        }
    }

    protected void handleQ6FaultCode(String item, Map<String, String> upsData) {
        upsData.put(DataTag.faultCode.name(), DataConvertUtils.convertFaultCode(item));
    }
}
