/*
 * Maps one row of T_SHUTDOWN_CONDITION through MyBatis-Plus, and Lombok's @Data supplies the
 * accessors, equals, hashCode and toString. A row ties a power source and one of its outlets to a
 * shutdown target and type, plus a named condition with an integer value and an on/off status.
 * Audit columns are stamped by MyBatis-Plus field filling, and the timestamps are serialized to
 * JSON as second-precision text.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@TableName("T_SHUTDOWN_CONDITION")
@Schema(description = "ShutdownConditionDao")
public class ShutdownConditionDao implements Serializable {
    /**
     * Keep this fixed so that instances serialized earlier can still be read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No IdType is given, so key generation follows the global MyBatis-Plus id setting.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private Long id;

    @Schema(description = "Power source device ID")
    private String powerSourceId;

    @Schema(description = "Power supply load segment2, 0-master，1-outlet1，2-outlet2")
    private Integer powerSourceOutlet;

    @Schema(description = "asset Remote Device Id or LOCAL")
    private String shutdownId;

    @Schema(description = "shut down type")
    private String shutdownType;

    @Schema(description = "condition name")
    private String conditionName;

    @Schema(description = "condition value")
    private Integer conditionValue;

    @Schema(description = "condition status")
    private Boolean conditionStatus;

    /**
     * Filled only on insert and only if a meta-object fill handler is registered, so callers
     * normally leave it null.
     */
    @Schema(description = "Created time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    @Schema(description = "Creator User ID")
    @TableField(fill = FieldFill.INSERT)
    private String createUser;

    /**
     * Filled on update only, so the update columns stay null after a plain insert until the row is
     * first updated.
     */
    @Schema(description = "Updated time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.UPDATE)
    private LocalDateTime updateTime;

    @Schema(description = "Last updated by User ID")
    @TableField(fill = FieldFill.UPDATE)
    private String updateUser;
}
