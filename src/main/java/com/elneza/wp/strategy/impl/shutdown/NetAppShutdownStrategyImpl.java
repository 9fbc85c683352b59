/*
 * Runs a power action on one node of a NetApp cluster. The node is a remote-device record whose
 * root id points to the cluster record, and the cluster record supplies the address, user name and
 * encrypted password. The delayed path acts only on a "shutdown" state when an enabled SHUT_DOWN
 * action exists, the event is not already marked done, and the remaining time has reached zero.
 * The immediate path is a test run that throws when the command fails. Both paths end in
 * sendCommand, which retries and writes one shutdown log entry.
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
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.rest.api.domain.ApiResult;
import com.elneza.wp.rest.api.netapp.NetAppService;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class NetAppShutdownStrategyImpl extends AbstractShutdownStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final ShutdownActionService iShutdownActionService;

    private final NetAppService netAppService;

    private final ShutdownLogManager shutdownLogManager;

    @Override
    public void logDelayedShutdown(ShutdownDo message) {
        log.info("NetAppShutdownStrategyImpl:{}", JSONUtil.toJsonStr(message));
        // The message may already carry the node record; otherwise it is loaded by the shutdown
        // id.
        AssetRemoteDeviceDao assetNetAppNodeDao = message.getAssetRemoteDeviceDao();
        if (Objects.isNull(assetNetAppNodeDao)) {
            assetNetAppNodeDao = iAssetRemoteDeviceService.getById(message.getShutdownId());
        }
        if (Objects.isNull(assetNetAppNodeDao)) {
            log.info("不存在的NetApp节点，忽略关机保护动作");
            return;
        }
        // A cancel clears the done marker and then returns at the next check, because its state is
        // not "shutdown".
        if ("cancel".equals(message.getState())) {
            clearDoneAction(assetNetAppNodeDao);
        }
        if (!ObjectUtil.equal(message.getState(), "shutdown")) {
            return;
        }
        // Credentials and IP come from the cluster (root) record, not from the node; the node
        // supplies only its name.
        AssetRemoteDeviceDao assetNetAppDao = iAssetRemoteDeviceService.getById(assetNetAppNodeDao.getRootId());
        if (Objects.isNull(assetNetAppDao)) {
            log.info("不存在的NetApp Cluster，忽略关机保护动作");
            return;
        }
        // Only a SHUT_DOWN action configured for this shutdown id and type counts here.
        ShutdownActionDao shutdownActionDao = iShutdownActionService.getShutdownActionDao(ShutDownAction.SHUT_DOWN.getValue(), message.getShutdownId(), message.getShutdownType());
        if (Objects.isNull(shutdownActionDao)) {
            log.info("NetApp节点未设置关机保护动作");
            return;
        }
        if (!shutdownActionDao.getActionStatus()) {
            log.info("NetApp节点未启用关机保护动作");
            return;
        }
        // Stops a second command being sent for an event already handled on this node.
        if (this.isEventActionDone(assetNetAppNodeDao, ShutDownAction.SHUT_DOWN, message)) {
            return;
        }
        // Countdown messages with time still remaining do nothing; the command is sent only when
        // the count reaches 0.
        if (message.getRemainTime() == 0) {
            log.info("设置设备执行标志DoneAction");
            // The done marker is written before the command is sent, so it is set whether or not
            // the command succeeds.
            this.updateDoneActionOnResult(assetNetAppNodeDao, ShutDownAction.SHUT_DOWN, message, null);
            this.sendCommand(message, assetNetAppNodeDao, assetNetAppDao);
        }
    }

    @Override
    public void logImmediateShutdown(ShutdownDo message, MultipartFile multipartFile) {
        // Flags the message as a test before sendCommand logs it.
        message.setIsTest(true);
        if (Objects.isNull(message.getShutdownActionDto())) {
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
        }
        // If the cluster record is missing, nothing is sent and no error is raised.
        AssetRemoteDeviceDao assetNetAppDao = iAssetRemoteDeviceService.getById(message.getAssetRemoteDeviceDao().getRootId());
        if (Objects.nonNull(assetNetAppDao)) {
            ApiResult<Void> apiResult = sendCommand(message, message.getAssetRemoteDeviceDao(), assetNetAppDao);
            // The NetApp API's own code and error text are passed on to the caller.
            if (apiResult.isFailed()) {
                throw new CustomException(apiResult.getCode(), apiResult.getError());
            }
        }
    }

    /**
     * Sends "on" only when the message's action dto asks for POWER_ON and "off" otherwise. It
     * stops at the first success. Example: two failures then a success leave commandCount at 2;
     * three failures leave it at 3 and keep the last failed result.
     */
    private ApiResult<Void> sendCommand(ShutdownDo message, AssetRemoteDeviceDao assetNetAppNodeDao, AssetRemoteDeviceDao assetNetAppDao) {
        String password = AesUtils.decrypt(assetNetAppDao.getPassword());
        int commandCount = 0; //只能尝试3次
        ApiResult<Void> apiResult = null;
        while (commandCount < 3) {
            if (Objects.isNull(message.getShutdownActionDto())) {
                apiResult = netAppService.operateNode(assetNetAppDao.getIp(), assetNetAppDao.getUsername(), password, assetNetAppNodeDao.getName(), "off");
            } else {
                if (message.getShutdownActionDto().getActionValue().equals(ShutDownAction.POWER_ON.getValue())) {
                    apiResult = netAppService.operateNode(assetNetAppDao.getIp(), assetNetAppDao.getUsername(), password, assetNetAppNodeDao.getName(), "on");
                } else {
                    apiResult = netAppService.operateNode(assetNetAppDao.getIp(), assetNetAppDao.getUsername(), password, assetNetAppNodeDao.getName(), "off");
                }
            }
            if (apiResult.isSuccess()) {
                break;
            }
            commandCount++;
        }
        // The error text is empty on success; otherwise it is the API's error text, or the result
        // code when the text is blank.
        String errorMessage = "";
        if (apiResult.isFailed()) {
            errorMessage = apiResult.getCode();
            if (StringUtil.isNotBlank(apiResult.getError())) {
                errorMessage = apiResult.getError();
            }
        }
        // The outcome is logged as "true" or "false", and commandCount is the number of failed
        // attempts before the loop ended.
        shutdownLogManager.saveLog(assetNetAppNodeDao, message, String.valueOf(apiResult.isSuccess()), commandCount, errorMessage, null);
        return apiResult;
    }
}
