/*
 * Reports the configured COM ports with their current use and guards manual add and delete.
 * getComPortInfo rescans system ports, then tags each configured port as free, used by a device,
 * or used by the SMS modem. deleteComPort reuses that result, so its checks see a fresh scan.
 * Manual add and delete are both refused while auto-detect is on.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.comPort.ComPortInfo;
import com.elneza.wp.bean.model.ComPort;
import com.elneza.wp.bean.po.sysconfig.ComPortSetting;
import com.elneza.wp.bean.po.sysconfig.SmsSetting;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.comms.search.service.SearchStatusManager;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.ComPortSettingService;
import com.elneza.wp.service.SysConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ComPortManager {
    private final ComPortSettingService comPortSettingService;
    private final AssetDeviceService assetDeviceService;
    private final SysConfigService iSysConfigService;

    public ComPortInfo getComPortInfo() {
        comPortSettingService.rescanSystemComPorts();

        ComPortSetting comPortSetting = comPortSettingService.getComPortSetting();
        List<String> deviceComs = assetDeviceService.selectComPortsUsedByDevices();
        String smsCom = null;
        SmsSetting smsSetting = iSysConfigService.getConfig(SmsSetting.class);
        // smsCom stays null when SMS has no port, so no port is marked as SMS-used.
        if (Objects.nonNull(smsSetting) && Objects.nonNull(smsSetting.getComPort())) {
            smsCom = smsSetting.getComPort();
        }

        ComPortInfo comPortInfo = new ComPortInfo();
        comPortInfo.setAutoDetected(comPortSetting.getAutoDetect());
        List<ComPort> comPorts = new ArrayList<>();
        if (ObjectUtil.isNotEmpty(comPortSetting.getComPorts())) {
            for (String comPort : comPortSetting.getComPorts()) {
                ComPort port = new ComPort(comPort, ComPort.USAGE_FREE);
                if (CollectionUtil.isNotEmpty(deviceComs) && deviceComs.contains(comPort)) {
                    port.setUsage(ComPort.USAGE_IN_USED_BY_DEVICE);
                }
                // The SMS check runs after the device check, so a port used by both is reported as
                // SMS-used. Example: COM3 used by a device and set as the SMS port yields
                // USAGE_IN_USED_BY_SMS_MODEM.
                if (ObjectUtil.isNotEmpty(smsCom) && smsCom.equals(comPort)) {
                    port.setUsage(ComPort.USAGE_IN_USED_BY_SMS_MODEM);
                }
                comPorts.add(port);
            }
        }
        comPortInfo.setComPorts(comPorts);
        return comPortInfo;
    }

    public ResponseResult<Void> addComPort(String com) {
        ComPortSetting comPortSetting = comPortSettingService.getComPortSetting();
        if (comPortSetting.getAutoDetect()) {
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_ADDED_MANUALLY);
        }
        // The match is an exact string comparison, so "COM3" and "com3" count as different ports.
        if (!CollectionUtil.isEmpty(comPortSetting.getComPorts()) && comPortSetting.getComPorts().contains(com)) {
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_ADDED_FOR_ALREADY_EXIST);
        }
        comPortSettingService.addComPort(com);
        return ResponseResult.success();
    }

    public ResponseResult<Void> deleteComPort(String com) {
        // Goes through getComPortInfo, which rescans ports and recomputes usage before any check.
        ComPortInfo comPortInfo = getComPortInfo();
        if (comPortInfo.getAutoDetected()) {
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_DELETED_MANUALLY);
        }
        boolean isExist = false;
        // Only the first matching name is checked; a port in use by a device or the SMS modem
        // returns its error before the existence and search checks.
        for (ComPort comPort : comPortInfo.getComPorts()) {
            if (comPort.getComPortName().equals(com)) {
                isExist = true;
                if (comPort.getUsage() == ComPort.USAGE_IN_USED_BY_DEVICE) {
                    return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_DEVICE);
                }
                if (comPort.getUsage() == ComPort.USAGE_IN_USED_BY_SMS_MODEM) {
                    return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_SMS);
                }
                break;
            }
        }
        if (!isExist) {
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_DELETED_FOR_NOT_EXIST);
        }
        // Checked last: a port that exists and is free is still refused while a device search is
        // using it.
        if (SearchStatusManager.isComPortInUsed(com)) {
            return ResponseResult.fromErrorCode(ResultCode.COM_PORT_CAN_NOT_BE_DELETED_FOR_IN_USING_BY_SEARCHING);
        }
        comPortSettingService.removeComPort(com);
        return ResponseResult.success();
    }

}
