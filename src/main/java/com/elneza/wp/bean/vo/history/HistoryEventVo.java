/*
 * Extends the history event entity with display fields such as the message, device alias, area
 * details, advice, favorite and sound flags and device type.
 */
package com.elneza.wp.bean.vo.history;

import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.common.core.utils.EqualsUtils;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.Data;

/**
 * NON_EMPTY drops null fields and empty strings or collections from the JSON, so clients must
 * treat an absent key as unset.
 */
@Data
@Schema(description = "")
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class HistoryEventVo extends HistoryEventDao {

    /**
     * Event description
     */
    @Schema(description = "Event description")
    private String message;

    /**
     * Device alias
     */
    @Schema(description = "Device alias")
    private String deviceAlias;

    /**
     * Area name
     */
    @Schema(description = "Area name")
    private String areaName;

    /**
     * Area ID
     */
    @Schema(description = "Area ID")
    private String areaId;

    /**
     * Area path
     */
    @Schema(description = "Area path")
    private String areaPath;

    /**
     * advise
     */
    @Schema(description = "advise")
    private String advise;

    /**
     * Whether it is a favorite site device
     */
    @Schema(description = "Whether it is a favorite site device")
    private Boolean isFavorite;

    /**
     * Device type. 1 - UPS, 2 - Air Conditioner, 3 - PDU
     */
    @Schema(description = "Device type. 1 - UPS, 2 - Air Conditioner, 3 - PDU")
    private Integer deviceType;

    /**
     * 是否触发了报警声音
     */
    @Schema(description = "是否触发了报警声音")
    private Boolean isTriggerSound;

    @Override
    public boolean equals(Object obj) {
        try {
            // An exception thrown while comparing is swallowed and reported as inequality.
            return EqualsUtils.beanEquals(this, obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash uses only the inherited id, so events that compare equal must share an id for
        // hash-based sets and maps to work.
        return Objects.hash(this.getId());
    }

}
