/*
 * Carries one shutdown condition that links a power source, and optionally one of its outlets, to
 * a shutdown target, and Lombok @Data generates its accessors. id is required only under
 * UpdateGroup. powerSourceId, shutdownId and conditionName must be non-blank under both AddGroup
 * and UpdateGroup. The sibling DTOs use the project's own NotBlank, but this class uses the
 * Jakarta one, which rejects null, empty and whitespace-only strings. conditionValue and
 * conditionStatus have no constraints in any group.
 */
package com.elneza.wp.bean.dto.shutdown;

import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

/**
 * shutdownCondition transfer object.
 */
@Schema(description = "Shutdown condition transfer object")
@Data
public class ShutdownConditionDto {

    /**
     * shutdown condition id.
     */
    @Schema(description = "Shutdown condition id")
    @NotNull(message = "id can not be null", groups = {UpdateGroup.class})
    private Long id;

    /**
     * Power source id.
     */
    @Schema(description = "Power source device ID")
    @NotBlank(message = "powerSourceId can not be null", groups = {AddGroup.class, UpdateGroup.class})
    private String powerSourceId;

    /**
     * powerSource outlet.
     */
    @Schema(description = "Power supply load segment2, 0-master，1-outlet1，2-outlet2")
    private Integer powerSourceOutlet;

    /**
     * Holds the same kind of key as ShutdownActionDto.shutdownId. powerSourceOutlet above has no
     * range constraint, so an outlet value outside 0 to 2 is not rejected by validation.
     */
    @Schema(description = "asset Remote Device Id or local")
    @NotBlank(message = "shutdown Id can not be null", groups = {AddGroup.class, UpdateGroup.class})
    private String shutdownId;


    /**
     * shutdown condition name.
     */
    @NotBlank(message = "conditionName can not be null", groups = {AddGroup.class, UpdateGroup.class})
    @Schema(description = "condition name")
    private String conditionName;

    /*
      condition value
    */
    @Schema(description = "condition value")
    private Integer conditionValue;


    /*
    @field conditionStatus  condition status
    */
    @Schema(description = "condition status")
    private Boolean conditionStatus;
}
