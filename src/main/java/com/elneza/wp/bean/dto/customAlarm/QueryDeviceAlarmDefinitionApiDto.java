/*
 * Carries the paged filters for querying device alarm definitions: a device ID, a device type, a
 * required field name and a fuzzy search key, on top of the inherited paging fields. Equality is
 * handed to a shared utility, while the hash covers only three of these filters.
 */
package com.elneza.wp.bean.dto.customAlarm;

import com.elneza.wp.bean.dto.base.PageQueryBaseExDto;
import com.elneza.wp.common.core.utils.EqualsUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @description: Device alarm configuration - Device alarm definition query DTO
 */
@Schema(description = "Device alarm definition conditional query parameters")
@ToString
@Getter
@Setter
public class QueryDeviceAlarmDefinitionApiDto extends PageQueryBaseExDto {

    @Schema(description = "Filter by device ID, ignore deviceId parameter if areaId is not empty")
    private String deviceId;

    @Schema(description = "Filter by device type. 1 - UPS, 2 - Air Conditioner")
    private Integer deviceType;

    /**
     * Bean validation rejects a null or empty field name, but only when the DTO is actually
     * validated.
     */
    @Schema(description = "Field Name")
    @NotEmpty
    private String fieldName;

    @Schema(description = "Fuzzy matching search key")
    private String searchKey;

    /**
     * Any exception raised during the comparison is turned into false, so equals does not throw to
     * callers or collections.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return EqualsUtils.isEqual(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only deviceId, fieldName and searchKey feed the hash, so two queries that differ only in
     * deviceType or paging get the same hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getDeviceId(), getFieldName(), getSearchKey());
    }
}
