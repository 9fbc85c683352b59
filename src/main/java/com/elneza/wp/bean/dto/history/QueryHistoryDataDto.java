/*
 * Extends the API history filter with a list of device IDs and tolerates unknown JSON properties
 * during deserialization. Equality and hashing cover all field values as read by the utility
 * helpers, replacing the narrower four-field hash of the parent class.
 */
package com.elneza.wp.bean.dto.history;

import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema(description = "Device historical data conditional query parameters")
public class QueryHistoryDataDto extends QueryHistoryDataApiDto {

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
        return Objects.hash(BeanCopyUtil2.getFieldValues(this));
    }
}
