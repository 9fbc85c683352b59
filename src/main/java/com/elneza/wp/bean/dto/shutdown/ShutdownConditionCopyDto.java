/*
 * Holds a copy request for shutdown conditions: one power source, one source shutdown id and a
 * list of target shutdown ids.
 */
package com.elneza.wp.bean.dto.shutdown;

import com.elneza.wp.common.core.validator.annotion.NotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * shutdownConditionCopy dto.
 */
@Schema(description = "ShutdownConditionCopyDto")
@Data
public class ShutdownConditionCopyDto {

    /**
     * Power source id.
     */
    @Schema(description = "Power source device ID")
    @NotBlank(message = "powerSourceId can not be null")
    private String powerSourceId;

    /**
     * Like powerSourceId, this constraint lists no groups, so it applies under the Default group.
     */
    @Schema(description = "source shutdown Id")
    @NotBlank(message = "source shutdown Id can not be null")
    private String sourceShutdownId;

    /**
     * This field has no constraint, so a null or empty target list passes validation.
     */
    @Schema(description = "target shutdown ids")
    private List<String> targetShutdownIds;
}
