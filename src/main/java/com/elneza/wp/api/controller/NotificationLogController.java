/*
 * Exposes notification log records over REST to callers who pass the SysAdmin permission check: a
 * paged list, an Excel export, delete by ids, and clear all. Each handler passes its input
 * straight to NotificationLogService. The controller adds only the export's empty check, the sheet
 * name and language, and the ResponseResult wrapping. Every endpoint is rate limited per IP, and
 * export, remove and clean are recorded by ApiLog under the UserLog module.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.excel.utils.ExcelUtils;
import com.elneza.wp.bean.dto.log.NotificationLogDto;
import com.elneza.wp.bean.entity.NotificationLogDao;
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
import com.elneza.wp.service.NotificationLogService;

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
 * NotificationLogApi
 *
 */
@Validated
@RequestMapping("/api/v1/notificationLog")
@Tag(name = "NotificationLog API", description = "notification log controller")
@RestController
@RequiredArgsConstructor
public class NotificationLogController {
    /**
     * The only collaborator; every query and delete goes through it.
     */
    private final NotificationLogService iNotificationLogService;

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping(value = "/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "list")
    public TableDataInfo<NotificationLogDao> list(NotificationLogDto notificationLogDto, PageQuery pageQuery) {
        // Request parameters bind into the filter DTO and the page query; the service builds the
        // page.
        return iNotificationLogService.getNotificationLogPageList(notificationLogDto, pageQuery);
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping(value = "/export")
    @ApiLog(name = "export", module = "UserLog", businessType = BusinessType.EXPORT)
    @Operation(summary = "export notification log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void export(NotificationLogDto notificationLogDto, HttpServletResponse response) {
        // Uses the unpaged list call with the same filter DTO as the list endpoint.
        List<NotificationLogDao> list = iNotificationLogService.getNotificationLogList(notificationLogDto);
        // An empty result throws COMMON_NO_DATA_EXPORT instead of writing an empty workbook.
        if (CollectionUtils2.isEmpty(list)) {
            throw new CustomException(ResultCode.COMMON_NO_DATA_EXPORT);
        }
        ExcelUtils<NotificationLogDao> util = new ExcelUtils<>(NotificationLogDao.class);
        // Writes into the response; the sheet name is a localized message, and the language is the
        // current locale's code, such as en.
        util.generateExcel(response, list, MessageUtils.getMessage("sheet.name.notify.log"), LocaleContextHolder.getLocale().getLanguage());
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "remove", module = "UserLog", businessType = BusinessType.DELETE)
    @DeleteMapping("/{ids}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "remove")
    public ResponseResult<Void> remove(@PathVariable Long[] ids) {
        // Ids are bound from the path, so DELETE /api/v1/notificationLog/3,7 removes ids 3 and 7.
        this.iNotificationLogService.deletePageByIds(ids);
        return ResponseResult.success();
    }

    /**
     * /clean is a literal path, so Spring routes it here rather than to /{ids}.
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "clean", module = "UserLog", businessType = BusinessType.CLEAN)
    @DeleteMapping("/clean")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "clean")
    public ResponseResult<Void> clean() {
        // No filter or ids are passed; what is cleared is up to the service.
        this.iNotificationLogService.cleanNotificationLog();
        return ResponseResult.success();
    }

}
