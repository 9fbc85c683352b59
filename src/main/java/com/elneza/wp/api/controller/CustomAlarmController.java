/*
 * Exposes REST endpoints under /api/v1/customAlarm for device alarm definitions and default alarm
 * thresholds, and leaves storage and lookup to CustomAlarmManager. The paged list decorates each
 * returned definition in two ways. It adds a localized display name, found by using the field name
 * as a message key. It also adds a delta, copied from the default threshold whose device type is
 * the UPS id and whose field name matches. The default-threshold read builds its view objects from
 * the entity rows in the same way. The two update endpoints pass their validated request bodies
 * straight to the manager. Every endpoint is rate-limited per IP with count 5 and time 1, and only
 * the default-threshold update also requires the SysAdmin permission check.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.customAlarm.QueryDeviceAlarmDefinitionApiDto;
import com.elneza.wp.bean.dto.customAlarm.UpdateDeviceAlarmDefinitionDto;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.bean.vo.customAlarm.AlarmDefaultThresholdVo;
import com.elneza.wp.bean.vo.customAlarm.AlarmDefinitionVo;
import com.elneza.wp.businessService.CustomAlarmManager;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * CustomAlarm Controller
 */
@RestController
@Tag(name = "CustomAlarm API", description = "CustomAlarm management APIs")
@RequestMapping("/api/v1/customAlarm")
@RequiredArgsConstructor
public class CustomAlarmController {

    /**
     * The only collaborator, injected through the Lombok-generated constructor; it performs every
     * query and write behind these endpoints.
     */
    private final CustomAlarmManager customAlarmManager;

    /**
     * get paged device alarm setting list
     * @param queryDeviceApiDto dto
     * @param pageQuery page query
     * @return list with pagination
     */
    @ApiLog(name = "page custom alarm setting",
            module = "CustomAlarm",
            businessType = BusinessType.SELECT)
    @Operation(summary = "Query the list of device custom alarm setting by page")
    @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<AlarmDefinitionVo> pageList(@Validated(QueryGroup.class)QueryDeviceAlarmDefinitionApiDto queryDeviceApiDto, PageQuery pageQuery){
        // The manager does the filtering and paging, so totals and page bounds come back from it
        // unchanged; this method only decorates the rows of the page it returns.
        TableDataInfo<AlarmDefinitionVo> tableDataInfo = customAlarmManager.queryDeviceAlarmDefinitions(queryDeviceApiDto, pageQuery);
        List<AlarmDefinitionVo> data = tableDataInfo.getData();
        // Skips loading the default thresholds when the page holds no rows, so an empty result
        // costs no extra lookup.
        if(ObjectUtil.isNotEmpty(data)){
            // Loaded once per request rather than once per row; every row is matched against this
            // same list.
            List<AlarmDefaultThreshold> alarmDefaultThresholds = customAlarmManager.getAlarmDefaultThresholds();
            for (AlarmDefinitionVo vo : data) {
                // Only thresholds for the UPS device type are considered, whatever the row's own
                // device is. For example, a row with fieldName "x" takes the first UPS threshold
                // in list order whose fieldName is also "x".
                Optional<AlarmDefaultThreshold> alarmDefaultThresholdOptional = StreamUtils.findFirst(alarmDefaultThresholds,
                        alarmDefaultThreshold -> Objects.equals(alarmDefaultThreshold.getDeviceType(), DeviceType.UPS.getId())
                                && Objects.equals(alarmDefaultThreshold.getFieldName(), vo.getFieldName()));
                // The field name serves as the message key, and the display name is set even when
                // no threshold matches.
                vo.setDisplayName(MessageUtils.message(vo.getFieldName()));
                // When nothing matches, the row keeps whatever delta the manager returned.
                alarmDefaultThresholdOptional.ifPresent((alarmDefaultThreshold) -> {
                    vo.setDelta(alarmDefaultThreshold.getDelta());
                });
            }
        }
        // The same TableDataInfo is returned, because its rows were changed in place.
        return tableDataInfo;
    }



    /**
     * get alarm default threshold configuration
     * @param deviceType device type
     * @return ResponseResult
     */
    @Operation(summary = "get the default alarm threshold configuration")
    @GetMapping("/getAlarmDefaultThreshold")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<AlarmDefaultThresholdVo>> getAlarmDefaultThreshold(
            @RequestParam(value = "deviceType", required = false, defaultValue = "1") int deviceType
    ){
        // deviceType falls back to 1 when the query parameter is absent, and a non-numeric value
        // fails binding before this line runs.
        List<AlarmDefaultThreshold> defaultThresholds = customAlarmManager.getDefaultThresholdsByDeviceType(deviceType);
        List<AlarmDefaultThresholdVo> alarmDefaultThresholdVos = new ArrayList<>();
        for(AlarmDefaultThreshold alarmDefaultThreshold : defaultThresholds){
            AlarmDefaultThresholdVo vo = new AlarmDefaultThresholdVo();
            // Copies the properties that share a name; displayName is set on the next line, so it
            // always ends up as the localized message.
            BeanUtil.copyProperties(alarmDefaultThreshold,vo);
            vo.setDisplayName(MessageUtils.message(alarmDefaultThreshold.getFieldName()));
            alarmDefaultThresholdVos.add(vo);
        }
        // An empty list from the manager still produces a success response, carrying an empty
        // list.
        return ResponseResult.successWithData(alarmDefaultThresholdVos);
    }

    /**
     * update alarm default threshold configuration
     * @return ResponseResult
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "update the default alarm threshold configuration")
    @PatchMapping("/updateAlarmDefaultThreshold")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> updateAlarmDefaultThreshold(@Validated @RequestBody List<AlarmDefaultThreshold> alarmDefaultThresholdList){
        // Reached only after the ps bean's checkPermission('SysAdmin') passes; the list goes to
        // the manager in a single call, unchanged.
        customAlarmManager.saveDefaultThresholds(alarmDefaultThresholdList);
        return ResponseResult.success();
    }

    /**
     * update device alarm threshold configuration
     * @return ResponseResult
     */
    @Operation(summary = "Update the alarm threshold configuration of device")
    @PatchMapping("/updateAlarmThreshold")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> updateAlarmThreshold(@Validated @RequestBody List<UpdateDeviceAlarmDefinitionDto> alarmThresholdList){
        // The whole list goes to the manager as received, and the response carries only success,
        // with no data.
        customAlarmManager.updateDeviceAlarmDefinitions(alarmThresholdList);
        return ResponseResult.success();
    }
}
