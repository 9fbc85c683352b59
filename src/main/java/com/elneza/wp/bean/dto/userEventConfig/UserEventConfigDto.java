/*
 * Describes one user's event notification settings: the device type, event codes and event levels
 * to match, and whether email, SMS and beep alerts are enabled. No field has a validation
 * constraint.
 */
package com.elneza.wp.bean.dto.userEventConfig;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class UserEventConfigDto {

    @Schema(description = "User ID")
    private String userId;


    @Schema(description = "Device Type: 1-UPS, 2-Air Conditioner")
    private Integer deviceType;

    @Schema(description = "Event code")
    private List<String> eventCodes;

    /**
     * A list, so one entry can match several levels, e.g. [1, 2] for general and critical alarms.
     */
    @Schema(description = "Event level，0-info，1-general alarm, 2-critical alarm, 3-fault")
    private List<Integer>  eventLevels;

    @Schema(description = "is Email Notify")
    private Boolean isEmailNotify;

    @Schema(description = "is sms notify")
    private Boolean isSmsNotify;

    @Schema(description = "is beep sound")
    private Boolean isBeepSound;


}
