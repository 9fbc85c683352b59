/*
 * Carries one shutdown action for a shutdown target identified by shutdownId, and Lombok @Data
 * generates its accessors, equals, hashCode and toString. Which fields are required depends on the
 * validation group the caller selects. id is required only under UpdateGroup. shutdownId and
 * actionValue are required under AddGroup, UpdateGroup and ShutdownActionQueryGroup, and
 * actionStatus only under AddGroup. Every constraint names explicit groups, so validating with the
 * Default group alone checks nothing here. The delay, duration and timeout fields are plain
 * Integers with no range constraint, so null, zero or negative values all pass validation.
 */
package com.elneza.wp.bean.dto.shutdown;

import com.elneza.wp.common.core.validator.annotion.IntegerNotNull;
import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.ShutdownActionQueryGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

/**
 * shutdown action transfer object.
 */
@Data
public class ShutdownActionDto {
    /*
    @field id     shutdown action id
     */
    @Schema(description = "Shutdown action id")
    @NotNull(message = "id can not be null", groups = {UpdateGroup.class})
    private Long id;

    /*
    @field shutdownId   Shutdown id
     */
    @Schema(description = "asset Remote Device Id or local")
    @NotBlank(message = "shutdown Id can not be null", groups =
            {AddGroup.class, UpdateGroup.class, ShutdownActionQueryGroup.class})
    private String shutdownId;

    /*
    @field actionValue   action value
     */
    @Schema(description = "action value")
    @IntegerNotNull(message = "action value can not be null", groups =
            {AddGroup.class, UpdateGroup.class, ShutdownActionQueryGroup.class})
    private Integer actionValue;

    /*
    @field customAction   custom action
     */
    @Schema(description = "custom action")
    private String customAction;

    /*
    @field actionStatus  action status
     */
    @Schema(description = "action status")
    @NotNull(message = "action status can not be null", groups = {AddGroup.class})
    private Boolean actionStatus;

    /*
    shutDownDelay    seconds
     */
    @Schema(description = "shutDownDelay,seconds")
    private Integer shutdownDelay;

    /*
    shutDownDuration   seconds
     */
    @Schema(description = "shutDownDuration,seconds")
    private Integer shutdownDuration;

    /*
    shutdownTimeout  shutdown timeout for cluster
     */
    @Schema(description = "shutdown timeout for cluster")
    private Integer shutdownTimeout;

    /*
    migrateTimeout  migrate timeout for cluster
     */
    @Schema(description = "migrate timeout for cluster")
    private Integer migrateTimeout;

    /*
    isAutoStartUncriticalVms   true ,false
     */
    @Schema(description = "is auto start uncritical vms")
    private Boolean isAutoStartUncriticalVms;

    /*
    scriptExeTimeout  script execute timeout
     */
    @Schema(description = "script execute timeout")
    private Integer scriptExeTimeout;

    /**
     * scriptName has no constraint in any group, so it may be null even when scriptExeTimeout or
     * isScriptExeByService is set; no rule in this class ties the three script fields together.
     */
    @Schema(description = "script name")
    private String scriptName;

    /*
    isScriptExeByService   true ,false
     */
    @Schema(description = "script execute type, true = service,false = not service")
    private Boolean isScriptExeByService;

    /*
    isShutdownVms   true ,false
    */
    @Schema(description = "is shutdown all vms before host shutdown")
    private Boolean isShutdownVms;

}
