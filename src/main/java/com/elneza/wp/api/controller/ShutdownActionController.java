/*
 * Exposes HTTP endpoints under /api/v1/shutdownAction for paging, saving, removing and
 * test-running shutdown actions. Saves come in two forms, and both end in
 * ShutdownActionManager.saveActions. One form is a JSON body with no file; the other is a
 * multipart request whose JSON payload part may come with a file. Removal works through
 * ShutdownActionService directly, then publishes an IsProtectedEvent on the Spring application
 * context carrying the removed action's shutdown id and type. The test endpoint runs an action
 * through the manager from a parsed payload. Every endpoint uses the limiter settings time 1,
 * count 5, keyed by IP.
 */
package com.elneza.wp.api.controller;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownActionsDto;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.businessService.ShutdownActionManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ShutdownActionService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description shutdown action for event 操作
 */
@RestController
@RequestMapping("/api/v1/shutdownAction")
@RequiredArgsConstructor
@Tag(name = "ShutdownAction API")
public class ShutdownActionController {

    /**
     * Owns saving actions with an optional file and executing a power action for the test
     * endpoint.
     */
    private final ShutdownActionManager shutdownActionManager;

    /**
     * Used for paging, for the lookup by id and for removal.
     */
    private final ShutdownActionService iShutdownActionService;

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "shutdown condition page list")
    @GetMapping("/list")
    @ApiLog(name = "page list", module = "Shutdown", businessType = BusinessType.SELECT)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public TableDataInfo<ShutdownActionDao> pageList(@Validated(QueryGroup.class) ShutdownActionDto dto, PageQuery pageQuery) {
        return iShutdownActionService.queryPageList(dto, pageQuery);
    }

    @ApiLog(name = "save shutdown action", module = "Shutdown", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "add action of shutdown")
    @PostMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Map<String, String>> saveOrUpdate(@Validated(AddGroup.class) @RequestBody ShutdownActionsDto shutdownActionsDto) {
        // Passes null for the file because a JSON body carries none. The map the manager returns
        // becomes the response data.
        return ResponseResult.successWithData(shutdownActionManager.saveActions(shutdownActionsDto, null));
    }


    @Operation(summary = "save shutdown action with script (for local shut down)")
    @PostMapping(value = "local", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE})
    @ApiLog(name = "add action of local shutdown", module = "Shutdown", businessType = BusinessType.INSERT, isSaveLog = true)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Map<String, String>> saveLocal(@RequestPart(value = "file", required = false) MultipartFile file,
                                                         @RequestPart("payload") String payload) {
        // The payload part arrives as a string and is parsed with Hutool's JSONUtil, so Spring's
        // @Validated groups are not applied to this DTO. The file part is optional and may be null
        // when passed on to the manager.
        ShutdownActionsDto dto = JSONUtil.toBean(payload, ShutdownActionsDto.class);
        return ResponseResult.successWithData(shutdownActionManager.saveActions(dto, file));

    }

    @ApiLog(name = "remove", module = "Shutdown", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "remove condition of shutdown remote")
    @DeleteMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Boolean> remove(@RequestParam String actionId) {
        // The row is loaded first so its shutdown id and type are still available for the event
        // after the row is deleted.
        ShutdownActionDao actionDao = iShutdownActionService.getById(actionId);
        boolean isDelete = false;
        // For an unknown id nothing is removed, no event is published and the response carries
        // false.
        if (Objects.nonNull(actionDao)) {
            isDelete = iShutdownActionService.removeById(actionDao);
            // The event goes out whenever the row was found, whatever removeById returned. It
            // tells listeners which shutdown id and type had an action removed.
            IsProtectedEvent event = new IsProtectedEvent();
            event.setShutdownId(actionDao.getShutdownId());
            event.setShutdownType(actionDao.getShutdownType());
            SpringUtil.getApplicationContext().publishEvent(event);
        }
        return ResponseResult.successWithData(isDelete);
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "test shut down action")
    @PostMapping(value = "/test", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE})
    @ApiLog(name = "test-action", module = "Shutdown", businessType = BusinessType.TEST, isSaveLog = true)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Void> testShutDownAction(@RequestPart(value = "file", required = false) MultipartFile file,
                                                   @RequestPart("payload") String payload) {
        // A null result from parsing the payload is answered with COMMON_PARAMETER_INVALID before
        // anything is executed.
        ShutdownActionDto dto = JSONUtil.toBean(payload, ShutdownActionDto.class);
        if (Objects.isNull(dto)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        }
        // Executes the action straight away with the optional file. This handler stores nothing
        // and returns plain success once the manager returns.
        shutdownActionManager.executePowerAction(dto, file);
        return ResponseResult.success();
    }

}
