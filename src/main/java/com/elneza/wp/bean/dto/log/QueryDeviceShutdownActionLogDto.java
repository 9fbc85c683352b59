/*
 * Paging query parameters for device shutdown action logs, narrowed by one device, a device list,
 * a shutdown type or a schedule job id. The equals and hashCode methods delegate to shared utility
 * helpers, and equals maps any exception to false.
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
@Schema(description = "Device shutdown action log conditional query parameters")
public class QueryDeviceShutdownActionLogDto extends PageQueryBaseDto {

    @Schema(description = "Device UUID")
    private String deviceId;

    @Schema(description = "Device UUID list")
    private List<String> deviceIds;

    /**
     * Boxed Integer, so null is distinct from codes 1 and 2, and no range check is applied.
     */
    @Schema(description = "Type (1-ac fail shutdown, 2-schedule)")
    private Integer type;

    /**
     * Kept as a String, so job ids are compared as text rather than numerically.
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
        // The result depends on current field values, so mutating a field after hashing changes
        // it.
        return Objects.hash(BeanCopyUtil2.getFieldValues(this));
    }

}
