/*
 * Sends HID data, event and set commands over one HidChannelBase, which is given at construction
 * and shared by every method. Data reads are gated by the command's condition, and their reply
 * goes to HidCommandParser along with the device model. Event commands go straight to the parser.
 * Set commands convert the text value to an integer, send it and log the result.
 */
package com.elneza.wp.comms.spec.hid;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.channel.HidChannelBase;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidEventCommand;
import com.elneza.wp.comms.util.DataUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brasanex.serial.xcp.XCPData;

/**
 * 常规信号数据
 */
public class HidCommandHandler {

    private static final Logger log = LoggerFactory.getLogger(HidCommandHandler.class);
    private HidChannelBase hidChannel;

    public HidCommandHandler(HidChannelBase hidChanne) {
        this.hidChannel = hidChanne;
    }

    /**
     * 发送数据命令并解析返回数据，条件不满足时移除该标签数据
     *
     * @param deviceData 内存设备模型
     * @return 返回码
     */
    public int sendDataCommand(HidDataCommand command, Object target, DeviceData deviceData, boolean checkWritable) {
        XCPData data = new XCPData();
        String condition = command.getCondition();
        // When the condition fails, the tag's data is removed from the device model and 25 is
        // returned without touching the channel.
        if (!DataUtils.checkCondition(condition, deviceData)) {
                DataUtils.removeMapData(command.getTag(), deviceData);
            return 25;
        }
        int retCode = hidChannel.getData(command.getCommand(), data);
        try {
            // The parser receives the return code from getData and decides the final code. If the
            // parser throws, the raw code from getData is returned instead.
            retCode = HidCommandParser.parseDataCommand(retCode, data, command, target, deviceData, hidChannel, checkWritable);
        } catch (Exception e) {
            log.error("HID sendDataCommand error:" + e.getMessage() + " command:" + command);
        }
        return retCode;
    }


    public void sendEventCommand(HidEventCommand command, DeviceData deviceData) {
        HidCommandParser.sendAndParseEventCommand(hidChannel, command, deviceData);
    }

    /**
     * 通过HID的command设置数据,并记录控制日志
     *
     */
    public void sendSetCommand(HidDataCommand command, String sValue, DeviceData deviceData) {
        int intValue = convertSetValue(command, sValue);
        // -1000 marks a value that couldn't be converted; in that case nothing is sent and no log
        // record is written.
        if (intValue == -1000) {
            return;
        }
        int retCode = hidChannel.setData(command.getCommand(), intValue);
        log.debug(" sendSetCommand: " + command.getTag() + " result: " + retCode);
        // 记录控制日志
        ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
        // deviceData must carry its asset device record, because that record's id and connect type
        // fill the log entry, which here is only written to the info log as JSON.
        controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
        controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
        controlCmdLogDao.setCommandName(command.getTag().name());
        controlCmdLogDao.setParameter(sValue);
        controlCmdLogDao.setResponse(String.valueOf(retCode));
        log.info("send command: " + JsonUtils.objectToJsonString(controlCmdLogDao));
    }


    /**
     * 转换命令值
     *
     * @param command 信号点信息
     * @param value   要设置的新值
     */
    private int convertSetValue(HidDataCommand command, String value) {
        try {
            // Example: a FLOAT value of "12.7" is truncated to 12. For CONTROL, "0" sends the
            // command's disabled value and any other integer sends its enabled value.
            switch (command.getType()) {
                case INTEGER:
                    return Integer.parseInt(value);
                case FLOAT:
                    return (int) Float.parseFloat(value);
                case CONTROL:
                    return Integer.parseInt(value) == 0 ? command.getDisabled() : command.getEnabled();
                default:
                    return -1000;
            }
        } catch (Exception e) {
            log.error("convertSetValue error : " + e.toString());
            return -1000;
        }
    }

}
