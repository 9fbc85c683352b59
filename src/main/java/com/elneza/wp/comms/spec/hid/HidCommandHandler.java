/*
 * Executes HID data, event and set commands against one HidChannelBase. A data command is first
 * checked against its condition on the current device data. If the condition fails, the tag's
 * stored value is removed and the command is not sent. Otherwise the raw response is handed to
 * HidCommandParser together with the target object and the channel. A set command turns the text
 * value into the integer the channel expects. After the channel reports its result, a
 * ControlCmdLogDao is published as a Spring application event so that listeners can record the
 * control action.
 */
package com.elneza.wp.comms.spec.hid;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.channel.HidChannelBase;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidEventCommand;
import com.elneza.wp.comms.util.DataUtils;

import lombok.extern.slf4j.Slf4j;

import brasanex.serial.xcp.XCPData;

/**
 * 命令信息处理
 */
@Slf4j
public class HidCommandHandler {

    /**
     * HID通道实例
     */
    private HidChannelBase hidChannel;

    /**
     * 构造方法
     *
     * @param hidChannel
     */
    public HidCommandHandler(final HidChannelBase hidChannel) {
        // The channel is shared by every command sent through this handler.
        this.hidChannel = hidChannel;
    }

    /**
     * 发送数据命令
     *
     * @param command         命令
     * @param target          处理类
     * @param deviceData      设备数据实例
     * @param checkWritable   是否校验可写
     * @return int 返回码
     */
    public int sendDataCommand(final HidDataCommand command, final Object target, final DeviceData deviceData,
                               final boolean checkWritable) {
        XCPData data = new XCPData();
        final String condition = command.getCondition();
        // When the command's condition does not hold, the stale value for its tag is dropped from
        // the device data so it is not reported. Code 25 is returned without touching the channel.
        if (!DataUtils.checkCondition(condition, deviceData)) {
            DataUtils.removeMapData(command.getTag(), deviceData);
            return 25;
        }
        // getData fills the XCPData buffer, and its return code is passed to the parser, which
        // decides the final code.
        int retCode = hidChannel.getData(command.getCommand(), data);
        try {
            log.debug(this.hidChannel.getConfig().getDistinguisher() + " get " + "data:" + command + " receive:" + data.toString() + " retCode:" + retCode);
            retCode = HidCommandParser.parseDataCommand(retCode, data, command, target, deviceData, this.hidChannel, checkWritable);
        } catch (Exception e) {
            log.error("HID sendDataCommand error:" + e.getMessage() + " command:" + command);
        }
        return retCode;
    }

    /**
     * 发送事件命令
     *
     * @param command    命令
     * @param deviceData 设备数据实例
     */
    public void sendEventCommand(final HidEventCommand command, final DeviceData deviceData) {
        HidCommandParser.sendAndParseEventCommand(hidChannel, command, deviceData);
    }

    /**
     * 发送设置命令
     *
     * @param deviceData 设备数据实例
     * @param command    命令
     * @param sValue     值
     */
    public void sendSetCommand(final HidDataCommand command, final String sValue, DeviceData deviceData) {
        final int intValue = convertSetValue(command, sValue);
        // -1000 is the failure marker from convertSetValue. Nothing is sent and no control log is
        // published. An INTEGER input of exactly "-1000" is therefore skipped as well.
        if (intValue == -1000) {
            return;
        }
        // The channel's return code is not checked. The log record is published whether or not the
        // write succeeded.
        final int retCode = hidChannel.setData(command.getCommand(), intValue);
        log.debug(" sendSetCommand: " + command.getTag() + " result: " + retCode);
        //写入控制日志
        ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
        // deviceData and its asset record must be non-null, or publishing the log throws
        // NullPointerException after the command has already been sent.
        controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
        controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
        controlCmdLogDao.setCommandName(command.getTag().name());
        // The caller's original text is logged, not the converted integer. Example: "12.7" is
        // logged while 12 is sent.
        controlCmdLogDao.setParameter(sValue);
        controlCmdLogDao.setResponse(String.valueOf(retCode));
        // Publishing requires a running Spring application context, reached statically through
        // SpringUtil.
        SpringUtil.getApplicationContext().publishEvent(controlCmdLogDao);
        log.info("send command: " + JsonUtils.objectToJsonString(controlCmdLogDao));
    }

    /**
     * 转换设置值
     *
     * @param command   命令
     * @param value 值
     * @return int 转换后设置值
     */
    private int convertSetValue(final HidDataCommand command, final String value) {
        try {
            switch (command.getType()) {
                case FLOAT:
                    // Float input is truncated toward zero. Example: "12.7" gives 12, and "-0.5"
                    // gives 0.
                    return (int) Float.parseFloat(value);
                case INTEGER:
                    return Integer.parseInt(value);
                case CONTROL:
                    // A control value of "0" selects the command's disabled code, and any other
                    // integer selects its enabled code. Non-numeric text throws and ends up as
                    // -1000.
                    if (Integer.parseInt(value) == 0) {
                        return command.getDisabled();
                    } else {
                        return command.getEnabled();
                    }
                // Command types without a case here are not converted and yield -1000.
                default:
            }
        } catch (Exception e) {
            log.error("convertSetValue error : " + e.toString());
        }
        return -1000;
    }
}
