/*
 * Adds a device ID list to the API event filter and ignores unknown JSON properties. Equality
 * compares all fields, but the hash uses only the inherited areaId and the device ID list, so
 * filters that differ in level, state or text get the same hash.
 */
package com.elneza.wp.bean.dto.history;

import com.elneza.wp.common.core.utils.EqualsUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema(description = "Device historical event conditional query parameters")
public class QueryHistoryEventDto extends QueryHistoryEventApiDto {
    private List<String> deviceIds;

    @Override
    public boolean equals(Object o) {
        try {
            return EqualsUtils.fieldsEqual(this, o);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getAreaId(), this.getDeviceIds());
    }


}
