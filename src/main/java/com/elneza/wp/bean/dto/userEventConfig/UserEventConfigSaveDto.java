/*
 * Wraps a batch of UserEventConfig entities that are saved together.
 */
package com.elneza.wp.bean.dto.userEventConfig;

import com.elneza.wp.bean.entity.UserEventConfig;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Data
public class UserEventConfigSaveDto {
    /**
     * Rejects only a null list; an empty list passes.
     */
    @NotNull
    private List<UserEventConfig> userEventConfigs;
}
