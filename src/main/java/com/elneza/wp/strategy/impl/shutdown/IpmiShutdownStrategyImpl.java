/*
 * Carries out the shutdown-protection action for a device reached over IPMI. logDelayedShutdown
 * filters an event by device, state, SHUT_DOWN action settings and done-record, and calls
 * shutdownIpmiHost when remaining time is zero; logImmediateShutdown calls it directly as a test.
 * shutdownIpmiHost opens a session, marks the action done for real runs, sends power-off, closes
 * the session and saves one log entry whose state is true or false.
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.ipmi.domain.IpmiConnection;
import com.elneza.wp.common.ipmi.helper.IpmiHelper;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description IPMI 远程设备关机逻辑实现
 */
@Slf4j
@RequiredArgsConstructor
@Service
public class IpmiShutdownStrategyImpl extends AbstractShutdownStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    
    private final ShutdownActionService iShutdownActionService;

    private final ShutdownLogManager shutdownLogManager;

    /**
     * Unlike the ESXi path, cancel clears the done-record before the action settings are checked,
     * so a cancel reaches any known device; a missing or disabled action only blocks shutdown
     * events. Power-off runs only when remainTime is exactly 0.
     */
    @Override
    public void logDelayedShutdown(ShutdownDo shutdownDo) {
        log.info("IpmiShutdownStrategyImpl:{}", JSONUtil.toJsonStr(shutdownDo));

        AssetRemoteDeviceDao assetRemoteDeviceDao = shutdownDo.getAssetRemoteDeviceDao();
        if(Objects.isNull(assetRemoteDeviceDao)){
            assetRemoteDeviceDao = iAssetRemoteDeviceService.getById(shutdownDo.getShutdownId());
        }
        if (Objects.isNull(assetRemoteDeviceDao)) {
            log.info("不存在的IPMI设备，忽略关机保护动作");
            return;
        }

        //如果事件状态为cancel，清空每个shutdownDo的record
        if ("cancel".equals(shutdownDo.getState()))
            clearDoneAction(assetRemoteDeviceDao);

        //不满足执行条件，则退出不做处理
        if (ObjectUtil.notEqual(shutdownDo.getState(), "shutdown"))
            return;

        //查看是否启用了shutdown动作
        ShutdownActionDao dao = iShutdownActionService.getShutdownActionDao(ShutDownAction.SHUT_DOWN.getValue(),
                shutdownDo.getShutdownId(), shutdownDo.getShutdownType());
        if (Objects.isNull(dao)) {
            log.info("IPMI设备未设置关机保护动作");
            return;
        }
        if(!dao.getActionStatus()){
            log.info("IPMI设备未启用关机保护动作");
            return;
        }
        // ipmi是否已执行过shutdown
        if(isEventActionDone(assetRemoteDeviceDao, ShutDownAction.SHUT_DOWN, shutdownDo))
            return;

        // shutdown ipmi.
        if (shutdownDo.getRemainTime() == 0)
            shutdownIpmiHost(shutdownDo, assetRemoteDeviceDao);
    }

    /**
     * Only the presence of a ShutdownActionDto is checked; its contents are not read. isTest keeps
     * the done-record untouched.
     */
    @Override
    public void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile file) {
        shutdownDo.setIsTest(true);
        if (Objects.isNull(shutdownDo.getShutdownActionDto()))
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);

        shutdownIpmiHost(shutdownDo, shutdownDo.getAssetRemoteDeviceDao());
    }

    private void shutdownIpmiHost(@NotNull ShutdownDo shutdownDo, @NotNull AssetRemoteDeviceDao ipmi) {

        // The stored password is AES-decrypted before connecting with the IP, username and port.
        String decryptedPassword = AesUtils.decrypt(ipmi.getPassword());

        // If the session does not open, no done-record is written, so a later shutdown event is
        // not blocked.
        IpmiConnection session = IpmiHelper.createIpmiConnector(ipmi.getIp(), ipmi.getUsername(), decryptedPassword, ipmi.getPort());
        // 连接未成功则直接返回，不记录日志
        if (!IpmiHelper.isOpen(session))
            return;

        // success becomes true only when recording, power-off and disconnect all finish without
        // exception; otherwise the exception message goes into the log.
        boolean success = false;
        String errorMsg = "";
        try {
            try {
                // 1. 记录已执行关机保护动作
                if(!shutdownDo.getIsTest())
                    updateDoneActionOnResult(ipmi, ShutDownAction.SHUT_DOWN, shutdownDo, null);
                // 2. shutdown ipmi
                IpmiHelper.powerOff(session);
            } finally {
                // Disconnect is always reached, whether or not powerOff throws; a failed
                // disconnect is caught below like any other failure, so the log is still saved.
                IpmiHelper.closeSession(session);
            }

            success = true;
        } catch (Exception e) {
            errorMsg = e.getMessage();
        }

        // save log
        shutdownLogManager.saveLog(ipmi, shutdownDo, String.valueOf(success), 0, errorMsg, null);
    }



}
