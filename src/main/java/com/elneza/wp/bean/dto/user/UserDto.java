/*
 * Carries user data for both create and update, with validation split by AddGroup and UpdateGroup
 * so one class serves both operations. Under AddGroup, id must be null while userGroupId and
 * isLdapLogin are required; under UpdateGroup, id must not be blank. Username, email, phone and
 * nickname get their format or script checks under both groups.
 */
package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.validator.annotion.EmailFormat;
import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.annotion.NotificationLevel;
import com.elneza.wp.common.core.validator.annotion.PhoneFormat;
import com.elneza.wp.common.core.validator.annotion.ReportPeriod;
import com.elneza.wp.common.core.validator.annotion.UsernameMatch;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class UserDto {

    @Schema(description = "Primary key ID")
    @NotBlank(groups = UpdateGroup.class,message = "user id can not be null")
    @Null(groups = AddGroup.class,message = "user id must be null")
    private String id;

    @Schema(description = "username")
    @UsernameMatch(groups = {AddGroup.class ,UpdateGroup.class})
    private String username;

    /**
     * The password has no constraint in any group, so both add and update accept it as given.
     */
    @Schema(description = "password")
    private String password;

    @Schema(description = "userGroupId")
    @NotBlank(groups = AddGroup.class,message = "user group id can not be null")
    private String userGroupId;

    @Schema(description = "email")
    @EmailFormat(groups = {AddGroup.class ,UpdateGroup.class},message = "email format not true")
    @Xss(groups = {AddGroup.class ,UpdateGroup.class},message = "The email cannot contain script characters.")
    private String email;

    @Schema(description = "phone")
    @PhoneFormat(groups = {AddGroup.class ,UpdateGroup.class},message = "phone format not true")
    private String phone;

    @Schema(description = "nickName")
    @Xss(groups = {AddGroup.class ,UpdateGroup.class},message = "The nickname cannot contain script characters.")
    private String nickName;

    @Schema(description = "language")
    private String language;

    @Schema(description ="email Notification Level,0(NONE),1(All events),2(general alarms),3(critical alarms),default 0")
    @NotificationLevel
    private String emailNotificationLevel;

    @Schema(description ="sms Notification Level,0(NONE),1(All events),2(general alarms),3(critical alarms),default 0")
    @NotificationLevel
    private String smsNotificationLevel;

    @Schema(description ="Whether it is possible to send periodic email reports")
    private Boolean isReportEnabled;

    @Schema(description ="Report sending period, 0 (monthly), 1 (weekly), 2 (daily), default 0")
    @ReportPeriod
    private String reportPeriod;

    @Schema(description ="Report sending time, monthly and weekly report format: dayx hh:mm:ss, daily report format: hh:mm:ss")
    private String reportSendTime;

    /**
     * params starts as an empty HashMap, so a newly built instance has a map ready to fill; it
     * carries no validation.
     */
    private Map<String, Object> params = new HashMap<>();

    @NotNull(groups = AddGroup.class, message = "isLdapLogin can not be null")
    private Boolean isLdapLogin;
}
