/*
 * Exposes user event configuration under /api/v1/userEventConfig: a paged listing that returns
 * DeviceEventUserConfigVo rows and a save endpoint that takes a UserEventConfigSaveDto. Both
 * handlers pass their input straight to UserEventConfigService and carry no PreAuthorize guard.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.userEventConfig.UserEventConfigDto;
import com.elneza.wp.bean.dto.userEventConfig.UserEventConfigSaveDto;
import com.elneza.wp.bean.vo.history.DeviceEventUserConfigVo;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.UserEventConfigService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.AllArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The Api Controller of UserEventConfig
 */
@RestController
@AllArgsConstructor
@RequestMapping("/api/v1/userEventConfig")
@Tag(name = "UserEventConfig API", description = "UserEventConfig management APIs")
public class UserEventConfigController {
    /**
     * Set once by the Lombok-generated constructor; both handlers delegate to it.
     */
    private final UserEventConfigService iUserEventConfigService;

    @ApiLog(name = "Page User Event Config List", module = "userEventConfig", businessType = BusinessType.SELECT)
    @GetMapping({"/list"})
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "Page User Event Config List")
    public TableDataInfo<DeviceEventUserConfigVo> pageList(@Validated(QueryGroup.class) UserEventConfigDto dto,
                                                           PageQuery pageQuery) {
        // Filter fields and paging come from query parameters, and only QueryGroup constraints are
        // applied; the TableDataInfo is returned without a ResponseResult wrapper.
        return this.iUserEventConfigService.listEventConfigs(dto, pageQuery);
    }

    @ApiLog(name = "save User Event Config", module = "userEventConfig",
            businessType = BusinessType.INSERT, isSaveLog = true)
    @PostMapping
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "save User Event Config")
    public ResponseResult<Void> saveEventConfig(@Validated(AddGroup.class) @RequestBody UserEventConfigSaveDto dto) {
        // The whole save is left to saveUserEventConfigs; the response carries no data, and a
        // failure can only surface as an exception.
        this.iUserEventConfigService.saveUserEventConfigs(dto);
        return ResponseResult.success();
    }
}
