/*
 * Holds one device's warranty entry, including its area placement, start and end times, status
 * code and favorite flag, as an element of the summary's list.
 */
package com.elneza.wp.bean.vo.warranty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class DeviceWarrantyVo {

    private String deviceId;

    private String deviceAlias;

    /**
     * No JsonFormat pattern is set here, so the mapper's default LocalDateTime format applies to
     * both times.
     */
    @Schema(description = "Warranty Start Time")
    private LocalDateTime warrantyStartTime;

    @Schema(description = "Warranty End Time")
    private LocalDateTime warrantyEndTime;

    @Schema(description = "Warranty Status:1-Normal, 2-ExpiresSoon, 3-Expired")
    private Integer warrantyStatus;

    private String areaId;

    private String areaPath;

    @Schema(description = "Only include favorite areas, default is false.")
    private Boolean isFavorite;

}
