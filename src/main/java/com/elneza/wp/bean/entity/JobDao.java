/*
 * Describes one row of the T_JOB table for MyBatis-Plus: an identifier, group, name, status,
 * handler and parameter, cron schedule, retry and timeout settings, soft-delete and logging flags,
 * and audit fields. Lombok generates the accessors, builder and constructors, Swagger annotations
 * document the fields, and Jackson writes the two timestamps as formatted strings.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's builder needs the all-args constructor, and the no-args constructor lets MyBatis and
 * Jackson create instances by reflection.
 */
@TableName("T_JOB")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobDao implements Serializable {

    /**
     * Keep this value fixed so serialized instances stay readable after field changes.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "Job ID")
    @TableId("ID")
    private String id;

    @Schema(description = "Job Group")
    @TableField("JOB_GROUP")
    private String jobGroup;

    @Schema(description = "Job Name")
    @TableField("NAME")
    private String name;

    @Schema(description = "Job Status")
    @TableField("STATUS")
    private Integer status;

    @Schema(description = "Handler Name")
    @TableField("HANDLER_NAME")
    private String handlerName;

    @Schema(description = "Handler Param")
    @TableField("HANDLER_PARAM")
    private String handlerParam;

    @Schema(description = "Cron Expression")
    @TableField("CRON_EXPRESSION")
    private String cronExpression;

    @Schema(description = "Retry Count")
    @TableField("RETRY_COUNT")
    private Integer retryCount;

    @Schema(description = "Retry Interval")
    @TableField("RETRY_INTERVAL")
    private Integer retryInterval;

    @Schema(description = "monitorTimeout")
    @TableField("MONITOR_TIMEOUT")
    private Integer monitorTimeout;

    /**
     * Because this is a Boolean wrapper rather than a primitive, Lombok names the accessors
     * getIsDeleted and setIsDeleted.
     */
    @Schema(description = "is deleted，true=deleted，false=not deleted")
    @TableField("IS_DELETED")
    private Boolean isDeleted;

    @Schema(description = "Need Log,true=will insert job log，false=will not insert job log")
    @TableField("NEED_LOG")
    private Boolean needLog;

    /**
     * Jackson writes and reads this as a string such as 2024-01-31 08:05:00, with no zone or
     * fractional seconds.
     */
    @Schema(description = "Created time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime createTime;

    /**
     * The audit fields carry no column annotation, so MyBatis-Plus derives their column names from
     * the field names.
     */
    @Schema(description = "Creator User ID")
    private String creator;

    @Schema(description = "Updated time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime updateTime;

    @Schema(description = "Last updated by User ID")
    private String updater;

}
