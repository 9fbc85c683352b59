/*
 * A MyBatis-Plus entity for table T_JOB_LOG that records one execution of a job, with its handler,
 * parameters, timing, status and result. Each field names its upper-case column itself, and the
 * dates are written to JSON as "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One run of a scheduled job (T_JOB).
 */
@TableName("T_JOB_LOG")
@Data
@NoArgsConstructor
public class JobLogDao implements Serializable {

    /**
     * The instances are Serializable, and this fixed version keeps serialized instances readable
     * while the class shape stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primary key maps to column ID, and this annotation sets no IdType.
     */
    @Schema(description = "Job Log ID")
    @TableId("ID")
    private String id;

    /**
     * Refers to the job this run belongs to; the group is kept next to it.
     */
    @Schema(description = "Job ID")
    @TableField("JOB_ID")
    private String jobId;

    @Schema(description = "Job Group")
    @TableField("JOB_GROUP")
    private String jobGroup;

    @Schema(description = "Handler Name")
    @TableField("HANDLER_NAME")
    private String handlerName;

    @Schema(description = "Handler Param")
    @TableField("HANDLER_PARAM")
    private String handlerParam;

    /**
     * Counts attempts, so 3 means the third attempt, that is, the second retry.
     */
    @Schema(description = "Execute Index, 1 for the first run, then retries")
    @TableField("EXECUTE_INDEX")
    private Integer executeIndex;

    @Schema(description = "Begin Time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @TableField("BEGIN_TIME")
    private LocalDateTime beginTime;

    @Schema(description = "End Time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @TableField("END_TIME")
    private LocalDateTime endTime;

    /**
     * An Integer in milliseconds can hold at most 2,147,483,647 ms, which is about 24.8 days.
     */
    @Schema(description = "Duration in milliseconds")
    @TableField("DURATION")
    private Integer duration;

    /**
     * An Integer code and not the enum itself, so the mapping to JobLogStatusEnum is done by the
     * code that reads this field.
     */
    @Schema(description = "Status, see JobLogStatusEnum")
    @TableField("STATUS")
    private Integer status;

    @Schema(description = "Result")
    @TableField("RESULT")
    private String result;

    /**
     * Neither timestamp has a fill setting, so whoever saves the row must set them.
     */
    @Schema(description = "Create Time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    @Schema(description = "Update Time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @TableField("UPDATE_TIME")
    private LocalDateTime updateTime;
}
