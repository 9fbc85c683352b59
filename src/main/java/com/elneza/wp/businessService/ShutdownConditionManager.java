/*
 * Saves, copies and updates shutdown conditions, each keyed by a power source, a remote shutdown
 * device and a condition name. Every path first loads the remote device or the stored condition
 * and rejects cases its rules forbid. It then writes through ShutdownConditionService and
 * publishes an IsProtectedEvent carrying the shutdown id and type of each written row.
 * saveConditions and copyConditions upsert rows by looking up the same key first, so resending a
 * condition overwrites it rather than adding a duplicate. updateCondition instead changes an
 * existing row by id, touching only the columns the DTO supplies.
 */
package com.elneza.wp.businessService;

import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionCopyDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionsDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ShutdownConditionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Shutdown Condition Business Manager
 */

@Service
@Slf4j
@RequiredArgsConstructor
public class ShutdownConditionManager {

    /**
     * Reads and writes condition rows; the lookup by power source, shutdown id and name drives the
     * upserts.
     */
    private final ShutdownConditionService iShutdownConditionService;

    /**
     * Resolves the shutdown device to learn its shutdown type and, for NetApp, its root device.
     */
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    /**
     * Save shut down conditions.
     *
     * @param shutdownRemoteConditionsDto the shut down conditions dto
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveConditions(ShutdownConditionsDto shutdownRemoteConditionsDto) {
        // A null or empty condition list is rejected before any lookup or write.
        if (CollectionUtils2.isEmpty(shutdownRemoteConditionsDto.getConditions())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // Conditions are saved in list order inside one transaction; because rollbackFor covers
        // every Exception, a failure on the third condition also undoes the first two.
        shutdownRemoteConditionsDto.getConditions().forEach(this::saveCondition);
    }

    /**
     * Save shut down condition.
     *
     * @param condition the remote device condition dto
     */
    private void saveCondition(@Validated({AddGroup.class, UpdateGroup.class}) ShutdownConditionDto condition) {
        // shutdownId names a remote device, and that device's stored shutdown type, not anything
        // in the DTO, decides the rules below.
        AssetRemoteDeviceDao byId = iAssetRemoteDeviceService.getById(condition.getShutdownId());
        if (Objects.isNull(byId)) {
            throw new CustomException(ResultCode.REMOTE_DEVICE_NOT_EXIST);
        }
        if (StringUtil.isBlank(condition.getPowerSourceId())) {
            throw new CustomException(ResultCode.POWER_SOURCE_NOT_EXIST);
        }
        // Conditions on devices of the LOCAL type may only be saved by an admin.
        if (ShutdownType.LOCAL.getValue().equals(byId.getShutdownType()) && !LoginUserHolder.isAdmin()) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // Cluster, VM and vCenter devices cannot hold conditions; copyConditions applies the same
        // limit to its targets.
        if (StringUtil.equalsAny(byId.getShutdownType(), ShutdownType.NetAppCluster.getValue(),
                ShutdownType.VM.getValue(), ShutdownType.vCenterServer.getValue())) {
            throw new CustomException(ResultCode.NET_APP_CONDITION_LIMIT);
        }
        // NetApp devices take the power source of their root device
        if (Objects.equals(ShutdownType.NetApp.getValue(), byId.getShutdownType())) {
            // If the root device is missing, the power source sent by the caller is kept.
            AssetRemoteDeviceDao rootDevice = iAssetRemoteDeviceService.getById(byId.getRootId());
            if (Objects.nonNull(rootDevice)) {
                condition.setPowerSourceId(rootDevice.getPowerSourceId());
            }
        }
        // Can only be null here when a NetApp root device exists but has no power source, since
        // blank ids were already rejected above.
        if (Objects.isNull(condition.getPowerSourceId())) {
            throw new CustomException("powerSourceId can not be null");
        }
        // The upsert key is the triple of power source, shutdown id and condition name: a matching
        // row is overwritten, otherwise a new row is built.
        ShutdownConditionDao dao = iShutdownConditionService.getByPowerSourceShutdownAndName(
                condition.getPowerSourceId(), condition.getShutdownId(), condition.getConditionName());
        if (Objects.isNull(dao)) {
            dao = new ShutdownConditionDao();
        }
        dao.setPowerSourceId(condition.getPowerSourceId());
        dao.setShutdownId(condition.getShutdownId());
        dao.setConditionName(condition.getConditionName());
        dao.setShutdownType(byId.getShutdownType());

        // Status and value are copied only when present, so a null keeps the stored value on an
        // existing row and leaves it unset on a new one.
        if (Objects.nonNull(condition.getConditionStatus())) {
            dao.setConditionStatus(condition.getConditionStatus());
        }
        if (Objects.nonNull(condition.getConditionValue())) {
            dao.setConditionValue(condition.getConditionValue());
        }
        if (Objects.nonNull(condition.getConditionValue())) {
            dao.setConditionValue(condition.getConditionValue());
        }
        // The event is published only when the save reports success, and carries the saved row's
        // device id and type.
        if (iShutdownConditionService.saveOrUpdate(dao)) {
            IsProtectedEvent isProtectedEvent = new IsProtectedEvent();
            isProtectedEvent.setShutdownId(dao.getShutdownId());
            isProtectedEvent.setShutdownType(dao.getShutdownType());
            SpringUtil.getApplicationContext().publishEvent(isProtectedEvent);
        }
    }

