/*
 * Sends shutdown, hibernate, warning and other state messages to an SPS client through
 * MessageSender. Each device has a single configured action. The delayed path requires that action
 * to be enabled, the device to be connected and the action to be something other than NO_ACTION.
 * The immediate path builds an action from the request and runs it as a test. processAction is
 * shared: it throttles warnings, checks and sets the done marker for shutdowns, tries the send up
 * to three times, logs shutdown outcomes and throws on failure only in tests.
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
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.LogUtils;
import com.elneza.wp.common.sps.sender.MessageSender;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class SpsShutdownStrategyImpl extends AbstractShutdownStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final ShutdownActionService iShutdownActionService;

    private final MessageSender messageSender;

    private final ShutdownLogManager shutdownLogManager;

    /**
     * Maps a device id to the time, in milliseconds, of its last warning. It is shared by every
     * call on this bean, and an entry is dropped when that device's event is cancelled.
     */
    private final Map<String, Long> lastTimeSendWarning = new HashMap<>();

    @Override
    public void logDelayedShutdown(ShutdownDo message) {
        LogUtils.logMessage(log, "SpsShutdownStrategyImpl:{}", JSONUtil.toJsonStr(message));
        AssetRemoteDeviceDao assetSpsDao = message.getAssetRemoteDeviceDao();
        if (Objects.isNull(assetSpsDao)) {
            assetSpsDao = iAssetRemoteDeviceService.getById(message.getShutdownId());
        }
        if (Objects.isNull(assetSpsDao)) {
            log.debug("不存在的SPS设备，忽略关机保护动作");
            return;
        }
        // Unlike a lookup by action kind, this takes the device's one action, whatever its value.
        ShutdownActionDao shutdownActionDao = iShutdownActionService.getOnlyOneShutdownActionDao(message.getShutdownId(), message.getShutdownType());
        if (Objects.isNull(shutdownActionDao)) {
            log.debug("SPS设备未设置关机保护动作");
            return;
        }
        if (!shutdownActionDao.getActionStatus()) {
            log.debug("SPS设备未启用关机保护动作");
            return;
        }
        // A cancel does not return here. If the device is online and has an action, processAction
        // still runs, but its send loop skips cancel states, so nothing is sent or logged.
        if ("cancel".equals(message.getState())) {
            lastTimeSendWarning.remove(assetSpsDao.getId());
            clearDoneAction(assetSpsDao);
        }
        // The device must report exactly the "connected" state name.
        if (ObjectUtil.notEqual(RemoteConnectionState.connected.name(), assetSpsDao.getConnectionState())) {
            log.debug("SPS={}不在线，停止关机", assetSpsDao.getName());
            return;
        }
        if (shutdownActionDao.getActionValue().equals(ShutDownAction.NO_ACTION.getValue())) {
            log.debug("no action,give up execute shutdown,hibernate");
            return;
        }
        processAction(shutdownActionDao, assetSpsDao, message);
    }

    @Override
    public void logImmediateShutdown(ShutdownDo message, MultipartFile multipartFile) {
        message.setIsTest(true);
        ShutdownActionDto actionDto = message.getShutdownActionDto();
        if (Objects.isNull(actionDto)) {
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
        }
        // The request dto is copied into an action record so the test run shares processAction
        // with the delayed path; missing delay and duration default to 0.
        ShutdownActionDao shutdownActionDao = BeanUtil.copyProperties(actionDto, ShutdownActionDao.class);
        AssetRemoteDeviceDao assetSpsDao = message.getAssetRemoteDeviceDao();
        if (Objects.isNull(shutdownActionDao.getShutdownDelay())) {
            shutdownActionDao.setShutdownDelay(0);
        }
        if (Objects.isNull(shutdownActionDao.getShutdownDuration())) {
            shutdownActionDao.setShutdownDuration(0);
        }
        processAction(shutdownActionDao, assetSpsDao, message);
    }

    private void processAction(ShutdownActionDao shutdownActionDao, AssetRemoteDeviceDao assetSpsDao, ShutdownDo message) {
        boolean isSuccess = false;
        int retryCount = 0;
        // A warning repeated within a minute for the same device is dropped before anything is
        // sent.
        if ("warning".equals(message.getState()) && !shouldSendWarning(assetSpsDao.getId())) {
            return;
        }

        if ("shutdown".equals(message.getState())) {
            // The configured action value chooses the enum used as the done-marker key, so
            // shutdown and hibernate are tracked under their own actions.
            ShutDownAction shutDownAction = ShutDownAction.fromValue(shutdownActionDao.getActionValue());
            if (this.isEventActionDone(assetSpsDao, shutDownAction, message)) {
                return;
            }
            // Test runs leave the marker alone, so a test does not block a later real event.
            if (!message.getIsTest()) {
                this.updateDoneActionOnResult(assetSpsDao, shutDownAction, message, null);
            }
        }

        // retryCount counts failed sends. Example: success on the first try leaves it at 0, and
        // three failures leave it at 3.
        while (retryCount < 3 && !"cancel".equals(message.getState())) {
            isSuccess = messageSender.sendShutdownCommand(assetSpsDao.getClientId(), assetSpsDao.getName(),
                    message.getState(), message.getType(), this.mapReason(message), message.getRemainTime());
            if (isSuccess) {
                break;
            }
            retryCount++;
            log.info("SPS关机命令第{}次发送失败", retryCount);
        }
        // After sending, the state is rewritten only for the log: HIBERNATE logs as "hibernate",
        // and any other action stays "shutdown". The command itself already went out with
        // "shutdown".
        if (Objects.equals(message.getState(), "shutdown")) {
            if (shutdownActionDao.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue())) {
                message.setState("shutdown");
            } else if (shutdownActionDao.getActionValue().equals(ShutDownAction.HIBERNATE.getValue())) {
                message.setState("hibernate");
            }
            if (message.getIsTest()) {
                message.setReason("test");
            }
            shutdownLogManager.saveLog(assetSpsDao, message, String.valueOf(isSuccess), retryCount, "", null);
        }
        // Failure means all three attempts failed. A cancel leaves retryCount at 0, so it never
        // counts as a failure.
        boolean isFail = !isSuccess && retryCount == 3;
        if (isFail && message.getIsTest()) {
            //抛出异常
            throw new CustomException(ResultCode.MQTT_SEND_FAIL);
        }
    }

    /**
     * A blocked call does not refresh the stored time. Example: warnings at t, t+30s and t+61s
     * give true, false and true, and the last one stores t+61s.
     */
    private boolean shouldSendWarning(String id) {
        Long lastSendTime = lastTimeSendWarning.get(id);
        if (!Objects.isNull(lastSendTime) && System.currentTimeMillis() - lastSendTime < 1000 * 60) {
            return false;
        }
        lastTimeSendWarning.put(id, System.currentTimeMillis());
        return true;
    }

    /**
     * The three substring checks run in order, so a reason containing both battCapaBelowSet and
     * battTimeBelowSet maps to battCapaBelowSet. AC_OK and NOT_ON_BATTERY must match exactly, and
     * any other reason passes through unchanged.
     */
    private String mapReason(ShutdownDo message) {
        if (message.getReason().contains("battCapaBelowSet")) {
            return "battCapaBelowSet";
        }
        if (message.getReason().contains("battTimeBelowSet")) {
            return "battTimeBelowSet";
        }
        if (message.getReason().contains("batteryDischargingSet")) {
            return "batteryDischargingSet";
        }
        if (message.getReason().equals("AC_OK")) {
            return EventCode.ACFail.name();
        }
        if (message.getReason().equals("NOT_ON_BATTERY")) {
            return EventCode.OnBattery.name();
        }
        return message.getReason();
    }
}
