/*
 * Serves HTTP endpoints under /api/v1/shutdownCondition for paging, saving, copying, updating and
 * removing shutdown conditions. Saving, copying and updating go through ShutdownConditionManager,
 * while paging and removal use ShutdownConditionService directly. Removal deletes each matching
 * condition one at a time. For each deleted row it publishes an IsProtectedEvent on the Spring
 * application context, with that row's shutdown id and type. All endpoints carry the limiter
 * settings time 1, count 5, keyed by IP.
 */
package com.elneza.wp.api.controller;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownConditionCopyDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownConditionsDto;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.businessService.ShutdownConditionManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ShutdownConditionService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description shutdown condition 操作
 */
@RestController
@RequestMapping("/api/v1/shutdownCondition")
@RequiredArgsConstructor
@Tag(name = "ShutdownCondition API", description = "ShutdownCondition management APIs")
public class ShutdownConditionController {

    /**
     * Used for paging, and for the lookup and per-row deletion in remove.
     */
    private final ShutdownConditionService iShutdownConditionService;

    /**
     * Handles the bulk save, the copy and the single update.
     */
    private final ShutdownConditionManager shutdownConditionManager;

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "shutdown action page list")
    @GetMapping("/list")
    @ApiLog(name = "page list", module = "ShutdownCondition", businessType = BusinessType.SELECT)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public TableDataInfo<ShutdownConditionDao> pageList(@Validated(QueryGroup.class) ShutdownConditionDto dto, PageQuery pageQuery) {
        // Query parameters bind into the DTO and PageQuery. Only QueryGroup constraints are
        // checked before the service builds the page.
        return iShutdownConditionService.pageByCondition(dto, pageQuery);
    }

    @ApiLog(name = "add", module = "ShutdownCondition", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "add condition of shutdown")
    @PostMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Void> saveOrUpdate(@Validated(AddGroup.class) @RequestBody ShutdownConditionsDto shutdownConditionsDto) {
        // The whole batch DTO is checked against AddGroup before the manager receives it. The
        // response carries no data.
        shutdownConditionManager.saveConditions(shutdownConditionsDto);
        return ResponseResult.success();
    }


    @ApiLog(name = "copy", module = "ShutdownCondition", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "copy condition of shutdown remote")
    @PostMapping("/copy")
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Boolean> copy(@Validated @RequestBody ShutdownConditionCopyDto shutdownConditionCopyDto) {
        // Though typed as Boolean, the response is built with success() and carries no data value.
        shutdownConditionManager.copyConditions(shutdownConditionCopyDto);
        return ResponseResult.success();
    }

    @ApiLog(name = "update", module = "ShutdownCondition", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "update condition of shutdown remote")
    @PutMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Boolean> update(@Validated(UpdateGroup.class) @RequestBody ShutdownConditionDto shutdownConditionDto) {
        // Uses PUT with UpdateGroup validation, and the Boolean the manager returns becomes the
        // response data.
        return ResponseResult.successWithData(shutdownConditionManager.updateCondition(shutdownConditionDto));
    }

    @ApiLog(name = "remove", module = "ShutdownCondition", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "remove condition of shutdown")
    @DeleteMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Void> remove(@RequestParam List<String> conditionIds) {
        // A missing or empty id list is rejected with COMMON_PARAMETER_INVALID before any database
        // access.
        if (CollectionUtils2.isEmpty(conditionIds)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // Ids with no matching row are skipped silently, so a list where no id exists still ends
        // in success.
        List<ShutdownConditionDao> shutdownConditionDaos = iShutdownConditionService.listByIds(conditionIds);
        if (CollectionUtils2.isNotEmpty(shutdownConditionDaos)) {
            // Each row is removed and announced separately. For example, removing three conditions
            // of the same shutdown publishes three events with the same shutdown id and type.
            shutdownConditionDaos.forEach(shutdownConditionDao -> {
                iShutdownConditionService.removeById(shutdownConditionDao);
                IsProtectedEvent event = new IsProtectedEvent();
                event.setShutdownId(shutdownConditionDao.getShutdownId());
                event.setShutdownType(shutdownConditionDao.getShutdownType());
                SpringUtil.getApplicationContext().publishEvent(event);
            });
        }
        return ResponseResult.success();
    }

}