    /**
     * copy Conditions
     *
     * @param shutdownConditionCopyDto target shutdowns source shutdown
     */
    public void copyConditions(ShutdownConditionCopyDto shutdownConditionCopyDto) {
        // A null or empty target list is rejected before anything is read.
        if (CollectionUtils2.isEmpty(shutdownConditionCopyDto.getTargetShutdownIds())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }
        String powerSourceId = shutdownConditionCopyDto.getPowerSourceId();
        String sourceShutdownId = shutdownConditionCopyDto.getSourceShutdownId();
        // Only the source device's conditions under the given power source are copied; finding
        // none is an error.
        List<ShutdownConditionDao> sourceConditions = iShutdownConditionService.listByShutdownAndPowerSource(sourceShutdownId, powerSourceId);
        if (CollectionUtils2.isEmpty(sourceConditions)) {
            throw new CustomException(ResultCode.SHUTDOWN_CONDITION_NOT_EXIST);
        }
        List<ShutdownConditionDao> targetConditions = new ArrayList<>();
        for (String targetShutdownId : shutdownConditionCopyDto.getTargetShutdownIds()) {
            // Copying a device's conditions onto itself is skipped.
            if (Objects.equals(targetShutdownId, sourceShutdownId)) {
                continue;
            }
            AssetRemoteDeviceDao remoteDeviceDao = iAssetRemoteDeviceService.getById(targetShutdownId);
            // Target ids with no remote device are skipped rather than failing the copy.
            if (Objects.isNull(remoteDeviceDao)) {
                continue;
            }
            if (StringUtil.equalsAny(remoteDeviceDao.getShutdownType(),
                    ShutdownType.NetAppCluster.getValue(),
                    ShutdownType.VM.getValue(), ShutdownType.vCenterServer.getValue())
            ) {
                // Unlike the skips above, a restricted type aborts the whole copy, and since
                // writes happen only after the loop, no target has been saved yet.
                throw new CustomException(ResultCode.NET_APP_CONDITION_LIMIT);
            }
            for (ShutdownConditionDao sourceCondition : sourceConditions) {
                // An existing target row with the same power source and name is reused, so if the
                // source has A and B and the target already has A, A is updated and B inserted.
                ShutdownConditionDao targetDao = iShutdownConditionService.getByPowerSourceShutdownAndName(
                        sourceCondition.getPowerSourceId(), targetShutdownId, sourceCondition.getConditionName());
                if (Objects.isNull(targetDao)) {
                    targetDao = new ShutdownConditionDao();
                }
                targetDao.setShutdownId(targetShutdownId);
                targetDao.setShutdownType(remoteDeviceDao.getShutdownType());

                targetDao.setPowerSourceId(sourceCondition.getPowerSourceId());
                targetDao.setConditionValue(sourceCondition.getConditionValue());
                targetDao.setConditionName(sourceCondition.getConditionName());
                targetDao.setConditionStatus(sourceCondition.getConditionStatus());
                targetConditions.add(targetDao);
            }
        }
        // One batch write, then one event per written row, so a target that receives three
        // conditions gets three events.
        if (CollectionUtils2.isNotEmpty(targetConditions)) {
            iShutdownConditionService.saveOrUpdateBatch(targetConditions);
            targetConditions.forEach(targetCondition -> {
                IsProtectedEvent isProtectedEvent = new IsProtectedEvent();
                isProtectedEvent.setShutdownId(targetCondition.getShutdownId());
                isProtectedEvent.setShutdownType(targetCondition.getShutdownType());
                SpringUtil.getApplicationContext().publishEvent(isProtectedEvent);
            });
        }
    }

