/*
 * Maps one row of T_TEST_ACTION_LOG through MyBatis-Plus, recording a test action sent to a device
 * with its parameters and result; Lombok generates accessors, equals and hashCode, and Jackson
 * omits null fields from JSON.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Generated equals and hashCode compare every field here, including id, so an unsaved entity and
 * its saved copy are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName("T_TEST_ACTION_LOG")
@Schema(description = "")
public class TestActionLogDao implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * The database assigns ID, so leave it null on insert; MyBatis-Plus writes the generated key
     * back afterwards.
     */
    @TableId(value = "ID", type = IdType.AUTO)
    @Schema(description = "Primary key ID")
    private Long id;

    @Schema(description = "Type (1-cmd, 2-schedule)")
    private Integer type;

    @Schema(description = "Device UUID")
    private String deviceId;

    @Schema(description = "Test Action, 0-Quick test, 1-Test till low, 2-Test specific time, 4-Cancel test")
    private Integer testAction;

    /**
     * The 1 to 99 range is only documented here, not checked.
     */
    @Schema(description = "Test duration in minutes, range from 1 to 99")
    private Integer testDuration;

    @Schema(description = "Result code")
    private String resultCode;

    @Schema(description = "Result message")
    private String resultMessage;

    @Schema(description = "Time of the event logged")
    private LocalDateTime createTime;

    @Schema(description = "Job id of schedule test")
    private String jobId;

    @Schema(description = "Id of specific schedule test task")
    private String jobLogId;

}
