/*
 * Paging query parameters for battery test action logs, narrowed by one device, a device list, an
 * action type or a schedule job id. Equality and hashing are routed through shared utility helpers
 * instead of the Lombok-generated pair, and any exception during comparison yields "not equal".
 */
package com.elneza.wp.bean.dto.log;

import com.elneza.wp.bean.dto.base.PageQueryBaseDto;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "BatteryTest action query parameters")
public class QueryBatteryTestActionLogDto extends PageQueryBaseDto {

    @Schema(description = "Device UUID")
    private String deviceId;

    @Schema(description = "Device UUID list")
    private List<String> deviceIds;

    /**
     * Boxed Integer, so null is distinct from both codes 1 and 2.
     */
    @Schema(description = "Type (1-cmd, 2-schedule)")
    private Integer type;

    /**
     * A String id, presumably relevant when type is the schedule code 2; no check here ties the
     * two together.
     */
    @Schema(description = "Job id of schedule test")
    private String jobId;


    @Override
    public boolean equals(Object obj) {
        // Any failure during comparison counts as not equal
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash is built from the field values, so it changes whenever a filter field changes.
        return Objects.hash(BeanCopyUtil2.getFieldValues(this));
    }

}
