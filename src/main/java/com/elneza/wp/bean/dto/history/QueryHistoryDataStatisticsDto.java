/*
 * Query for statistics on several devices' history, built on the basic paging base rather than the
 * extended one used by the area variant. Both the device list and the tag list must be non-empty
 * when validated. Equality and hashing follow field values through EqualsUtils and BeanCopyUtil2.
 */
package com.elneza.wp.bean.dto.history;

import com.elneza.wp.bean.dto.base.PageQueryBaseDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "Device historical statistics data conditional query parameters")
public class QueryHistoryDataStatisticsDto extends PageQueryBaseDto {

    @NotEmpty(message = "deviceId can not be empty")
    private List<String> deviceIds;

    @NotEmpty(message = "tags can not be empty")
    private List<String> tags;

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
