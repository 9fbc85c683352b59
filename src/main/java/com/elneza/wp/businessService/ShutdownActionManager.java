/*
 * Stores per-device shutdown action settings and starts immediate power actions on remote devices.
 * saveActions sends each submitted action through saveAction. saveAction checks the device and the
 * caller's rights, then validates the action type and its required fields for the device's
 * shutdown type. It then inserts or updates the action row, optionally attaches an uploaded script
 * and publishes events, and on local devices settles conflicts between enabled shutdown and
 * hibernate actions. executePowerAction checks the device's connection state against the requested
 * action, builds a ShutdownDo and passes it with the script file to the strategy context.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownActionsDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.bean.event.shutdown.SpsSettingChangeEvent;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.FileUtils;
import com.elneza.wp.common.core.utils.file.CleanPathUtils;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.ShutdownActionQueryGroup;
import com.elneza.wp.common.ssh.utils.ScriptUtils;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.FileService;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.strategy.context.ShutdownStrategyContext;
import com.elneza.wp.vm.helper.ClusterHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.vmware.vim25.mo.ClusterComputeResource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
@Slf4j
public class ShutdownActionManager {
    private final ShutdownActionService shutdownActionService;
    private final AssetRemoteDeviceService assetRemoteDeviceService;
    private final AssetDeviceService assetDeviceService;
    private final AssetCompositeDeviceService assetCompositeDeviceService;
    /**
     * Receives the ShutdownDo built by executePowerAction and dispatches it together with the
     * uploaded script file.
     */
    private final ShutdownStrategyContext shutdownStrategyContext;

    /**
     * Stores script files uploaded with a local execute-script action in saveAction.
     */
    private final FileService fileService;

    /**
     * Runs the whole batch in one transaction rolled back on any exception, checked ones included,
     * so a failing action undoes the database writes of earlier actions in the same request. The
     * same scriptFile is offered to every action, but only a local execute-script action uses it.
     * If several such actions are sent, the "ScriptName" entry in the result is overwritten each
     * time.
     */
    @Transactional(rollbackFor = Exception.class)
    public Map<String, String> saveActions(ShutdownActionsDto shutdownActionsDto, MultipartFile scriptFile) {
        // A null or empty action list is rejected before any device is looked up.
        if (CollectionUtils2.isEmpty(shutdownActionsDto.getActions())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }

        Map<String, String> result = new HashMap<>();

        shutdownActionsDto.getActions().forEach(
            action -> saveAction(action, scriptFile, result)
        );
        return result;
    }

    /**
     * Validates that the specified action is supported for the given Shutdown Type.
     *
     * @param shutDownActionDto  the Shutdown Action object to validate
     * @param shutdownType the shutdownType associated with the action
     * @throws CustomException if the action is not supported for the given shutdownType, or if a custom action is used without
     *                         the required custom action message
     */
    private void validateActionType(ShutdownActionDto shutDownActionDto, String shutdownType) {
        // An unknown value is seen as a null enum from fromValue, which counts as invalid just
        // like a known action that does not support this shutdown type. The custom-text check only
        // runs once the type check has passed.
        ShutDownAction shutDownAction = ShutDownAction.fromValue(shutDownActionDto.getActionValue());
        boolean actionTypeIsInvalid = Objects.isNull(shutDownAction)
                || !shutDownAction.getSupportShutdownType().contains(ShutdownType.fromValue(shutdownType));

        if (actionTypeIsInvalid) {
            throw new CustomException(ResultCode.DEVICE_NOT_MATCH_SHUT_DOWN_ACTION);
        }

        if (Objects.equals(shutDownActionDto.getActionValue(), ShutDownAction.CUSTOM_ACTION.getValue())
                && StringUtil.isBlank(shutDownActionDto.getCustomAction())) {
            throw new CustomException(ResultCode.CUSTOM_ACTION_NOT_NULL);
        }
    }

    /**
     * Required fields depend on the device's shutdown type. A status of explicit false skips every
     * check, so a disabled action may be saved with missing fields, while a null status is checked
     * like an enabled one. Example: a local shutdown action with status null and duration 59 is
     * rejected, and the same action with status false is accepted.
     */
    private void validateActionParams(ShutdownActionDto shutDownActionDto, String shutdownType) {
        if (Objects.nonNull(shutDownActionDto.getActionStatus()) && !shutDownActionDto.getActionStatus()) {
            return;
        }
        if (Objects.equals(shutdownType, ShutdownType.LOCAL.getValue())) {
            if (Objects.equals(shutDownActionDto.getActionValue(), ShutDownAction.EXECUTE_SCRIPT.getValue())) {
                if (Objects.isNull(shutDownActionDto.getScriptExeTimeout())) {
                    throw new CustomException(ResultCode.SCRIPT_EXE_TIME_OUT_NOT_NULL);
                }
                if (Objects.isNull(shutDownActionDto.getIsScriptExeByService())) {
                    throw new CustomException(ResultCode.IS_SCRIPT_EXE_SERVICE_NOT_NULL);
                }
            }
            if (Objects.equals(shutDownActionDto.getActionValue(), ShutDownAction.SHUT_DOWN.getValue())
                    || Objects.equals(shutDownActionDto.getActionValue(), ShutDownAction.HIBERNATE.getValue())) {
                if (Objects.isNull(shutDownActionDto.getShutdownDuration())) {
                    throw new CustomException(ResultCode.SHUTDOWN_DURATION_NOT_NULL);
                }
                // Per the error text the duration is in seconds. 60 passes and 59 fails, for both
                // shutdown and hibernate.
                if (shutDownActionDto.getShutdownDuration() < 60) {
                    throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID,"ups shutdown duration cannot less than 60s");
                }
            }
        }
        if (Objects.equals(shutdownType, ShutdownType.Hypervisor.getValue())) {
            if (Objects.isNull(shutDownActionDto.getShutdownTimeout())) {
                throw new CustomException(ResultCode.SHUTDOWN_TIMEOUT_NOT_NULL);
            }
        }

        if (Objects.equals(shutdownType, ShutdownType.SPS.getValue())) {
            if (Objects.isNull(shutDownActionDto.getShutdownDelay())) {
                throw new CustomException(ResultCode.SHUTDOWN_DELAY_NOT_NULL);
            }
            if (Objects.isNull(shutDownActionDto.getShutdownDuration())) {
                throw new CustomException(ResultCode.SHUTDOWN_DURATION_NOT_NULL);
            }
        }

        if (Objects.equals(shutdownType, ShutdownType.EsxiServer.getValue())) {
            if (Objects.isNull(shutDownActionDto.getIsShutdownVms())) {
                throw new CustomException(ResultCode.IS_SHUTDOWN_VMS_NOT_NULL);
            }
            // Unboxing is safe here because the check just above has already rejected a null flag.
            // The timeout is required only when VMs are to be shut down.
            if (shutDownActionDto.getIsShutdownVms() && Objects.isNull(shutDownActionDto.getShutdownTimeout())) {
                throw new CustomException(ResultCode.SHUTDOWN_TIMEOUT_NOT_NULL);
            }
        }

        if (Objects.equals(shutdownType, ShutdownType.Cluster.getValue())) {
            if (Objects.isNull(shutDownActionDto.getMigrateTimeout())) {
                throw new CustomException(ResultCode.MIGRATE_TIME_OUT_NOT_NULL);
            }
            if (Objects.isNull(shutDownActionDto.getShutdownTimeout())) {
                throw new CustomException(ResultCode.SHUTDOWN_TIMEOUT_NOT_NULL);
            }
            if (Objects.isNull(shutDownActionDto.getIsAutoStartUncriticalVms())) {
                throw new CustomException(ResultCode.IS_AUTO_START_UN_CRITICAL_VMS_NOT_NULL);
            }
        }
    }

    /**
     * Returns null when nothing matches, and saveAction then creates a new row. A given id wins
     * over any other lookup. Local and hypervisor devices keep one row per action value, so they
     * are matched by value, device and type. Every other type is looked up by device and type
     * alone, which ignores the action value.
     */
    private ShutdownActionDao findExistingAction(ShutdownActionDto action, AssetRemoteDeviceDao shutdownDao) {
        if (Objects.nonNull(action.getId())) {
            return shutdownActionService.getById(action.getId());
        }

        String shutdownType = shutdownDao.getShutdownType();
        // Uses the shutdown type from the stored device record, not from the request.
        if (StringUtil.equalsAny(shutdownType, ShutdownType.LOCAL.getValue(), ShutdownType.Hypervisor.getValue())) {
            return shutdownActionService.getShutdownActionDao(
                    action.getActionValue(), action.getShutdownId(), shutdownDao.getShutdownType());
        }
        return shutdownActionService.getOnlyOneShutdownActionDao(action.getShutdownId(), shutdownDao.getShutdownType());
    }


    private void saveAction(@Validated(AddGroup.class) ShutdownActionDto action,
                            MultipartFile scriptFile,
                            Map<String, String> result) {
        // 1.validate the remote device is exit
        AssetRemoteDeviceDao assetRemoteDeviceDao = assetRemoteDeviceService.getById(action.getShutdownId());

        // shutdownId is the id of the remote device record that the action belongs to.
        if (Objects.isNull(assetRemoteDeviceDao)) {
            throw new CustomException(ResultCode.REMOTE_DEVICE_NOT_EXIST);
        }
        // Only admins may change actions on a local device.
        if(ShutdownType.LOCAL.getValue().equals(assetRemoteDeviceDao.getShutdownType()) && !LoginUserHolder.isAdmin()){
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // Devices of these three types cannot have actions saved through this path.
        if (StringUtil.equalsAny(assetRemoteDeviceDao.getShutdownType(),
                ShutdownType.NetAppCluster.getValue(),
                ShutdownType.VM.getValue(),
                ShutdownType.vCenterServer.getValue())) {
            throw new CustomException(ResultCode.NET_APP_ACTION_LIMIT);
        }

        // 2.validate action type
        validateActionType(action, assetRemoteDeviceDao.getShutdownType());
        // 3.validate required parameters
        validateActionParams(action, assetRemoteDeviceDao.getShutdownType());

        // 4.check if the Action for this Device is already initialized or not
        ShutdownActionDao shutDownActionDao = findExistingAction(action, assetRemoteDeviceDao);
        // A new, id-less row makes the later saveOrUpdate insert rather than update.
        if (Objects.isNull(shutDownActionDao)) {
            shutDownActionDao = new ShutdownActionDao();
        }

        // 6.prep Action object
        shutDownActionDao.setActionValue(action.getActionValue());
        // Every field is copied from the request as it is, nulls included. scriptName is not
        // copied, so an existing row keeps its script name unless a new file is uploaded below.
        shutDownActionDao.setCustomAction(action.getCustomAction());
        shutDownActionDao.setShutdownId(action.getShutdownId());
        // The type stored on the action is taken from the device, so the request cannot set it.
        shutDownActionDao.setShutdownType(assetRemoteDeviceDao.getShutdownType());
        shutDownActionDao.setActionStatus(action.getActionStatus());
        shutDownActionDao.setShutdownDelay(action.getShutdownDelay());
        shutDownActionDao.setShutdownDuration(action.getShutdownDuration());
        shutDownActionDao.setMigrateTimeout(action.getMigrateTimeout());
        shutDownActionDao.setShutdownTimeout(action.getShutdownTimeout());
        shutDownActionDao.setScriptExeTimeout(action.getScriptExeTimeout());
        shutDownActionDao.setIsScriptExeByService(action.getIsScriptExeByService());
        shutDownActionDao.setIsShutdownVms(action.getIsShutdownVms());
        shutDownActionDao.setIsAutoStartUncriticalVms(action.getIsAutoStartUncriticalVms());

        // Script upload and event publishing only happen when the save reports success.
        if (shutdownActionService.saveOrUpdate(shutDownActionDao)) {
            if (ObjectUtil.equal(assetRemoteDeviceDao.getShutdownType(), ShutdownType.LOCAL.getValue())
                    && Objects.equals(ShutDownAction.EXECUTE_SCRIPT.getValue(), shutDownActionDao.getActionValue())) {
                // If there is a new file in the request
                if (FileUtils.isNotEmpty(scriptFile)) {
                    // The stored script name is the client's original filename. The value returned
                    // by uploadScript is only checked for being non-blank.
                    String script = fileService.uploadScript(scriptFile);
                    if (StringUtil.isNotBlank(script)) {
                        result.put("ScriptName",scriptFile.getOriginalFilename());
                        shutDownActionDao.setScriptName(scriptFile.getOriginalFilename());
                        // A second save persists the script name. The row already has its id from
                        // the first save, so this is an update.
                        shutdownActionService.saveOrUpdate(shutDownActionDao);
                    }
                }
            }
            // publish event to change is protected
            IsProtectedEvent event = new IsProtectedEvent();
            event.setShutdownId(action.getShutdownId());
            event.setShutdownType(shutDownActionDao.getShutdownType());
            SpringUtil.getApplicationContext().publishEvent(event);
            // For SPS devices the event carries the device and the saved action. It also carries
            // the power source, looked up by the same powerSourceId both as a plain asset device
            // and as a composite device.
            if (ObjectUtil.equal(assetRemoteDeviceDao.getShutdownType(), ShutdownType.SPS.getValue())) {
                SpsSettingChangeEvent spsSettingChangeEvent = new SpsSettingChangeEvent();
                spsSettingChangeEvent.setAssetRemoteDeviceDao(assetRemoteDeviceDao);
                spsSettingChangeEvent.setAssetDeviceDao(assetDeviceService.getById(assetRemoteDeviceDao.getPowerSourceId()));
                spsSettingChangeEvent.setAssetCompositeDeviceDao(assetCompositeDeviceService.getById(assetRemoteDeviceDao.getPowerSourceId()));
                spsSettingChangeEvent.setShutdownActionDao(shutDownActionDao);
                SpringUtil.getApplicationContext().publishEvent(spsSettingChangeEvent);
            }
        }

        // Runs after the save, so the new action is already stored. An exception thrown here rolls
        // the save back through the transaction on saveActions.
        handleActionConflicts(assetRemoteDeviceDao, shutDownActionDao);

        // publish event to change is protected
        IsProtectedEvent event = new IsProtectedEvent();
        event.setShutdownId(action.getShutdownId());
        event.setShutdownType(shutDownActionDao.getShutdownType());
        SpringUtil.getApplicationContext().publishEvent(event);
    }

    /**
     * Applies only to local devices. An enabled execute-script action (status null or true) must
     * point to a script file that exists. An enabled shutdown or hibernate action disables the
     * other one when both are enabled. Example: hibernate is stored enabled and shutdown is saved
     * enabled, so the filter yields both rows and hibernate is set to disabled.
     */
    private void handleActionConflicts(AssetRemoteDeviceDao assetRemoteDeviceDao, ShutdownActionDao newAction) {
        if (ObjectUtil.notEqual(assetRemoteDeviceDao.getShutdownType(), ShutdownType.LOCAL.getValue())) {
            return;
        }
        if (ObjectUtil.equal(newAction.getActionValue(), ShutDownAction.EXECUTE_SCRIPT.getValue())
                && !Boolean.FALSE.equals(newAction.getActionStatus())) {
            String scriptName = newAction.getScriptName();
            // The name is empty when no file has ever been uploaded for this row, because
            // saveAction does not copy a script name from the request.
            if (StringUtil.isEmpty(scriptName)) {
                throw new CustomException(ResultCode.SCRIPT_NOT_EXIST);
            }
            // The name is passed through cleanString before it is resolved to a file.
            File file = ScriptUtils.findScript(CleanPathUtils.cleanString(scriptName));
            if (!file.exists() || !file.isFile()) {
                throw new CustomException(ResultCode.SCRIPT_NOT_EXIST);
            }

        }
        if (ObjectUtil.notEqual(newAction.getActionValue(), ShutDownAction.SHUT_DOWN.getValue())
                && ObjectUtil.notEqual(newAction.getActionValue(), ShutDownAction.HIBERNATE.getValue())) {
            return;
        }
        List<ShutdownActionDao> existingActions = shutdownActionService.getShutdownActionListByShutdownId(
                assetRemoteDeviceDao.getId(), true);

        if (CollectionUtils2.isEmpty(existingActions)) {
            return;
        }
        // Keeps the enabled shutdown and hibernate rows only.
        List<ShutdownActionDao> list = ListUtil.filter(existingActions, existingAction ->
                (ObjectUtil.equals(existingAction.getActionValue(), ShutDownAction.SHUT_DOWN.getValue())
                        || ObjectUtil.equals(existingAction.getActionValue(), ShutDownAction.HIBERNATE.getValue()))
                        && existingAction.getActionStatus()
        );

        if (CollectionUtils2.isEmpty(list)) {
            return;
        }
        // Exactly two enabled rows means both shutdown and hibernate are on. With one row, for
        // example when the new action was saved disabled, nothing is changed.
        if (list.size() == 2) {
            ShutdownActionDao shutdownActionDao = ListUtil.findFirst(list,
                    existingAction -> ObjectUtil.notEqual(existingAction.getActionValue(), newAction.getActionValue()));
            if (Objects.nonNull(shutdownActionDao)) {
                shutdownActionDao.setActionStatus(false);
                shutdownActionService.updateById(shutdownActionDao);
            }
        }
    }

    /**
     * Connects to the vCenter record given by rootId, finds the cluster named by managedBy and
     * asks ClusterHelper whether DRS is enabled and fully automatic. There are three possible
     * results. It returns false when the vCenter record is missing. It returns null when the
     * cluster is not found or any exception occurs, and the exception is only logged as a warning.
     * Otherwise it returns the helper's answer.
     */
    private Boolean checkHostMaintenance(AssetRemoteDeviceDao assetRemoteDeviceDao) {

        AssetRemoteDeviceDao vCenterDevice = assetRemoteDeviceService.getById(assetRemoteDeviceDao.getRootId());

        if (Objects.isNull(vCenterDevice)) {
            return false;
        }
        Boolean MaintenanceFlag = null;
        try {
            ClusterComputeResource clusterResource = ClusterHelper.getCluster(
                    ServiceInstanceHelper.checkServiceInstance(vCenterDevice.getIp(), vCenterDevice.getUsername(), vCenterDevice.getPassword(), true), assetRemoteDeviceDao.getManagedBy());
            if (Objects.nonNull(clusterResource)) {
                MaintenanceFlag = ClusterHelper.isEnabledDrsAndFullAuto(clusterResource);
            }
        } catch (Exception e) {
            log.warn(e.getMessage());
        }
        return MaintenanceFlag;
    }

    /**
     * Power-on is refused when the device is connected, and any other action is refused when it is
     * disconnected; any other connection state passes both checks. Unlike saveAction, this path
     * applies no admin check for device types other than local. It also does not block the NetApp
     * cluster, VM or vCenter types and does not run validateActionParams.
     */
    public void executePowerAction(@Validated(ShutdownActionQueryGroup.class) ShutdownActionDto actionDto, MultipartFile scriptFile) {
        // 1.validate device is exist
        AssetRemoteDeviceDao shutdownDao = this.assetRemoteDeviceService.getInfo(actionDto.getShutdownId());
        if (Objects.isNull(shutdownDao)) {
            throw new CustomException(ResultCode.REMOTE_DEVICE_NOT_EXIST);
        }
        if(ShutdownType.LOCAL.getValue().equals(shutdownDao.getShutdownType()) && !LoginUserHolder.isAdmin()){
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        String vmState = "shutdown";
        // A null action value is rejected first, so the equals call below cannot fail on null.
        if (Objects.isNull(actionDto.getActionValue())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }
        if (Objects.isNull(ShutDownAction.fromValue(actionDto.getActionValue()))) {
            throw new CustomException(ResultCode.CMD_NOT_SUPPORTED);
        }
        if (actionDto.getActionValue().equals(ShutDownAction.POWER_ON.getValue())) {
            // if power on the connection state should be disconnected.
            if (Objects.equals(shutdownDao.getConnectionState(), RemoteConnectionState.connected.name())) {
                throw new CustomException(ResultCode.STORAGE_NODE_ALREADY_POWER_ON);
            }
            // The state sent downstream is "poweredOn" for power-on and stays "shutdown" for every
            // other action.
            vmState = "poweredOn";
        } else {
            if (Objects.equals(shutdownDao.getConnectionState(), RemoteConnectionState.disconnected.name())) {
                throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_NOT_CONNECTED);
            }
        }

        // 2. validate the action supported by the device or not
        validateActionType(actionDto, shutdownDao.getShutdownType());

        // 3. get action name by action value
        actionDto.setActionStatus(true);
        // The action's name is used as the reason on the dispatched ShutdownDo.
        String shutDownActionName = ShutDownAction.getNameByValue(actionDto.getActionValue());


        ShutdownDo shutdownDo = new ShutdownDo();
        shutdownDo.setShutdownId(shutdownDao.getId());
        shutdownDo.setShutdownType(shutdownDao.getShutdownType());
        shutdownDo.setPowerSourceId(shutdownDao.getPowerSourceId());
        shutdownDo.setPowerSourceOutlet(shutdownDao.getPowerSourceOutlet());
        shutdownDo.setState(vmState);
        shutdownDo.setReason(shutDownActionName);
        shutdownDo.setType("control");
        shutdownDo.setShutdownActionDto(actionDto);
        shutdownDo.setAssetRemoteDeviceDao(shutdownDao);
        shutdownDo.setRemainTime(0);

        // The script file is handed on unchanged, and what happens to it is decided by the
        // strategy picked for this ShutdownDo.
        shutdownStrategyContext.dispatchWithFile(shutdownDo, scriptFile);
    }

}
