/*
 * Carries one device event's code, severity level and display name; Lombok generates the accessors
 * and a constructor taking all three in declared order.
 */
package com.elneza.wp.bean.vo.history;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class DeviceEventVo {

    @Schema(description = "Event code")
    private String eventCode;

    /**
     * Boxed Integer, so the level may be null.
     */
    @Schema(description = "Event level，0-info，1-general alarm, 2-critical alarm, 3-fault")
    private Integer eventLevel;

    @Schema(description = "Event display name")
    private String displayName;
}
