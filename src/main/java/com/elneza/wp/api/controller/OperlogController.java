/*
 * REST endpoints under /api/v1/operlog list, export, delete by id and clear operation log records,
 * and each one hands the real work to OperLogService. Every endpoint needs the SysAdmin permission
 * check and carries the same rate limit keyed by client IP. Export and both deletes are also
 * logged through @ApiLog. @Hidden keeps the whole controller out of the generated OpenAPI
 * documentation.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.excel.utils.ExcelUtils;
import com.elneza.wp.bean.dto.log.OperLogDto;
import com.elneza.wp.bean.entity.OperLogDao;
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
import com.elneza.wp.service.OperLogService;

import io.swagger.v3.oas.annotations.Hidden;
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
 * OperlogApi
 *
 */
@Validated
@Hidden
@RequestMapping("/api/v1/operlog")
@Tag(name = "OperationLog API", description = "operation api log controller")
@RestController
@RequiredArgsConstructor
public class OperlogController {
    private final OperLogService operLogService;

    /**
     * Spring Security evaluates this expression before the method runs, and a false result from
     * the ps bean's check stops the request.
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "list Operation log")
    public TableDataInfo<OperLogDao> list(OperLogDto operLogDto, PageQuery pageQuery) {
        // OperLogDto and PageQuery have no @RequestBody, so Spring binds both from query
        // parameters; the filter and the page settings arrive in the same query string.
        return operLogService.selectPageOperLogList(operLogDto, pageQuery);
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/export")
    @ApiLog(name = "export", module = "OperationLog", businessType = BusinessType.EXPORT)
    @Operation(summary = "export Operation log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void export(HttpServletResponse response, OperLogDto operLogDto) {
        // Unlike list, this fetches the whole filtered set without paging, so the export holds
        // every matching row.
        List<OperLogDao> list = operLogService.selectOperLogList(operLogDto);
        // When nothing matches, the request ends with COMMON_NO_DATA_EXPORT and no file is written
        // to the response.
        if (CollectionUtils2.isEmpty(list)) {
            throw new CustomException(ResultCode.COMMON_NO_DATA_EXPORT);
        }
        ExcelUtils<OperLogDao> util = new ExcelUtils<>(OperLogDao.class);
        // The sheet name comes from a message key, and the language is only the request locale's
        // language code; for example, a request in locale en_US passes "en".
        util.generateExcel(response, list, MessageUtils.getMessage("sheet.name.oper.log"), LocaleContextHolder.getLocale().getLanguage());
    }

    /**
     * The ids come from the path and the whole array goes to the service in one call.
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "remove", module = "OperationLog", businessType = BusinessType.DELETE)
    @DeleteMapping("/{operIds}")
    @Operation(summary = "remove Operation log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> remove(@PathVariable Long[] operIds) {
        // Spring splits a comma-separated path segment into the array, so DELETE
        // /api/v1/operlog/4,7,9 arrives as {4, 7, 9}.
        this.operLogService.deleteOperLogByIds(operIds);
        return ResponseResult.success();
    }

    /**
     * Both this and remove map DELETE under the same prefix, but Spring prefers the literal
     * "/clean" over "/{operIds}", so DELETE /clean reaches this method and is not parsed as ids.
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "clean", module = "OperationLog", businessType = BusinessType.CLEAN)
    @DeleteMapping("/clean")
    @Operation(summary = "remove Operation log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> clean() {
        // No filter is passed; the service alone decides which records are cleared.
        this.operLogService.cleanOperLog();
        return ResponseResult.success();
    }

}
