/*
 * Request body holding a list of shutdown conditions.
 */
package com.elneza.wp.bean.dto.shutdown;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Data
public class ShutdownConditionsDto {

    /**
     * Bean validation rejects a null list, but an empty list passes.
     */
    @NotNull
    private List<ShutdownConditionDto> conditions;
}
