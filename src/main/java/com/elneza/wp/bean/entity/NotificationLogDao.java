/*
 * Serves as a MyBatis-Plus entity for T_NOTIFICATION_LOG and as a spreadsheet export row. The
 * Excel annotations fix the export to six columns, indexed 0 to 5, with placeholder-style header
 * keys. Status, type and createTime pass through converters on their way to cells.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elneza.wp.excel.converter.CreateTimeConverter;
import com.elneza.wp.excel.converter.I18nColumnConverter;
import com.elneza.wp.excel.converter.StatusConverter;
import com.elneza.wp.common.translation.annotation.Translation;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

import cn.idev.excel.annotation.ExcelIgnore;
import cn.idev.excel.annotation.ExcelProperty;

/**
 * Notification Log DB Object.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
@Schema(description = "Notification Log DB Object")
@TableName(value = "T_NOTIFICATION_LOG")
public class NotificationLogDao implements Serializable {

    /**
     * Fixed serialization version kept for compatibility with previously serialized instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key column "id", left out of the export.
     */
    @ExcelIgnore
    @TableId(value = "id")
    private Long id;

    /**
     * First export column; its header is given as a key rather than literal text.
     */
    @ExcelProperty(value = "${notificationLog.toName}", index = 0)
    private String toName;

    /**
     * The stored Integer status is turned into cell text by StatusConverter instead of being
     * written as a raw number.
     */
    @ExcelProperty(value = "${notificationLog.status}", converter = StatusConverter.class, index = 1)
    private Integer status;

    /**
     * The raw type value goes through I18nColumnConverter on export and is also marked for
     * column_to_i18n translation, so both paths convert it.
     */
    @ExcelProperty(value = "${notificationLog.notificationType}", converter = I18nColumnConverter.class, index = 2)
    @Translation(type = "column_to_i18n")
    private String notificationType;

    @ExcelProperty(value = "${notificationLog.notificationContent}", index = 3)
    private String notificationContent;

    @ExcelProperty(value = "${notificationLog.remarks}", index = 4)
    private String remarks;

    /**
     * Filled by MyBatis-Plus auto-fill on insert only. JSON writes it as a "yyyy-MM-dd HH:mm:ss"
     * string, and export formats it through CreateTimeConverter.
     */
    @TableField(fill = FieldFill.INSERT)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @ExcelProperty(value = "${notificationLog.createTime}", converter = CreateTimeConverter.class, index = 5)
    private LocalDateTime createTime;

    /**
     * Marked for auto-fill on both insert and update, unlike createTime, and kept out of the
     * export.
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    @ExcelIgnore
    private String createUserId;
}
