/*
 * Runs the shutdown protection sequence for the local machine when its power source reports a
 * warning, shutdown or cancel state, and also runs single actions on demand as tests. A delayed
 * call loads the remote device record and its configured actions. It then works in a fixed order:
 * it may command the UPS to switch off after a delay, run a protection script, and shut down or
 * hibernate the OS. Each step is gated by flags in a per-call ActionCondition and by the device's
 * record of actions already done. Before the OS is shut down or hibernated, the code waits until
 * the UPS setting-command queues are empty, and only one caller waits at a time. Each executed
 * action saves a shutdown log entry.
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownLogDao;
import com.elneza.wp.bean.event.shutdown.ShutdownWarningEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.exception.ScriptResultException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.core.utils.file.CleanPathUtils;
import com.elneza.wp.common.ssh.domain.SshResult;
import com.elneza.wp.common.ssh.utils.ScriptUtils;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.FileService;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.ShutdownLogService;
import com.elneza.wp.service.WakeOnLanService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring singleton, so the two mutable fields below are shared by every call and every thread that
 * reaches this service.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class LocalShutdownStrategyImpl extends AbstractShutdownStrategyImpl {
 private final AssetRemoteDeviceService iAssetRemoteDeviceService;

 private final ShutdownActionService iShutdownActionService;
 private final ShutdownLogManager shutdownLogManager;
 private final ShutdownLogService iShutdownLogService;
 private final WakeOnLanService iWakeOnLanService;
 private final DeviceControlApi deviceControlApi;

 private final AssetDeviceMapper assetDeviceMapper;

 /**
  * Epoch milliseconds of the last warning popup that was allowed; null means none yet. It is used
  * only by shouldSendWarning and is reset on cancel.
  */
 private Long lastTimeSendWarning;

 /**
  * True while one caller is polling the UPS command queues before an OS shutdown or hibernate. It
  * is set only through beginWaitingForUpsSdCommandSend and cleared after the OS action or on
  * cancel.
  */
 private volatile boolean waitingForUpsSdCommandSendCompleted = false;

 private final FileService iFileService;

 /**
  * 处理延迟关机逻辑
  *
  * @param shutdownDo 关机数据
  */
 @Override
 public void logDelayedShutdown(ShutdownDo shutdownDo) {
  log.info("LocalShutdownStrategyImpl:" + JSONUtil.toJsonStr(shutdownDo));
  // 初始化远端设备信息
  AssetRemoteDeviceDao assetRemoteDeviceDao = shutdownDo.getAssetRemoteDeviceDao();
  // The loaded record is stored back into shutdownDo because later helpers read it from there
  // rather than from this local variable.
  if (ObjectUtil.isNull(assetRemoteDeviceDao)) {
   assetRemoteDeviceDao = iAssetRemoteDeviceService.getById(shutdownDo.getShutdownId());
   shutdownDo.setAssetRemoteDeviceDao(assetRemoteDeviceDao);
  }

  // 查询远端设备关机动作配置信息
  List<ShutdownActionDao> shutdownActions = new ArrayList<>();
  // When a DTO is supplied, only that single action is considered; otherwise every action
  // configured for this shutdown id is loaded.
  if (ObjectUtil.isNull(shutdownDo.getShutdownActionDto())) {
   List<ShutdownActionDao> shutdownActionDaoList = iShutdownActionService.getShutdownActionListByShutdownId(shutdownDo.getShutdownId(), true);
   shutdownActions.addAll(shutdownActionDaoList);
  } else {
   ShutdownActionDao shutdownActionDao = BeanUtil.copyProperties(shutdownDo.getShutdownActionDto(),
     ShutdownActionDao.class);
   shutdownActions.add(shutdownActionDao);
  }

  // Cancel is handled before the empty-actions check, so the done marks, the warning throttle and
  // the waiting flag are reset even when no action is configured.
  if ("cancel".equals(shutdownDo.getState())) {
   // 存在状态是完成的动作，将该动作Clear
   clearDoneAction(assetRemoteDeviceDao);
   lastTimeSendWarning = null;
   waitingForUpsSdCommandSendCompleted = false;
   return;
  }

  // 如果未设置关机动作
  if (CollectionUtils2.isEmpty(shutdownActions)) {
   log.info("Local 未设置关机保护动作");
   return;
  }

  // May be null; shouldSendWarning and isSnmpOrNmc2Device both handle a null device.
  AssetDeviceDao assetDeviceDao = assetDeviceMapper.selectById(shutdownDo.getPowerSourceId());


  // 状态为告警
  if ("warning".equals(shutdownDo.getState())) {
   // 获取休眠工作站和关机工作站动作配置信息
   ShutdownActionDao shutdownHibernateAction = ListUtil.findFirst(shutdownActions,
     x -> x.getActionValue().equals(ShutDownAction.HIBERNATE.getValue()));
   ShutdownActionDao shutdownDownAction = ListUtil.findFirst(shutdownActions,
     x -> x.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue()));
   // Warnings only matter when an OS shutdown or hibernate is configured; a script-only or
   // UPS-only setup gets no popup.
   if (ObjectUtil.isAllEmpty(shutdownHibernateAction, shutdownDownAction)) {
    return;
   }
   if (shouldSendWarning(shutdownDo.getRemainTime(), assetDeviceDao)) {
    ShutdownWarningEvent event = new ShutdownWarningEvent(shutdownDo.getRemainTime(),
      ObjectUtil.isNotEmpty(shutdownDownAction), ObjectUtil.isNotEmpty(shutdownHibernateAction));
    SpringUtil.getApplicationContext().publishEvent(event);
   }
   return;
  }

  // Defaults for this call; the handlers below only turn flags on, and each step reads the flags
  // left by earlier steps.
  ActionCondition actionCondition = new ActionCondition();
  actionCondition.setIsAcFailShutdownUps(false);
  actionCondition.setIsAlreadyShutdownUps(false);
  actionCondition.setUpsShutdownDelay(0);
  // 关闭UPS动作处理
  ShutdownActionDao shutdownUpsAction = ListUtil.findFirst(shutdownActions,
    x -> x.getActionValue().equals(ShutDownAction.SHUTDOWN_UPS.getValue()));
  // For SNMP or NMC2 power sources and composite power sources the UPS action is dropped, so
  // handleUpsCondition treats the UPS step as already done.
  if (isSnmpOrNmc2Device(assetDeviceDao) ||
    shutdownDo.getAssetRemoteDeviceDao().getIsCompositePowerSource()) {
   shutdownUpsAction = null;
  }
  handleUpsCondition(shutdownUpsAction, assetRemoteDeviceDao, shutdownDo, actionCondition);
  // This step must run before handleScriptCondition: a successful UPS command sets
  // isAlreadyShutdownUps, which lets the script run when the remaining time is already negative.
  if (actionCondition.getIsAcFailShutdownUps()) {
   shutdownUps(shutdownDo, actionCondition);
  }

  // 保护程序脚本动作处理
  actionCondition.setScriptExeTimeout(0);
  actionCondition.setIsScriptExeByService(false);
  actionCondition.setScriptName("");
  actionCondition.setIsRunScript(false);
  actionCondition.setIsAlreadyRunScript(false);
  ShutdownActionDao scriptAction = ListUtil.findFirst(shutdownActions,
    x -> x.getActionValue().equals(ShutDownAction.EXECUTE_SCRIPT.getValue()));
  handleScriptCondition(scriptAction, assetRemoteDeviceDao, shutdownDo, actionCondition);
  // Outside test mode, runScript sets isAlreadyRunScript, which both OS handlers below require
  // before they will act.
  if (actionCondition.getIsRunScript()) {
   runScript(shutdownDo, actionCondition, actionCondition.getIsScriptExeByService(), null);
  }

  // 系统关机动作处理
  actionCondition.setIsShutdownOs(false);
  ShutdownActionDao shutdownOsAction = ListUtil.findFirst(shutdownActions,
    x -> x.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue()));
  handleOsShutdownCondition(shutdownOsAction, shutdownDo, assetRemoteDeviceDao, actionCondition);
  if (actionCondition.getIsShutdownOs()) {
   // The done mark is written before waiting, so later delayed calls see SHUT_DOWN as done and do
   // not trigger it again.
   updateDoneActionOnResult(shutdownDo.getAssetRemoteDeviceDao(), ShutDownAction.SHUT_DOWN, shutdownDo, null);
   // If another caller is already waiting, this call skips the OS shutdown, but the done mark
   // written above stays in place.
   if (beginWaitingForUpsSdCommandSend()) {

    // 轮询等待UPS关机命令发送完成后，系统再进行关机
    while (true) {
     if (isShutdownCompleted(shutdownDo)) {
      break;
     }
     ThreadUtil.safeSleep(1000);
    }

    shutdownOs(shutdownDo);
    // Cleared here so the hibernate step later in the same call can start its own wait.
    waitingForUpsSdCommandSendCompleted = false;
   }
  }

  // 系统休眠动作处理
  actionCondition.setIsHibernateOs(false);
  ShutdownActionDao hibernateOsAction = ListUtil.findFirst(shutdownActions,
    x -> x.getActionValue().equals(ShutDownAction.HIBERNATE.getValue()));
  handleHibernateCondition(hibernateOsAction, shutdownDo, assetRemoteDeviceDao, actionCondition);
  if (actionCondition.getIsHibernateOs()) {
   updateDoneActionOnResult(shutdownDo.getAssetRemoteDeviceDao(), ShutDownAction.HIBERNATE, shutdownDo, null);
   // Same gate as for shutdown; when both actions are configured and due, hibernate runs after the
   // shutdown command has returned.
   if (beginWaitingForUpsSdCommandSend()) {

    // 轮询等待UPS关机命令发送完成后，系统再进行休眠
    while (true) {
     if (isShutdownCompleted(shutdownDo)) {
      break;
     }
     ThreadUtil.safeSleep(1000);
    }

    hibernateOs(shutdownDo);
    waitingForUpsSdCommandSendCompleted = false;
   }
  }
 }



 /**
  * Check-and-set under the instance lock, so at most one thread gets true while the flag is set.
  */
 private synchronized boolean beginWaitingForUpsSdCommandSend() {
  if (waitingForUpsSdCommandSendCompleted) {
   return false;
  }
  waitingForUpsSdCommandSendCompleted = true;
  return true;
 }

 /**
  * 判断所有ups关机命令是否已发送完成
  */
 private boolean isShutdownCompleted(ShutdownDo shutdownDo) {
  // For a composite source, only UPS units reported as connected in DataBuffer are checked. When
  // none is connected, there is nothing to wait for and the result is true.
  if (shutdownDo.getAssetRemoteDeviceDao().getIsCompositePowerSource()) {
   // 查询复合供电源的ups
   List<AssetDeviceDao> oldUpsDevices = assetDeviceMapper.getAssetDeviceListByComposite(shutdownDo.getPowerSourceId());
   oldUpsDevices = ListUtil.filter(oldUpsDevices, dao -> {
    DeviceData data = DataBuffer.getDeviceDataById(dao.getId());
    if (Objects.nonNull(data)) {
     return data.isConnected();
    }
    return false;
   });
   if (ObjectUtil.isEmpty(oldUpsDevices)) {
    return true;
   }

   for (AssetDeviceDao oldUpsDevice : oldUpsDevices) {
    // 轮询检查ups关机状态
    if (!deviceControlApi.isSettingCommandQueueEmpty(oldUpsDevice.getId())) {
     return false;
    }
   }
   return true;
  } else {
   return deviceControlApi.isSettingCommandQueueEmpty(shutdownDo.getPowerSourceId());
  }
 }

 /**
  * UPS rules: no action means the step counts as done. The UPS is commanded only in the "shutdown"
  * state, once the remaining time is at or below zero, and only for type "event".
  */
 private void handleUpsCondition(ShutdownActionDao shutdownUpsAction, AssetRemoteDeviceDao local,
                                 ShutdownDo shutdownDo, ActionCondition actionCondition) {
  if (ObjectUtil.isNull(shutdownUpsAction)) {
   actionCondition.setIsAlreadyShutdownUps(true);
  } else {
   // 当前动作为关机时才进行后续处理
   if (!shutdownDo.getState().equals("shutdown")) {
    return;
   }
   boolean sdUpsDone = isEventActionDone(local, ShutDownAction.SHUTDOWN_UPS, shutdownDo);
   if (sdUpsDone) {
    actionCondition.setIsAlreadyShutdownUps(true);
    actionCondition.setIsAcFailShutdownUps(false);
   } else if (shutdownDo.getRemainTime() <= 0) {
    // 仅事件触发时关闭UPS
    if (Objects.equals(shutdownDo.getType(), "event")) {
     // The delay is treated as seconds here; shutdownUps converts it to whole minutes.
     actionCondition.setIsAcFailShutdownUps(true);
     actionCondition.setUpsShutdownDelay(shutdownDo.getOutputShutDownDelay());
    } else {
     // A non-event trigger never switches off the UPS but marks the step done, so the script gate
     // can open.
     actionCondition.setIsAlreadyShutdownUps(true);
    }
   }
  }
 }

 /**
  * Script rules: it runs when the remaining time is exactly 0, or when it is negative and the UPS
  * step is done. For example, remaining -5 with a pending UPS command means no run. A script
  * already marked done is never rerun.
  */
 private synchronized void handleScriptCondition(ShutdownActionDao executeScriptAction, AssetRemoteDeviceDao local,
                                                 ShutdownDo shutdownDo, ActionCondition actionCondition) {
  if (ObjectUtil.isNull(executeScriptAction)) {
   actionCondition.setIsAlreadyRunScript(true);
  } else {
   actionCondition.setScriptExeTimeout(executeScriptAction.getScriptExeTimeout());
   actionCondition.setIsScriptExeByService(executeScriptAction.getIsScriptExeByService());
   actionCondition.setScriptName(executeScriptAction.getScriptName());
   boolean execScriptAh = isEventActionDone(local, ShutDownAction.EXECUTE_SCRIPT, shutdownDo);
   if (execScriptAh) {
    actionCondition.setIsAlreadyRunScript(true);
    actionCondition.setIsRunScript(false);
   } else if (shutdownDo.getRemainTime() == 0) {
    actionCondition.setIsRunScript(true);
   } else if (actionCondition.getIsAlreadyShutdownUps() && shutdownDo.getRemainTime() <= 0) {
    actionCondition.setIsRunScript(true);
   }
  }
 }

 /**
  * The OS shutdown requires a configured action, a finished or absent script, remaining time at or
  * below zero, and no earlier SHUT_DOWN done mark.
  */
 private void handleOsShutdownCondition(ShutdownActionDao shutdownOsAction,
                                        ShutdownDo shutdownDo, AssetRemoteDeviceDao local, ActionCondition actionCondition) {
  if (ObjectUtil.isNotNull(shutdownOsAction) && actionCondition.getIsAlreadyRunScript()
    && shutdownDo.getRemainTime() <= 0 && !isEventActionDone(local, ShutDownAction.SHUT_DOWN, shutdownDo)) {
   actionCondition.setIsShutdownOs(true);
  }
 }


 private void handleHibernateCondition(ShutdownActionDao hibernateOsAction, ShutdownDo shutdownDo,
                                       AssetRemoteDeviceDao local, ActionCondition actionCondition) {
  if (ObjectUtil.isNotNull(hibernateOsAction) && actionCondition.getIsAlreadyRunScript()
    && shutdownDo.getRemainTime() <= 0 && !isEventActionDone(local, ShutDownAction.HIBERNATE, shutdownDo)) {
   actionCondition.setIsHibernateOs(true);
  }
 }

 /**
  * Per-call working state carried between the handlers and the executors; it is never stored or
  * shared between calls.
  */
 @Data
 private static class ActionCondition {
  private Boolean isAcFailShutdownUps;
  private Boolean isAlreadyShutdownUps;
  private Boolean isRunScript;
  private Boolean isAlreadyRunScript;
  private Boolean isHibernateOs;
  private Boolean isShutdownOs;
  private Integer upsShutdownDelay;
  private Integer scriptExeTimeout;
  private Boolean isScriptExeByService;
  private String scriptName;
 }

 /**
  * 测试执行关机动作
  */
 @Override
 public void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile file) {
  // Test mode changes the log reason to "test", skips the done marks, and makes failures (and
  // script results) reach the caller as exceptions.
  shutdownDo.setIsTest(true);
  ShutdownActionDto shutdownActionDto = shutdownDo.getShutdownActionDto();
  if (ObjectUtil.isNull(shutdownActionDto)) {
   throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
  }
  ShutdownActionDao actionDao = BeanUtil.copyProperties(shutdownActionDto, ShutdownActionDao.class);
  if (ObjectUtil.isNull(actionDao)) {
   throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
  }
  // 动作为执行脚本
  if (Objects.equals(actionDao.getActionValue(), ShutDownAction.EXECUTE_SCRIPT.getValue())) {
   // Values from the request take precedence; with no uploaded file, missing ones fall back to the
   // stored script action.
   Integer scriptExeTimeout = actionDao.getScriptExeTimeout();
   Boolean isScriptExeByService = actionDao.getIsScriptExeByService();
   String scriptName = shutdownActionDto.getScriptName();
   // 如果导入的脚本不为空，读取文件，否则读取远端设备关机动作配置脚本
   if (FileUtils.isEmpty(file)) {
    // The stored action is looked up by action value, shutdown id and the LOCAL shutdown type;
    // without a stored script name, nothing can run.
    ShutdownActionDao storedScriptAction = iShutdownActionService.getShutdownActionDao(ShutDownAction.EXECUTE_SCRIPT.getValue(),
      shutdownActionDto.getShutdownId(), ShutdownType.LOCAL.getValue());
    if (Objects.isNull(storedScriptAction) || StringUtil.isBlank(storedScriptAction.getScriptName())) {
     throw new CustomException(ResultCode.SCRIPT_NOT_EXIST);
    }
    scriptExeTimeout = Objects.isNull(scriptExeTimeout) ? storedScriptAction.getScriptExeTimeout() : scriptExeTimeout;
    // Without an upload, the script name always comes from the stored action, even when the
    // request supplied one.
    scriptName = storedScriptAction.getScriptName();
    isScriptExeByService =
      Objects.isNull(isScriptExeByService) ? storedScriptAction.getIsScriptExeByService() : isScriptExeByService;
    // 字段可能为空，默认false
    if (Objects.isNull(isScriptExeByService)) {
     isScriptExeByService = false;
    }
   }
   ActionCondition actionCondition = new ActionCondition();
   actionCondition.setScriptExeTimeout(scriptExeTimeout);
   actionCondition.setScriptName(scriptName);
   actionCondition.setIsScriptExeByService(isScriptExeByService);
   runScript(shutdownDo, actionCondition, isScriptExeByService, file);
  }

  // Only one of these branches can match, since each compares the same action value.
  if (Objects.equals(actionDao.getActionValue(), ShutDownAction.SHUT_DOWN.getValue())) {
   shutdownOs(shutdownDo);
  }

  if (Objects.equals(actionDao.getActionValue(), ShutDownAction.HIBERNATE.getValue())) {
   hibernateOs(shutdownDo);
  }
 }

 /**
  * 关闭OS
  */
 private void shutdownOs(ShutdownDo shutdownDo) {
  // The log entry is saved first with status true and then overwritten with the command result.
  ShutdownLogDao logDao =
    createShutdownLog(shutdownDo.getAssetRemoteDeviceDao(), shutdownDo, "shutdownOs", true, "");
  // The wake-on-LAN flag is set before shutdown; hibernation does not set it.
  iWakeOnLanService.setNeedWakeOnLanFlag(true);
  SshResult sshResult = ScriptUtils.shutdownOs();
  updateLogResult(sshResult, logDao, null);
  // Outside test mode a failure is only logged, so the delayed sequence continues.
  if (shutdownDo.getIsTest() && sshResult.isFailed()) {
   throw new CustomException(Objects.requireNonNull(ResultCode.fromCode(sshResult.getCode())));
  }
 }

 /**
  * 休眠OS
  */
 private void hibernateOs(ShutdownDo shutdownDo) {
  ShutdownLogDao logDao =
    createShutdownLog(shutdownDo.getAssetRemoteDeviceDao(), shutdownDo, "hibernateOs", true, "");
  SshResult sshResult = ScriptUtils.suspendOs();
  updateLogResult(sshResult, logDao, null);
  if (shutdownDo.getIsTest() && sshResult.isFailed()) {
   throw new ScriptResultException(ResultCode.fromCode(sshResult.getCode()), sshResult.getError());
  }
 }

 private void runScript(ShutdownDo shutdownDo, ActionCondition actionCondition, boolean isScriptExeByService,
                        MultipartFile file) {
  String scriptFileName = actionCondition.getScriptName();
  File script = null;
  // An uploaded file is saved first and then found by its cleaned original name. If uploadScript
  // returns blank, script stays null and the exception below is thrown.
  if (FileUtils.isNotEmpty(file)) {
   if (StringUtil.isNotBlank(iFileService.uploadScript(file))) {
    script = ScriptUtils.findScript(CleanPathUtils.cleanString(file.getOriginalFilename()));
   }
  } else {
   script = ScriptUtils.findScript(CleanPathUtils.cleanString(scriptFileName));
  }
  // The log entry is saved before the existence check, so a missing script still leaves a
  // "runScript" entry.
  ShutdownLogDao logDao =
    createShutdownLog(shutdownDo.getAssetRemoteDeviceDao(), shutdownDo, "runScript", true, "");
  if (Objects.isNull(script) || script.isFile() == false) {
   throw new CustomException("can not find script");
  }
  SshResult sshResult;
  // Service execution passes an argument string built from the shutdown type, device ip, device id
  // and reason; otherwise the script runs through the tray icon.
  if (isScriptExeByService) {
   sshResult = ScriptUtils.runScript(script,
     String.format(" %s: ip=%s, uuid=%s, event=%s", shutdownDo.getShutdownType(),
       shutdownDo.getAssetRemoteDeviceDao().getIp(), shutdownDo.getAssetRemoteDeviceDao().getId(),
       shutdownDo.getReason()),
     actionCondition.getIsScriptExeByService(), actionCondition.getScriptExeTimeout(), shutdownDo.getIsTest());
  } else {
   sshResult = ScriptUtils.runScriptInTrayIcon(script, isScriptExeByService, actionCondition.getScriptExeTimeout());
  }
  // Marks EXECUTE_SCRIPT done with the result and opens the OS shutdown and hibernate gates for
  // this call.
  if (shutdownDo.getIsTest() == false) {
   updateDoneActionOnResult(shutdownDo.getAssetRemoteDeviceDao(), ShutDownAction.EXECUTE_SCRIPT, shutdownDo,
     sshResult);
   actionCondition.setIsAlreadyRunScript(true);
  }
  updateLogResult(sshResult, logDao, isScriptExeByService);
  // In test mode this always ends by throwing ScriptResultException, success or not. It carries
  // the info text if present, otherwise the error, otherwise the localized message for the result
  // code.
  if (shutdownDo.getIsTest()) {
   ResultCode code = ResultCode.fromCode(sshResult.getCode());
   if (StringUtil.isNotBlank(sshResult.getInfo())) {
    String message = sshResult.getInfo();
    if (StringUtil.isBlank(message)) {
     assert code != null;
     message = MessageUtils.getMessage(code.getCode());
    }
    throw new ScriptResultException(code, message);
   } else {
    String message = sshResult.getError();
    if (StringUtil.isBlank(message)) {
     assert code != null;
     message = MessageUtils.getMessage(code.getCode());
    }
    throw new ScriptResultException(code, message);
   }
  }
 }

 /**
  * Builds and saves a log entry from the remote device and the trigger. The returned object is
  * later updated by id, so callers must keep it.
  */
 private ShutdownLogDao createShutdownLog(AssetRemoteDeviceDao shutdownDao, ShutdownDo shutdownDo,
                                          String actionName, Boolean status, String remark) {
  ShutdownLogDao logDao = new ShutdownLogDao();
  logDao.setShutdownId(shutdownDao.getId());
  logDao.setShutdownIp(shutdownDao.getIp());
  logDao.setShutdownName(shutdownDao.getName());
  logDao.setShutdownType(shutdownDao.getShutdownType());
  logDao.setCmdState(actionName);
  logDao.setCmdType(shutdownDo.getType());
  // For output shutdowns the outlet is appended to the reason, giving the reason string followed
  // directly by the outlet value.
  if ("outputShutdown".equals(shutdownDo.getReason())) {
   logDao.setCmdReason(shutdownDo.getReason() + shutdownDo.getPowerSourceOutlet());
  } else {
   logDao.setCmdReason(shutdownDo.getReason());
  }
  if (shutdownDo.getIsTest()) {
   logDao.setCmdReason("test");
  }
  logDao.setStatus(String.valueOf(status));
  logDao.setRemainTime(shutdownDo.getRemainTime());
  logDao.setRetry(0);
  logDao.setCreateTimekey(System.currentTimeMillis());
  logDao.setRemarks(remark);
  logDao.setPowerSourceId(shutdownDao.getPowerSourceId());
  shutdownLogManager.saveLog(logDao);
  return logDao;
 }

 /**
  * A null result leaves the entry unchanged. A null flag (the OS actions) or true stores the
  * success flag. False stores "unknown" with a fixed remark, because a tray-icon run reports no
  * real outcome.
  */
 private void updateLogResult(SshResult sshResult, ShutdownLogDao shutdownLogDao, Boolean isScriptExeByService) {
  if (Objects.nonNull(sshResult)) {
   String remark = buildRemark(sshResult);
   if (Objects.isNull(isScriptExeByService) || isScriptExeByService) {
    shutdownLogDao.setStatus(String.valueOf(sshResult.isSuccess()));
   } else {
    shutdownLogDao.setStatus("unknown");
    remark = "ScriptExeByNonServiceLog";
   }
   shutdownLogDao.setRemarks(remark);
   iShutdownLogService.updateById(shutdownLogDao);
   if (sshResult.isFailed()) {
    log.info("Local关机动作执行失败，失败原因:{}", remark);
   }
  }
 }

 /**
  * Joins error and info with a comma when there is an error; for example, error "timeout" and info
  * "x" give "timeout,x". Otherwise it returns the info alone.
  */
 private String buildRemark(SshResult sshResult) {
  log.debug("getRemark sshResult:{}", sshResult);
  if (StringUtil.isNotBlank(sshResult.getError())) {
   log.debug("getRemark getError:{}", sshResult.getError());
   return sshResult.getError() + "," + sshResult.getInfo();
  } else {
   log.debug("getRemark getInfo:{}", sshResult.getInfo());
   return sshResult.getInfo();
  }
 }

 /**
  * Skips when the UPS step is already done. Otherwise it commands the power source, or each
  * on-battery UPS of a composite source, to switch off after the delay.
  */
 private void shutdownUps(ShutdownDo shutdownDo, ActionCondition actionCondition) {
  if (actionCondition.getIsAlreadyShutdownUps()) {
   return;
  }
  // Seconds rounded up to minutes: 90 gives 2, 120 gives 2, and 0 gives 0.
  final int shutdownDelay = (int) Math.ceil((actionCondition.getUpsShutdownDelay() / 60.0));

  boolean sdUpsResult = true;
  String remark = "";

  if (shutdownDo.getAssetRemoteDeviceDao().getIsCompositePowerSource()) {
   // 查询复合供电源的ups
   List<AssetDeviceDao> oldUpsDevices = assetDeviceMapper.getAssetDeviceListByComposite(shutdownDo.getPowerSourceId());
   // In the composite case, only units with an active OnBattery alarm are commanded; the others
   // stay powered.
   oldUpsDevices = ListUtil.filter(oldUpsDevices, dao -> {
    DeviceData data = DataBuffer.getDeviceDataById(dao.getId());
    if (Objects.nonNull(data)) {
     return EventHandler.containEvent(data.getActiveAlarms(), EventCode.OnBattery);
    }
    return false;
   });
   if (ObjectUtil.isNotEmpty(oldUpsDevices)) {
    for (AssetDeviceDao oldUpsDevice : oldUpsDevices) {
     // 执行关机
     DeviceShutdownActionLogDao deviceShutdownActionLogDao = deviceControlApi.executeAcFailShutdown(oldUpsDevice.getId(),
       shutdownDelay);

     // Any failing unit makes the logged result false; the remark keeps the code of the last unit
     // that failed.
     if (!ResultCode.SUCCESS.getCode().equals(deviceShutdownActionLogDao.getResultCode())) {
      sdUpsResult = false;
      remark = deviceShutdownActionLogDao.getResultCode();
     }
    }
   }

  } else {
   DeviceShutdownActionLogDao shutdownActionLogDao =
     deviceControlApi.executeAcFailShutdown(shutdownDo.getPowerSourceId(), shutdownDelay);

   sdUpsResult = ResultCode.SUCCESS.getCode().equals(shutdownActionLogDao.getResultCode());
   if (sdUpsResult) {
    actionCondition.setIsAlreadyShutdownUps(true);
   } else {
    remark = shutdownActionLogDao.getResultCode();
   }
  }

  // The log entry and the SHUTDOWN_UPS done mark are written whatever the command result, so a
  // failed command is not retried by later calls.
  createShutdownLog(shutdownDo.getAssetRemoteDeviceDao(), shutdownDo,
    "upsShutdown", sdUpsResult, remark);
  AssetRemoteDeviceDao assetRemoteDeviceDao = shutdownDo.getAssetRemoteDeviceDao();
  assetRemoteDeviceDao.setDoneAction(this.buildDoneAction(assetRemoteDeviceDao, ShutDownAction.SHUTDOWN_UPS.getValue()));
  iAssetRemoteDeviceService.updateById(assetRemoteDeviceDao);
 }

 /**
  * Allows a popup only within the last 600 seconds. Non-NMC2 sources send on fixed marks, and all
  * sources are throttled by the time of the last send.
  */
 private boolean shouldSendWarning(Integer remain, AssetDeviceDao assetDeviceDao) {
  if (remain > 600) {
   return false;
  }
  final Long now = System.currentTimeMillis();
  // A missing device defaults to NMC2, so only the time-based throttle applies to it.
  int protocolDef = ConnectionType.nmc2.getId();
  if (Objects.nonNull(assetDeviceDao)) {
   protocolDef = assetDeviceDao.getConnectType();
  }
  // The fixed marks are remaining times at 0 or 1 modulo 30, plus 0 or 1 modulo 10 within the last
  // 60 seconds. For example, 300 and 41 send, but 59 falls through to the throttle.
  if (protocolDef != ConnectionType.nmc2.getId()
    && (remain % 30 == 0 || remain % 30 == 1 || remain <= 60 && (remain % 10 == 0 || (remain % 10 == 1)))) {
   lastTimeSendWarning = now;
   log.info("关机警告推送弹窗1：{}", remain);
   return true;
  }
  // 限制推送频率：剩余时间大于60秒时30秒一次，否则10秒一次
  if (Objects.nonNull(lastTimeSendWarning) && (now - lastTimeSendWarning) < 30 * 1000
    && (remain > 60 || now - lastTimeSendWarning < 10 * 1000)) {
   return false;
  }
  // Reached on the first warning, or when at least 30 seconds have passed, or, with 60 seconds or
  // less remaining, at least 10 seconds. For example, remaining 45 with the last send 12 seconds
  // ago sends.
  lastTimeSendWarning = now;
  log.info("关机警告推送弹窗2：{}", remain);
  return true;
 }


 /**
  * A null device is treated as neither SNMP nor NMC2, so the UPS action is kept.
  */
 private boolean isSnmpOrNmc2Device(AssetDeviceDao assetDeviceDao) {
  if (Objects.nonNull(assetDeviceDao)) {
   return assetDeviceDao.getConnectType() == ConnectionType.snmp.getId() || assetDeviceDao.getConnectType() == ConnectionType.nmc2.getId();
  }
  return false;
 }
}
