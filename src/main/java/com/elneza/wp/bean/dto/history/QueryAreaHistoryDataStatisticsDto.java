/*
 * Paged query for statistics over an area's history, naming the tags to aggregate and the bucket
 * size. Equality and hashing come from field values read through utility helpers rather than from
 * Lombok, because explicit overrides stop Lombok from generating its own.
 */
package com.elneza.wp.bean.dto.history;

import com.elneza.wp.bean.dto.base.PageQueryBaseExDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "Area historical statistics data conditional query parameters")
public class QueryAreaHistoryDataStatisticsDto extends PageQueryBaseExDto {

    @Schema(description = "Data tag name list")
    @NotEmpty(message = "tags can not be empty")
    private List<String> tags;

    @Schema(description = "statistical data unit, only can be 1h and 1d")
    @NotEmpty(message = "interval can not be empty")
    private String interval;

    @Override
    public boolean equals(Object o) {
        // Any exception thrown while comparing fields makes the objects unequal instead of
        // propagating to the caller.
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
