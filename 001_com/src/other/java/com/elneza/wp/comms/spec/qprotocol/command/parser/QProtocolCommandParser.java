/*
 * Checks and parses a text reply to a Q-protocol command, then writes its fields into a
 * DeviceData. parse validates the reply against its CommandProfile: minimum length, a NAK prefix,
 * the start prefix, the field count, each field's format, and a plausible input voltage. It then
 * strips the prefix, splits the reply into fields and hands them to the subclass's parseCommand.
 * Subclasses can use defaultParser, which pairs each field with the profile's reply item at the
 * same index and sends it through convertValue and processDataItem. Those methods read phase
 * settings already stored in deviceData and set the device's supportWC flag and the static
 * DataHandler.supportBL flag, so command order affects the stored results.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QProtocolCommandParser implements CommandParser {
    private static final Logger log = LoggerFactory.getLogger(QProtocolCommandParser.class);

    @Override
    public boolean parse(byte[] replyData, CommandProfile profile, DeviceData deviceData) {
        //replyData验证
        if(!isValid(replyData, profile)) {
            // A rejected reply returns before split runs, so deviceData is left untouched.
            return false;
        }

        //分隔字段
        String[] items = split(replyData,profile);

        //默认命令处理
        return parseCommand(items, profile, deviceData);

    }

    /**
     * Receives fields that isValid has already matched one to one against profile.getReplyData().
     */
    public abstract boolean parseCommand(String[] items,CommandProfile profile, DeviceData deviceData);

    /**
     * Assumes items.length equals the number of reply items, which isValid enforces. It passes the
     * profile's category so that configuration items from control commands are also saved as
     * control data.
     */
    public boolean defaultParser(String[] items,CommandProfile profile, DeviceData deviceData){
        try {
            for (int i = 0; i < items.length; i++) {
                QDataItem qDataItem = (QDataItem) profile.getReplyData().get(i);
                processDataItem(deviceData, qDataItem, items[i],profile.getCategory(),profile);
            }
        }catch (Exception e){
            log.error("Q defaultParser error "+e.getMessage());
            // Any exception, including a failed cast or parse, ends the loop early, but fields
            // saved before the failure stay in deviceData.
            return false;
        }
        // supportWC is set only after every WC field has been processed without error; from then
        // on, WA replies skip the load totals in processDataItem.
        if(profile.getId().equals(CommandID.WC)) {
            deviceData.setSupportWC(true);
        }

        return true;
    }


    /**
     * replyData验证
     * @param replyData
     * @return
     */
    protected boolean isValid(byte[] replyData ,CommandProfile profile) {
        String strData = StrUtils.byteToStr(replyData);

        // The minimum length is measured on the raw reply, before the prefix and carriage returns
        // are removed.
        if(strData.length() < profile.getReplyMinLength()) {
            return false;
        }

        if((strData.startsWith("NAK"))) {
            return false;
        }
        // startWith may list several prefixes joined by '|'. Each prefix that matches is stripped
        // in turn, so a later prefix is tested against what remains after the earlier one was
        // removed.
        String[] starts = profile.getStartWith().split("[|]");
        boolean isStartValid = false;
        for (String s : starts) {
            if(strData.startsWith(s)) {
                strData = strData.substring(s.length());
                isStartValid = true;
            }
        }
        if(!isStartValid){
            return false;
        }

        // Removing carriage returns keeps a trailing CR out of the last field, where it would
        // break the numeric patterns below.
        strData = strData.replaceAll("\r","");

        // The separator is used as a regular expression. With no separator the whole remaining
        // reply is one field. String.split drops trailing empty fields, which lowers the count.
        String[] items = ObjectUtil.isNotEmpty(profile.getSeparator()) ? strData.split(profile.getSeparator()) : new String[]{strData};
        // The count must match exactly, because defaultParser uses each field's index to look up
        // its reply item.
        if(items.length != profile.getReplyData().size()) {
            return false;
        }

        for(int i=0;i < items.length; i++) {
            QDataItem dataItem = (QDataItem) profile.getReplyData().get(i);
            // Items tagged ignore get no format or length check.
            if(!dataItem.getTag().equals(DataTag.ignore)) {
                //正则校验数据
                if(dataItem.getType().equals(DataType.INTEGER) || dataItem.getType().equals(DataType.FLOAT)||dataItem.getType().equals(DataType.HEX)){
                    String sValue = items[i] ;
                    if (dataItem.getType().equals(DataType.INTEGER	)) {
                        // The field must contain at least one character, and only digits and minus
                        // signs, e.g. "-12".
                        if(!RegexUtils.matches("^[0-9\\-]+$", sValue)){
                            return false;
                        }
                    } else if(dataItem.getType().equals(DataType.FLOAT)) {
                        // The field needs a dot with digits or minus signs on both sides: "230.5"
                        // passes, while "230" and ".5" fail.
                        if(!RegexUtils.matches("^[0-9\\-]+\\.[0-9\\-]+$", sValue)) {
                            return false;
                        }
                    }else if(dataItem.getType().equals(DataType.HEX)) {
                        if(!RegexUtils.matches("^[0-9a-fA-F]+$", sValue) ) {
                            return false;
                        }
                    }
                }else{
                    //字符长度验证
                    if (items[i].length() < ((QDataItem) profile.getReplyData().get(i)).getLength()){
                        // Fields that are not INTEGER, FLOAT or HEX only need to be at least as
                        // long as the item's configured length.
                        return false;
                    }
                }
            }
        }

        //校验数据合理性
        for(int i = 0;i<items.length;i++){
            // Plausibility pass: only the first inputVolt1 item is checked, and the break below
            // ends the loop there.
            QDataItem item = (QDataItem)profile.getReplyData().get(i);
            String sItem = items[i];
            // 输入电压必须带小数点
            if(item.getTag().equals(DataTag.inputVolt1)){
                Float fItem;
                try {
                    fItem = Float.parseFloat(sItem);
                } catch (NumberFormatException e) {
                    log.error(profile.getName()+" receive error data "+strData);
                    return false;
                }
                //判断收到的输入电压是否合理
                if(!sItem.contains(".") || fItem > 1000){
                    log.error(profile.getName()+" receive error data "+strData);
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Repeats the prefix, carriage-return and separator steps of isValid without the checks. The
     * two must stay identical, or the fields parsed here would not be the ones that were
     * validated.
     */
    private String[] split(byte[] replyData,CommandProfile profile){
        String strData = StrUtils.byteToStr(replyData);

        String[] starts = profile.getStartWith().split("[|]");
        for (String s : starts) {
            if(strData.startsWith(s)) {
                strData = strData.substring(s.length());
            }
        }

        strData = strData.replaceAll("\r","");

        String[] items = ObjectUtil.isNotEmpty(profile.getSeparator()) ? strData.split(profile.getSeparator()) : new String[]{strData};

        return items;
    }

    /**
     * 转换cop 到 com 的数据
     * @param value
     * @param qDataItem
     * @return
     */
    protected Object convertValue(String value, QDataItem qDataItem, DeviceData deviceData) {
        // Returns a String, Integer, Float or null. A NumberFormatException anywhere in a branch,
        // including while parsing the phase settings, gives null; other exceptions reach the
        // caller.
        try{
            switch(qDataItem.getType()) {
                case STRING:
                    return value;
                case INTEGER:
                    if(value.contains(".")){
                        // A value with a dot is cut toward zero, e.g. "12.7" becomes 12.
                        return (int)Float.parseFloat(value);
                    }
                    return Integer.valueOf(value);
                case FLOAT:
                    // KW and KVA items are scaled by 1000 into an int, e.g. "1.5" becomes 1500.
                    if (qDataItem.getUnit().equals(DataUnit.KW)|| qDataItem.getUnit().equals(DataUnit.KVA)){
                        return (int)(Float.parseFloat(value) * 1000);
                    }
                    double div = 1;
                    switch (qDataItem.getTag()){
                        case inputVolt1:
                        case inputVolt2:
                        case inputVolt3: {
                            // The phase settings are read as Strings from the config and realtime
                            // maps. The divisor of 1.732 applies only when both are present, the
                            // phase number is above 1, and the type is 0.
                            String inputPhaseNumber = (String) deviceData.getConfig().get(DataTag.inputPhaseNumber.name());
                            String inputPhaseType = (String) deviceData.getRealtime().get(DataTag.inputTransformerType.name());
                            // 输入电压除以 根号3
                            if(ObjectUtil.isAllNotEmpty(inputPhaseNumber,inputPhaseType) && Integer.parseInt(inputPhaseNumber) > 1 &&Integer.parseInt(inputPhaseType) == 0){
                                div = 1.732;
                            }
                            break;
                        }
                        case outputVolt1:
                        case outputVolt2:
                        case outputVolt3: {
                            String outputPhaseNumber = (String) deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
                            String outputVoltageType = (String) deviceData.getRealtime().get(DataTag.outputVoltageType.name());
                            // 输出电压除以 根号3
                            if(ObjectUtil.isAllNotEmpty(outputPhaseNumber,outputVoltageType) && Integer.parseInt(outputPhaseNumber) > 1 && Integer.parseInt(outputVoltageType) == 0){
                                div = 1.732;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // With no divisor the plain Float is kept; otherwise
                    // DataConvertUtils.convertFloat does the division.
                    Object result = div == 1 ? Float.valueOf(Float.parseFloat(value)) : DataConvertUtils.convertFloat(value, div);
                    // When the tag itself is typed INTEGER, a Float result is cut to an int, e.g.
                    // "230.6" becomes 230.
                    if(qDataItem.getTag().getDataType().equals(DataType.INTEGER)){
                        if(result instanceof Float){
                            return ((Float) result).intValue();
                        }
                    }
                    return result;
                default:
                    // Any other type, such as HEX, converts to null.
                    return null;
            }
        }catch(NumberFormatException e) {
            log.debug("convertValue error : "+e.toString());
        }
        return null;
    }

    /**
     * 转换cop 到 com 的数据
     * @param deviceData
     * @param qDataItem
     * @param itemValue
     *
     */
    protected void processDataItem(DeviceData deviceData, QDataItem qDataItem, String itemValue,CommandProfile profile) throws  IllegalAccessException {
        // Uses the tag's own category in place of the profile's category.
        processDataItem(deviceData, qDataItem, itemValue,qDataItem.getTag().getCategory(),profile);
    }

    /**
     * Skips, redirects or copies values by tag and command before saving. A BL_GET field that
     * reaches the WC/WA branch sets the static DataHandler.supportBL flag, which is shared by all
     * instances rather than held per device.
     */
    protected void processDataItem(DeviceData deviceData, QDataItem qDataItem, String itemValue,DataCategory profileCategory,CommandProfile profile) throws  IllegalAccessException {
        // The comparison uses the tag's name, so any tag named ignore or model is dropped without
        // conversion.
        if ("ignore".equals(qDataItem.getTag().name()) || "model".equals(qDataItem.getTag().name())){
            return;
        }
        // The mode field is hex text and goes straight to setWorkMode instead of being converted
        // and saved.
        if(qDataItem.getTag().equals(DataTag.mode)){
            setWorkMode(itemValue, deviceData);
            return;
        }
        Object value = convertValue(itemValue, qDataItem,deviceData);

        // A zero reading for batVoltN is stored as null instead of 0.
        if (qDataItem.getTag().equals(DataTag.batVoltN) && value != null && (float)value == 0){
            value = null;
        }

        // 有WC得到负载功率后 不需要在用WA得到负载功率
        if(profile.getId().equals(CommandID.WC)){
            //针对单相补充的WC初始化
            String outputPhaseNumber = (String) deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
            // With single-phase output, WC's total watts and VA are also saved as phase-1 values;
            // the totals are still saved below.
            if(ObjectUtil.isNotNull(outputPhaseNumber) && Integer.parseInt(outputPhaseNumber) == 1){
                if(qDataItem.getTag().equals(DataTag.loadTotalWatt)){
                    DataUtils.saveData(DataTag.loadWatt1,value,deviceData);
                }else if(qDataItem.getTag().equals(DataTag.loadTotalVa)){
                    DataUtils.saveData(DataTag.loadVa1,value,deviceData);
                }
            }
        }else if(profile.getId().equals(CommandID.WA)){
            // Once WC has been parsed, WA does not overwrite the load totals, nor the phase-1 load
            // values on single-phase output, so the values from WC stay in place.
            if(deviceData.isSupportWC()){
                if(qDataItem.getTag().equals(DataTag.loadTotalWatt) || qDataItem.getTag().equals(DataTag.loadTotalVa)){
                    return;
                }else if(qDataItem.getTag().equals(DataTag.loadWatt1) || qDataItem.getTag().equals(DataTag.loadVa1)){
                    String outputPhaseNumber = (String) deviceData.getConfig().get(DataTag.outputPhaseNumber.name());
                    if(ObjectUtil.isNotNull(outputPhaseNumber) && Integer.parseInt(outputPhaseNumber) == 1){
                        return;
                    }
                }
            }
        }else if(profile.getId().equals(CommandID.BL_GET)){
            //支持bl命令
            DataHandler.supportBL = true;
        }

        //保存数据；控制类命令中的配置项同时保存为控制数据
        DataUtils.saveData(qDataItem.getTag(), value ,deviceData);
        // For control commands, configuration items are also saved under the control category
        // using the tag's name.
        if(profileCategory.equals(DataCategory.control)) {
            if (qDataItem.getTag().getCategory().equals(DataCategory.configuration)) {
                DataUtils.saveData(qDataItem.getTag().name(), DataCategory.control, value,deviceData);
            }
        }

    }

    /**
     * 将ups整个数据传输到一个map上面，如果有需要可以随时调用
     * @param upsData
     * @param qDataItem
     * @param itemValue
     */
    protected void processDataItem(Map upsData, QDataItem qDataItem, String itemValue,DeviceData deviceData) throws  IllegalAccessException {
        // Unlike the DeviceData variant, only ignore is skipped here: model and mode go through
        // convertValue like any other field.
        if ("ignore".equals(qDataItem.getTag().name())){
            return;
        }
        DataUtils.saveData(qDataItem.getTag(), convertValue(itemValue, qDataItem,deviceData) , upsData,deviceData);
    }

    /**
     * 设置ups工作模式
     * @param sMode
     * @param deviceData
     */
    protected void setWorkMode(String sMode,DeviceData deviceData){
        // Reads the mode as hex, e.g. "0A" gives 10. Text that is not hex throws
        // NumberFormatException to the caller.
        int mode = Integer.parseInt(sMode,16);
        DataHandler.setMode(mode,deviceData);

    }

    /**
     * 处理Q6的告警信息, 十六进制字符串中的各位对应告警
     * @param sWarning
     * @param deviceData
     */
    protected void handleQ6WarningCode(String sWarning, DeviceData deviceData){

        // The value is hex, e.g. "0003" sets bits 1 and 2. Up to eight digits are read as a
        // 32-bit pattern.
        int iWarning = (int) Long.parseLong(sWarning,16);
        //按位设置或清除告警
        for(BitToWarning warning:BitToWarning.getQ6Warnings()){
            // Every Q6 warning in the list is either set or cleared, so a warning whose bit is off
            // in this reply is cleared.
            if((iWarning & warning.getBit()) != 0) {
                EventHandler.setAlarm(warning.getEventCode(), deviceData);
            }else {
                EventHandler.clearAlarm(warning.getEventCode(), deviceData);
            }
        }
    }

    /**
     * 处理Q6中的fault code
     * @param item
     * @param upsData
     */
    protected void handleQ6FaultCode(String item,Map upsData) {
        // Stores the converted fault code in the given map under the faultCode tag's name, not in
        // DeviceData.
        upsData.put(DataTag.faultCode.name(), DataConvertUtils.convertFaultCode(item));
    }


}
