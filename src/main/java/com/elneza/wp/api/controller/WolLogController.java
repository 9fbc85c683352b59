/*
 * Lists, exports and deletes Wake-on-LAN log records for administrators. list fetches a page from
 * IWolLogService and swaps the stored test placeholder description for localized text. export
 * reuses list with the caller's sort order, maps each record to an export row with a localized
 * result and writes an Excel file to the response. remove and clean delete by id or delete
 * everything, and return the service's result as data.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.bean.BeanUtil;

import com.elneza.wp.excel.utils.ExcelUtils;
import com.elneza.wp.bean.dto.log.QueryWolLogDto;
import com.elneza.wp.bean.entity.WolLogDao;
import com.elneza.wp.bean.vo.log.wol.WolLogExportVo;
import com.elneza.wp.excel.utils.ExcelHeaderUtils;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.IWolLogService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@Tag(name = "Wol Log API", description = "WOL log controller")
@RequestMapping("/api/v1/wolLog")
@RequiredArgsConstructor
public class WolLogController {
    /**
     * The data source for every endpoint, injected by the generated constructor.
     */
    private final IWolLogService iWolLogService;

    /**
     * wol log
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "list")
    public TableDataInfo<WolLogDao> list(QueryWolLogDto dto, PageQuery pageQuery) {
        TableDataInfo<WolLogDao> tableDataInfo = iWolLogService.queryPageList(dto, pageQuery);
        // Records on the returned page are rewritten in place, so the replacement shows in both
        // the JSON response and the export.
        for (WolLogDao record : tableDataInfo.getData()) {
            //Wol测试产生的日志需要单独处理
            if ("${test}".equals(record.getDescription())) {
                // Only a description exactly equal to the literal "${test}" is replaced, with the
                // localized "test" message; other descriptions pass through unchanged.
                record.setDescription(MessageUtils.message("test"));
            }
        }
        return tableDataInfo;
    }

    /**
     * export WOL log by Excel
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @GetMapping("/export")
    @Operation(summary = "export WOL log")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void export(QueryWolLogDto dto, PageQuery pageQuery, HttpServletResponse response) {
        // Only the sort direction and column are copied into a fresh PageQuery, so the caller's
        // page number and size are not passed on to the query.
        PageQuery newPageQuery = new PageQuery();
        newPageQuery.setIsAsc(pageQuery.getIsAsc());
        newPageQuery.setOrderByColumn(pageQuery.getOrderByColumn());
        // This is a direct self-call, so Spring proxies do not re-run list's permission and
        // rate-limit checks, but the description rewriting still applies.
        TableDataInfo<WolLogDao> tableDataInfo = this.list(dto, newPageQuery);
        List<WolLogExportVo> exportVos = new ArrayList<>();
        for (WolLogDao data : tableDataInfo.getData()) {
            WolLogExportVo exportVo = new WolLogExportVo();
            BeanUtil.copyProperties(data, exportVo);
            //将wol日志的结果进行国际化
            exportVo.setResult(MessageUtils.message(data.getResult().toString().toLowerCase()));
            exportVos.add(exportVo);
        }
        // Column headers are taken from the export row class and passed in explicitly, and the
        // sheet name is the fixed "WOL-Log" rather than a localized one.
        List headers = ExcelHeaderUtils.getHeaders(WolLogExportVo.class);
        ExcelUtils<WolLogExportVo> exporter = new ExcelUtils<>(WolLogExportVo.class);
        exporter.generateExcel(response, headers, "WOL-Log", exportVos);
    }

    /**
     * delete selected data from database
     *
     * @param ids id list of wol logs which will be deleted
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "remove", module = "WolLog", businessType = BusinessType.DELETE, isSaveLog = true)
    @DeleteMapping("")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "remove")
    public ResponseResult remove(@RequestParam List<String> ids) {
        // Returns whatever deleteByIds reports as the data payload instead of an empty success.
        return ResponseResult.successWithData(iWolLogService.deleteByIds(ids));
    }

    /**
     * Clean wol log
     */
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "clean", module = "WolLog", businessType = BusinessType.CLEAN, isSaveLog = true)
    @DeleteMapping("/clean")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    @Operation(summary = "clean")
    public ResponseResult clean() {
        // Like remove, this passes the service's return value back as data, here for deleting
        // every WOL log record.
        return ResponseResult.successWithData(iWolLogService.deleteAll());
    }

}
