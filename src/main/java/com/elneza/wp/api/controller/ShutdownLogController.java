/*
 * Serves the shutdown log over HTTP under /api/v1/shutdownLog, with a paged search, a spreadsheet
 * export and a full clear. Search and export both go through ShutdownLogManager and share the same
 * ShutdownLogDto filter. Clearing goes straight to ShutdownLogService. The controller keeps no
 * state of its own beyond these two injected collaborators. Every endpoint carries the same
 * SysAdmin permission check and the same IP-keyed limiter settings.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.excel.utils.ExcelUtils;
import com.elneza.wp.bean.dto.log.ShutdownLogDto;
import com.elneza.wp.bean.vo.log.shutdownlog.ShutdownLogVo;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ShutdownLogService;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "ShutdownLog API", description = "关机日志相关接口")
@RestController
@RequestMapping("/api/v1/shutdownLog")
@RequiredArgsConstructor
public class ShutdownLogController {

    /**
     * Used for reads (paged and unpaged); writes go through the service below.
     */
    private final ShutdownLogManager shutdownLogManager;
    private final ShutdownLogService iShutdownLogService;

    /**
     * 对关机日志进行分页查询
     */
    @ApiLog(name = "page list", module = "ShutdownLog", businessType = BusinessType.SELECT)
    @Operation(summary = "list by page")
    @GetMapping("/list")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<ShutdownLogVo> pageList(@Validated(QueryGroup.class) ShutdownLogDto shutdownLogDto,
                                                 PageQuery pageQuery) {
        // The filter has already been checked against the QueryGroup constraints by @Validated
        // before this call, and the manager applies both the filter and the paging.
        return shutdownLogManager.searchLogs(shutdownLogDto, pageQuery);
    }

    /**
     * 导出关机日志列表
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/export")
    @ApiLog(name = "export", module = "ShutdownLog", businessType = BusinessType.EXPORT)
    @Operation(summary = "export shutdown log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void export(ShutdownLogDto shutdownLogDto, HttpServletResponse response) {
        // Uses the same filter as the list endpoint but without a PageQuery, so every matching row
        // is exported. This parameter is not @Validated, unlike the one in pageList.
        List<ShutdownLogVo> shutdownLogVoList = shutdownLogManager.listLogs(shutdownLogDto);
        // An empty result ends the request with COMMON_NO_DATA_EXPORT instead of writing a
        // workbook with no rows.
        if (CollectionUtils2.isEmpty(shutdownLogVoList)) {
            throw new CustomException(ResultCode.COMMON_NO_DATA_EXPORT);
        }
        // The column layout is taken from ShutdownLogVo, so the helper is typed to that class.
        ExcelUtils<ShutdownLogVo> excelUtil = new ExcelUtils<>(ShutdownLogVo.class);
        // The sheet name is a localized message key, and the current request locale's language
        // code (for example "en") is passed along with the rows.
        excelUtil.generateExcel(response, shutdownLogVoList, MessageUtils.getMessage("sheet.name.shutdown.log"),
                LocaleContextHolder.getLocale().getLanguage());
    }

    /**
     * 清除关机日志
     */
    @ApiLog(name = "clean", module = "ShutdownLog", businessType = BusinessType.CLEAN)
    @DeleteMapping("/clean")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "clean")
    public ResponseResult<Void> clean() {
        // The clear takes no filter; success is returned only if cleanLog returns without
        // throwing.
        iShutdownLogService.cleanLog();
        return ResponseResult.success();
    }
}
