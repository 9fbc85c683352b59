/*
 * Maps one row of T_SHUTDOWN_LOG and also serves as the row model for an Excel export. Each
 * @ExcelProperty index fixes the column order, from 0 for the create time to 8 for remarks.
 * Headers are ${key} placeholders rather than literal titles. @ExcelIgnore keeps the id, shutdown
 * and power source ids, remaining time and retry count out of the sheet. @Translation and the
 * converters reshape some values for display.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.excel.converter.MillisToTimeConverter;
import com.elneza.wp.excel.converter.I18nColumnConverter;
import com.elneza.wp.common.translation.annotation.Translation;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

import cn.idev.excel.annotation.ExcelIgnore;
import cn.idev.excel.annotation.ExcelProperty;

@Data
@TableName("T_SHUTDOWN_LOG")
@Schema(description = "ShutdownLogDao")
public class ShutdownLogDao implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so id is null before insert and
     * is populated afterwards.
     */
    @Schema(description = "Log ID")
    @ExcelIgnore
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @ExcelIgnore
    @Schema(description = "shutdown id")
    private String shutdownId;

    @ExcelIgnore
    @Schema(description = "powerSourceId")
    private String powerSourceId;

    @Schema(description = "powerSourceName")
    private String powerSourceName;

    /**
     * Held as a Long rather than a date type. The sheet formats it through MillisToTimeConverter,
     * and the translation annotation handles other output.
     */
    @Schema(description = "create Time")
    @ExcelProperty(value = "${shutdownLog.createTime}", converter = MillisToTimeConverter.class, index = 0)
    @Translation(type = "million_seconds_to_time")
    private Long createTimekey;


    @Schema(description = "shutdown Name")
    @ExcelProperty(value = "${shutdownLog.shutdownName}", index = 1)
    private String shutdownName;

    @Schema(description = "shutdown ip")
    @ExcelProperty(value = "${shutdownLog.shutdownIp}", index = 2)
    private String shutdownIp;

    @Schema(description = "shutdown type")
    @ExcelProperty(value = "${shutdownLog.shutdownType}", index = 3)
    private String shutdownType;

    /**
     * Carries a translation marker but no Excel converter, unlike status and remarks, so the sheet
     * gets the raw stored value.
     */
    @ExcelProperty(value = "${shutdownLog.cmdState}", index = 4)
    @Translation(type = "column_to_i18n")
    private String cmdState;

    @Schema(description = "cmd type")
    @ExcelProperty(value = "${shutdownLog.cmdType}", index = 5)
    @Translation(type = "column_to_i18n")
    private String cmdType;

    @Schema(description = "cmd Reason")
    @ExcelProperty(value = "${shutdownLog.Reason}", index = 6)
    @Translation(type = "cmd_reason_to_detail")
    private String cmdReason;

    @Schema(description = "status")
    @ExcelProperty(value = "${shutdownLog.status}", index = 7, converter = I18nColumnConverter.class)
    private String status;

    @ExcelIgnore
    @Schema(description = "remain Time(s)")
    private Integer remainTime;

    /**
     * Has both the I18n converter for the sheet and a translation marker, so it is localized along
     * both paths.
     */
    @ExcelProperty(value = "${shutdownLog.remarks}", index = 8, converter = I18nColumnConverter.class)
    @Translation(type = "column_to_i18n")
    private String remarks;

    @ExcelIgnore
    @Schema(description = "retry")
    private Integer retry;

}
