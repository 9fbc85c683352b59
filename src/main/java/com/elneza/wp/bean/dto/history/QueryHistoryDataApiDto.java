/*
 * Filter set for paged device history queries exposed to API callers, adding device type,
 * identity, alias, status and mode filters to the inherited paging and area fields. Status and
 * mode each accept several codes at once. Equality compares fields through EqualsUtils, while the
 * hash covers only a few of them.
 */
package com.elneza.wp.bean.dto.history;

import com.elneza.wp.bean.dto.base.PageQueryBaseExDto;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
@Schema(description = "Device historical data conditional query transfer object")
public class QueryHistoryDataApiDto extends PageQueryBaseExDto {

    @Schema(description = "Device type. 1 - UPS, 2 - Air Conditioner")
    private Integer deviceType;

    @Schema(description = "Filter by device ID")
    private String deviceId;

    @Schema(description = "Filter by device alias")
    private String deviceAlias;

    @Schema(description = "Filter by device status: 1-normal,2-alarm,3-fault,4-communication lost")
    private List<Integer> status;

    @Schema(description = "Filter by working mode: 0-PowerOn, 1-Standby, 2-Bypass, 3-LineMode, 4-BatteryMode, 5-BatteryTestMode, 6-FaultMode, 7-ConverterMode, 8-ECOMode, 9-ShutdownMode, 10-BoostMode, 11-BuckMode, 12-HighEfficiencyMode, 13-ESSMode")
    private List<Integer> mode;

    @Override
    public boolean equals(Object o) {
        try {
            return EqualsUtils.fieldsEqual(this, o);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hashes only the inherited areaId and includeSubArea plus deviceAlias and deviceId, so
     * queries that differ only in type, status or mode get the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getAreaId(), this.getIncludeSubArea(), this.getDeviceAlias(), this.getDeviceId());
    }
}
