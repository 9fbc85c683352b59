/*
 * Carries one user's settings for a device event code: its level, display name, and whether email,
 * SMS and beep alerts are enabled.
 */
package com.elneza.wp.bean.vo.history;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The generated constructor takes all six fields in declaration order, ending with the email, SMS
 * and beep flags.
 */
@Data
@AllArgsConstructor
public class DeviceEventUserConfigVo {

    @Schema(description = "Event code")
    private String eventCode;

    @Schema(description = "Event level，0-info，1-general alarm, 2-critical alarm, 3-fault")
    private Integer eventLevel;

    @Schema(description = "Event display name")
    private String displayName;

    @Schema(description = "is Email Notify")
    private Boolean isEmailNotify;

    @Schema(description = "is sms notify")
    private Boolean isSmsNotify;

    @Schema(description = "is beep sound")
    private Boolean isBeepSound;

}