    /**
     * update condition
     *
     * @param dto shutdownConditionDto
     * @return the boolean
     */
    public boolean updateCondition(@Validated(UpdateGroup.class) ShutdownConditionDto dto) {
        // The stored row must exist; it also supplies the shutdown type for the event and the
        // fallback shutdown id.
        ShutdownConditionDao byId = iShutdownConditionService.getById(dto.getId());
        if (Objects.isNull(byId)) {
            throw new CustomException(ResultCode.SHUTDOWN_CONDITION_NOT_EXIST);
        }
        // The row's own id is passed so the duplicate check does not match the row being updated;
        // this check also includes the outlet, which the upsert paths do not.
        if (iShutdownConditionService.hasOtherCondition(dto.getPowerSourceId(), dto.getPowerSourceOutlet(), dto.getShutdownId(), dto.getConditionName(), dto.getId())) {
            throw new CustomException(ResultCode.SHUTDOWN_CONDITION_EXIST);
        }
        UpdateWrapper<ShutdownConditionDao> wrapper = Wrappers.update();
        // Strings are set only when non-blank and status and value only when non-null, so a
        // partial DTO changes just the supplied columns; shutdownType is not rewritten even when
        // shutdownId changes.
        wrapper.lambda().eq(ShutdownConditionDao::getId, dto.getId())
                .set(StringUtil.isNotBlank(dto.getPowerSourceId()), ShutdownConditionDao::getPowerSourceId, dto.getPowerSourceId())
                .set(StringUtil.isNotBlank(dto.getShutdownId()), ShutdownConditionDao::getShutdownId, dto.getShutdownId())
                .set(StringUtil.isNotBlank(dto.getConditionName()), ShutdownConditionDao::getConditionName, dto.getConditionName())
                .set(Objects.nonNull(dto.getConditionStatus()), ShutdownConditionDao::getConditionStatus, dto.getConditionStatus())
                .set(Objects.nonNull(dto.getConditionValue()), ShutdownConditionDao::getConditionValue, dto.getConditionValue());

        boolean update = iShutdownConditionService.update(wrapper);
        if (update) {
            IsProtectedEvent isProtectedEvent = new IsProtectedEvent();
            // Names the new device if the DTO moved the condition, otherwise the stored one.
            isProtectedEvent.setShutdownId(StringUtil.isNotBlank(dto.getShutdownId()) ? dto.getShutdownId() : byId.getShutdownId());
            isProtectedEvent.setShutdownType(byId.getShutdownType());
            SpringUtil.getApplicationContext().publishEvent(isProtectedEvent);
        }
        return update;
    }
}
