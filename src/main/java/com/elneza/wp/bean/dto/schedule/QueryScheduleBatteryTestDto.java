/*
 * Carries the filter for a paged query of scheduled battery tests: the inherited paging fields
 * plus one device ID. equals and hashCode are defined here, so Lombok's @Data does not generate
 * its own.
 */
package com.elneza.wp.bean.dto.schedule;

import com.elneza.wp.bean.dto.base.PageQueryBaseExDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

@Data
public class QueryScheduleBatteryTestDto extends PageQueryBaseExDto {

    @Schema(description = "Device UUID")
    private String deviceId;

    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.reflectionEquals(this, obj);
        } catch (Exception exception) {
            // Any exception from the reflective comparison counts as inequality rather than
            // reaching the caller.
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(BeanCopyUtil2.fieldValues(this));
    }
}
