/*
 * Row of the shutdown log, shaped both for API responses and for spreadsheet export. The
 * ExcelProperty index values 0 to 9 fix the export column order, headers come from the ${...}
 * keys, and selected fields pass through converters on export and through Translation rules in
 * responses.
 */
package com.elneza.wp.bean.vo.log.shutdownlog;

import com.elneza.wp.excel.converter.I18nColumnConverter;
import com.elneza.wp.excel.converter.MillisToTimeConverter;
import com.elneza.wp.common.translation.annotation.Translation;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

import cn.idev.excel.annotation.ExcelIgnore;
import cn.idev.excel.annotation.ExcelProperty;

@Data
@NoArgsConstructor
public class ShutdownLogVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as epoch milliseconds; MillisToTimeConverter renders it as a time in the export, and
     * the million_seconds_to_time translation is applied for responses.
     */
    @ExcelProperty(value = "${shutdownLog.createTime}", converter = MillisToTimeConverter.class, index = 0)
    @Schema(description = "create Time")
    @Translation(type = "million_seconds_to_time")
    private Long createTimekey;

    @ExcelProperty(value = "${shutdownLog.shutdownName}", index = 1)
    @Schema(description = "shutdown Name")
    private String shutdownName;

    @ExcelProperty(value = "${shutdownLog.shutdownIp}", index = 2)
    @Schema(description = "shutdown ip")
    private String shutdownIp;

    @ExcelProperty(value = "${shutdownLog.shutdownType}", index = 3)
    @Schema(description = "shutdown type")
    private String shutdownType;

    @ExcelProperty(value = "${shutdownLog.powerSourceName}", index = 4)
    @Schema(description = "power source name")
    private String powerSourceName;

    /**
     * Kept out of the export by ExcelIgnore, so the column indexes run on from 4 to 5 without it.
     */
    @ExcelIgnore
    @Schema(description = "powerSourceId")
    private String powerSourceId;

    @ExcelProperty(value = "${shutdownLog.cmdState}", converter = I18nColumnConverter.class, index = 5)
    @Translation(type = "column_to_i18n")
    private String cmdState;

    @ExcelProperty(value = "${shutdownLog.cmdType}", converter = I18nColumnConverter.class, index = 6)
    @Schema(description = "cmd type")
    @Translation(type = "column_to_i18n")
    private String cmdType;

    /**
     * Uses the cmd_reason_to_detail translation instead of column_to_i18n, while its export still
     * goes through I18nColumnConverter.
     */
    @ExcelProperty(value = "${shutdownLog.Reason}", converter = I18nColumnConverter.class, index = 7)
    @Schema(description = "cmd Reason")
    @Translation(type = "cmd_reason_to_detail")
    private String cmdReason;

    /**
     * Converted on export like the neighbouring columns but carries no Translation annotation.
     */
    @ExcelProperty(value = "${shutdownLog.status}", converter = I18nColumnConverter.class, index = 8)
    @Schema(description = "status")
    private String status;

    @ExcelProperty(value = "${shutdownLog.remarks}", converter = I18nColumnConverter.class, index = 9)
    @Translation(type = "column_to_i18n")
    private String remarks;

}
