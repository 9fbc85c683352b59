/*
 * Exposes administrator endpoints over stored user log records: a paged listing, an Excel export,
 * deletion by id and a full clean-up. Each endpoint requires the SysAdmin permission and is
 * rate-limited per client IP. Export, delete and clean are also recorded through ApiLog. All data
 * work goes to the injected UserLogService, and the controller only shapes requests and responses.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.excel.utils.ExcelUtils;
import com.elneza.wp.bean.dto.log.UserLogDto;
import com.elneza.wp.bean.entity.UserLogDao;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.UserLogService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * User log controller
 */
@Validated
@RestController
@Tag(name = "UserLog API", description = "user log controller")
@RequestMapping("/api/v1/userLog")
@RequiredArgsConstructor
public class UserLogController {

    /**
     * Injected through the Lombok-generated constructor; every endpoint delegates to it.
     */
    private final UserLogService userLogService;

    /**
     * Get user log list
     *
     * @param userLogDto User log query conditions
     * @return User log pagination information
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "list")
    public TableDataInfo<UserLogDao> list(UserLogDto userLogDto, PageQuery pageQuery) {
        // Query fields and paging parameters are bound from request parameters, and the service's
        // page result is returned as is rather than wrapped in a ResponseResult.
        return userLogService.getUserLogPageList(userLogDto, pageQuery);
    }

    /**
     * Export user log information collection
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/export")
    @ApiLog(name = "export", module = "UserLog", businessType = BusinessType.EXPORT)
    @Operation(summary = "export user log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void export(UserLogDto userLogDto, HttpServletResponse response) {
        // Unlike list, no PageQuery is passed here, so the service is asked for every record
        // matching the conditions.
        List<UserLogDao> list = userLogService.getUserLogList(userLogDto);
        // An empty result is rejected with COMMON_NO_DATA_EXPORT before anything is written to the
        // response, so the client gets an error instead of an empty file.
        if (CollectionUtils2.isEmpty(list)) {
            throw new CustomException(ResultCode.COMMON_NO_DATA_EXPORT);
        }
        // The sheet name is a localized message, and the request locale's language code (for
        // example "en") is passed to the exporter; the workbook is written straight into the
        // servlet response, which is why the method returns nothing.
        new ExcelUtils<>(UserLogDao.class).generateExcel(response, list, MessageUtils.message("sheet.name.user.log"), LocaleContextHolder.getLocale().getLanguage());
    }

    /**
     * Delete user log
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "remove", module = "UserLog", businessType = BusinessType.DELETE)
    @DeleteMapping("/{ids}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "remove")
    public ResponseResult<Void> remove(@PathVariable Long[] ids) {
        // A path such as /api/v1/userLog/3,7 binds ids to [3, 7], because Spring splits
        // comma-separated path values into the array.
        userLogService.deletePageByIds(ids);
        return ResponseResult.success();
    }

    /**
     * Clean user log
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "clean", module = "UserLog", businessType = BusinessType.CLEAN)
    @DeleteMapping("/clean")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "clean")
    public ResponseResult<Void> clean() {
        // Takes no filter, so the service clears user logs wholesale; this is the broad
        // counterpart to remove.
        userLogService.cleanUserLog();
        return ResponseResult.success();
    }

}
