/*
 * Manages alarm thresholds at two levels: global defaults per device type, kept as system config,
 * and alarm definition rows for each device. Defaults are edited through saveDefaultThresholds and
 * read back by device type. When a DeviceAddedEvent arrives, the defaults for that device's type
 * are copied into new definition rows. Per-device rows are queried with area or device filters and
 * updated under an admin permission check. Each change to defaults or device rows is pushed to
 * CustomAlarmSettingApi after it is stored.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.customAlarm.QueryDeviceAlarmDefinitionApiDto;
import com.elneza.wp.bean.dto.customAlarm.QueryDeviceAlarmDefinitionDto;
import com.elneza.wp.bean.dto.customAlarm.UpdateDeviceAlarmDefinitionDto;
import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.event.device.DeviceAddedEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.bean.vo.customAlarm.AlarmDefinitionVo;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.comms.api.CustomAlarmSettingApi;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AlarmDefinitionService;
import com.elneza.wp.service.SysConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@AllArgsConstructor
public class CustomAlarmManager {

    private final SysConfigService iSysConfigService;
    private final AlarmDefinitionService iAlarmDefinitionService;
    /**
     * Resolves an area, with or without its sub-areas, to the device ids used as the query filter.
     */
    private final FilterManager filterManager;
    private final CustomAlarmSettingApi customAlarmSettingApi;
    private final PermissionManager permissionManager;

    /**
     * Builds the query from the API object and narrows it by area or by one device; an area filter
     * wins when both are given. An area with no devices returns an empty table without running the
     * query.
     */
    public TableDataInfo<AlarmDefinitionVo> queryDeviceAlarmDefinitions(QueryDeviceAlarmDefinitionApiDto apiDto, PageQuery pageQuery) {
        QueryDeviceAlarmDefinitionDto queryDto = new QueryDeviceAlarmDefinitionDto();
        BeanUtil.copyProperties(apiDto, queryDto);

        // 设置过滤条件
        if (ObjectUtil.isNotEmpty(apiDto.getAreaId())) {
            List<String> deviceIdList = filterManager.listDeviceIds(apiDto.getAreaId(), apiDto.getIncludeSubArea());
            if (ObjectUtil.isEmpty(deviceIdList)) {
                return TableDataInfo.ofList(new ArrayList<>());
            }
            queryDto.setDeviceIds(deviceIdList);
        } else if (ObjectUtil.isNotEmpty(apiDto.getDeviceId())) {
            List<String> deviceIds = new ArrayList<>(1);
            deviceIds.add(apiDto.getDeviceId());
            queryDto.setDeviceIds(deviceIds);
        }

        // For this field, rows are read with a new PageQuery rather than the caller's. They are
        // then filtered to devices whose cached data supports deep test and paged in memory with
        // the caller's pageQuery. Devices absent from DataBuffer are dropped.
        if ("batTestTillLowTime".equals(apiDto.getFieldName())) {
            TableDataInfo<AlarmDefinitionVo> queryRes = iAlarmDefinitionService.queryPageList(queryDto, new PageQuery());
            // Handed back unchanged when hutool's isEmpty judges it empty, such as a null result.
            if (ObjectUtil.isEmpty(queryRes)) {
                return queryRes;
            }
            List<AlarmDefinitionVo> data = queryRes.getData();
            List<AlarmDefinitionVo> result = new ArrayList<>();
            for (AlarmDefinitionVo alarmDefinitionVo : data) {
                // DeviceData comes from the in-memory DataBuffer, so the result depends on which
                // devices currently have cached data.
                DeviceData deviceData = DataBuffer.getDeviceDataById(alarmDefinitionVo.getDeviceId());
                if (deviceData == null) {
                    continue;
                }
                if (deviceData.getControlSupported().getSupportDeepTest()) {
                    // 支持深度测试
                    result.add(alarmDefinitionVo);
                }
            }
            return TableDataInfo.ofPage(result, pageQuery);
        } else {
            return iAlarmDefinitionService.queryPageList(queryDto, pageQuery);
        }
    }

    /**
     * Merges each incoming default into the stored list, saves the whole list back, then pushes it
     * to the alarm setting API. An entry matches on fieldName plus deviceType, and a missing
     * deviceType means the UPS id. Only thresholds that already hold a value in the stored entry
     * can change; a stored null stays null whatever is sent. An unmatched field or a rejected
     * value throws before anything is saved, so the list is written only when every entry is
     * accepted.
     */
    public void saveDefaultThresholds(List<AlarmDefaultThreshold> alarmDefaultThresholdList) {
        List<AlarmDefaultThreshold> defaultThresholdList = this.iSysConfigService.getConfigList(AlarmDefaultThreshold.class);
        // A null config list means no defaults exist at all, which is reported the same way as an
        // unsupported field.
        if (Objects.isNull(defaultThresholdList)) {
            throw new CustomException(ResultCode.CUSTOM_ALARM_FIELD_NOT_SUPPORTED);
        }
        for (AlarmDefaultThreshold updater : alarmDefaultThresholdList) {
            List<AlarmDefaultThreshold> res = ListUtil.filter(defaultThresholdList,
                    x -> x.getFieldName().equals(updater.getFieldName()) && x.getDeviceType() == (Objects.isNull(updater.getDeviceType()) ? DeviceType.UPS.getId() : updater.getDeviceType()));
            if (CollectionUtils2.isEmpty(res)) {
                throw new CustomException(ResultCode.CUSTOM_ALARM_FIELD_NOT_SUPPORTED, updater.getFieldName());
            }
            // The first match is an element of defaultThresholdList, so the setters below edit the
            // very list that is saved after the loop.
            AlarmDefaultThreshold old = res.getFirst();
            if (Objects.nonNull(old.getHighCritical()) && Objects.nonNull(updater.getHighCritical())) {
                if (updater.getHighCritical() < 0) {
                    throw new CustomException(ResultCode.CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE);
                }
                old.setHighCritical(updater.getHighCritical());
            }
            if (Objects.nonNull(old.getHighWarning()) && Objects.nonNull(updater.getHighWarning())) {
                if (updater.getHighWarning() < 0) {
                    throw new CustomException(ResultCode.CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE);
                }
                old.setHighWarning(updater.getHighWarning());
            }
            if (Objects.nonNull(old.getLowCritical()) && Objects.nonNull(updater.getLowCritical())) {
                // Low thresholds may go below zero only for the upsTemperature and emdTemperature
                // fields. Example: a lowCritical of -10 on upsTemperature is stored, while -10 on
                // any other field throws.
                if (updater.getLowCritical() < 0 && ObjectUtil.notEqual(DataTag.upsTemperature.name(), old.getFieldName()) && ObjectUtil.notEqual("emdTemperature", old.getFieldName())) {
                    throw new CustomException(ResultCode.CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE);
                }
                old.setLowCritical(updater.getLowCritical());
            }
            if (Objects.nonNull(old.getLowWarning()) && Objects.nonNull(updater.getLowWarning())) {
                if (updater.getLowWarning() < 0 && ObjectUtil.notEqual(DataTag.upsTemperature.name(), old.getFieldName()) && ObjectUtil.notEqual("emdTemperature", old.getFieldName())) {
                    throw new CustomException(ResultCode.CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE);
                }
                old.setLowWarning(updater.getLowWarning());
            }
            // Delta follows the same rule as the high thresholds: it changes only when already
            // present and is never negative.
            if (Objects.nonNull(old.getDelta()) && Objects.nonNull(updater.getDelta())) {
                if (updater.getDelta() < 0) {
                    throw new CustomException(ResultCode.CUSTOM_ALARM_THRESHOLD_CAN_NOT_BE_NEGATIVE);
                }
                old.setDelta(updater.getDelta());
            }
        }
        iSysConfigService.saveConfig(AlarmDefaultThreshold.class.getSimpleName(), defaultThresholdList);
        customAlarmSettingApi.addOrUpdateGlobalAlarmSetting(defaultThresholdList);
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a missing definition partway
     * through the list undoes the rows already saved in this call. Permission is checked once,
     * over the distinct device ids, before any row is read. Each row changes only the thresholds
     * present in both the stored row and the request. Rows whose saveOrUpdate returns false are
     * left out of the push.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateDeviceAlarmDefinitions(List<UpdateDeviceAlarmDefinitionDto> updateDeviceAlarmDefinitionDtoList) {

        // 只能修改当前权限下的设备的告警阈值
        Set<String> deviceId = ListUtil.toSet(updateDeviceAlarmDefinitionDtoList, UpdateDeviceAlarmDefinitionDto::getDeviceId);
        if (!permissionManager.hasAdminPermissionForDevices(deviceId.stream().toList())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        // 检查
        List<AlarmDefinitionDao> updatedAlarmDefinitionDaoList = new ArrayList<>();
        for (UpdateDeviceAlarmDefinitionDto updater : updateDeviceAlarmDefinitionDtoList) {
            AlarmDefinitionDao alarmDefinitionDao = this.iAlarmDefinitionService.getByDeviceIdAndFieldName(updater.getDeviceId(), updater.getFieldName());
            // Names the failing device and field in the not-exist error.
            String srcInfo = " deviceId:" + updater.getDeviceId() + ",fieldName=" + updater.getFieldName();
            if (ObjectUtil.isNull(alarmDefinitionDao)) {
                throw new CustomException(ResultCode.COMMON_OBJECT_NOT_EXIST, srcInfo);
            }
            if (ObjectUtil.isNotEmpty(alarmDefinitionDao.getHighCritical()) && ObjectUtil.isNotEmpty(updater.getHighCritical())) {
                alarmDefinitionDao.setHighCritical(updater.getHighCritical());
            }
            if (ObjectUtil.isNotEmpty(alarmDefinitionDao.getHighWarning()) && ObjectUtil.isNotEmpty(updater.getHighWarning())) {
                alarmDefinitionDao.setHighWarning(updater.getHighWarning());
            }
            if (ObjectUtil.isNotEmpty(alarmDefinitionDao.getLowCritical()) && ObjectUtil.isNotEmpty(updater.getLowCritical())) {
                alarmDefinitionDao.setLowCritical(updater.getLowCritical());
            }
            if (ObjectUtil.isNotEmpty(alarmDefinitionDao.getLowWarning()) && ObjectUtil.isNotEmpty(updater.getLowWarning())) {
                alarmDefinitionDao.setLowWarning(updater.getLowWarning());
            }
            if (this.iAlarmDefinitionService.saveOrUpdate(alarmDefinitionDao)) {
                updatedAlarmDefinitionDaoList.add(alarmDefinitionDao);
            }
        }
        // Pushed once after the loop, so the API receives nothing if any row throws; an exception
        // thrown out of the push also rolls back the saved rows.
        customAlarmSettingApi.addOrUpdateAlarmThreshold(updatedAlarmDefinitionDaoList);
    }

    /**
     * Never returns null: a null or empty config list becomes a new empty list, otherwise the
     * service's own list is returned.
     */
    public List<AlarmDefaultThreshold> getAlarmDefaultThresholds() {
        List<AlarmDefaultThreshold> defaultThresholdList = this.iSysConfigService.getConfigList(AlarmDefaultThreshold.class);
        if (CollectionUtils2.isEmpty(defaultThresholdList)) {
            return new ArrayList<>();
        }
        return defaultThresholdList;
    }

    public List<AlarmDefaultThreshold> getDefaultThresholdsByDeviceType(int type) {
        List<AlarmDefaultThreshold> defaultThresholdList = getAlarmDefaultThresholds();
        // Keeps only defaults whose deviceType equals the given type; a type with no defaults
        // yields an empty list.
        return ListUtil.filter(defaultThresholdList, s -> s.getDeviceType() == type);
    }

    /**
     * Runs synchronously in the thread that publishes DeviceAddedEvent. Creates one definition row
     * for each default threshold of the device's type, copying the field name, the unit and each
     * non-empty threshold. Each row is saved on its own, then all new rows are pushed in one call.
     * A type with no defaults still makes the push, with an empty list.
     */
    @EventListener
    public void addDeviceAlarmDefinition(DeviceAddedEvent deviceAddedEvent) {
        // 获取默认阈值
        List<AlarmDefinitionDao> alarmDefinitions = new ArrayList<>();
        List<AlarmDefaultThreshold> defaultThresholds = getDefaultThresholdsByDeviceType(deviceAddedEvent.getDeviceType());
        for (AlarmDefaultThreshold threshold : defaultThresholds) {
            AlarmDefinitionDao alarmDefinitionDao = new AlarmDefinitionDao();
            alarmDefinitionDao.setDeviceId(deviceAddedEvent.getDeviceId());
            alarmDefinitionDao.setFieldName(threshold.getFieldName());
            alarmDefinitionDao.setUnit(threshold.getUnit());
            if (ObjectUtil.isNotEmpty(threshold.getLowWarning())) {
                alarmDefinitionDao.setLowWarning(threshold.getLowWarning());
            }
            if (ObjectUtil.isNotEmpty(threshold.getLowCritical())) {
                alarmDefinitionDao.setLowCritical(threshold.getLowCritical());
            }
            if (ObjectUtil.isNotEmpty(threshold.getHighWarning())) {
                alarmDefinitionDao.setHighWarning(threshold.getHighWarning());
            }
            if (ObjectUtil.isNotEmpty(threshold.getHighCritical())) {
                alarmDefinitionDao.setHighCritical(threshold.getHighCritical());
            }
            this.iAlarmDefinitionService.save(alarmDefinitionDao);
            alarmDefinitions.add(alarmDefinitionDao);
        }
        customAlarmSettingApi.addOrUpdateAlarmThreshold(alarmDefinitions);
    }

}
