/*
 * Holds the user profile fields sent in an update request. Each constraint names UpdateGroup, so
 * the email, phone and script-character checks run only when validation is invoked with that
 * group, not under the default group.
 */
package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.validator.annotion.EmailFormat;
import com.elneza.wp.common.core.validator.annotion.PhoneFormat;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class UserProfileDto {
    @Schema(description = "email")
    @EmailFormat(message = "email format not true", groups = {UpdateGroup.class})
    @Xss(message = "The email cannot contain script characters.", groups = {UpdateGroup.class})
    private String email;

    @Schema(description = "phone")
    @PhoneFormat(message = "phone format not true", groups = {UpdateGroup.class})
    private String phone;

    @Schema(description = "nickName")
    @Xss(message = "The nickname cannot contain script characters.", groups = {UpdateGroup.class})
    private String nickName;

    /**
     * Language has no constraint in any group, so any value passes validation.
     */
    @Schema(description = "language")
    private String language;
}
