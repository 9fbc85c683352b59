/*
 * Wraps a list of ShutdownActionDto; the list must be non-null but may be empty.
 */
package com.elneza.wp.bean.dto.shutdown;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

/**
 * ShutdownActionsDto.
 */
@Data
public class ShutdownActionsDto {
    @NotNull
    private List<ShutdownActionDto> actions;
}
