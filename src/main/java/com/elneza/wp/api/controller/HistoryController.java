/*
 * REST endpoints under /api/v1/history that hand device event, data, statistics and discharge
 * queries to DeviceHistoryManager and return what it gives back, each limited per IP by @Limiter
 * with count 5 and time 1. The two export endpoints build a new PageQuery that carries only the
 * sort settings and fetch rows through the same manager methods as the list endpoints. They then
 * copy each row into an export bean, put localized labels on coded fields, and write a spreadsheet
 * straight to the servlet response. The area statistics endpoint chooses the hourly or the daily
 * manager query from the request's interval string.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.excel.utils.ExcelUtils;
import com.elneza.wp.bean.dto.history.QueryAreaHistoryDataStatisticsDto;
import com.elneza.wp.bean.dto.history.QueryHistoryDataApiDto;
import com.elneza.wp.bean.dto.history.QueryHistoryDataStatisticsDto;
import com.elneza.wp.bean.dto.history.QueryHistoryEventApiDto;
import com.elneza.wp.bean.dto.log.QueryBatteryDischargeListDto;
import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.vo.history.HistoryDataExportVo;
import com.elneza.wp.bean.vo.history.HistoryDataStatisticVo;
import com.elneza.wp.bean.vo.history.HistoryDataVo;
import com.elneza.wp.bean.vo.history.HistoryEventExportVo;
import com.elneza.wp.bean.vo.history.HistoryEventVo;
import com.elneza.wp.businessService.DeviceHistoryManager;
import com.elneza.wp.businessService.PreferenceManager;
import com.elneza.wp.support.DeviceAliasResolver;
import com.elneza.wp.excel.utils.ExcelHeaderUtils;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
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

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "History API", description = "Device history data and event query APIs")
@RequestMapping("/api/v1/history")
@AllArgsConstructor
public class HistoryController {
    /**
     * Shared by every endpoint here; the controller keeps no other state of its own between
     * requests.
     */
    private final DeviceHistoryManager deviceHistoryManager;
    /**
     * Only exportDataList uses this, to read the temperature unit preference and to convert values
     * to Fahrenheit.
     */
    private final PreferenceManager preferenceManager;

    /**
     * 根据条件分页查询设备历史事件列表
     *
     * @param queryHistoryEventApiDto 查询历史事件参数
     * @param pageQuery               分页参数
     * @return 设备事件列表
     */
    @Operation(summary = "Query the list of device history events by page")
    @GetMapping("/event/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<HistoryEventVo> pageEventList(@Validated(QueryGroup.class) QueryHistoryEventApiDto queryHistoryEventApiDto, PageQuery pageQuery) {
        // Filters checked under QueryGroup and the caller's paging go straight to the manager, and
        // its page comes back unchanged.
        return deviceHistoryManager.queryHistoryEvents(queryHistoryEventApiDto, pageQuery);
    }

    /**
     * 根据条件导出设备事件记录
     *
     * @param response                响应
     * @param queryHistoryEventApiDto 查询参数
     * @param pageQuery               排序参数
     */
    @ApiLog(name = "export event list", module = "History", businessType = BusinessType.EXPORT)
    @Operation(summary = "export the list of device history events")
    @GetMapping("/event/export")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void exportEventList(HttpServletResponse response, QueryHistoryEventApiDto queryHistoryEventApiDto, PageQuery pageQuery) {
        // Only isAsc and orderByColumn are copied into the new PageQuery, so the page number and
        // size from the request are not passed on. The export therefore differs from the list
        // query only in paging.
        PageQuery query = new PageQuery();
        query.setIsAsc(pageQuery.getIsAsc());
        query.setOrderByColumn(pageQuery.getOrderByColumn());
        TableDataInfo<HistoryEventVo> dataInfo = deviceHistoryManager.queryHistoryEvents(queryHistoryEventApiDto, query);
        List<HistoryEventExportVo> exportVoList = new ArrayList<>();
        for (HistoryEventVo historyEventVo : dataInfo.getData()) {
            HistoryEventExportVo exportVo = new HistoryEventExportVo();
            // copyProperties fills the export bean from matching properties first, and the two
            // lines after it then overwrite level and state with localized text.
            BeanUtil.copyProperties(historyEventVo, exportVo);
            // The message key is the prefix joined with the raw value, so an event level of 2
            // looks up "event.level.2".
            exportVo.setEventLevel(MessageUtils.getMessage("event.level." + historyEventVo.getEventLevel()));
            exportVo.setEventState(MessageUtils.getMessage("event.state." + historyEventVo.getEventState()));
            exportVoList.add(exportVo);
        }
        // Headers come from the same export class that types the exporter, so the header list and
        // the row beans describe the same columns; "Device-Event-Log" is the name passed for the
        // generated file.
        List headerList = ExcelHeaderUtils.getHeaders(HistoryEventExportVo.class);
        ExcelUtils<HistoryEventExportVo> excelExporter = new ExcelUtils<>(HistoryEventExportVo.class);
        excelExporter.generateExcel(response, headerList, "Device-Event-Log", exportVoList);
    }

    /**
     * 导出设备历史数据
     */
    @Operation(summary = "export data list")
    @GetMapping("/data/export")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public void exportDataList(HttpServletResponse response, QueryHistoryDataApiDto queryHistoryDataApiDto, PageQuery pageQuery) {
        // Same paging rule as the event export: sorting is kept and page number and size are
        // dropped.
        PageQuery query = new PageQuery();
        query.setIsAsc(pageQuery.getIsAsc());
        query.setOrderByColumn(pageQuery.getOrderByColumn());
        TableDataInfo<HistoryDataVo> tableDataInfo = deviceHistoryManager.queryHistoryData(queryHistoryDataApiDto, query);
        List<HistoryDataExportVo> exportVoList = new ArrayList<>();
        for (HistoryDataVo historyDataVo : tableDataInfo.getData()) {
            HistoryDataExportVo exportVo = new HistoryDataExportVo();
            BeanUtil.copyProperties(historyDataVo, exportVo);
            // Status and mode are translated only when they are non-empty; otherwise the raw value
            // copied by copyProperties stays in the export bean.
            if (ObjectUtil.isNotEmpty(historyDataVo.getStatus())) {
                exportVo.setStatus(MessageUtils.getMessage("device.status." + historyDataVo.getStatus()));
            }
            if (ObjectUtil.isNotEmpty(historyDataVo.getMode())) {
                exportVo.setMode(MessageUtils.getMessage("work.mode." + historyDataVo.getMode()));
            }
            // The preference is read again for every row. Temperatures are converted only when it
            // equals lowercase "f"; any other value leaves the copied Celsius readings unchanged.
            String temperatureUnit = preferenceManager.getTemperatureUnit();
            if ("f".equals(temperatureUnit)) {
                exportVo.setUpsTemperature(preferenceManager.celsiusToFahrenheit(historyDataVo.getUpsTemperature()));
                exportVo.setBatTemperature(preferenceManager.celsiusToFahrenheit(historyDataVo.getBatTemperature()));
            }
            exportVoList.add(exportVo);
        }
        List headerList = ExcelHeaderUtils.getHeaders(HistoryDataExportVo.class);
        ExcelUtils<HistoryDataExportVo> excelExporter = new ExcelUtils<>(HistoryDataExportVo.class);
        excelExporter.generateExcel(response, headerList, "Device-Data-Log", exportVoList);
    }

    /**
     * 根据条件分页查询设备历史数据列表
     *
     * @param queryHistoryDataApiDto 查询历史数据参数
     * @param pageQuery              分页参数
     * @return 设备历史数据列表
     */
    @Operation(summary = "Query the list of device history data by page")
    @GetMapping("/data/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo pageDataList(@Validated(QueryGroup.class) QueryHistoryDataApiDto queryHistoryDataApiDto, PageQuery pageQuery) {
        // Unlike the event list, the page is returned as a raw TableDataInfo, with no element type
        // given.
        return deviceHistoryManager.queryHistoryData(queryHistoryDataApiDto, pageQuery);
    }

    /**
     * 查询历史数据统计信息
     *
     * @param queryHistoryDataStatisticsDto 历史统计查询条件
     * @return 统计列表
     */
    @Operation(summary = "Query the statistics of device history data by page")
    @PostMapping("/dataStatistics/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<HistoryDataStatisticVo>> getDeviceDataStatisticsList(@Validated @RequestBody QueryHistoryDataStatisticsDto queryHistoryDataStatisticsDto) {
        // The body is validated with the default group, and the manager's list is wrapped in a
        // success result as it is.
        List<HistoryDataStatisticVo> historyDataStatisticVoList = deviceHistoryManager.queryHistoryDataStatistics(queryHistoryDataStatisticsDto);
        return ResponseResult.successWithData(historyDataStatisticVoList);
    }

    /**
     * 按小时（1h）或按天（1d）查询某区域下设备的历史数据统计信息
     *
     * @param queryAreaHistoryDataStatisticsDto 查询某区域（areaId）历史统计条件
     * @return 统计结果
     */
    @Operation(summary = "Query the statistics of device history data by area")
    @PostMapping("/area/dataStatistics")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult getAreaDataStatistics(@Validated @RequestBody QueryAreaHistoryDataStatisticsDto queryAreaHistoryDataStatisticsDto) {
        // The three required fields are checked before the interval. With interval "1w" and all
        // fields set, the reply is the interval error; with interval "1h" and no areaId, it is the
        // empty-fields error.
        if (ObjectUtil.isAllNotEmpty(queryAreaHistoryDataStatisticsDto.getAreaId(), queryAreaHistoryDataStatisticsDto.getStartTime(), queryAreaHistoryDataStatisticsDto.getEndTime())) {
            // The match is exact and case-sensitive, so "1H" or "1 h" falls through to the
            // invalid-interval response.
            if ("1h".equals(queryAreaHistoryDataStatisticsDto.getInterval())) {
                var areaHistoryDataStatisticVo = deviceHistoryManager.queryHourlyAreaStatistics(queryAreaHistoryDataStatisticsDto);
                return ResponseResult.successWithData(areaHistoryDataStatisticVo);
            } else if ("1d".equals(queryAreaHistoryDataStatisticsDto.getInterval())) {
                var areaHistoryDataStatisticVoList = deviceHistoryManager.queryDailyAreaStatistics(queryAreaHistoryDataStatisticsDto);
                return ResponseResult.successWithData(areaHistoryDataStatisticVoList);
            }
            return ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_PARAMETER_INVALID, " interval can only be 1h or 1d");
        }
        return ResponseResult.fromErrorCodeWithSuffix(ResultCode.COMMON_PARAMETER_INVALID, " areaId, startTime, endTime cannot be empty");
    }

    /**
     * 分页查询设备放电记录，并附带相关设备的别名
     */
    @Operation(summary = "Query the list of device discharge data")
    @GetMapping("/discharge/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<BatteryDischargeDao> pageListOfDischarge(@Validated(QueryGroup.class) QueryBatteryDischargeListDto queryBatteryDischargeListDto, PageQuery pageQuery) {
        TableDataInfo<BatteryDischargeDao> dataInfo = deviceHistoryManager.queryBatteryDischargeList(queryBatteryDischargeListDto, pageQuery);
        List<BatteryDischargeDao> batteryDischargeDaoList = dataInfo.getData();
        // A set keeps each device id once, so several discharge records for the same device cause
        // a single alias lookup for it.
        Set<String> deviceIds = new HashSet();
        // An empty or null page skips the loop, and the empty set is still passed to the resolver.
        if (ObjectUtil.isNotEmpty(batteryDischargeDaoList)) {
            for (BatteryDischargeDao batteryDischargeDao : batteryDischargeDaoList) {
                deviceIds.add(batteryDischargeDao.getDeviceId());
            }
        }
        // Aliases are attached to the same TableDataInfo that holds the records, so one response
        // carries both.
        dataInfo.setDeviceAlias(DeviceAliasResolver.resolveAliases(deviceIds));
        return dataInfo;
    }

    /**
     * 获取事件码与消息的映射表
     *
     * @return 事件码与消息的映射表
     */
    @Operation(summary = "Get eventCode to message map")
    @GetMapping("/codeToMessageList")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Map<String, String>> getCodeToMessageMap() {
        // Wraps the map that EventCode.getCodeToMessageMap returns.
        return ResponseResult.successWithData(EventCode.getCodeToMessageMap());
    }

}
