/*
 * Runs a shutdown command on a remote host over SSH with password login. The command is the custom
 * text when the action is CUSTOM_ACTION, and otherwise the enum name for the action value. The
 * delayed path acts only on a "shutdown" state, uses the first action in the listed set, skips
 * events already done and runs once the remaining time reaches zero; on success it marks the
 * device disconnected. The immediate path is a test run that throws a matching ResultCode when the
 * command fails. runCommand is shared by both paths: it connects, runs, closes and logs.
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.ssh.domain.SshAuthInfo;
import com.elneza.wp.common.ssh.domain.SshParam;
import com.elneza.wp.common.ssh.domain.SshResult;
import com.elneza.wp.common.ssh.utils.SshUtils;
import com.elneza.wp.common.ssh.enums.SshLoginType;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class SshShutdownStrategyImpl extends AbstractShutdownStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final ShutdownActionService iShutdownActionService;

    private final ShutdownLogManager shutdownLogManager;

    @Override
    public void logDelayedShutdown(ShutdownDo message) {
        log.info("SshShutdownStrategyImpl:{}", JSONUtil.toJsonStr(message));
        AssetRemoteDeviceDao assetSshDao = message.getAssetRemoteDeviceDao();
        if (Objects.isNull(assetSshDao)) {
            assetSshDao = iAssetRemoteDeviceService.getById(message.getShutdownId());
        }
        if (Objects.isNull(assetSshDao)) {
            log.info("不存在的SSH连接，忽略关机保护动作");
            return;
        }
        // A cancel clears the marker and then returns at the state check below.
        if ("cancel".equals(message.getState())) {
            clearDoneAction(assetSshDao);
        }
        if (!ObjectUtil.equal(message.getState(), "shutdown")) {
            return;
        }
        // Only the first action in the returned list decides the command; the others are ignored.
        List<ShutdownActionDao> shutdownActionDaoList = iShutdownActionService.getShutdownActionListByShutdownId(message.getShutdownId(), true);
        if (CollectionUtils2.isEmpty(shutdownActionDaoList)) {
            log.info("SSH连接未启用关机保护动作");
            return;
        }
        String commands;
        if (Objects.equals(shutdownActionDaoList.getFirst().getActionValue(), ShutDownAction.CUSTOM_ACTION.getValue())) {
            commands = shutdownActionDaoList.getFirst().getCustomAction();
        } else {
            // For a built-in action, the enum's name is sent as the command string itself.
            commands = ShutDownAction.getNameByValue(shutdownActionDaoList.getFirst().getActionValue());
        }
        // When no command can be found, nothing runs and no marker is set.
        if (StringUtil.isBlank(commands)) {
            log.info("找不到执行命令");
            return;
        }
        if (this.isEventActionDone(assetSshDao, ShutDownAction.SHUT_DOWN, message)) {
            return;
        }
        // Countdown messages with time remaining do nothing; the command runs only at 0.
        if (message.getRemainTime() == 0) {
            SshResult sshResult = runCommand(assetSshDao, commands, message);
            if (sshResult.isSuccess()) {
                // The device is marked disconnected only when the command reports success.
                setDisConnected(assetSshDao);
            }
        }
    }

    @Override
    public void logImmediateShutdown(ShutdownDo message, MultipartFile multipartFile) {
        message.setIsTest(true);
        ShutdownActionDto actionDto = message.getShutdownActionDto();
        if (Objects.isNull(actionDto)) {
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
        }
        String commands;
        if (Objects.equals(actionDto.getActionValue(), ShutDownAction.CUSTOM_ACTION.getValue())) {
            commands = actionDto.getCustomAction();
        } else {
            commands = ShutDownAction.getNameByValue(actionDto.getActionValue());
        }
        if (StringUtil.isBlank(commands)) {
            throw new CustomException(ResultCode.DEVICE_NOT_MATCH_SHUT_DOWN_ACTION);
        }
        // The test run uses the device record carried in the request and does not load it by id.
        SshResult sshResult = runCommand(message.getAssetRemoteDeviceDao(), commands, message);
        if (sshResult.isFailed()) {
            //抛出异常
            throw new CustomException(Objects.requireNonNull(ResultCode.fromCode(sshResult.getCode())));
        } else {
            log.debug("test run success");
        }
    }

    private SshResult runCommand(AssetRemoteDeviceDao assetSshDao, String commands, ShutdownDo message) {
        SshResult sshResult;
        // For real events, the done marker is written before connecting, so it stays set even if
        // login fails.
        if (!message.getIsTest()) {
            this.updateDoneActionOnResult(assetSshDao, ShutDownAction.SHUT_DOWN, message, null);
        }
        SshParam connectConfig = new SshParam();
        connectConfig.setHost(assetSshDao.getIp());
        connectConfig.setUsername(assetSshDao.getUsername());
        connectConfig.setPassword(assetSshDao.getPassword());
        connectConfig.setPort(assetSshDao.getPort());
        // The stored password is encrypted, so it is decrypted before login.
        connectConfig.setNeedDecryptPassword(true);
        connectConfig.setThrowEx(message.getIsTest());
        connectConfig.setLoginType(SshLoginType.PASSWORD);
        SshAuthInfo connectResult = SshUtils.initAuth(connectConfig);
        if (Objects.isNull(connectResult)) {
            //重试
            connectResult = SshUtils.initAuth(connectConfig);
        }
        // After two failed logins, a failed auth result carrying the SSH_CONNECTION_FAIL code is
        // built so the branch below reports it like any other login failure.
        if (Objects.isNull(connectResult)) {
            connectResult = new SshAuthInfo(false, true, ResultCode.SSH_CONNECTION_FAIL.getCode(), "", "", null, null);
        }
        if (connectResult.isFailed()) {
            // A login failure is copied into an SshResult so callers see one type, with the same
            // code and error.
            sshResult = BeanUtil.copyProperties(connectResult, SshResult.class);
            log.info("SSH命令执行失败，失败原因:{}", connectResult.getError());
        } else {
            sshResult = SshUtils.runCmd(commands, connectResult);
            // The session is closed only on the path that opened it, after the command has run.
            SshUtils.close(connectResult);
        }
        // SSH runs are logged with a retry count of 0; only the login is retried, never the
        // command.
        shutdownLogManager.saveLog(assetSshDao, message, String.valueOf(sshResult.isSuccess()), 0, toMessage(sshResult), null);
        return sshResult;
    }

    /**
     * The error text wins when present; otherwise the command's info output is logged.
     */
    private String toMessage(SshResult sshResult) {
        if (StringUtil.isNotBlank(sshResult.getError())) {
            return sshResult.getError();
        }
        return sshResult.getInfo();
    }
}
