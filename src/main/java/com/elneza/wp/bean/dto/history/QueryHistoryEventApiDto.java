/*
 * Filter set for paged historical event queries exposed to API callers: device identity, event
 * codes, message text, levels, states, a sound flag and a favorites flag, on top of the inherited
 * paging and area fields. None of the fields here carry validation constraints, so every filter is
 * optional. Equality and hashing are computed from field values by shared helpers.
 */
package com.elneza.wp.bean.dto.history;

import com.elneza.wp.bean.dto.base.PageQueryBaseExDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "Device historical event conditional query transfer object")
public class QueryHistoryEventApiDto extends PageQueryBaseExDto {

    @Schema(description = "Filter by device ID")
    private String deviceId;

    @Schema(description = "Filter by device alias")
    private String deviceAlias;

    @Schema(description = "Event code")
    private List<String> eventCode;

    @Schema(description = "Filter by message")
    private String message;

    @Schema(description = "Event level，0-info，1-general alarm, 2-critical alarm, 3-fault")
    private List<Integer> eventLevel;

    @Schema(description = "Event state，1-active, 2-released, 3-inactive")
    private List<Integer> eventState;

    @Schema(description = "是否触发了报警声音")
    private Boolean isTriggerSound;

    /**
     * A missing value stays null; the false default stated in the schema is not assigned by this
     * class.
     */
    @Schema(description = "Filter based on whether it is a favorite site device, default is false.")
    private Boolean favoriteOnly;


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
