/*
 * Maps one row of the T_SHUTDOWN_ACTION table through MyBatis-Plus and serves as the documented
 * JSON shape for a single shutdown action setting. A row holds the target, type, action value or
 * custom action, enabled status, delay and duration in seconds, VM and cluster timeouts, and
 * script options. Four audit fields are marked for automatic fill: creation time and user on
 * insert, update time and user on update. MyBatis-Plus only fills these through a registered
 * meta-object handler, so they stay null otherwise. Both timestamps serialize as "yyyy-MM-dd
 * HH:mm:ss", which drops fractional seconds and zone.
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
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@TableName("T_SHUTDOWN_ACTION")
@Schema(description = "ShutdownActionDao")
public class ShutdownActionDao implements Serializable {
    /**
     * The fixed value keeps serialized instances readable after recompiling with added fields;
     * change it only to reject older serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key ID
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private Long id;

    /**
     * asset Remote Device Id or LOCAL
     */
    @Schema(description = "asset Remote Device Id or LOCAL")
    private String shutdownId;

    /**
     * shut down type
     */
    @Schema(description = "shut down type")
    private String shutdownType;
    /**
     * action value
     */
    @Schema(description = "action value")
    private Integer actionValue;
    /**
     * custom action
     */
    @Schema(description = "custom action")
    private String customAction;
    /**
     * action status
     */
    @Schema(description = "action status")
    private Boolean actionStatus;
    /**
     * shutDownDelay
     */
    @Schema(description = "shutDownDelay,seconds")
    private Integer shutdownDelay;
    /**
     * shutDownDuration
     */
    @Schema(description = "shutDownDuration,seconds")
    private Integer shutdownDuration;

    /**
     * isShutdownVms
     */
    @Schema(description = "is shutdown all vms before host shutdown")
    private Boolean isShutdownVms;

    /**
     * shutdownTimeout
     */
    @Schema(description = "shutdown timeout for cluster")
    private Integer shutdownTimeout;

    /**
     * migrateTimeout
     */
    @Schema(description = "migrate timeout for cluster")
    private Integer migrateTimeout;

    /**
     * scriptExeTimeout
     */
    @Schema(description = "script execute timeout")
    private Integer scriptExeTimeout;

    /**
     * scriptName
     */
    @Schema(description = "script name")
    private String scriptName;

    /**
     * isScriptExeByService
     */
    @Schema(description = "script execute type, true = service,false = not service")
    private Boolean isScriptExeByService;

    /**
     * isAutoStartUncriticalVms
     */
    @Schema(description = "is auto start uncritical vms")
    private Boolean isAutoStartUncriticalVms;

    /**
     * Created time
     */
    @Schema(description = "Created time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    /**
     * Creator User ID
     */
    @Schema(description = "Creator User ID")
    @TableField(fill = FieldFill.INSERT)
    private String createUser;

    /**
     * Updated time
     */
    @Schema(description = "Updated time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.UPDATE)
    private LocalDateTime updateTime;

    /**
     * Last updated by User ID
     */
    @Schema(description = "Last updated by User ID")
    @TableField(fill = FieldFill.UPDATE)
    private String updateUser;

}
