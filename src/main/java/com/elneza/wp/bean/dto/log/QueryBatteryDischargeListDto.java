/*
 * Paging query parameters for battery discharge records, narrowed by a single device, a list of
 * devices or a discharge reason code. The hand-written equals and hashCode take the place of the
 * pair Lombok would generate and delegate to shared utility helpers.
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
@Schema(description = "BatteryDischarge List query parameters")
public class QueryBatteryDischargeListDto extends PageQueryBaseDto {

    @Schema(description = "Device UUID")
    private String deviceId;

    @Schema(description = "Device Ids")
    private List<String> deviceIds;

    /**
     * Only codes 1 and 2 are described, and nothing in this class rejects other values.
     */
    @Schema(description = "Discharge reason,1-AC Fail, 2-Battery test")
    private Integer dischargeReason;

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
        // Objects.hash combines whatever getFieldValues returns, so changing a field after an
        // instance is put in a hash set or map key changes its hash.
        return Objects.hash(BeanCopyUtil2.getFieldValues(this));
    }


}
